package de.daldavik.infocable.geom.app.model.node;

import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.infocable.model.instance.port.PortInstance;

/**
 * Interface definition for objects that contain a {@link PortInstance}. 
 * @see {@link PortInstance}, {@link InstanceSupplier}.
 */
public interface PortInstanceSupplier extends InstanceSupplier<PortInstance> {

}
