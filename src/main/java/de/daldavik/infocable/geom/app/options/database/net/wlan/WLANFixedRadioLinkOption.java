/*
 * A singleton boolean option that switches the WLAN path-way layer on or off in every open
 * OdaNetView's database. Each change queues this work to the Swing event thread. Unlike the
 * sibling layer options, the update takes no database write lock. It reads the database from the
 * panel the callback receives, shows a wait cursor meanwhile, and lets exceptions propagate
 * instead of logging them. The view is redrawn through its canvas.
 */
package de.daldavik.infocable.geom.app.options.database.net.wlan;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.opengGL.event.OpenGLEventHandler;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.oda.view.options.BooleanOption;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.infocable.geom.oda.view.net.OdaNetView;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.Cursor;
import java.beans.PropertyChangeEvent;

import javax.swing.SwingUtilities;

public class WLANFixedRadioLinkOption extends BooleanOption {

    private static final String NAME = "LINKS";

    private WLANFixedRadioLinkOption() {
        // The new value is read from the event inside the queued task, with one call per
        // OdaNetView.
        this.addPropertyChangeListener((PropertyChangeEvent evt) -> SwingUtilities.invokeLater(() -> {
            SceneViewObserver.getInstance()
                    .stream(OdaNetView.class)
                    .forEach(odaNetView -> this.setOdaLayerVisible(odaNetView, (Boolean) evt.getNewValue()));
        }));
    }

    public static WLANFixedRadioLinkOption getInstance() {
        return WLANFixedRadioLinkHolder.INSTANCE;
    }

    private static class WLANFixedRadioLinkHolder {
        private static final WLANFixedRadioLinkOption INSTANCE = new WLANFixedRadioLinkOption();
    }

    @Override
    public String getName() {
        return NAME;
    }

    private void setOdaLayerVisible(OdaNetView odaNetView, boolean visible) {

        odaNetView.getOpenGLEventHandler().updateBeforeDisplay((JOdaSceneViewPanel jOdaSceneViewPanel, OpenGLEventHandler odaGLEventHandler)
                -> {
            // The wait cursor is set before the transaction opens. The finally block restores the
            // default cursor after the transaction has closed, even when setIsOff throws.
            jOdaSceneViewPanel.getCanvas().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {

                OdDbDatabase odDbdatabase = jOdaSceneViewPanel.getOdDbDatabase();
                // The call takes an off flag, so visible false turns the layer off.
                OdaLayerUtil.setIsOff(odDbdatabase,
                        OdaLayer.WlanPathWayLayer.name(), !visible);

            } finally {
                jOdaSceneViewPanel.getCanvas().setCursor(Cursor.getDefaultCursor());
            }
        });
        // The redraw is requested from the view's canvas right after queuing, rather than through
        // OpenGLPainted as the other layer options do.
        odaNetView.getCanvas().display();
    }
}
