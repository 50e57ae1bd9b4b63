/*
 * Shows a SwgNode as a box node at scale 100 in the graph schema, with the node's name as its
 * tooltip; build lazily creates an empty shape list.
 */
package de.daldavik.infocable.modules.signalpath.schema.single.j2d.model;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.schema.J2DBoxNode;
import de.daldavik.cafm.geom.j2d.model.schema.J2DGraphNode;
import de.daldavik.core.tooltip.Tooltip;
import de.daldavik.infocable.geom.app.model.node.SwgNodeSupplier;
import de.daldavik.infocable.modules.signalpath.model.SwgNode;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class J2DSwgNode extends J2DBoxNode implements Tooltip<J2DNode>, J2DGraphNode, SwgNodeSupplier {

	private final SwgNode swgNode;

	public J2DSwgNode(SwgNode swgNode, Rectangle2D rect) {
		super(rect, 100.0);
		this.swgNode = swgNode;
		// The node's name is read only at construction and handed to setName, which getTooltipText
		// reads back through getName.
		this.setName(swgNode.getName());
	}

	@Override
	public SwgNode getInstance() {
		return swgNode;
	}


	@Override
	public String getTooltipText(J2DNode decorator) {
		return getName();
	}


	@Override
	public void build() {
		if(shapes == null) {
			shapes = new ArrayList<>(2);
		}
	}

}
