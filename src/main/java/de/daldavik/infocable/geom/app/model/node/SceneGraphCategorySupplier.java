package de.daldavik.infocable.geom.app.model.node;

import de.daldavik.cafm.geom.scene.model.mediator.SceneCategory;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;

/**
 * Interface definition for objects that contain a {@link SceneCategory}.
 */
public interface SceneGraphCategorySupplier extends InstanceSupplier<SceneCategory> {

}
