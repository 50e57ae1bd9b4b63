/*
 * Static helpers link net model objects to the scene views that show them and to the Swing frames
 * that hold those views. Lookups walk a view's scene root through the collectors to find the scene
 * object, symbol or category node for an object, and they query the shared SceneViewObserver to
 * find panels by scene type or by model. Other helpers close and reselect internal frames on the
 * application desktop, fit a 2D view to objects (waiting for model loading to end first), and turn
 * shapes into point lists. thinFactories commits the database and then removes every object of a
 * view from factories, which are created on first use and then kept in static fields.
 */
package de.daldavik.infocable.geom.util;

import de.daldavik.cafm.geom.app.util.SceneGraphNodeCollector;
import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.SceneGraphNode2D;
import de.daldavik.cafm.geom.j2d.model.loader.UserModelLoaderListener2D;
import de.daldavik.cafm.geom.j2d.view.picking.Pickable2D;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.cafm.geom.scene.model.SceneModel;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoader;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListenerSupport;
import de.daldavik.cafm.geom.scene.model.mediator.SceneCategory;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.core.app.Application;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.geom.app.db.text.factory.RuleTextSymbolGroupFactory;
import de.daldavik.infocable.geom.app.model.node.SceneGraphCategorySupplier;
import de.daldavik.infocable.geom.j2d.model.core.J2DIfca;
import de.daldavik.infocable.geom.j2d.view.J2DIfcaView;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.attachments.OdaAttachmentsHolder;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.document.Attachment;
import de.daldavik.infocable.model.factory.AttachmentsFactory;
import de.daldavik.infocable.model.factory.InstanceFactory;
import de.daldavik.infocable.model.factory.PathWayFactory;
import de.daldavik.infocable.model.factory.TknFactory;
import de.daldavik.infocable.model.factory.ZoneFactory;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.Reserve;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.util.InstanceUtil;

import java.awt.Container;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

public class SceneViewUtil {
    
    /**
     * Used only to log a vetoed frame selection.
     */
    private static final Logger LOG = Logger.getLogger(SceneViewUtil.class.getName());
    

    /** Instanzen-Factory. */
    private static InstanceFactory instanceFactory;

    /** Strecken-Factory. */
    private static PathWayFactory pathwayFactory;

    /** Rohr-Factory. */
    private static TknFactory tknFactory;

    /** Zonen-Factory. */
    private static ZoneFactory zoneFactory;

    /** Markierungsobjekt-Factory. */
    private static RuleTextSymbolGroupFactory ruleTextSymbolGroupFactory;

    /** Dokumenten-Factory. */
    private static AttachmentsFactory attachmentsFactory;
    
    /**
     * The class has only static members, so it has no instances.
     */
    private SceneViewUtil() {
    }

    /** Liefert das übergeordnete {@code SceneObject} oder {@code null}. */
    public static SceneObject getSceneObjectParent(final SceneObject sceneObject) {
        // Any exception from the wizard, checked or unchecked, is logged and becomes a null
        // result. Callers must therefore handle null, not an exception.
        try {
            return SceneObjectWizard.getSceneObjectParent(sceneObject);
        } catch (Exception ex) {
            LoggingHandler.logThrowable(ex);
            return null;
        }
    }    
    
    /** Liefert das {@code SceneObject} zum {@code NetObject} aus der gesamten Sicht. */
    public static Optional<SceneObject> getSceneObject(final JSceneViewPanel<?, ?> jSceneView,
            final NetObject netObject) {
        // Matching uses equals, so a different NetObject that is equal to the given one also
        // matches. Only the first hit of the collector is kept.
        Predicate<NetObject> predicate = (final NetObject other) -> Objects.equals(other, netObject);
        return SceneObjectCollector.collectFromRoot(jSceneView.getSceneRoot(), predicate, false).stream()
                .findFirst();
    }
    
    /** Liefert das {@code OdaSceneSymbol} zum {@code NetObject} aus der gesamten Sicht. */
    public static Optional<OdaSceneSymbol<?>> getOdaSceneSymbol(final JOdaSceneViewPanel<?, ?> jSceneView,
        final NetObject netObject) {
        // The view's root is cast to OdaIfcaSceneRootObject, so this works only for views with
        // that kind of root. Any other root throws ClassCastException.
        final OdaSceneCategory odaSceneCategory = OdaSceneCategoryFactory.getIfcaDatabaseObjectCategory(
            (OdaIfcaSceneRootObject) jSceneView.getSceneRoot(), netObject, false);
        // A missing category and a missing symbol both give an empty Optional, because map turns a
        // null symbol into empty.
        return Optional.ofNullable(odaSceneCategory).map(sceneCategory -> sceneCategory
            .getOdaSceneSymbol(odaSceneSymbol -> Objects.equals(odaSceneSymbol.getInstance(), netObject)));
    }
    
    /** Liefert den für die Kategorie angelegten {@code SceneGraphNode} unterhalb der übergebenen Wurzel. */
    public static Optional<SceneGraphNode> getSceneCategoryNode(final SceneGraphNode sceneGraphRoot,
            final SceneCategory sceneGraphCategory) {
        // A node matches only if it is a SceneGraphCategorySupplier and its instance equals the
        // requested category. All other node types are skipped.
        final java.util.function.Predicate<SceneGraphNode> categoryPredicate = (SceneGraphNode sceneGraphNode) ->
                sceneGraphNode instanceof SceneGraphCategorySupplier
                && Objects.equals(((SceneGraphCategorySupplier) sceneGraphNode).getInstance(), sceneGraphCategory);
        return SceneGraphNodeCollector.collect(categoryPredicate, sceneGraphRoot).stream().findFirst();
    }
    
    /** Liefert die Sicht der Szene, so man diese findet, oder {@code null}. */
    public static JSceneViewPanel<?, ?> getSceneView(final SceneObject userModelObject) {
        JSceneViewPanel<?, ?> jSceneView = null;
        // Only SceneGraphNode2D objects are resolved. Any other scene object, and null, gives
        // null.
        if (userModelObject instanceof SceneGraphNode2D) {
            jSceneView = getSceneModelView(userModelObject.getSceneModel());
        }
        return jSceneView;
    }

    /** Liefert die Sicht des Modells, so man diese findet, oder {@code null}. */
    public static JSceneViewPanel<?, ?> getSceneModelView(final SceneModel<?> sceneGraphModel) {
        // Panels of every scene type are searched. The first one whose model equals the given
        // model is returned, or null if none matches.
        return SceneViewObserver.getInstance().stream(JSceneViewPanel.class, SceneType.values())
                .filter(jSceneView -> Objects.equals(jSceneView.getSceneModel(), sceneGraphModel)).findFirst()
                .orElse(null);
    }
    
    /** Schließt die {@code JInternalFrame} mit der übergebenen View. */
    public static void closeJSceneViewPanel(final JSceneViewPanel<?, ?> jSceneViewPanel) {
        // Does nothing when the panel is not inside an internal frame.
        Optional.ofNullable(SceneViewUtil.getViewJInternalFrame(jSceneViewPanel))
            .ifPresent(SceneViewUtil::closeJInternalFrame);
    }

    /** Liefert die {@code JInternalFrame} zur übergebenen Sicht. */
    public static JInternalFrame getViewJInternalFrame(final JSceneViewPanel<?, ?> jSceneViewPanel) {
        JInternalFrame answer = null;
        // Walks up the Swing parent chain to the first JInternalFrame. Returns null if the chain
        // ends without one, for example when the panel is not yet added to a frame.
        Container parent = jSceneViewPanel.getParent();
        while (Objects.nonNull(parent)) {
            if (parent instanceof JInternalFrame) {
                return (JInternalFrame) parent;
            }
            parent = parent.getParent();
        }
        return answer;
    }    
    
    /** Schließt das übergebene {@code JInternalFrame}. */
    public static void closeJInternalFrame(final JInternalFrame jInternalFrame) {
        // Nothing happens when the application has no desktop pane. doDefaultCloseAction follows
        // the frame's own default close operation, so a frame set to do nothing on close stays
        // open.
        Application.getInstance().getDesktopPane().ifPresent(jDesktopPane -> {
            jInternalFrame.doDefaultCloseAction();
            // Revalidate, repaint and reselect are queued on the event thread, so they run after
            // the close has been handled and work on the desktop's updated frame list.
            SwingUtilities.invokeLater(() -> {
                jDesktopPane.revalidate();
                jDesktopPane.repaint();
                selectNextJInternalFrame(jDesktopPane);
            });
        });
    }    
        
    /**
     * Wählt das erste {@code JInternalFrame} des Desktops, falls keines ausgewählt ist.
     *
     * @param jDesktopPane der aktuelle Desktop
     */
    public static void selectNextJInternalFrame(final JDesktopPane jDesktopPane) {
        JInternalFrame[] jInternalFrames = jDesktopPane.getAllFrames();
        // A frame is selected only when none is selected yet; an existing selection is kept. An
        // empty desktop is left alone.
        if (jInternalFrames.length > 0 && Arrays.stream(jInternalFrames)
                .noneMatch(JInternalFrame::isSelected)) {
            try {
                // The first entry returned by getAllFrames is chosen.
                jInternalFrames[0].setSelected(true);
            } catch (PropertyVetoException ex) {
                // A vetoed selection is only logged at INFO level; the method still returns
                // normally.
                LOG.log(Level.INFO, ex.getLocalizedMessage(), ex);
            }
        }
    }
    
    /** Liefert die maximale Sicht für das übergebene Objekt. */
    public static JSceneViewPanel<?, ?> getMaxView(NetObject... netObjects) {
        // Net views sort after all others. Among the rest, the larger on-screen area comes first
        // because the comparison is negated. Example: 800x600 (480000) against 400x300 (120000):
        // Double.compare gives 1, multiplied by -1 gives -1, so the 800x600 view wins. Returns
        // null when no panel shows any of the objects.
        return getSceneViewPanels(netObjects).sorted((roaVewA, roaVewB) -> {
            if (roaVewA.getSceneType() == SceneType.Net) {
                return 1;  // An das Ende
            } else if (roaVewB.getSceneType() == SceneType.Net) {
                return -1;  // An den Anfang
            }
            return Double.compare(roaVewA.getWidth() * roaVewA.getHeight(),
                        roaVewB.getWidth() * roaVewB.getHeight()) * -1;
        }).findFirst().orElse(null);
    }
    
    /** Liefert alle Sichten in denen der übergebene {@code NetObject} modellhaft und sichtbar aufgebaut ist. */
    public static Stream<JSceneViewPanel<?, ?>> getSceneViewPanels(final NetObject... netObjects) {
        // The scene types of all objects are merged without duplicates. Example: an instance that
        // passes the structure test gives Net and Rack, and a slot instance gives Rack and
        // Schacht; together they give Net, Rack and Schacht. Only panels of these types are
        // queried.
        final SceneType[] sceneTypes = Arrays.stream(netObjects).map(SceneViewUtil::getSceneTypes)
                .flatMap(Arrays::stream).distinct().toArray(SceneType[]::new);
        // A panel is kept when its scene tree holds at least one of the objects, not all of them.
        return SceneViewObserver.getInstance().stream(JSceneViewPanel.class, sceneTypes)
                .filter(jSceneViewPanel -> predicateViewPanel(Arrays.asList(netObjects)).test(jSceneViewPanel))
                .map(jSceneViewPanel -> (JSceneViewPanel<?, ?>) jSceneViewPanel);
    }

    /** Liefert die Sichttypen, in denen das Objekt dargestellt werden kann. */
    private static SceneType[] getSceneTypes(final NetObject netObject) {
        // SlotInstance is tested before Instance, so slots never reach the structure checks.
        // Objects of any other type get an empty array and so match no view type.
        if (netObject instanceof SlotInstance) {
            return new SceneType[]{SceneType.Rack, SceneType.Schacht};
        } else if (netObject instanceof Instance) {
            // Instances that pass the structure test for the listed codes go to both net and rack
            // views, other net components go only to the net view, and all other instances go to
            // rack and Schacht views.
            if (StructureConstants.testInstance((Instance) netObject, "GESTELL", "SCHRANK")) {
                return new SceneType[]{SceneType.Net, SceneType.Rack};
            } else if (InstanceUtil.IS_NET_COMPONENT.test(netObject)) {
                return new SceneType[]{SceneType.Net};
            } else {
                return new SceneType[]{SceneType.Rack, SceneType.Schacht};
            }
        }
        return new SceneType[]{};
    }    
    
    /** Prüft, ob die übergebenen Objekte modellhaft angelegt sind und sichtbar geschaltet sind. */
    private static Predicate<JSceneViewPanel<?, ?>> predicateViewPanel(final Collection<NetObject> netObjects) {
        // The whole tree under the panel's root is collected only to test that the result is not
        // empty. netObjects.contains compares with equals.
        return jSceneViewPanel -> SceneObjectCollector.collectFromRoot(jSceneViewPanel.getSceneRoot(), netObject ->
                netObjects.contains(netObject), false).size() > 0;
    }    
            
    /** Ermittelt alle in dieser Sicht verwendeten Haupt-Szenen-Wurzeln. */
    public static void consumeSceneRootObjects(final Consumer<SceneObject> sceneRootConsumer,
            final SceneType... sceneTypes) {
        // A root shared by several panels reaches the consumer only once, because of distinct.
        SceneViewObserver.getInstance().stream(JSceneViewPanel.class, sceneTypes)
                .map(jSceneView -> (JSceneViewPanel<?, ?>) jSceneView)
                .map(jSceneViewPanel -> jSceneViewPanel.getSceneRoot())
                .distinct().forEach(sceneRootConsumer);
    }
    
    /** Liefert das strukturelle Szenenobjekt der übergebenen Kategorie direkt unterhalb der angegebenen Wurzel. */
    public static SceneObject getSceneCategoryObject(final SceneObject sceneRootObject,
            final SceneCategory sceneCategory) {
        // For an ODA root, the category object comes from the category factory.
        if (sceneRootObject instanceof OdaIfcaSceneRootObject) {
            return OdaSceneCategoryFactory.getOdaSceneCategory((OdaIfcaSceneRootObject) sceneRootObject,
                    sceneCategory, false);
        } else if (sceneRootObject instanceof J2DGroup) {
            // For a 2D group, only direct children are checked. The first child group whose user
            // data equals the category wins; if there is none, the root group itself is returned.
            return (SceneObject) IntStream.range(0, ((J2DGroup) sceneRootObject).countChildren())
                .mapToObj(((J2DGroup) sceneRootObject)::getChild).filter(child -> child instanceof J2DGroup
                        && Objects.equals(child.getUserData(), sceneCategory)).findFirst()
                .orElseGet(() -> (J2DGroup) sceneRootObject);
        }
        // A root of any other type is returned unchanged.
        return sceneRootObject;
    }    
    
    /** Paßt die Sicht an das Objektmodell. */
    public static void fitTo(final J2DIfcaView j2dView, NetObject... netObjects) {
        // Matches a 2D node whose instance equals one of the objects. Null entries in the array
        // are skipped.
        final Predicate<? super J2DIfca> filter = node -> Arrays.stream(netObjects).filter(o -> {
            return o != null && o.equals(node.getInstance());
        }).findFirst().isPresent();
        final UserModelLoader<J2DNode> userModelLoader = j2dView.getUserModelLoader();
        // While the loader is still loading, fitting waits for a listener call; otherwise it
        // happens at once.
        if (Objects.nonNull(userModelLoader) && userModelLoader.isLoading()) {
            userModelLoader.addUserModelLoaderListener(new UserModelLoaderListener2D() {
                @Override
                public void afterModelLoad(final J2DNode j2dNode,
                        final UserModelLoaderListenerSupport<J2DNode> userModelLoaderListenerSupport) {
                    // After loading, the fit uses a collector built from the objects' types as
                    // well as the filter.
                    j2dView.fitTo(createJ2DNodeCollector(netObjects), filter);
                    // The listener removes itself after the first load or interrupt, so it runs at
                    // most once. After an interrupted load the view is not fitted.
                    userModelLoaderListenerSupport.removeUserModelLoaderListener(this);
                }

                @Override
                public void interrupted(final J2DNode j2dNode,
                        final UserModelLoaderListenerSupport<J2DNode> userModelLoaderListenerSupport) {
                    userModelLoaderListenerSupport.removeUserModelLoaderListener(this);
                }
            });
        } else {
            // With no loader, or with loading already done, the view is fitted at once using only
            // the filter.
            j2dView.fitTo(filter);
        }
    }

    /** Liefert einen {@code IfcaSceneObjectCollector} für die übergebenen {@code NetObject}. */
    public static IfcaSceneObjectCollector createJ2DNodeCollector(final Collection<NetObject> netObjects) {
        // Copies the collection into an array and calls the varargs variant.
        return SceneViewUtil.createJ2DNodeCollector(netObjects.toArray(new NetObject[netObjects.size()]));
    }

    /** Liefert einen {@code IfcaSceneObjectCollector} für die übergebenen {@code NetObject}. */
    public static IfcaSceneObjectCollector createJ2DNodeCollector(final NetObject... netObjects) {
        // The collector gets each distinct object type once. Example: three instances and one zone
        // give INSTANCE and ZONE. Objects with no mapped type add a null entry.
        return new IfcaSceneObjectCollector(Stream.of(netObjects).map(SceneViewUtil::mapCollectObject)
                .distinct().toArray(IfcaSceneObject[]::new));
    }

    /** Liefert den zum Objekt passenden sichtbaren Objekttyp. */
    private static IfcaSceneObject mapCollectObject(final NetObject netObject) {
        // Checks run in order, so an object that matches several types gets the first one, and
        // Instance is checked before all others. Unmapped types return null.
        if (netObject instanceof Instance) {
            return IfcaSceneObject.INSTANCE;
        } else if (netObject instanceof Opening) {
            return IfcaSceneObject.OPENING;
        } else if (netObject instanceof PortInstance) {
            return IfcaSceneObject.PORT_INSTANCE;
        } else if (netObject instanceof Pin) {
            return IfcaSceneObject.PIN;
        } else if (netObject instanceof Zone) {
            return IfcaSceneObject.ZONE;
        } else if (netObject instanceof Ppv) {
            return IfcaSceneObject.PPV;
        } else if (netObject instanceof Tkn) {
            return IfcaSceneObject.TKN;
        } else if (netObject instanceof Attachment) {
            return IfcaSceneObject.ATTACHMENT;
        }
        return null;
    }
    
    /** Hilfsfunktion zur Umwandlung von {@code Shape} in Koordinaten ({@code Point3d}). */
    public static List<Point3d> getPath(final Shape shape) {
        // A null transform keeps the coordinates in the shape's own space.
        final PathIterator pathIterator = shape.getPathIterator(null);
        final List<Point3d> cloud = new ArrayList<>(2);
        // Six slots hold the largest segment, a cubic with two control points and an end point.
        final double coordinates[] = new double[6];
        int floatCount;
        int index;
        while (!pathIterator.isDone()) {
            // Reset for every segment, so SEG_CLOSE, which sets no count, adds no points in the
            // loop below.
            floatCount = -1;
            switch (pathIterator.currentSegment(coordinates)) {
                case PathIterator.SEG_MOVETO:
                case PathIterator.SEG_LINETO:
                    // Move and line segments give one point each.
                    floatCount = 2;
                    break;
                case PathIterator.SEG_QUADTO:
                    // Control points are added as plain path points. Curves are not flattened, so
                    // a quad adds two points and a cubic adds three.
                    floatCount = 4;
                    break;
                case PathIterator.SEG_CUBICTO:
                    floatCount = 6;
                    break;
                case PathIterator.SEG_CLOSE:
                    // Close adds the first collected point again, but only if there are at least
                    // two points and the last one is not already equal to it. Example: move (0,0),
                    // line (1,0), line (1,1), close gives (0,0), (1,0), (1,1), (0,0).
                    int lastIndex = cloud.size() - 1;
                    if (lastIndex > 0 && !cloud.get(lastIndex).equals(cloud.get(0))) {
                        // Den geschlossenen Pfad erzeugen!
                        cloud.add(cloud.get(0));
                    }
                    break;
            }
            for (index = 0; index < floatCount; index += 2) {
                // The shape is two-dimensional, so z is always 0.
                cloud.add(new Point3d(coordinates[index], coordinates[index + 1], 0d));
            }
            pathIterator.next();
        }
        return cloud;
    }

    /** Ermittelt die Koordinaten eines <code>Pickable2D</code>. */
    public static List<List<Point3d>> getCloud(Pickable2D pickable) {
        // Returns one point list per shape of the pickable, in the order of getShapes.
        return Arrays.stream(pickable.getShapes()).map(SceneViewUtil::getPath).collect(Collectors.toList());
    }
    
    /** Liefert alle Objekte, die von einem anderen Objekt in der Liste abhängig sind. */
    public static Collection<SceneObject> getRedundantObjects(final Collection<SceneObject> objects) {
        // Keeps, in their original order, every object that isRedundant reports for this same
        // collection.
        final java.util.function.Predicate<SceneObject> predicate = object -> isRedundant(object, objects);
        return objects.stream().filter(predicate).collect(Collectors.toList());
    }

    /** Liefert wahr, so das Objekt von einem weiteren Objekt in der Liste abhängig ist. */
    public static boolean isRedundant(final SceneObject object, final Collection<SceneObject> objects) {
        if (object instanceof SceneGraphNode) {
            // An object is redundant when any entry of its path to the user model root, except the
            // last entry, is also in the collection. Example: path {A, B, C} is redundant if A or
            // B is present. A null or empty path gives false.
            return Optional.ofNullable(((SceneGraphNode) object).getPathToUserModelRoot()).map(path ->
                    IntStream.range(0, path.length - 1).anyMatch(index -> objects.contains(path[index]))).orElse(false);
        }
        return false;
    }
    

    /**
     * Entfernt die zur verwendeten Sicht gehörenden Objekte.
     */
    public static Collection<Instance> thinFactories(final JSceneViewPanel<?, ?> jSceneViewPanel) {
        // The panel must also implement IfcaDatabaseCompound, or the cast fails.
        final IfcaDatabase database = ((IfcaDatabaseCompound) jSceneViewPanel).getDatabase();
        final List<Instance> rackInstances = new ArrayList<>(2);
        // Rack instances are collected only when an ODA rack view is open; otherwise the result
        // stays empty.
        final boolean returnRackInstance = OdaRackViewUtil.getOptionalOdaRackView().isPresent();
        // Erst commit ausführen
        database.commitTransaction();
        // The panel's rule text symbol groups are removed after the commit and before the scene
        // objects are walked.
        SceneViewUtil.getRuleTextSymbolGroupFactory(database).removeAllRuleTextSymbolGroups(jSceneViewPanel);
        final java.util.function.Predicate<NetObject> allObjects = netObject -> true;
        // The predicate accepts every object, so each scene object in the model is passed on for
        // removal.
        SceneObjectCollector.collectFromRoot(jSceneViewPanel.getSceneModel().getSceneRoot(), allObjects, true)
                .forEach(userModelObject -> removeFromFactories(database, userModelObject, returnRackInstance)
                        .ifPresent(rackInstances::add));
        return rackInstances;
    }

    /** Entfernt das übergebene {@code SceneObject} aus den verwendeten Factories. */
    private static Optional<Instance> removeFromFactories(final IfcaDatabase database, final SceneObject sceneObject,
            final boolean returnRackInstance) {
        // Only the first matching branch runs. Objects of any other type, and scene objects
        // without a net object, are left alone.
        final NetObject netObject = SceneObjectWizard.getNetObject(sceneObject);
        if (netObject instanceof Tkn) {
            SceneViewUtil.getTknFactory(database).removeTkn(netObject.getId());
        } else if (netObject instanceof Instance) {	
            // An instance is first removed from the instance factory. A path way also has its
            // sections removed, and only rack types that are not path ways are returned.
            SceneViewUtil.getInstanceFactory(database).removeInstance(netObject.getId());
            if (sceneObject instanceof OdaAttachmentsHolder) {
                removeAttachments(database, (OdaAttachmentsHolder) sceneObject);
            }
            if (netObject instanceof PathWay) {
                removePathWaySections(database, (PathWay) netObject);
            } else if (returnRackInstance && OdaRackViewUtil.isRackType((Instance) netObject)) {
                // The rack instance is returned after it has already been removed from the
                // instance factory.
                return Optional.of((Instance) netObject);
            }
        } else if (netObject instanceof Zone) {
            SceneViewUtil.getZoneFactory(database).removeZone(netObject.getId());
        } else if (netObject instanceof Reserve) {
            // Reserves are removed through the instance factory as well.
            SceneViewUtil.getInstanceFactory(database).removeReserve(netObject.getId());
        }
        return Optional.empty();
    }
    
    /** Liefert die Rohr-Factory. */
    private static TknFactory getTknFactory(final IfcaDatabase database) {
        // Created on the first call and reused on every later call, whatever database is passed
        // then.
        if (Objects.isNull(SceneViewUtil.tknFactory)) {
            SceneViewUtil.tknFactory = TknFactory.getFactory(database, TknFactory.class);
        }
        return SceneViewUtil.tknFactory;
    }

    /** Liefert die Instanzen-Factory. */
    private static InstanceFactory getInstanceFactory(final IfcaDatabase database) {
        if (Objects.isNull(SceneViewUtil.instanceFactory)) {
            // Same rule: the factory for the first database passed is cached and reused.
            SceneViewUtil.instanceFactory = InstanceFactory.getFactory(database, InstanceFactory.class);
        }
        return SceneViewUtil.instanceFactory;
    }

    /** Entfernt die Dokumente aus dem Halter. */
    private static void removeAttachments(final IfcaDatabase database, final OdaAttachmentsHolder sceneObject) {
        sceneObject.removeAll().forEach(odaAtachments -> {
        });
    }
    
    /** Liefert die Dokumenten-Factory. */
    private static AttachmentsFactory getAttachmentsFactory(final IfcaDatabase database) {
        if (Objects.isNull(SceneViewUtil.attachmentsFactory)) {
            SceneViewUtil.attachmentsFactory = AttachmentsFactory.getFactory(database, AttachmentsFactory.class);
        }
        return SceneViewUtil.attachmentsFactory;
    }
    
    /** Entfernt alle Trassensektionen der Trasse aus der Datenbank. */
    private static void removePathWaySections(final IfcaDatabase database, final PathWay pathWay) {
        // Each section is removed by its id through the path way factory.
        pathWay.getPathWaySections().forEach(pws -> {
            SceneViewUtil.getPathwayFactory(database).removePathWaySection(pws.getId());
        });
    }
    
    /** Liefert die Strecken-Factory. */
    private static PathWayFactory getPathwayFactory(final IfcaDatabase database) {
        // Created on first use and kept for all later calls.
        if (Objects.isNull(SceneViewUtil.pathwayFactory)) {
            SceneViewUtil.pathwayFactory = PathWayFactory.getFactory(database, PathWayFactory.class);
        }
        return SceneViewUtil.pathwayFactory;
    }
    
    /** Liefert die Zonen-Factory. */
    private static ZoneFactory getZoneFactory(final IfcaDatabase database) {
        // Created on first use and kept for all later calls.
        if (Objects.isNull(SceneViewUtil.zoneFactory)) {
            SceneViewUtil.zoneFactory = ZoneFactory.getFactory(database, ZoneFactory.class);
        }
        return SceneViewUtil.zoneFactory;
    }

    /** Die Factory für die Markierungen aus der Datenbank. */
    private static RuleTextSymbolGroupFactory getRuleTextSymbolGroupFactory(final IfcaDatabase database) {
        // Created on first use and kept for all later calls, so removeAllRuleTextSymbolGroups
        // always runs on the factory built for the first database.
        if (Objects.isNull(ruleTextSymbolGroupFactory)) {
            SceneViewUtil.ruleTextSymbolGroupFactory = RuleTextSymbolGroupFactory.getFactory(database,
                    RuleTextSymbolGroupFactory.class);
        }
        return ruleTextSymbolGroupFactory;
    }
    
}
