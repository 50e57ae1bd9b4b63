/*
 * Wraps a CompoundNode as a box node at scale 100 in the graph schema; it reports the compound
 * node's instance as its object, and build only ensures that an empty shape list exists.
 */
package de.daldavik.infocable.modules.signalpath.schema.single.j2d.model;

import de.daldavik.cafm.geom.j2d.model.schema.J2DBoxNode;
import de.daldavik.cafm.geom.j2d.model.schema.J2DGraphNode;
import de.daldavik.infocable.geom.app.model.node.NetObjectSupplier;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.modules.signalpath.model.CompoundNode;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Objects;

public class J2DCompoundNode extends J2DBoxNode implements J2DGraphNode, NetObjectSupplier {

	private CompoundNode compoundNode;

	public J2DCompoundNode(CompoundNode compoundNode, Rectangle2D rect) {
		super(rect, 100.0);
		this.compoundNode = compoundNode;
	}

	@Override
	public NetObject getInstance() {
		return compoundNode.getInstance();
	}

	public CompoundNode getCompoundNode() {
		return compoundNode;
	}

	@Override
	public void build() {
		// Creates the list lazily; calling build again keeps any shapes already in it.
		if(Objects.isNull(shapes)) {
			shapes = new ArrayList<>(2);
		}
	}
}
