package de.daldavik.infocable.geom.app.model.node;

import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.infocable.modules.signalpath.model.SwgNode;

/**
 * Interface definition for objects that contain a {@link SwgNode}. 
 * @see {@link SwgNode}, {@link InstanceSupplier}.
 */
public interface SwgNodeSupplier extends InstanceSupplier<SwgNode> {

}
