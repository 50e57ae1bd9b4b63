/*
 * Places attachment brackets in 2D net views, with one shared builder serving all of them. Each
 * registered view maps to a thread-safe list of the bracket nodes built for it. buildBrackets
 * first collects the view's instances and openings, then asks the database which of them hold
 * documents. It skips objects that already own a bracket in the scene and builds catalog and
 * instance nodes at each remaining object's location. Finally, nodes that are in the list but not
 * yet in the scene are added through the scene mediator. Timing output goes to standard error only
 * when the debug command-line option is set.
 */
package de.daldavik.infocable.geom.j2d.view.documents;

import de.daldavik.cafm.geom.scene.model.mediator.SceneMediator;
import de.daldavik.core.app.CommandLine;
import de.daldavik.infocable.database.methods.document.AttachmentMethods;
import de.daldavik.infocable.geom.app.db.SceneUserModelDataFactory;
import de.daldavik.infocable.geom.j2d.model.J2DIfcaModel;
import de.daldavik.infocable.geom.j2d.model.core.J2DIfca;
import de.daldavik.infocable.geom.j2d.model.node.J2DDocument;
import de.daldavik.infocable.geom.j2d.model.node.J2DOpening;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.geom.j2d.model.node.pathway.J2DAbstractPathWay;
import de.daldavik.infocable.geom.j2d.view.net.J2DNetView;
import de.daldavik.infocable.geom.util.IfcaSceneObject;
import de.daldavik.infocable.geom.util.IfcaSceneObjectCollector;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.document.AttachmentSymbolScale;
import de.daldavik.infocable.model.document.AttachmentType;
import de.daldavik.infocable.model.instance.Instance;

import java.awt.Dimension;
import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;

public class NetBracketBuilder extends BracketBuilder<J2DNetView> {

    /**
     * Maps each view to its list of built brackets. buildBracket and addDocNodesToMediator read a
     * view's entry directly, so addView must have run for that view first.
     */
    private final Map<J2DNetView, Collection<J2DDocument>> netViewMap;

    private NetBracketBuilder() {
        // A synchronised map; builds for different views may run on pool threads at the same
        // time.
        netViewMap = Collections.synchronizedMap(new HashMap<>(2));
    }

    /**
     * The holder class creates the instance on the first call, and class initialisation makes that
     * creation thread-safe.
     */
    public static NetBracketBuilder getInstance() {
        return NetBracketBuilderHolder.INSTANCE;
    }

    private static class NetBracketBuilderHolder {

        private static final NetBracketBuilder INSTANCE = new NetBracketBuilder();
    }

    /**
     * Adds the netView to the NetBracketBuilder.
     *
     * @param netView The netView to be added.
     */
    @Override
    public void addView(J2DNetView netView) {
        // An existing list is left as it is, so calling addView again keeps the brackets already
        // recorded for the view.
        if (!netViewMap.containsKey(netView)) {
            Collection<J2DDocument> brackets = new CopyOnWriteArrayList<>();
            netViewMap.putIfAbsent(netView, brackets);
        }
    }

    /**
     * Removes the netView from the builder.
     *
     * @param netView The netView to be removed.
     */
    @Override
    public void removeView(J2DNetView netView) {
        if (netViewMap.containsKey(netView)) {
            // Dropping the entry discards the view's bracket list; a later build for that view
            // needs another addView.
            netViewMap.remove(netView);
        }
    }

    /**
     * Is the netView new in the builder or not.
     *
     * @param netView The netView to check for.
     * @return True if the netView is already in the builder. False if it's a
     * new netView in the builder.
     */
    @Override
    public boolean hasView(J2DNetView netView) {
        return netViewMap.containsKey(netView);
    }

    /**
     * Add the brackets to the netView and collect the calculated brackets.
     *
     * @param netView The netView in which the brackets have to be added.
     */
    @Override
    public void buildBrackets(J2DNetView netView) {

        final AttachmentMethods documentMethods = AttachmentMethods.getInstance(netView.getDatabase());
        try {
            Instant startTime = Instant.now();
            final Collection<Long> netViewInstanceIds = new ArrayList<>(2);
            // Gathers instances, except nodes whose exact class is J2DAbstractPathWay, together
            // with openings.
            final Collection<J2DIfca> j2dIfcas = gatherIdsInNetView(netView);

            // These are the brackets already in the scene graph. Their owners are skipped below,
            // so existing brackets are not built twice.
            Collection<J2DDocument> brackets = collectBracketsFromView(netView);
            Collection<NetObject> bracketOwners = new ArrayList<>(2);
            Collection<Long> getPointTimes = new ArrayList<>(2);
            Collection<Long> createBracketTimes = new ArrayList<>(2);
            Collection<Long> addBracketToMapTimes = new ArrayList<>(2);
            Instant collectedTime = Instant.now();
            brackets.forEach(bracket -> {
                bracketOwners.add(bracket.getOwner());
            });
            Instant convertedTime = Instant.now();

            j2dIfcas.forEach((j2dIfca) -> {
                netViewInstanceIds.add(j2dIfca.getInstance().getId());
            });

            // A single query covers all the ids. An object missing from the result has no
            // attachments and gets no bracket.
            final Collection<Long> docHolderKtiIds = documentMethods.getDocumentHolderIdsOfKtiIds(netViewInstanceIds);
            Instant idsTime = Instant.now();
            // For example, if the view holds objects 1, 2 and 3, the holders are {1, 3}, and
            // object 3 already owns a bracket, then only object 1 is built. Owner matching uses
            // equals on the net objects.
            j2dIfcas.stream()
                    .filter(j2dIfca -> (docHolderKtiIds.contains(j2dIfca.getInstance().getId())))
                    .filter((j2dIfca) -> (!(bracketOwners.contains(j2dIfca.getInstance()))))
                    .forEach((j2dIfca) -> {
                        final Map<String, Long> timeMap = buildBracket(j2dIfca, netView);
                        // A timing map is empty when no node was created; it adds no times.
                        if (timeMap.isEmpty()) {
                            return;
                        }
                        // Each map holds the times of the last node built for its object, so each
                        // object adds at most one entry to each list.
                        getPointTimes.add(timeMap.get("getPoint"));
                        createBracketTimes.add(timeMap.get("createBracket"));
                        addBracketToMapTimes.add(timeMap.get("addBracketToMap"));
                    });

            long absoluteGetPointTime = 0;
            long absoluteCreateBracketTime = 0;
            long absoluteAddBracketToMapTime = 0;

            // Math.addExact throws ArithmeticException on overflow instead of wrapping around. The
            // sums are in milliseconds.
            for (long num : getPointTimes) {
                absoluteGetPointTime = Math.addExact(absoluteGetPointTime, num);
            }
            for (long num : createBracketTimes) {
                absoluteCreateBracketTime = Math.addExact(absoluteCreateBracketTime, num);
            }
            for (long num : addBracketToMapTimes) {
                absoluteAddBracketToMapTime = Math.addExact(absoluteAddBracketToMapTime, num);
            }

            // Printed only when the debug option was present on the command line. The four nested
            // times are sums over every object that was built.
            if (debug) {
                System.err.println("Bilden der Collections und Sammeln der Knoten: " + Duration.between(startTime, collectedTime).toMillis() + " ms");
                System.err.println("Umwandeln der Klammern: " + Duration.between(collectedTime, convertedTime).toMillis() + " ms");
                System.err.println("IDs der Dokumenttr\u00e4ger aus Datenbank ermitteln: " + Duration.between(convertedTime, idsTime).toMillis() + " ms");
                System.err.println("Alle noch nicht geladenen Klammern bauen: " + Duration.between(idsTime, Instant.now()).toMillis() + " ms");
                System.err.println("  Punkte holen: " + absoluteGetPointTime + " ms");
                System.err.println("  Klammern an Punkt erzeugen: " + absoluteCreateBracketTime + " ms");
                System.err.println("  Klammer der Map hinzuf\u00fcgen: " + absoluteAddBracketToMapTime + " ms");
                System.err.println("Laden der Klammern im NetView: " + Duration.between(startTime, Instant.now()).toMillis() + " ms");
            }

        } catch (SQLException ex) {
            Logger.getLogger(NetBracketBuilder.class.getName()).log(Level.SEVERE, null, ex);
        }
        // This also runs after a database failure, so brackets already in the view's list still
        // reach the scene.
        addDocNodesToMediator(netView);
    }

    /**
     * Builds the catalog and instance nodes for one object and records them in the view's list.
     * Returns millisecond timings keyed getPoint, createBracket and addBracketToMap, or an empty
     * map when the object has no location or no node was made.
     */
    private Map<String, Long> buildBracket(J2DIfca j2dIfca, J2DNetView netView) {
        Map<String, Long> map = new HashMap<>(2);
        Instant startTime = Instant.now();
        final Dimension dimension = AttachmentSymbolScale.NET_INSTANCE_SCALE.getAttachmentSymbolDimension();
        // This is null when the object has no location for the view's component file; no bracket
        // is built then.
        Point3d instanceSymbolePoint3d = getAttachmentSymbolPoint(j2dIfca, dimension, netView);
        if (instanceSymbolePoint3d == null) {
            return map;
        }
        Point3d catalogSymbolPoint3d = new Point3d(instanceSymbolePoint3d);
        // The catalog symbol sits one symbol width to the left of the instance symbol. For
        // example, with a width of 20 and an instance point at x=100, the catalog node goes to
        // x=80 at the same y and z.
        catalogSymbolPoint3d.setX(catalogSymbolPoint3d.getX() - (dimension.getWidth()));
        Instant pointTime = Instant.now();
        final List<J2DDocument> docNodes = createJ2dDocumentAtPoint(netView, j2dIfca, AttachmentSymbolScale.NET_INSTANCE_SCALE);
        for (J2DDocument docNode : docNodes) {
            if (docNode.getAttachmentType() == AttachmentType.CATALOG) {
                // Each node gets its own copy of the point, so the two translations never share a
                // Point3d.
                docNode.setTranslation(new Point3d(catalogSymbolPoint3d));
            } else {
                docNode.setTranslation(new Point3d(instanceSymbolePoint3d));
            }
            Instant bracketTime = Instant.now();
            // Nodes are only recorded in the list here; they reach the scene later in
            // addDocNodesToMediator.
            netViewMap.get(netView).add(docNode);
            Instant mapTime = Instant.now();
            map.put("getPoint", Duration.between(startTime, pointTime).toMillis());
            map.put("createBracket", Duration.between(pointTime, bracketTime).toMillis());
            map.put("addBracketToMap", Duration.between(bracketTime, mapTime).toMillis());
        }

        return map;
    }

    /**
     * Returns a absolut Point3d on which the attachment symbol is to be
     * created.
     *
     * @param j2dIfca The NetObject a J2DDocument should be created.
     * @param symbolDimension Which Dimension an attachment symbol have
     * @param netView The Net in which the J2DDocument will be created.
     *
     * @return An absolute Point3d for the netView.
     */
    @Override
    protected Point3d getAttachmentSymbolPoint(J2DIfca j2dIfca, Dimension symbolDimension, J2DNetView netView) {
        final NetObject netObject = j2dIfca.getInstance();
        // The cast needs the net object to be an Instance; any other type throws
        // ClassCastException.
        final Instance instance = (Instance) netObject;

        // Looks up the object's location for the view's component file. An empty Optional becomes
        // null, which buildBracket treats as no bracket. The location is returned unchanged,
        // without using the symbol dimension.
        final Point3d relativePoint3d = instance.getTkn().getCompFileLocation(netView.getCpfId())
                .map(tknLocation -> {
                    return tknLocation.getLocation();
                })
                .orElse(null);
        return relativePoint3d;
    }

    private void addDocNodesToMediator(J2DNetView netView) {
        final SceneMediator sceneGraphMediator = getSceneGraphMediator(netView);
        Collection<J2DDocument> documents = collectBracketsFromView(netView);
        // Only nodes that are not already in the scene graph are added, so a repeated build does
        // not add the same node twice.
        netViewMap.get(netView).stream()
                .filter(docNode -> (!documents.contains(docNode)))
                .forEach(docNode -> sceneGraphMediator.addChild(docNode));
    }

    private SceneMediator getSceneGraphMediator(J2DNetView netView) {
        J2DIfcaModel j2DIfcaModel = netView.getSceneModel();
        final SceneUserModelDataFactory modelFactory = SceneUserModelDataFactory.getFactory(netView.getDatabase(), SceneUserModelDataFactory.class);
        // The mediator is bound to the view's scene root, so added nodes become children of that
        // root.
        return modelFactory.getSceneGraphMediator(j2DIfcaModel.getSceneRoot());
    }

    private Collection<J2DIfca> gatherIdsInNetView(J2DNetView netView) {

        Collection<J2DIfca> j2dIfcas = new ArrayList<>(2);

        final IfcaSceneObjectCollector ifcaSceneObjectCollector = new IfcaSceneObjectCollector(IfcaSceneObject.INSTANCE, IfcaSceneObject.OPENING);
        ifcaSceneObjectCollector.collect(netView.getSceneModel().getSceneRoot());
        // The class check compares exact classes, so subclasses of J2DAbstractPathWay still pass
        // this filter.
        Collection<J2DInstance> instances = ifcaSceneObjectCollector.getInstanceSceneObjects().stream()
                .filter(J2DInstance.class::isInstance)
                .filter(sceneGraphNode -> sceneGraphNode.getClass() != J2DAbstractPathWay.class)
                .map(J2DInstance.class::cast)
                .collect(Collectors.toList());
        Collection<J2DOpening> openings = ifcaSceneObjectCollector.getOpeningSceneObjects().stream()
                .filter(J2DOpening.class::isInstance)
                .map(J2DOpening.class::cast)
                .collect(Collectors.toList());
        j2dIfcas.addAll(instances);
        j2dIfcas.addAll(openings);
        return j2dIfcas;
    }

    /**
     * Set once when the class loads, and stays false if the command-line lookup throws.
     */
    private static boolean debug = false;

    static {
        try {
            debug = CommandLine.getInstance().hasOption("debug");
        } catch (Exception e) {
        }
    }
}
