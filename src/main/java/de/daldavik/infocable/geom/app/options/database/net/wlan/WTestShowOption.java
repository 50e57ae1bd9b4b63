/*
 * Boolean option persisted under "MEASURE" that shows or hides the WLAN test layer in every open
 * OdaNetView. The constructor registers a property-change listener, and each change event runs the
 * view update later on the Swing thread.
 */
package de.daldavik.infocable.geom.app.options.database.net.wlan;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.oda.view.options.BooleanOption;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.infocable.geom.oda.view.net.OdaNetView;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import javax.swing.SwingUtilities;

public class WTestShowOption extends BooleanOption {

    private static final String NAME = "MEASURE";

    private WTestShowOption() {
        addPropertyChangeListener(evt -> {
            // Runs on the event dispatch thread. The new value is cast to Boolean and unboxed, so
            // a null value would throw there.
            SwingUtilities.invokeLater(() -> {
                SceneViewObserver.getInstance().stream(OdaNetView.class).forEach(odaNetView -> this.setOdaLayerVisible(odaNetView, (Boolean) evt.getNewValue()));
            });
        });
    }

    public static WTestShowOption getInstance() {
        return WTestShowOptionOptionHolder.INSTANCE;
    }

    private static class WTestShowOptionOptionHolder {
        private static final WTestShowOption INSTANCE = new WTestShowOption();
    }

    public String getName() {
        return WTestShowOption.NAME;
    }

    private void setOdaLayerVisible(OdaNetView view, boolean show) {
        // Queues the change to run before the next display, under a write lock on the view's
        // drawing database and inside a memory transaction. Try-with-resources closes both even
        // when an error occurs, and errors are logged, not rethrown.
        view.getOpenGLEventHandler().updateBeforeDisplay((view1, event) -> {
            try (var ignored = OdaLock.writeLock(view.getOdDbDatabase()); var tr = new OdaMemoryTransaction()) {
                var db = view.getOdDbDatabase();
                // The layer is switched off exactly when show is false.
                OdaLayerUtil.setIsOff(db, OdaLayer.WlanTestLayer.name(), !show);
            } catch (Exception ex) {
                OdErrorLogger.logThrowable(ex);
            }
        });
        // Requests a redraw of the view's database right after the change is queued.
        OpenGLPainted.display(view.getOdDbDatabase());
    }
}
