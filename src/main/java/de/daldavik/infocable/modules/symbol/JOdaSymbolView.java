/*
 * Shows a single symbol in a Swing panel by drawing a private drawing database through the drawing
 * library's OpenGL graphics device. setIfcaDatabaseObject drives each update: clear empties the
 * drawing database, IfcaDatabaseSymbolLoader fills it from the application database object, and
 * fitView zooms the view to the result. The device, graphics module, rendering context and drawing
 * database are created lazily on first use, and each one pulls in the next through its getter.
 * Drawing-database work runs under OdaLock's write lock together with an OdaMemoryTransaction.
 * When the application database disconnects, goodbye releases the drawing database so that the
 * next getter call builds a fresh one.
 */
package de.daldavik.infocable.modules.symbol;

import com.jogamp.opengl.GLException;
import com.opendesign.core.Globals;
import com.opendesign.core.MultiThreadedMode;
import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGeExtents3d;
import com.opendesign.core.OdGePoint2d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGsDevice;
import com.opendesign.core.OdGsModule;
import com.opendesign.core.OdGsView;
import com.opendesign.core.OdGsViewImpl;
import com.opendesign.core.OdRxDictionary;
import com.opendesign.core.OdRxModule;
import com.opendesign.core.OdRxVariantValue;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbLayerTable;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OdDbObjectIdArray;
import com.opendesign.td.OdDbSymbolTableIterator;
import com.opendesign.td.OdDbSymbolTableRecord;
import com.opendesign.td.OdGiContextForDbDatabase;
import com.opendesign.td.OpenMode;
import com.opendesign.td.TD_Db;

import de.daldavik.cafm.geom.app.view.event.awt.AwtEventListenerSupport;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.oda.opengGL.profile.OdaGLProfileUtil;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseAdapter;
import de.daldavik.core.database.DatabaseListener;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.geom.oda.model.factories.app.OdDbBlockTableRecords;
import de.daldavik.infocable.model.core.IfcaDatabaseObject;
import de.daldavik.infocable.modules.symbol.awt.SymbolViewAwtEventListener;
import de.daldavik.infocable.modules.symbol.awt.events.SymbolViewDrag;
import de.daldavik.infocable.modules.symbol.awt.events.SymbolViewFenceZoom;
import de.daldavik.infocable.modules.symbol.awt.events.SymbolViewMouseFit;
import de.daldavik.infocable.modules.symbol.awt.events.SymbolViewMouseWheelZoom;
import de.daldavik.infocable.modules.symbol.awt.events.SymbolViewOdDbDatabaseInfo;
import de.daldavik.infocable.modules.symbol.awt.events.SymbolViewRuler;
import de.daldavik.infocable.modules.symbol.awt.events.SymbolViewTooltipMouseEventHandler;
import de.daldavik.infocable.modules.symbol.geom.oda.oddb.OdaSymbolDatabaseFactory;
import de.daldavik.infocable.modules.symbol.geom.oda.oddb.loader.IfcaDatabaseSymbolLoader;
import de.daldavik.infocable.modules.symbol.geom.oda.view.FixedRotation;
import de.daldavik.infocable.modules.symbol.geom.oda.view.SymboleLinetypeScale;
import de.daldavik.infocable.modules.symbol.geom.openGL.SymbolViewGLJPanel;
import de.daldavik.oda.core.OdDbDatabaseCompound;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.db.util.OdGsViewMetrics;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Combines the Swing panel with the symbol's drawing database, its graphics device, view metrics
 * and a fixed view rotation; the mouse and keyboard behaviour lives in the listener objects it
 * holds.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class JOdaSymbolView extends JPanel implements IfcaDatabaseCompound, OdDbDatabaseCompound, OdDbBlockTableRecords, OdGsViewMetrics, FixedRotation {

    private static final long serialVersionUID = 3511721324562588809L;

    // The application database whose objects are shown; it is set once and never null.
    private final transient IfcaDatabase ifcaDatabase;

    // Created lazily by getOdDbDatabase and set back to null by goodbye, so a later call creates a
    // new database.
    private transient OdDbDatabase odDbDatabase;

    private transient SymbolViewGLJPanel symbolViewGLJPanel;

    // Rendering context bound to odDbDatabase; goodbye clears it together with the database it
    // refers to.
    private transient OdGiContextForDbDatabase odGiContextForDbDatabase;

    // Created lazily by getOdGsDevice; stays null while module loading or device creation fails.
    private transient OdGsDevice odGsDevice;

    // The loaded OpenGL graphics module; goodbye keeps it, so it is reused across databases.
    private transient OdGsModule odGsModule;

    private transient AwtEventListenerSupport eventHandlerSupport;

    // Fixed set of interaction handlers; they are attached to and detached from
    // eventHandlerSupport as the window is shown and hidden.
    private final transient SymbolViewAwtEventListener[] awtEventListeners;

    public JOdaSymbolView(IfcaDatabase db) {
        super(new BorderLayout());
        // Each handler receives this view and can use it to reach the device, the database and the
        // GL panel.
        awtEventListeners = new SymbolViewAwtEventListener[]{
                new SymbolViewMouseFit(this),
                new SymbolViewMouseWheelZoom(this),
                new SymbolViewFenceZoom(this),
                new SymbolViewRuler(this),
                new SymbolViewDrag(this),
                new SymbolViewTooltipMouseEventHandler(this),
                new SymbolViewOdDbDatabaseInfo(this)
        };
        ifcaDatabase = Objects.requireNonNull(db);
        // The OpenGL profile check runs before the GL panel is added or the disconnect listener is
        // registered; on a GLException neither of them happens, and the error is only logged.
        jOdaSymbolViewInit(db);
    }

    private void jOdaSymbolViewInit(IfcaDatabase db) {
        try {
            DatabaseListener databaseListener = createDatabaseListener();
            OdaGLProfileUtil.checkOpenGlProfile();
            add(BorderLayout.CENTER, getGLJPanel());
            db.addDatabaseListener(databaseListener);
        } catch (GLException glException) {
            OdErrorLogger.logThrowable(glException);
        }
    }

    private DatabaseListener createDatabaseListener() {
        return new DatabaseAdapter() {
            @Override
            public void databaseDisconnect(Database database) {
                // Releases the drawing database when the application database it mirrors goes
                // away.
                JOdaSymbolView.this.goodbye();
            }
        };
    }

    // Does nothing once odDbDatabase is null, so repeated disconnects are harmless. The drawing
    // database is emptied first and then removed from OdaLock's registry; after that, the context
    // and device that point to it are dropped so that the getters rebuild them for a new database.
    private void goodbye() {
        if (Objects.nonNull(odDbDatabase)) {
            clear();
            OdaLock.removeOdDbDatabase(odDbDatabase);
            odDbDatabase = null;
            odGiContextForDbDatabase = null;
            odGsDevice = null;
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Listens on the enclosing window rather than on this panel, so handlers are active only
        // while that window is shown.
        SwingUtilities.getWindowAncestor(this).addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent evt) {
                addAwtEventListeners();
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                // Removes every listener registered with the support object, not only the handlers
                // in awtEventListeners.
                removeAwtEventListeners();
            }
        });
    }

    // Replaces the displayed symbol: the old content is cleared, the symbols for the given scene
    // types are loaded, and the view is fitted. Any failure is logged rather than thrown, which
    // can leave the view partly loaded.
    public void setIfcaDatabaseObject(IfcaDatabaseObject ifcaDatabaseObject, SceneType[] sceneTypes) {
        try {
            clear();
            loadSymbol(ifcaDatabaseObject, sceneTypes);
            fitView();
        } catch (Exception ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }

    // With no drawing database yet there is nothing to delete, so no database is created here.
    // Block tables are deleted before layers, all under a single write lock and memory
    // transaction; failures are logged.
    public void clear() {
        if (Objects.nonNull(odDbDatabase)) {
            try (AutoCloseable ignored = OdaLock.writeLock(odDbDatabase); OdaMemoryTransaction ignore = new OdaMemoryTransaction()) {
                deleteOdDbBlockTable();
                deleteOdDbLayerTable();
            } catch (Exception ex) {
                OdErrorLogger.logThrowable(ex);
            }
        }
    }

    private void deleteOdDbBlockTable() throws Exception {
        // Block references are erased first, in a pass over all records, and only then are the
        // records and their entities erased, so no insert is left pointing at an erased block. The
        // handle list is fetched again for the second pass.
        deleteOdDbBlockReferences(getOdDbBlockTableRecordHandles(getOdDbDatabase()));
        deleteOdDbBlockTableRecords(getOdDbBlockTableRecordHandles(getOdDbDatabase()));
    }

    private void deleteOdDbBlockReferences(List<OdDbHandle> odDbBlockTableRecordHandles) {
        odDbBlockTableRecordHandles.stream()
                .map(getOdDbDatabase()::getOdDbObjectId)
                .map(odDbObjectId -> odDbObjectId.safeOpenObject(OpenMode.kForWrite))
                .map(OdDbBlockTableRecord::cast)
                .forEach(odDbBlockTableRecord -> {
                    OdDbObjectIdArray odDbObjectIdArray = new OdDbObjectIdArray();
                    // Collects the ids of every block reference that inserts this record; all of
                    // them are erased next.
                    odDbBlockTableRecord.getBlockReferenceIds(odDbObjectIdArray);
                    eraseOdDbObjects(odDbObjectIdArray);
                });
    }

    private void deleteOdDbBlockTableRecords(List<OdDbHandle> odDbBlockTableRecordHandles) {
        odDbBlockTableRecordHandles.stream()
                .map(getOdDbDatabase()::getOdDbObjectId)
                .map(odDbObjectId -> odDbObjectId.safeOpenObject(OpenMode.kForWrite))
                .map(OdDbBlockTableRecord::cast)
                .forEach(odDbBlockTableRecord -> {
                    // The record's entities are erased before the record itself.
                    OdDbObjectIdArray odDbObjectIdArray = getOdDbBlockTableRecordEntities(odDbBlockTableRecord);
                    eraseOdDbObjects(odDbObjectIdArray);
                    odDbBlockTableRecord.erase();
                });
    }

    // Opens each object for write and erases it; an object that cannot be opened stops the whole
    // clear with an exception.
    private void eraseOdDbObjects(OdDbObjectIdArray odDbObjectIdArray) {
        odDbObjectIdArray.forEach(odDbObjectId -> {
            OdDbObject odDbObject = odDbObjectId.safeOpenObject(OpenMode.kForWrite);
            odDbObject.erase();
        });
    }

    private void deleteOdDbLayerTable() {
        OdDbLayerTable odDbLayerTable = OdDbLayerTable.cast(getOdDbDatabase().getLayerTableId().safeOpenObject(OpenMode.kForWrite));
        OdDbSymbolTableIterator odDbSymbolTableIterator = odDbLayerTable.newIterator();
        List<OdDbHandle> odDbHandles = new ArrayList<>(2);
        // Only handles are collected during the walk, and erasing happens afterwards, so the
        // iterator is not stepping through a table that is being changed. The true, true arguments
        // start at the beginning and skip records that are already erased.
        for (odDbSymbolTableIterator.start(true, true); !odDbSymbolTableIterator.done(); odDbSymbolTableIterator.step(true, true)) {
            OdDbSymbolTableRecord odDbSymbolTableRecord = odDbSymbolTableIterator.getRecord(OpenMode.kForWrite);
            odDbHandles.add(odDbSymbolTableRecord.getDbHandle());
        }
        // Ids that are null, or that the database cannot resolve, are skipped before being opened
        // for write.
        odDbHandles.stream()
                .map(odDbHandle -> odDbDatabase.getOdDbObjectId(odDbHandle))
                .filter(layerObjectId -> Objects.nonNull(layerObjectId) && !layerObjectId.isNull())
                .forEach(layerObjectId -> {
                    OdDbObject odDbObject = layerObjectId.safeOpenObject(OpenMode.kForWrite);
                    odDbObject.erase();
                });
    }

    private void loadSymbol(IfcaDatabaseObject ifcaDatabaseObject, SceneType[] sceneTypes) throws Exception {
        // The loader writes into the drawing database of this view, created here if needed, and
        // reads from the application database.
        IfcaDatabaseSymbolLoader ifcaDatabaseSymbolLoader = new IfcaDatabaseSymbolLoader(getDatabase(), getOdDbDatabase(), ifcaDatabaseObject);
        ifcaDatabaseSymbolLoader.loadSceneTypeSymbols(sceneTypes);
    }

    // Synchronized so that overlapping fits do not interleave their zoom calls. When no device can
    // be created, the method does nothing at all.
    public synchronized void fitView() {
        if (Objects.nonNull(getOdGsDevice())) {
            try (AutoCloseable autoClosable = OdaLock.writeLock(getOdDbDatabase()); OdaMemoryTransaction ignored = new OdaMemoryTransaction()) {
                OdGsView odGsView = getOdGsDevice().viewAt(0);
                OdGsViewImpl odGsViewImpl = OdGsViewImpl.cast(odGsView);
                OdGeExtents3d modelSpaceExtents3d = getModelSpaceExtends();
                // margin around the symbol, relative to the extents' diagonal
                double insets = modelSpaceExtents3d.diagonal().length() / 12.0;
                // Only x and y are padded, and the corners are converted into view coordinates
                // before zoomWindow is called.
                odGsViewImpl.zoomWindow(getLowerLeft(odGsView, modelSpaceExtents3d, insets), getUpperRight(odGsView, modelSpaceExtents3d, insets));
            } catch (Exception ex) {
                OdErrorLogger.logThrowable(ex);
            } finally {
                // Runs even when the zoom fails, so the linetype scale follows the current view
                // and the panel is repainted.
                SymboleLinetypeScale.setLinetypeScaleMultiplier(this);
                getGLJPanel().display();
            }
        }
    }

    // Builds the union of the geometric extents of every model-space entity, starting from an
    // empty extents object and growing it with addExt.
    public OdGeExtents3d getModelSpaceExtends() {
        OdGeExtents3d odGeExtents3d = new OdGeExtents3d();
        OdDbBlockTableRecord modelSpaceRecord = OdDbBlockTableRecordUtil.getModelSpaceBlockTableRecord(odDbDatabase, OpenMode.kForRead);
        for (OdDbObjectId odDbObjectId : getOdDbEntityIds(modelSpaceRecord)) {
            OdGeExtents3d objectExtents3d = new OdGeExtents3d();
            odDbObjectId.safeOpenObject(OpenMode.kForRead).getGeomExtents(objectExtents3d);
            odGeExtents3d = odGeExtents3d.addExt(objectExtents3d);
        }
        return odGeExtents3d;
    }

    // Moves the minimum corner down and left by the margin. Example: minimum (0,0) with a margin
    // of 0.417 becomes (-0.417,-0.417) before it is converted to view coordinates.
    private OdGePoint2d getLowerLeft(OdGsView odGsView, OdGeExtents3d odGeExtents3d, double insets) {
        OdGePoint3d minPoint = odGeExtents3d.minPoint();
        minPoint.setX(minPoint.getX() - insets);
        minPoint.setY(minPoint.getY() - insets);
        Point2D lowerLeftPoint2D = cnvWorldToView(odGsView, minPoint);
        return new OdGePoint2d(lowerLeftPoint2D.getX(), lowerLeftPoint2D.getY());
    }

    // Mirrors getLowerLeft: the maximum corner moves up and right by the same margin.
    private OdGePoint2d getUpperRight(OdGsView odGsView, OdGeExtents3d odGeExtents3d, double insets) {
        OdGePoint3d maxPoint = odGeExtents3d.maxPoint();
        maxPoint.setX(maxPoint.getX() + insets);
        maxPoint.setY(maxPoint.getY() + insets);
        Point2D upperRightPoint2D = cnvWorldToView(odGsView, maxPoint);
        return new OdGePoint2d(upperRightPoint2D.getX(), upperRightPoint2D.getY());
    }

    // Swaps the 256-colour palette of the given device; the background always takes entry 0 of the
    // chosen palette.
    public void setOdGsDeviceBackground(OdGsDevice odGsDevice, boolean isInverse) {
        long[] colorPalette = getOdcmAcadPalette(isInverse);
        odGsDevice.setLogicalPalette(colorPalette, 256);
        odGsDevice.setBackgroundColor(colorPalette[0]);
    }

    // When isInverse is true, the dark palette is returned; otherwise the light one is.
    private long[] getOdcmAcadPalette(boolean isInverse) {
        if (isInverse) {
            return Globals.odcmAcadDarkPalette();
        } else {
            return Globals.odcmAcadLightPalette();
        }
    }

    public double getDiagonalMeter() {
        // Measures the first view of the device with an argument of 0.0, and creates the device
        // first if it does not exist.
        return OdGsViewMetrics.super.getDiagonalMeter(getOdGsDevice().viewAt(0), 0.0);
    }

    // If device creation throws or yields null, the error is logged, the field stays null and the
    // next call tries again.
    public OdGsDevice getOdGsDevice() {
        if (Objects.isNull(odGsDevice)) {
            try {
                odGsDevice = Optional.ofNullable(getOdGsModule())
                        .map(OdGsModule::createDevice)
                        .filter(Objects::nonNull)
                        .map(this::setUserGiContext)
                        .orElse(null);
            } catch (Exception ex) {
                OdErrorLogger.logThrowable(ex);
            }
        }
        return odGsDevice;
    }

    private OdGsModule getOdGsModule() {
        if (Objects.isNull(odGsModule)) {
            // A module the dynamic linker already holds is reused, and the OpenGL module is loaded
            // only when absent. If no linker is available the field stays null, which also leaves
            // the device null.
            odGsModule = Optional.ofNullable(Globals.odrxDynamicLinker())
                    .map(odrxDynamicLinker -> Optional.ofNullable(odrxDynamicLinker.<OdRxModule>getModule("WinOpenGL.txv")).orElseGet(() -> odrxDynamicLinker.loadModule("WinOpenGL.txv", true)))
                    .map(OdGsModule::cast)
                    .orElse(null);
        }
        return odGsModule;
    }

    // Configures a newly created device: each property is written only when the device's property
    // dictionary offers it, so devices without an option are left unchanged.
    private OdGsDevice setUserGiContext(OdGsDevice gsDevice) {
        OdRxDictionary properties = gsDevice.properties();
        long[] odcmAcadDarkPalette = Globals.odcmAcadDarkPalette();

        if (properties.has("DoubleBufferEnabled")) {
            properties.putAt("DoubleBufferEnabled", OdRxVariantValue.createObject(true));
        }
        if (properties.has("DiscardBackFaces")) {
            properties.putAt("DiscardBackFaces", OdRxVariantValue.createObject(true));
        }
        if (properties.has("DynamicSubEntHlt")) {
            properties.putAt("DynamicSubEntHlt", OdRxVariantValue.createObject(true));
        }
        if (properties.has("BlocksCache")) {
            properties.putAt("BlocksCache", OdRxVariantValue.createObject(true));
        }
        if (properties.has("EnableMultithread")) {
            properties.putAt("EnableMultithread", OdRxVariantValue.createObject(true));
        }
        if (properties.has("MaxRegenThreads")) {
            properties.putAt("MaxRegenThreads", OdRxVariantValue.createObject(true));
        }

        // Builds the device's views from the active layout of the drawing database through the
        // rendering context, which creates that context and the database if needed.
        gsDevice = OdGsDevice.cast(TD_Db.setupActiveLayoutViews(gsDevice, getOdGiContextForDbDatabase()));
        // A new device always starts with the dark palette; setOdGsDeviceBackground can switch it
        // afterwards.
        gsDevice.setLogicalPalette(odcmAcadDarkPalette, 256);
        gsDevice.setBackgroundColor(odcmAcadDarkPalette[0]);
        // Both settings apply only to the first view, which is also the one fitView and
        // getDiagonalMeter use.
        setViewportBorder(gsDevice.viewAt(0));
        setTopView(gsDevice.viewAt(0));
        // Runs after the device has been bound to the database's layout views, and switches on
        // linetype drawing in the database's graphics model.
        getOdDbDatabase().gsNode().model().setEnableLinetypes(true);
        return gsDevice;
    }

    // The graphics model is enabled and multithreaded rendering mode is set before the database is
    // attached to the new context.
    public OdGiContextForDbDatabase getOdGiContextForDbDatabase() {
        if (Objects.isNull(odGiContextForDbDatabase)) {
            odGiContextForDbDatabase = OdGiContextForDbDatabase.createObject();
            odGiContextForDbDatabase.enableGsModel(true);
            getOdDbDatabase().setMultiThreadedMode(MultiThreadedMode.kMTRendering);
            odGiContextForDbDatabase.setDatabase(getOdDbDatabase());
        }
        return odGiContextForDbDatabase;
    }

    private void setViewportBorder(OdGsView odGsView) {
        odGsView.setViewportBorderVisibility(false);
        // Sets a zero colour and a width of 1 for the viewport border; the border is also hidden
        // by the line above.
        odGsView.setViewportBorderProperties(0L, 1);
    }

    @Override
    public OdDbDatabase getOdDbDatabase() {
        // A new drawing database is created when none exists yet, including after goodbye has
        // dropped the previous one.
        if (Objects.isNull(odDbDatabase)) {
            odDbDatabase = OdaSymbolDatabaseFactory.createOdDbDatabase();
        }
        return odDbDatabase;
    }

    private void addAwtEventListeners() {
        // Runs each time the window is shown, adding every handler in the fixed set to the support
        // object.
        Arrays.stream(awtEventListeners).forEach(getEventHandlerSupport()::addAwtEventListener);
    }

    private void removeAwtEventListeners() {
        Arrays.stream(getEventHandlerSupport().getAwtEventListeners()).forEach(getEventHandlerSupport()::removeAwtEventListener);
    }

    public SymbolViewGLJPanel getGLJPanel() {
        if (Objects.isNull(symbolViewGLJPanel)) {
            // Created once and kept across database changes; the constructor adds it to the centre
            // of this panel.
            symbolViewGLJPanel = new SymbolViewGLJPanel(this);
        }
        return symbolViewGLJPanel;
    }

    private AwtEventListenerSupport getEventHandlerSupport() {
        if (Objects.isNull(eventHandlerSupport)) {
            // Gets this panel's isEnabled as a method reference, so it can query the panel's
            // current enabled state rather than a copy taken at creation.
            eventHandlerSupport = new AwtEventListenerSupport(this::isEnabled);
        }
        return eventHandlerSupport;
    }

    @Override
    public IfcaDatabase getDatabase() {
        return ifcaDatabase;
    }
}
