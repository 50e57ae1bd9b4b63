/*
 * Lets any holder expose its port nodes, typed to a J2DServerPortNode subtype.
 */
package de.daldavik.infocable.modules.schema;

import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

import java.util.List;

public interface PortNodeHolder<E extends J2DServerPortNode> {

	public List<E> getPortNodes();

}
