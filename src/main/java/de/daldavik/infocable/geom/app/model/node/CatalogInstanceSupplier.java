package de.daldavik.infocable.geom.app.model.node;

import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.infocable.model.instance.Instance;

/**
 * Interface definition for objects that contain a {@link Instance} of
 * a {@link CatalogObject}. 
 * @see {@link CatalogObject}, {@link InstanceSupplier}, {@link StructureSupplier}.
 */
public interface CatalogInstanceSupplier extends InstanceSupplier<Instance> {

}
