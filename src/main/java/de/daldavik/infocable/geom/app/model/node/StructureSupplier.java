package de.daldavik.infocable.geom.app.model.node;

import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.infocable.model.catalog.Structure;

/**
 * Interface definition for objects that contain a {@link Structure}. 
 * @see {@link Structure}, {@link InstanceSupplier}.
 */
public interface StructureSupplier extends InstanceSupplier<Structure> {

}
