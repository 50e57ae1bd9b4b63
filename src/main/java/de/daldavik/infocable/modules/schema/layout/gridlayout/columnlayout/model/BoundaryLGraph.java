/*
 * Extends LGraph with a collection of GridGroups root nodes. Each shift, scale and coordinate
 * switch is applied first to the graph and then to the root nodes, so both stay in one frame.
 * getBounds widens the graph bounds by the root node bounds.
 */
package de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.model;

import de.daldavik.cafm.math.graph.LGraph;
import de.daldavik.infocable.modules.schema.layout.gridlayout.columnlayout.GridGroups;

import java.awt.geom.Rectangle2D;
import java.util.Collection;

public class BoundaryLGraph extends LGraph {
	
	private Collection<GridGroups.RootNode> rootNodes;

	public BoundaryLGraph(Object object) {
		super(object);
	}

	public Collection<GridGroups.RootNode> getRootNodes() {
		return rootNodes;
	}

	public void setRootNodes(Collection<GridGroups.RootNode> rootNodes) {
		this.rootNodes = rootNodes;
	}

	@Override
	public void shiftCoordinates(double xShift, double yShift) {
		super.shiftCoordinates(xShift, yShift);
		// rootNodes is null until setRootNodes is called; until then only the graph itself is
		// transformed.
		if (rootNodes != null) {
			rootNodes.stream().forEach(rn -> rn.shiftCoordinates(xShift, yShift));
		}
	}

	@Override
	public void scaleCoordinates(double xScale, double yScale) {
		super.scaleCoordinates(xScale, yScale);
		if (rootNodes != null) {
			rootNodes.stream().forEach(rn -> rn.scaleCoordinates(xScale, yScale));
		}
	}

	@Override
	public void switchCoordinates() {
		super.switchCoordinates();
		if (rootNodes != null) {
			rootNodes.stream().forEach(rn -> rn.switchCoordinates());
		}
	}

	/**
	 * Root nodes with null bounds are skipped. If the graph has no bounds, the first root bounds
	 * start the result, and later root bounds are unioned into that rectangle in place.
	 */
	@Override
	public Rectangle2D getBounds(boolean centered) {
		Rectangle2D bounds = super.getBounds(centered);
		if (rootNodes != null) {
			for (GridGroups.RootNode rn : rootNodes) {
				Rectangle2D rootBounds = rn.getBounds();
				if (rootBounds != null) {
					if (bounds == null) {
						bounds = rootBounds;
					} else {
						Rectangle2D.union(bounds, rootBounds, bounds);
					}
				}
			}
		}
		return bounds;
	}

}
