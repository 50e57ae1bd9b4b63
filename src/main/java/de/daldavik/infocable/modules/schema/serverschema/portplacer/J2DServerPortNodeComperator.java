/*
 * Declares a comparator type for port nodes, which J2DServerPortNodeComperatorImpl implements.
 */
package de.daldavik.infocable.modules.schema.serverschema.portplacer;

import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

import java.util.Comparator;

public interface J2DServerPortNodeComperator<E extends J2DServerPortNode> extends Comparator<E> {
}
