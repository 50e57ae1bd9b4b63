package de.daldavik.infocable.geom.oda.view.event.key;

import de.daldavik.cafm.geom.app.view.event.awt.AwtEventControl;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.oda.view.event.OdaAwtEventListener;
import de.daldavik.core.util.function.TimerWrapper;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.geom.util.OdaRackViewUtil;
import de.daldavik.infocable.geom.util.SceneViewUtil;
import de.daldavik.infocable.model.instance.Instance;

import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Objects;

/**
 * F5 key listener for an ODA view: thins the factories right away, then clears the selection and
 * runs the given reload through a timer. What a reload is, is up to the view; the view also takes
 * care of reloading after a global reset.
 */
public class OdaKeyViewControlRefresh extends OdaAwtEventListener {

    private final Runnable reload;
    private final TimerWrapper timerWrapper = new TimerWrapper(20);

    public OdaKeyViewControlRefresh(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel, Runnable reload) {
        super(jOdaSceneViewPanel, AwtEventControl.KeyControl);
        this.reload = Objects.requireNonNull(reload);
    }

    @Override
    public void keyPressed(KeyEvent evt) {
        // Other keys are ignored.
        if (evt.getKeyCode() == KeyEvent.VK_F5) {
            this.refreshView();
        }
    }

    protected void refreshView() {
        // Factories are thinned synchronously, before the timer, so the rack instances are already
        // replaced when the deferred reload runs.
        this.thinFactories();
        // Each view has its own TimerWrapper, so repeated F5 presses go to this view's timer.
        this.timerWrapper.startTimer(params -> {
            // The selection is cleared in the deferred task, just before the reload, not at the
            // key press.
            this.clearSelectionModel();
            reload.run();
        });
    }

    /**
     * Only a view that knows its database can thin its factories.
     */
    protected void thinFactories() {
        // In other views no thinning happens, but the reload still runs.
        if (getJComponent() instanceof IfcaDatabaseCompound) {
            final Collection<Instance> presentRacks = SceneViewUtil.thinFactories(this.getJComponent());
            // The rack instances still present after thinning are handed on for replacement.
            OdaRackViewUtil.replaceRackInstances(presentRacks);
        }
    }

    protected void clearSelectionModel() {
        this.getJComponent().getSceneSelectionModel().clearSelectedObjects();
        // Highlights are cleared as well as the selection, so no object of the old load stays
        // marked.
        this.getJComponent().getSceneSelectionModel().clearHighlightedObjects();
    }
}
