package de.daldavik.cafm.geom.scene.view;

import de.daldavik.cafm.geom.scene.entity.SceneEntity;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.model.SceneModel;
import de.daldavik.cafm.geom.scene.selection.SceneSelectionModel;

import java.awt.Component;

/**
 * A view showing a scene model.
 *
 * @param <R> type of the scene root
 * @param <M> type of the scene model
 */
public interface SceneView<R extends SceneObject, M extends SceneModel<?>> extends SceneEntity {

    /**
     * The model this view shows.
     */
    M getSceneModel();

    R getSceneRoot();

    /**
     * Holds both the selection and the highlighting of this view.
     */
    SceneSelectionModel getSceneSelectionModel();

    /**
     * @return the component the scene is drawn on
     */
    Component getCanvas();
}
