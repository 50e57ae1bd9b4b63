/*
 * Draws a signal path edge from a shape computed elsewhere: paint applies a fixed stroke and the
 * given colour to that shape and then calls the superclass paint, and getShapes returns the same
 * shape as its only entry.
 */
package de.daldavik.infocable.modules.signalpath.schema.single.j2d.model;

import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.infocable.modules.schema.j2d.AbstractJ2DCableEdge;
import de.daldavik.infocable.modules.signalpath.model.SwgEdge;
import de.daldavik.infocable.modules.signalpath.model.SwgNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

public class J2DSwgEdge extends AbstractJ2DCableEdge<SwgNode, SwgEdge> {

	/**
	 * Passed to BasicStroke as the miter limit, not as the line width.
	 */
	public static float HOST_WIDTH = 10.0f;

	private transient Shape shape = null;
	protected Color lineColor;

	public J2DSwgEdge(SwgEdge swgEdge, Shape shape, Color lineColor) {
		super(swgEdge);
		this.shape = shape;
		this.lineColor = lineColor;
	}

	@Override
	public Shape[] getShapes() {
		List<Shape> shapeList = this.getShapeList();
		return shapeList.toArray(new Shape[shapeList.size()]);
	}

	/**
	 * alle Symbole des Cable-Polygons
	 * 
	 * @return Shapes des Polygons
	 */
	protected List<Shape> getShapeList() {
		// The list holds the single edge shape, including null if none was given.
		List<Shape> s = new ArrayList<>(2);
		s.add(this.shape);
		return s;
	}

	public void build() {
	}

	private boolean isHostEdge() {
		return getInstance() != null && getInstance().isHostSwg();
	}

	@Override
	public void paint(Graphics2D g) {
		if (isVisible()) {
			Graphics2D bg = (Graphics2D) g.create();
			if (this.shape != null) {
				if (J2DUtil.isUseAttributes(g)) {
					// Host edges are stroked 2200 wide and others 100, in the coordinates of the
					// shape.
					float width = (float) (isHostEdge() ? 2200.0 : 100.0);
					BasicStroke bs1 = new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
							HOST_WIDTH, null, 0f);
					bg.setStroke(bs1);
					bg.setColor(this.lineColor);
				}
				bg.draw(this.shape);
			}
		}
		super.paint(g);
	}
}
