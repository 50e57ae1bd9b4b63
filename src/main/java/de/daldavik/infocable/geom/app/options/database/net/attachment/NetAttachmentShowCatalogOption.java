/*
 * A lazily created singleton boolean option whose changes show or hide catalog document
 * attachments in the net views. When its value changes, a listener queues a task on the Swing
 * event thread. That task switches the catalog document layer on or off in the drawing database of
 * every open OdaNetView, then revalidates and repaints every J2DNetView. For each ODA view, the
 * layer change is handed to the view's event handler to run before display, under a database write
 * lock and a memory transaction. A display of that database is requested right after the update is
 * queued.
 */
package de.daldavik.infocable.geom.app.options.database.net.attachment;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.opengGL.event.OpenGLEventHandler;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.oda.view.options.BooleanOption;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.infocable.geom.j2d.view.net.J2DNetView;
import de.daldavik.infocable.geom.oda.view.net.OdaNetView;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.beans.PropertyChangeEvent;

import javax.swing.SwingUtilities;

public class NetAttachmentShowCatalogOption extends BooleanOption {

    private static final String NAME = "CDOC";

    private NetAttachmentShowCatalogOption() {
        // invokeLater moves the view work onto the Swing event thread, whichever thread fired the
        // change. ODA views are handled before J2D views within one queued task.
        this.addPropertyChangeListener((PropertyChangeEvent evt) -> SwingUtilities.invokeLater(() -> {
            SceneViewObserver.getInstance()
                    .stream(OdaNetView.class)
                    .forEach(odaNetView -> this.setOdaLayerVisible(odaNetView, (Boolean) evt.getNewValue()));
            SceneViewObserver.getInstance()
                    .stream(J2DNetView.class)
                    .forEach(j2DNetView -> j2DNetView.revalidateRepaint());
        }));
    }
    

    /**
     * The holder class is initialized on the first call only, so the instance and its listener are
     * created then. JVM class initialization guarantees a single instance even with concurrent
     * first calls.
     */
    public static NetAttachmentShowCatalogOption getInstance() {
        return AttachmentShowCatalogOptionHolder.INSTANCE;
    }

    private static class AttachmentShowCatalogOptionHolder {

        private static final NetAttachmentShowCatalogOption INSTANCE = new NetAttachmentShowCatalogOption();
    }

    @Override
    public String getName() {
        return NAME;
    }

    private void setOdaLayerVisible(OdaNetView odaNetView, boolean visible) {

        // The lambda ignores the panel and handler it receives and works on odaNetView's own
        // database.
        odaNetView.getOpenGLEventHandler().updateBeforeDisplay((JOdaSceneViewPanel view, OpenGLEventHandler handler) -> {
            // Try-with-resources closes the transaction and then the lock, also when setIsOff
            // throws. Any exception, including one from taking the lock, is logged and not
            // rethrown.
            try (AutoCloseable lock = OdaLock.writeLock(odaNetView.getOdDbDatabase());
                    OdaMemoryTransaction transaction = new OdaMemoryTransaction()) {

                OdDbDatabase database = odaNetView.getOdDbDatabase();
                // The layer is flagged as off, so the visibility is inverted: visible true sets
                // off to false.
                OdaLayerUtil.setIsOff(database, OdaLayer.CatalogDocumentLayer.name(), !visible);

            } catch (Exception ex) {
                OdErrorLogger.logThrowable(ex);
            }
        });

        // Asks for a display of this database straight after queuing, so the change is drawn
        // without waiting for another repaint.
        OpenGLPainted.display(odaNetView.getOdDbDatabase());
    }
}
