/*
 * Pans the main view by the world distance the mouse moved with the middle button held and shift
 * up. A press records the start point. When the panel's hideWhileMoving returns true, the press
 * also switches off the layers a subclass selects and remembers their names. Each drag converts
 * the old and new pixel points to world coordinates, shifts the view by their difference and
 * redisplays. The release switches the remembered layers back on and redisplays, so
 * switchedOffLayers is the state carried from press to release.
 */
package de.daldavik.cafm.geom.oda.view.event.transform;

import com.opendesign.core.OdGsView;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbLayerTable;
import com.opendesign.td.OdDbLayerTableRecord;
import com.opendesign.td.OdDbSymbolTableIterator;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.app.view.event.awt.AwtEventControl;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.oda.view.event.OdaAwtEventListener;
import de.daldavik.cafm.geom.oda.view.event.zoom.OdaViewShift;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

/**
 * Moves an ODA view with the middle mouse button. If the view hides its symbols while it is
 * moved, the layers chosen by {@link #predicateOdDbLayerTableRecordToToggle()} are switched off
 * until the button is released.
 */
public class OdaViewMouseTranslation extends OdaAwtEventListener {

    /**
     * Last mouse point of an active pan, null when none; it also tells mouseReleased whether a
     * pan, and so a layer restore, is pending.
     */
    private Point last;

    /**
     * Names of only the layers this listener switched off, so the release turns on exactly these
     * and leaves layers that were already off alone.
     */
    private final List<String> switchedOffLayers = new ArrayList<>(2);

    public OdaViewMouseTranslation(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel) {
        super(jOdaSceneViewPanel, AwtEventControl.MouseControl);
    }

    /**
     * @return the layers switched off while the view is moved; by default none
     */
    protected Predicate<OdDbLayerTableRecord> predicateOdDbLayerTableRecordToToggle() {
        // Subclasses override this to pick layers; with the default no layer is switched off and
        // the release has nothing to restore.
        return odDbLayerTableRecord -> false;
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        // Shift with the middle button belongs to OdaRotateByMouse.
        if (SwingUtilities.isMiddleMouseButton(evt) && !evt.isShiftDown()) {
            last = evt.getPoint();
            if (getJOdaSceneViewPanel().hideWhileMoving()) {
                switchLayersOff();
            }
        }
    }

    @Override
    public void mouseDragged(MouseEvent evt) {
        if (Objects.nonNull(last)) {
            OdGsView view = getJOdaSceneViewPanel().getMainOdGsView();
            if (Objects.nonNull(view)) {
                try (AutoCloseable lock = OdaLock.writeLock(getOdDbDatabase());
                        OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
                    Point3d from = getJOdaSceneViewPanel().cnvViewToWorld(last);
                    Point3d to = getJOdaSceneViewPanel().cnvViewToWorld(evt.getPoint());
                    // The shift is from minus to in world units, e.g. from x = 5 and to x = 15
                    // give -10 in x; both points are converted before the shift, with the view as
                    // it stood.
                    OdaViewShift.shift(view, from.x - to.x, from.y - to.y);
                } catch (Exception ex) {
                    OdErrorLogger.logThrowable(ex);
                }
                // Advanced after each shift, so every drag event moves only by its own increment.
                last = evt.getPoint();
                getCanvas().display();
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
        if (Objects.nonNull(last)) {
            last = null;
            switchLayersOn();
            getCanvas().display();
        }
    }

    private void switchLayersOff() {
        OdDbDatabase odDbDatabase = getOdDbDatabase();
        Predicate<OdDbLayerTableRecord> predicate = predicateOdDbLayerTableRecordToToggle();
        try (AutoCloseable lock = OdaLock.writeLock(odDbDatabase);
                OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
            OdDbLayerTable layerTable = OdDbLayerTable.cast(odDbDatabase.getLayerTableId().safeOpenObject(OpenMode.kForRead));
            OdDbSymbolTableIterator iterator = layerTable.newIterator();
            for (iterator.start(); !iterator.done(); iterator.step()) {
                // Records are opened for write because they may be switched off; a layer that is
                // already off is neither changed nor recorded.
                OdDbLayerTableRecord layer = OdDbLayerTableRecord.cast(iterator.getRecord(OpenMode.kForWrite));
                if (!layer.isOff() && predicate.test(layer)) {
                    layer.setIsOff(true);
                    switchedOffLayers.add(layer.getName());
                }
            }
        } catch (Exception ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }

    private void switchLayersOn() {
        // Returns early when nothing was switched off, so no lock is taken.
        if (switchedOffLayers.isEmpty()) {
            return;
        }
        OdDbDatabase odDbDatabase = getOdDbDatabase();
        try (AutoCloseable lock = OdaLock.writeLock(odDbDatabase);
                OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
            OdDbLayerTable layerTable = OdDbLayerTable.cast(odDbDatabase.getLayerTableId().safeOpenObject(OpenMode.kForRead));
            for (String name : switchedOffLayers) {
                // Layers are looked up again by name, and a name that is no longer in the table is
                // skipped.
                if (layerTable.has(name)) {
                    OdDbLayerTableRecord.cast(layerTable.getAt(name).safeOpenObject(OpenMode.kForWrite)).setIsOff(false);
                }
            }
        } catch (Exception ex) {
            OdErrorLogger.logThrowable(ex);
        } finally {
            // Cleared in finally, so the next press starts with an empty list even if restoring
            // threw.
            switchedOffLayers.clear();
        }
    }
}
