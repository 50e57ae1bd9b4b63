/*
 * A singleton boolean option that shows or hides the WLAN antenna layer in every open OdaNetView.
 * On each change, the work is queued to the Swing event thread. Unlike the attachment options, it
 * repaints no J2D views and reaches the event handler through the view's canvas. The layer change
 * runs in a before-display callback, under a database write lock and a memory transaction, and a
 * display is requested right after it is queued.
 */
package de.daldavik.infocable.geom.app.options.database.net.wlan;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.opengGL.event.OpenGLEventHandler;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.oda.view.options.BooleanOption;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.infocable.geom.oda.view.net.OdaNetView;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.beans.PropertyChangeEvent;

import javax.swing.SwingUtilities;

public class DiagramShowOption extends BooleanOption {

    private static final String NAME = "RANGE";

    private DiagramShowOption() {
        // The event's new value is unboxed inside the queued task and applied to each open
        // OdaNetView in turn.
        this.addPropertyChangeListener((PropertyChangeEvent evt) -> SwingUtilities.invokeLater(() -> {
            SceneViewObserver.getInstance()
                    .stream(OdaNetView.class)
                    .forEach(odaNetView -> this.setOdaLayerVisible(odaNetView, (Boolean) evt.getNewValue()));

        }));
    }

    /**
     * The holder class defers creation, and with it the listener registration, to the first call.
     */
    public static DiagramShowOption getInstance() {
        return WLANDiagramShowOptionHolder.INSTANCE;
    }

    private static class WLANDiagramShowOptionHolder {

        private static final DiagramShowOption INSTANCE = new DiagramShowOption();
    }

    @Override
    public String getName() {
        return NAME;
    }

    private void setOdaLayerVisible(OdaNetView odaNetView, boolean visible) {

        // The handler is taken from the view's canvas here; the callback works on odaNetView's
        // database, not on its own parameters.
        odaNetView.getCanvas().getOpenGLEventHandler().updateBeforeDisplay((JOdaSceneViewPanel view, OpenGLEventHandler handler) -> {
            // The transaction and then the lock are closed even if setIsOff throws. Failures are
            // logged, not rethrown.
            try (AutoCloseable lock = OdaLock.writeLock(odaNetView.getOdDbDatabase());
                    OdaMemoryTransaction transaction = new OdaMemoryTransaction()) {

                OdDbDatabase database = odaNetView.getOdDbDatabase();
                // The flag means off, so hiding passes true and showing passes false.
                OdaLayerUtil.setIsOff(database,
                        OdaLayer.WlanAntennaLayer.name(), !visible);
                
            } catch (Exception ex) {
                OdErrorLogger.logThrowable(ex);
            }
        });
        // Requesting a display right after queuing lets the layer change be drawn without another
        // repaint trigger.
        OpenGLPainted.display(odaNetView.getOdDbDatabase());
    }
}
