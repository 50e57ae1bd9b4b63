package de.daldavik.cafm.geom.oda.view;

import com.opendesign.core.Globals;
import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGeExtents3d;
import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGeVector3d;
import com.opendesign.core.OdGsDCRect;
import com.opendesign.core.OdGsDevice;
import com.opendesign.core.OdGsModel;
import com.opendesign.core.OdGsModule;
import com.opendesign.core.OdGsView;
import com.opendesign.core.OdGsViewImpl;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdGiContextForDbDatabase;
import com.opendesign.td.OpenMode;
import com.opendesign.td.TD_Db;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.event.awt.AwtEventListener;
import de.daldavik.cafm.geom.app.view.monitor.tentativ.Tentativ;
import de.daldavik.cafm.geom.app.view.monitor.tentativ.TentativSupport;
import de.daldavik.cafm.geom.oda.model.OdaSceneModel;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.opengGL.event.OpenGLEventHandler;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.oda.opengGL.ui.OpenGLJPanel;
import de.daldavik.cafm.geom.oda.selection.OdaSelectionModel;
import de.daldavik.cafm.geom.oda.view.behavior.OdaFitBehavior;
import de.daldavik.cafm.geom.oda.view.event.OdaAwtEventListener;
import de.daldavik.cafm.geom.oda.view.event.transform.OdaViewMouseTranslation;
import de.daldavik.cafm.geom.oda.view.event.zoom.OdaFenceZoom;
import de.daldavik.cafm.geom.oda.view.event.zoom.OdaMouseWheelZoom;
import de.daldavik.cafm.geom.oda.view.picking.OdaPickType;
import de.daldavik.cafm.geom.oda.view.picking.OdaPicking;
import de.daldavik.cafm.geom.oda.view.ucs.OdaUCSSymbol;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoader;
import de.daldavik.cafm.geom.scene.view.SceneViewDimension;
import de.daldavik.core.tooltip.Tooltip;
import de.daldavik.oda.core.OdDbDatabaseCompound;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.vecmath.Point3d;

/**
 * A view of a database of the ODA kernel: a graphics device with one top view of the model space,
 * drawn on an {@link OpenGLJPanel}. The view converts between world and canvas points, picks,
 * fits and handles the AWT listeners of its canvas.
 *
 * @param <T> the type of the scene root
 * @param <U> the type of the scene model
 */
public abstract class JOdaSceneViewPanel<T extends OdaSceneRoot, U extends OdaSceneModel<T>> extends JSceneViewPanel<T, U>
        implements OpenGLPainted, OdDbDatabaseCompound, TentativSupport {

    private static final long serialVersionUID = -6286617627815564549L;

    /** The graphics module of the kernel the views use. */
    public static final String GS_MODULE = "WinOpenGL.txv";

    private transient U sceneModel;

    private transient OpenGLEventHandler openGLEventHandler;

    private transient OpenGLJPanel canvas;

    private transient OdGsDevice odGsDevice;

    private transient OdGsModel transientModel;

    private transient OdaPicking odaPicking;

    private transient OdaFitBehavior<?> odaFitBehavior;

    private transient Tooltip<OdDbHandle> tooltip;

    private transient UserModelLoader<T> userModelLoader;

    private final transient Tentativ tentativ = new Tentativ();

    private final transient List<AwtEventListener> awtEventListeners = new CopyOnWriteArrayList<>();

    private boolean defaultAwtEventListenersAdded;

    protected JOdaSceneViewPanel() {
        super();
        setLayout(new BorderLayout());
    }

    // ------------------------------------------------------------------------------------------
    // model and database
    // ------------------------------------------------------------------------------------------

    @Override
    public U getSceneModel() {
        return sceneModel;
    }

    /**
     * Shows another model: the graphics device of the old database is released and one for the
     * new database is made when it is drawn next.
     */
    public void setSceneModel(U sceneModel) {
        // Setting the same model again does nothing, so no second change listener is added.
        if (this.sceneModel != sceneModel) {
            // The next getOdGsDevice() then builds a device for the new database.
            releaseOdGsDevice();
            this.sceneModel = sceneModel;
            // Reset so that getUserModelLoader() asks for the loader of the new model.
            this.userModelLoader = null;
            if (Objects.nonNull(sceneModel)) {
                sceneModel.getOdaSelectionModel().addChangeListener(evt -> revalidateRepaint());
            }
            revalidateRepaint();
        }
    }

    @Override
    public OdDbDatabase getOdDbDatabase() {
        return Objects.isNull(sceneModel) ? null : sceneModel.getOdDbDatabase();
    }

    public T getOdaSceneRoot() {
        return getSceneRoot();
    }

    /**
     * ODA views show their model in space.
     */
    @Override
    public SceneViewDimension getSceneViewDimension() {
        return SceneViewDimension.ThreeDimensional;
    }

    @Override
    public OdaSelectionModel getSceneSelectionModel() {
        return Objects.isNull(sceneModel) ? null : sceneModel.getOdaSelectionModel();
    }

    @Override
    public UserModelLoader<T> getUserModelLoader() {
        if (Objects.isNull(userModelLoader)) {
            userModelLoader = getDefaultUserModelLoader();
        }
        return userModelLoader;
    }

    /**
     * @return the loader of the scene model, {@code null} without a model
     */
    protected abstract UserModelLoader<T> getDefaultUserModelLoader();

    // ------------------------------------------------------------------------------------------
    // canvas and graphics device
    // ------------------------------------------------------------------------------------------

    @Override
    public synchronized OpenGLJPanel getCanvas() {
        if (Objects.isNull(canvas)) {
            canvas = new OpenGLJPanel(this, getOpenGLEventHandler());
            // Every resize of the canvas is passed on to the graphics device.
            canvas.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent evt) {
                    onSize(evt.getComponent().getWidth(), evt.getComponent().getHeight());
                }
            });
        }
        return canvas;
    }

    @Override
    public synchronized OpenGLEventHandler getOpenGLEventHandler() {
        if (Objects.isNull(openGLEventHandler)) {
            openGLEventHandler = createOpenGLEventHandler();
        }
        return openGLEventHandler;
    }

    protected OpenGLEventHandler createOpenGLEventHandler() {
        return new OpenGLEventHandler(this);
    }

    /**
     * @return the graphics device of the database, made on first use; {@code null} without a
     *         database or without the graphics module
     */
    public synchronized OdGsDevice getOdGsDevice() {
        OdDbDatabase odDbDatabase = getOdDbDatabase();
        // The device is made once, and only when a database exists. It stays null while the
        // graphics module cannot be loaded, so every call tries again.
        if (Objects.isNull(odGsDevice) && Objects.nonNull(odDbDatabase)) {
            OdGsModule odGsModule = OdGsModule.cast(Globals.odrxDynamicLinker().loadModule(GS_MODULE, false));
            if (Objects.nonNull(odGsModule)) {
                try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
                    OdGiContextForDbDatabase context = OdGiContextForDbDatabase.createObject();
                    context.enableGsModel(true);
                    context.setDatabase(odDbDatabase);
                    // Sets up the views of the active layout. Views are taken from this device by
                    // index 0.
                    OdGsDevice device = TD_Db.setupActiveLayoutViews(odGsModule.createDevice(), context);
                    long[] palette = Globals.odcmAcadLightPalette();
                    // The palette has 256 entries, and the background uses entry 0.
                    device.setLogicalPalette(palette, 256);
                    device.setBackgroundColor(palette[0]);
                    // The canvas may still be 0 wide or high before layout, so at least 1 pixel is
                    // used. The y range runs from the height down to 0, so device y grows downward
                    // like canvas y.
                    device.onSize(new OdGsDCRect(0, Math.max(1, getCanvasWidth()), Math.max(1, getCanvasHeight()), 0));
                    OdGsView view = device.viewAt(0);
                    view.setViewportBorderVisibility(false);
                    // Top view: the eye is 1 unit above the origin on z, looking at the origin,
                    // with y pointing up.
                    view.setView(new OdGePoint3d(0.0, 0.0, 1.0), new OdGePoint3d(), OdGeVector3d.getKYAxis(), 1.0, 1.0);
                    transientModel = device.createModel();
                    // The UCS symbol is added to the database each time a device is built for it.
                    OdaUCSSymbol.add(odDbDatabase);
                    // Assigned last, so that a failed setup leaves no half-built device behind.
                    odGsDevice = device;
                } catch (RuntimeException ex) {
                    OdErrorLogger.logThrowable(ex);
                }
            }
        }
        return odGsDevice;
    }

    private int getCanvasWidth() {
        // Before the canvas exists, the panel's own size stands in.
        return Objects.isNull(canvas) ? getWidth() : canvas.getWidth();
    }

    private int getCanvasHeight() {
        return Objects.isNull(canvas) ? getHeight() : canvas.getHeight();
    }

    private synchronized void releaseOdGsDevice() {
        // Only drops the references. The next getOdGsDevice() builds a new device and transient
        // model.
        odGsDevice = null;
        transientModel = null;
    }

    /**
     * @return the model of the drawables shown in addition to the database (e.g. map tiles)
     */
    public OdGsModel getTransientModel() {
        // Called for its side effect of creating the device and, with it, the transient model.
        getOdGsDevice();
        return transientModel;
    }

    /**
     * Gives the device the size of the canvas; the view keeps showing its center.
     */
    public void onSize(int width, int height) {
        OdGsDevice device = getOdGsDevice();
        // Zero sizes, as while hidden or before layout, are ignored.
        if (Objects.nonNull(device) && width > 0 && height > 0) {
            OdGsDCRect size = new OdGsDCRect(0, width, height, 0);
            OdGsDCRect old = new OdGsDCRect();
            device.getSize(old);
            // The device is only resized when the size actually changed.
            if (old.isNotEqual(size)) {
                device.onSize(size);
            }
        }
    }

    /**
     * @return the view of the model space, {@code null} without a device
     */
    public OdGsView getMainOdGsView() {
        OdGsDevice device = getOdGsDevice();
        return Objects.isNull(device) ? null : device.viewAt(0);
    }

    public OdGsViewImpl getMainOdGsViewImpl() {
        return OdGsViewImpl.cast(getMainOdGsView());
    }

    // ------------------------------------------------------------------------------------------
    // coordinates
    // ------------------------------------------------------------------------------------------

    @Override
    public Point2D cnvWorldToView(Point3d worldPoint3d) {
        OdGsView view = getMainOdGsView();
        if (Objects.isNull(view) || Objects.isNull(worldPoint3d)) {
            // Without a view or a point the origin is returned, which callers cannot tell apart
            // from a real origin.
            return new Point2D.Double();
        }
        OdGePoint3d device = new OdGePoint3d(worldPoint3d.getX(), worldPoint3d.getY(), worldPoint3d.getZ())
                .transformBy(view.worldToDeviceMatrix());
        return new Point2D.Double(device.getX(), device.getY());
    }

    /**
     * @return the world point shown at the canvas point, in the plane of the view's target
     */
    public Point3d cnvViewToWorld(Point2D viewPoint2D) {
        OdGsView view = getMainOdGsView();
        if (Objects.isNull(view) || Objects.isNull(viewPoint2D)) {
            return new Point3d();
        }
        // Canvas coordinates are treated as device coordinates, with depth 0.
        OdGeMatrix3d deviceToWorld = view.worldToDeviceMatrix().inverse();
        OdGePoint3d world = new OdGePoint3d(viewPoint2D.getX(), viewPoint2D.getY(), 0.0).transformBy(deviceToWorld);
        return new Point3d(world.getX(), world.getY(), world.getZ());
    }

    /**
     * @return the translation of the world to device matrix of the view, in x and y
     */
    public Point3d getTranslation() {
        OdGsView view = getMainOdGsView();
        if (Objects.isNull(view)) {
            return new Point3d();
        }
        OdGeVector3d translation = view.worldToDeviceMatrix().translation();
        return new Point3d(translation.getX(), translation.getY(), 0.0);
    }

    // ------------------------------------------------------------------------------------------
    // fitting, picking, tooltips
    // ------------------------------------------------------------------------------------------

    /**
     * Shows the whole model space.
     */
    public void fitView() {
        OdGsView view = getMainOdGsView();
        if (Objects.nonNull(view)) {
            // zoomExtents reads the whole database, so it runs under the write lock.
            try (AutoCloseable lock = OdaLock.writeLock(getOdDbDatabase());
                    OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
                view.zoomExtents();
            } catch (Exception ex) {
                OdErrorLogger.logThrowable(ex);
            }
            // Displayed after the lock is released.
            getCanvas().display();
        }
    }

    @Override
    public void fitSceneObjects(SceneObject[] sceneObjects, boolean inflateBounds) {
        getOdaFitBehavior().fitSceneObjects(sceneObjects, inflateBounds);
    }

    public synchronized OdaFitBehavior<?> getOdaFitBehavior() {
        if (Objects.isNull(odaFitBehavior)) {
            odaFitBehavior = createOdaFitBehavior();
        }
        return odaFitBehavior;
    }

    protected OdaFitBehavior<JOdaSceneViewPanel<?, ?>> createOdaFitBehavior() {
        return new OdaFitBehavior<>(this);
    }

    public synchronized OdaPicking getOdaPicking() {
        if (Objects.isNull(odaPicking)) {
            odaPicking = createOdaPicking();
        }
        return odaPicking;
    }

    protected OdaPicking createOdaPicking() {
        return new OdaPicking(this);
    }

    /**
     * @return the pickable symbols whose geometry lies within the pick tolerance of the world point
     */
    @Override
    public List<SceneObject> pickSceneObjectsAtPoint(Point3d worldPoint3d) {
        Point2D viewPoint = cnvWorldToView(worldPoint3d);
        // Rounded to the nearest pixel, with halves to even: 10.5 gives 10 and 11.5 gives 12.
        int mouseX = (int) Math.rint(viewPoint.getX());
        int mouseY = (int) Math.rint(viewPoint.getY());
        OdaPicking picking = getOdaPicking();
        return picking.getOdaSceneSymbols(this, picking.pickAtPoint(() -> OdaPickType.GEOMETRY, mouseX, mouseY), mouseX,
                mouseY);
    }

    /**
     * @return the pickable, visible symbols whose extents lie inside the world rectangle
     */
    @Override
    public List<SceneObject> pickSceneObjectsInFence(Rectangle2D worldFence) {
        List<SceneObject> sceneObjects = new ArrayList<>();
        T odaSceneRoot = getOdaSceneRoot();
        if (Objects.nonNull(odaSceneRoot)) {
            for (OdaSceneSymbol<?> odaSceneSymbol : odaSceneRoot.getOdaSceneSymbols()) {
                OdGeExtents3d extents = new OdGeExtents3d();
                // A symbol without a block reference keeps empty extents and so fails
                // isValidExtents below.
                odaSceneSymbol.getOdDbBlockReference(OpenMode.kForRead).ifPresent(reference -> reference.getGeomExtents(extents));
                // Both corners inside the fence means the whole box is inside it. Only x and y are
                // tested, and z is ignored.
                if (odaSceneSymbol.isPickable() && odaSceneSymbol.isVisible() && extents.isValidExtents()
                        && worldFence.contains(extents.minPoint().getX(), extents.minPoint().getY())
                        && worldFence.contains(extents.maxPoint().getX(), extents.maxPoint().getY())) {
                    sceneObjects.add(odaSceneSymbol);
                }
            }
        }
        return sceneObjects;
    }

    /**
     * @return the tooltip text of a symbol; by default its name
     */
    public String getOdaSceneSymbolTooltip(OdaSceneSymbol<?> odaSceneSymbol) {
        return odaSceneSymbol.getName();
    }

    public Tooltip<OdDbHandle> getTooltip() {
        return tooltip;
    }

    public void setTooltip(Tooltip<OdDbHandle> tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public Tentativ getTentativ() {
        return tentativ;
    }

    /**
     * @return true if symbols are hidden while the view is moved; by default they stay
     */
    public boolean hideWhileMoving() {
        return false;
    }

    /**
     * Sets the factor the linetype patterns of the main view are scaled with; the caller
     * invalidates the drawn geometry and repaints.
     */
    public void setLinetypeScaleMultiplier(double linetypeScaleMultiplier) {
        OdGsViewImpl odGsViewImpl = getMainOdGsViewImpl();
        if (Objects.nonNull(odGsViewImpl)) {
            odGsViewImpl.setLinetypeScaleMultiplier(linetypeScaleMultiplier);
        }
    }

    /**
     * Has the graphics cache drop its linetyped geometry, so that it is generated anew instead of
     * being drawn from a faulty cache.
     */
    public void bypassLinetypeOdGsCacheErrors() {
        OdGsModel odGsModel = getTransientModel();
        if (Objects.nonNull(odGsModel)) {
            odGsModel.invalidate(OdGsModel.InvalidationHint.kInvalidateLinetypes);
        }
    }

    /**
     * Switches a layer of the view's database on or off. Meant to run before a display (see
     * {@link OpenGLEventHandler#updateBeforeDisplay}), where the database is locked for drawing.
     */
    public void setOdaLayerVisible(OdaLayer odaLayer, boolean visible) {
        OdDbDatabase odDbDatabase = getOdDbDatabase();
        if (Objects.isNull(odDbDatabase) || Objects.isNull(odaLayer)) {
            return;
        }
        // No lock is taken here. The caller has to hold the database lock.
        try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
            OdaLayerUtil.setIsOff(odDbDatabase, odaLayer.name(), !visible);
        }
    }

    // ------------------------------------------------------------------------------------------
    // AWT listeners
    // ------------------------------------------------------------------------------------------

    /**
     * Adds a listener of the canvas: a listener of this package installs itself, any other one is
     * added for all kinds of events.
     */
    public void addAwtEventListener(AwtEventListener awtEventListener) {
        // A listener added twice is installed only once.
        if (!awtEventListeners.contains(awtEventListener)) {
            awtEventListeners.add(awtEventListener);
            if (awtEventListener instanceof OdaAwtEventListener) {
                ((OdaAwtEventListener) awtEventListener).installListeners();
            } else {
                Component component = getCanvas();
                component.addKeyListener(awtEventListener);
                component.addMouseListener(awtEventListener);
                component.addMouseMotionListener(awtEventListener);
                component.addMouseWheelListener(awtEventListener);
                component.addFocusListener(awtEventListener);
            }
        }
    }

    public void removeAwtEventListener(AwtEventListener awtEventListener) {
        // Only listeners that were added get uninstalled.
        if (awtEventListeners.remove(awtEventListener)) {
            if (awtEventListener instanceof OdaAwtEventListener) {
                ((OdaAwtEventListener) awtEventListener).deInstallListeners();
            } else {
                Component component = getCanvas();
                component.removeKeyListener(awtEventListener);
                component.removeMouseListener(awtEventListener);
                component.removeMouseMotionListener(awtEventListener);
                component.removeMouseWheelListener(awtEventListener);
                component.removeFocusListener(awtEventListener);
            }
        }
    }

    public AwtEventListener[] getAwtEventListeners() {
        return awtEventListeners.toArray(new AwtEventListener[0]);
    }

    /**
     * Adds the listeners every view has: zoom by wheel and by fence, and moving.
     */
    protected void addAddDefaultAwtEventListeners() {
        addAwtEventListener(new OdaMouseWheelZoom(this));
        addAwtEventListener(new OdaFenceZoom(this));
        addTransformHandler();
    }

    /**
     * Adds the listeners that move the view.
     */
    protected void addTransformHandler() {
        addAwtEventListener(createOdaViewMouseTranslation());
    }

    protected OdaViewMouseTranslation createOdaViewMouseTranslation() {
        return new OdaViewMouseTranslation(this);
    }

    /**
     * Lays the view out again and draws the database anew.
     */
    @Override
    public void revalidateRepaint() {
        super.revalidateRepaint();
        if (Objects.nonNull(canvas)) {
            canvas.display();
        }
    }

    // ------------------------------------------------------------------------------------------
    // life cycle
    // ------------------------------------------------------------------------------------------

    @Override
    public void addNotify() {
        super.addNotify();
        // The canvas is added only once, even if addNotify runs again after a removeNotify.
        if (getCanvas().getParent() != this) {
            add(getCanvas(), BorderLayout.CENTER);
        }
        // The default listeners are added only at the first addNotify, so they are never doubled.
        if (!defaultAwtEventListenersAdded) {
            defaultAwtEventListenersAdded = true;
            addAddDefaultAwtEventListeners();
        }
        // Paired with unregister in removeNotify and dispose.
        OpenGLPainted.register(this);
    }

    @Override
    public void removeNotify() {
        OpenGLPainted.unregister(this);
        super.removeNotify();
    }

    @Override
    public void dispose() {
        OpenGLPainted.unregister(this);
        // Iterates over an array copy, so removing entries inside the loop does not disturb it.
        for (AwtEventListener awtEventListener : getAwtEventListeners()) {
            removeAwtEventListener(awtEventListener);
        }
        super.dispose();
        // The device is released last, after the listeners are gone and the panel is disposed.
        releaseOdGsDevice();
    }
}
