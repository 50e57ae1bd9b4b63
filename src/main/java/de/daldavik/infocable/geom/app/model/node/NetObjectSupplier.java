package de.daldavik.infocable.geom.app.model.node;

import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.infocable.model.core.NetObject;

/**
 * Interface definition for objects that contain a {@link NetObject}. 
 */
public interface NetObjectSupplier extends InstanceSupplier<NetObject> {

}
