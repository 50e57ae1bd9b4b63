/*
 * Bundles invalidation, visibility and picking support so that one scene object can be registered
 * with all of them, or dropped from all of them, in one call. Which lists an object joins depends
 * on which of the three interfaces it implements, and a null object is ignored.
 */
package de.daldavik.infocable.model.core.scene;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.properties.Pickable;
import de.daldavik.cafm.geom.scene.properties.Visibility;
import de.daldavik.core.util.function.Invalidatable;

import java.util.Objects;

public interface SceneObjectSupport extends
    InvalidatableSupport,
    VisibilitySupport,
    PickableSupport {

  public default void addSceneSupport(SceneObject sceneObject) {
    if (Objects.nonNull(sceneObject)) {
      // The three checks are independent rather than else-if, so an object implementing all three
      // interfaces joins all three lists.
      if (sceneObject instanceof Invalidatable) {
        addInvalidatable((Invalidatable) sceneObject);
      }
      if (sceneObject instanceof Visibility) {
        addVisibility((Visibility) sceneObject);
      }
      if (sceneObject instanceof Pickable) {
        addPickable((Pickable) sceneObject);
      }
    }
  }

  public default void removeSceneSupport(SceneObject sceneObject) {
    if (Objects.nonNull(sceneObject)) {
      if (sceneObject instanceof Invalidatable) {
        removeInvalidatable((Invalidatable) sceneObject);
      }
      if (sceneObject instanceof Visibility) {
        removeVisibility((Visibility) sceneObject);
      }
      if (sceneObject instanceof Pickable) {
        removePickable((Pickable) sceneObject);
      }
    }
  }
}
