/*
 * Holds the on/off state for showing instance document attachments as one shared BooleanOption
 * named R_IDOC. Each value change is handed to the Swing event thread, which walks the OdaNetViews
 * currently known to the SceneViewObserver. For each view, it queues a switch of the instance
 * document layer and then asks the view's database to display again.
 */
package de.daldavik.infocable.geom.app.options.database.rack.attachment;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.oda.view.options.BooleanOption;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.infocable.geom.oda.view.net.OdaNetView;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.beans.PropertyChangeEvent;

import javax.swing.SwingUtilities;

public class RackAttachmentShowInstanceOption extends BooleanOption
{
    private static final String NAME = "R_IDOC";

    private RackAttachmentShowInstanceOption()
    {
        // Registered once in the private constructor, so there is exactly one listener per
        // singleton. The cast requires the new value to be a non-null Boolean.
        addPropertyChangeListener((PropertyChangeEvent evt) ->
        {
            // The views are collected when this deferred task runs, so a view opened between the
            // change and the task is still included.
            SwingUtilities.invokeLater(() ->
            {
                SceneViewObserver.getInstance().stream(OdaNetView.class).forEach((netView) ->
                {
                    setOdaLayerVisible(netView, ((Boolean)evt.getNewValue()).booleanValue());
                });

            });

        });

    }

    public static RackAttachmentShowInstanceOption getInstance()
    {
        return AttachmentShowInstancesOptionHolder.INSTANCE;
    }

    private static class AttachmentShowInstancesOptionHolder
    {
        private static final RackAttachmentShowInstanceOption INSTANCE = new RackAttachmentShowInstanceOption();
    }

    public String getName()
    {
        return NAME;
    }

    private void setOdaLayerVisible(OdaNetView netView, boolean isOn)
    {
        netView.getCanvas().getOpenGLEventHandler().updateBeforeDisplay((view, handler) ->
        {
            // Both resources are released in reverse order: the transaction first, then the write
            // lock. Any exception, including one raised while closing them, is logged and not
            // rethrown.
            try (AutoCloseable writeLock = OdaLock.writeLock(netView.getOdDbDatabase());
                    OdaMemoryTransaction trans = new OdaMemoryTransaction())
            {
                OdDbDatabase odDbDatabase = netView.getOdDbDatabase();
                // The layer is set off when isOn is false and on when isOn is true, so true makes
                // instance documents visible.
                OdaLayerUtil.setIsOff(odDbDatabase, OdaLayer.InstanceDocumentLayer.name(), !isOn);
            }
            catch(Exception ex)
            {
                OdErrorLogger.logThrowable(ex);
            }
        });
        // The display request is issued directly after the update is queued, not from inside the
        // queued callback.
        OpenGLPainted.display(netView.getOdDbDatabase());
    }
}
