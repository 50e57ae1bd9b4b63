package de.daldavik.infocable.modules.signalpath.blink;

import de.daldavik.cafm.geom.scene.view.SceneView;
import de.daldavik.infocable.modules.signalpath.blink.model.SignalpathElements;

/**
 * <p>
 * Title: ShowSignalpathListener
 * </p>
 * <p>
 * Description: Listener informed about the steps of showing a signal path.
 * </p>
 */
public interface ShowSignalpathListener {

    // PUBLIC METHODS
    default void submitted() {

    }

    /**
     * All methods have empty defaults, so a listener only overrides the steps it needs.
     */
    default void started(SignalpathElements signalpathElements) {

    }

    /**
     * Called once for each view just before the signal path is shown in it.
     */
    default void beforeShowing(SceneView<?, ?> sceneGraphView) {

    }

    default void stopped() {

    }

}
