package de.daldavik.infocable.modules.signalpath.blink;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.view.SceneView;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.infocable.geom.j2d.view.rack.J2DRackView;
import de.daldavik.infocable.modules.signalpath.blink.model.SignalpathElements;

/**
 * <p>
 * Title: ShowSignalpathCleaner
 * </p>
 * <p>
 * Description: Clears the highlighted objects of a view before a signal path is shown, and of all views (including
 * the patches of rack views) when showing stops.
 * </p>
 */
class ShowSignalpathCleaner implements ShowSignalpathListener {

    // OVERRIDDEN METHODS
    @Override
    public void submitted() {
        // DO NOTHING
    }

    /**
     * Does nothing at the start; views are only cleared before showing and when showing stops.
     */
    @Override
    public void started(SignalpathElements signalpathElements) {
        // DO NOTHING
    }

    @Override
    public void beforeShowing(SceneView<?, ?> sceneView) {
        // Clears old highlights so that only the signal path about to be shown stays highlighted.
        sceneView.getSceneSelectionModel().clearHighlightedObjects();
    }

    @Override
    public void stopped() {
        // An empty type array is passed to find views of any scene type.
        SceneViewObserver.getInstance().stream(SceneView.class, new SceneType[0]).forEach(view -> {
            clearSelection(view);
        });
    }

    // PRIVATE HELPER
    private void clearSelection(SceneView<?, ?> sceneView) {
        sceneView.getSceneSelectionModel().clearHighlightedObjects();

        // Rack views also hide their patches, which plain highlight clearing does not reset.
        if (sceneView instanceof J2DRackView) {
            ((J2DRackView) sceneView).showPatches(false);
        }

    }

}
