/*
 * Base view that ties a 2D scene to an IfcaDatabase, exposes a root object and fits the view to
 * chosen nodes. The database is fixed at construction: the given one, or else the one from the
 * abstract getDatabase(). A listener clears the scene root when that database disconnects. The
 * root object is stored as the user data of the scene root, and changing it reloads the user
 * model. The fitTo overloads narrow a scene or a stream down to nodes and fit the view to them,
 * with special handling for rack views and a minimum zoom area for racks.
 */
package de.daldavik.infocable.geom.j2d.view;

import de.daldavik.cafm.geom.app.view.event.handler.KeyViewControlRefresh;
import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DModel;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.cafm.geom.j2d.model.loader.UserModelLoaderListener2D;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.j2d.view.event.info.J2DSceneGraphInformation;
import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseListener;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.geom.app.view.FitToProperties;
import de.daldavik.infocable.geom.app.view.event.IfcaKeyViewControlRefresh;
import de.daldavik.infocable.geom.j2d.model.core.J2DIfca;
import de.daldavik.infocable.geom.j2d.view.documents.J2DDocumentLoader;
import de.daldavik.infocable.geom.j2d.view.info.J2DNodeInformationPlugin;
import de.daldavik.infocable.geom.j2d.view.rack.J2DRackView;
import de.daldavik.infocable.geom.j2d.view.tooltip.J2DNodeTooltip;
import de.daldavik.infocable.geom.util.IfcaSceneObjectCollector;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

public abstract class J2DIfcaView extends J2DView implements IfcaDatabaseCompound {

    //--------------------------- constants ---------------------------//
    
    /**
     * The name of the rootObject property.
     */
    public static final String PROPERTY_ROOT_OBJECT = "rootObject";

    /**
     * Minimum width and height of the area a rack view is fitted to; see inflateBounds.
     */
    private static final double DEFAULT_RACK_ZOOM = 50000;
     
    private static final long serialVersionUID = 6492983950205711849L;
    
    static {
        //----------- register the resources folder for image lookup ----------//
        ImgUtil.addURL(J2DIfcaView.class.getResource("res"));
    }
    
    //--------------------------- X's ---------------------------//
    
    private J2DDocumentLoader j2DDocumentLoader;

    private IfcaDatabase ifcaDatabase;

    private DatabaseListener databaseListener;
    
    //--------------------------- X'ctors ---------------------------//

    public J2DIfcaView() {
        this(null);
    }
    
    protected J2DIfcaView(IfcaDatabase ifcaDatabase) {
        // A null argument falls back to the abstract getDatabase(); if that also yields null,
        // registering the listener fails.
        initJ2DIfcaView(Optional.ofNullable(ifcaDatabase)
                                    .orElseGet(() -> getDatabase()));
    }
    
    private void initJ2DIfcaView(IfcaDatabase ifcaDatabase) {
        // The tooltip takes a supplier, so it asks getDatabase() on each use instead of keeping
        // the database from construction.
        setTooltip(new J2DNodeTooltip(() -> getDatabase()));
        this.ifcaDatabase = ifcaDatabase;
        databaseListener = createDatabaseListener();
        ifcaDatabase.addDatabaseListener(databaseListener);
    }

    @Override
    protected void addAddDefaultAwtEventListeners() {
        super.addAddDefaultAwtEventListeners();
        // Adds the node information plugin to the first scene graph information handler found
        // among the AWT listeners; if there is none, nothing is added.
        Arrays.stream(getAwtEventListeners())
              .filter(J2DSceneGraphInformation.class::isInstance)
              .findAny()
              .ifPresent(eventHandler ->
                      ((J2DSceneGraphInformation)eventHandler)
                          .addPlugin(new J2DNodeInformationPlugin()));
    }
    
    protected KeyViewControlRefresh createKeyViewControlRefresh() {
        return new IfcaKeyViewControlRefresh(this);
    }
    
    protected UserModelLoaderListener2D getDocumentModelListener() {
        // Created once on demand; dispose releases it only if it was ever created.
        if (Objects.isNull(j2DDocumentLoader)) {
            j2DDocumentLoader = new J2DDocumentLoader(this);
        }
        return j2DDocumentLoader;
    }

    protected DatabaseListener createDatabaseListener() {
        // Subclasses may override this to supply their own disconnect handling.
        return new J2DIfcaViewDatabaseListener();
    }

    //--------------------------- life cycle ---------------------------//

    @Override
    public void dispose() {
        //----------------- release model ----------------//
        setRootObject(null);
        // The root object is cleared first, while the model and listener still exist; only then is
        // the database listener removed and the base view disposed.
        ifcaDatabase.removeDatabaseListener(databaseListener);
        super.dispose();
        Optional.ofNullable(j2DDocumentLoader).ifPresent(J2DDocumentLoader::dispose);
    }

    //--------------------------- properties ---------------------------//
    
    /**
     * Gets the active {@link IfcaDatabase}.
     * @return the active database
     */
    @Override
    public abstract IfcaDatabase getDatabase();
    
    @Override
    public void setDatabase(IfcaDatabase database) {
        // The database cannot be swapped after construction; this setter always throws.
        throw new UnsupportedOperationException("setDatabase(Database) not implemented");
    }

    /**
     * Gets the root object, i.e. the user data of the scene root
     * that is loaded by the J2DView.
     * @return the root object or null
     */
    public Object getRootObject() {
        // Yields null when there is no model, no scene root or no user data on the root.
        return Optional.ofNullable(getSceneModel())
                       .map(J2DModel::getSceneRoot)
                       .map(J2DNode::getUserData)
                       .orElse(null);
    }
    
    /**
     * Sets the root object that is loaded by the J2DView
     * and reloads the user model if it changed.
     * @param newRootObject the new root object
     */
    public void setRootObject(Object newRootObject) {
		Object oldRootObject = getRootObject();
        // True when exactly one side is null, or both are non-null and not equal; for example,
        // null to null or an equal object means no reload.
        boolean sceneRootChanged = 
                   (oldRootObject == null && newRootObject != null)
                ||
                   (oldRootObject != null && newRootObject == null)
                ||
                (   oldRootObject != null 
                 && (!oldRootObject.equals(newRootObject)));
        // Assumes a model; a scene root cleared by a disconnect is put back from the user model
        // loader, which loads into it.
        if (sceneRootChanged) {
            if (Objects.isNull(getSceneModel().getSceneRoot())) {
                getSceneModel().setSceneRoot(getUserModelLoader().getSceneRoot());
            }
            getSceneModel()
                          .getSceneRoot()
                          .setUserData(newRootObject);
            // Listeners are told about the change before the user model is reloaded.
            firePropertyChange(PROPERTY_ROOT_OBJECT, 
                               oldRootObject, 
                               newRootObject);
            // Reloading starts only after the new object is stored on the scene root.
            getUserModelLoader().loadUserModel(true, null);
        }
    }

    //--------------------------- methods ---------------------------//

    public void fitTo(Predicate<? super J2DIfca> predicate) {
        // Uses a fresh collector for each call, so nothing collected earlier carries over.
        fitTo(new IfcaSceneObjectCollector(), predicate);
    }
    
	public void fitTo(IfcaSceneObjectCollector ifcaSceneObjectCollector, 
                      Predicate<? super J2DIfca> predicate) {
            // Collects from the current scene root, then keeps only J2DIfca nodes before the
            // predicate is applied.
            ifcaSceneObjectCollector
                    .collect(getSceneModel().getSceneRoot());
            fitTo(ifcaSceneObjectCollector
                    .getAll()
                    .stream()
                    .filter(J2DIfca.class::isInstance)
                    .map(J2DIfca.class::cast), 
                    predicate);
	}

    public void fitTo(Stream<J2DIfca<?>> stream, Predicate<? super J2DIfca<?>> filter) {
        // The filter runs lazily, as the stream is drained in fitTo(Stream).
        fitTo(stream.filter(filter));
    }

    public void fitTo(Stream<? extends J2DNode> stream) {
        // The stream is consumed once into a list; an empty result neither fits nor selects
        // anything.
        Collection<J2DNode> j2DNodes = new ArrayList<>(2);
        stream.forEach(i -> j2DNodes.add(i));
        if (!j2DNodes.isEmpty()) {
            if (this instanceof J2DRackView) {
                Rectangle2D rackBounds = null;
                Rectangle2D instanceBounds = null;

                Collection<J2DNode> remRacks = new ArrayList<>(2);
                boolean fitRack = false;
                for (J2DNode n : j2DNodes) {

                    // Looks up the rack node for each node and unions the bounds of these rack
                    // nodes into rackBounds.
                    J2DNode rackNode = ((J2DRackView) this).getNode(n);

                    Rectangle2D ir = null;
                    if (rackNode != null) {
                        ir = rackNode.getBounds2D(false);
                    }
                    if (ir != null) {
                        if (rackBounds == null) {
                            rackBounds = ir;
                        } else {
                            // The three-argument union writes the result into its last argument,
                            // so rackBounds grows in place.
                            Rectangle2D.union(rackBounds, ir, rackBounds);
                         }
                    }

                    ir = n.getBounds2D(false);
                    if (ir != null) {
                        if (instanceBounds == null) {
                            instanceBounds = ir;
                        } else {
                            Rectangle2D.union(instanceBounds, ir, instanceBounds);
                         }
                    }
                    // A node that is its own rack node is a rack: it is taken out of the list and
                    // marks the fit as a rack fit. Otherwise, the first child of a non-empty
                    // transform-group rack node is taken out.
                    if (rackNode == n) {
                        remRacks.add(n);
                        fitRack = true;
                    } else if (rackNode instanceof J2DTransformGroup
                            && ((J2DGroup)rackNode).countChildren() > 0) {
                        remRacks.add(((J2DGroup) rackNode).getChild(0));
                    }
                }
                j2DNodes.removeAll(remRacks);

                // Without any rack bounds nothing is fitted, though the selection step below still
                // runs.
                if (rackBounds != null) {
                    if (fitRack) {
                        // If any rack was passed in, the view fits the union of the rack bounds;
                        // otherwise it fits the remaining nodes.
                        fitBounds(rackBounds);
                    } else {
                        //nur Geräte ausgewählt...
                        fitJ2DNodes(j2DNodes.toArray(new J2DNode[j2DNodes.size()]));
                    }
                }
            } else {
                fitJ2DNodes(j2DNodes.toArray(new J2DNode[j2DNodes.size()]));
            }
            // An empty setting leaves selection alone; true selects the nodes and false highlights
            // them. In rack views these are the nodes left after the rack removal above.
            FitToProperties.getInstance().getAddToSelection()
                    .ifPresent(addToSelection -> {
                            if (addToSelection) {
                                getSceneSelectionModel().addToSelectedObjects(
                                        j2DNodes.toArray(new J2DNode[j2DNodes.size()]), false);
                                } else {
                                getSceneSelectionModel().addToHighlightedObjects(
                                        j2DNodes.toArray(new J2DNode[j2DNodes.size()]), false);
                                }
            });
        }
    }

    @Override
    protected Rectangle2D inflateBounds(Rectangle2D r) {
        if (this instanceof J2DRackView) {
            // Bounds larger than the minimum in either direction stay as they are. Smaller ones
            // become a square of that size around the same centre: a 20000 by 30000 box at the
            // origin, centred at (10000, 15000), becomes x -15000, y -10000, 50000 by 50000.
            if (r.getWidth() > DEFAULT_RACK_ZOOM
                || r.getHeight() > DEFAULT_RACK_ZOOM) {
               return r; 
            } else {
                double x = r.getCenterX()  - DEFAULT_RACK_ZOOM / 2;
                double y = r.getCenterY()  - DEFAULT_RACK_ZOOM / 2;
                double w = DEFAULT_RACK_ZOOM;
                double h = DEFAULT_RACK_ZOOM;
                return new Rectangle2D.Double(x, y, w, h);
            }
        } else {
            return super.inflateBounds(r);
        }
    }

    //-------------- Helper classes: DatabaseListener --------------//

    protected class J2DIfcaViewDatabaseListener implements DatabaseListener {
                
        public void databaseDisconnect(Database database) {
            // Dropping the scene root on disconnect is what lets setRootObject later put back the
            // loader's root.
            Optional.ofNullable(getSceneModel())
                    .ifPresent(model -> model.setSceneRoot(null));
        }
        
    }

}
