/*
 * Reads paint settings stored on a J2DNode under the PaintProperties names: color and fill color
 * as RGB ints, line width as a float. createGraphics applies color and stroke to a copy of the
 * graphics context, and a missing property leaves that setting as the copy inherited it. Fill
 * color is only read, never applied here.
 */
package de.daldavik.infocable.modules.patchassitent;

import de.daldavik.cafm.geom.j2d.model.J2DNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Objects;

public class GraphicsUtil {

	public static Graphics2D createGraphics(Graphics2D g, J2DNode node) {
		Graphics2D gCopy;

		// Changes go to a copy, so the caller's context keeps its color and stroke; the caller
		// owns the copy.
		gCopy = (Graphics2D) g.create();
		// Einstellen der Attribute
		setColor(node, gCopy);
		setStroke(node, gCopy);
		return gCopy;
	}

	public static Color getFillColor(J2DNode node) {
		Color color;

		color = null;
		if (node.getProperty(PaintProperties.FILLCOLOR.name()) != null) {
			int rgbValueColor;

			// The stored value must be an Integer, or this cast throws ClassCastException. new
			// Color(int) uses only the low 24 bits with full opacity, so 0xFF0000 gives opaque
			// red.
			rgbValueColor = (int) node.getProperty(PaintProperties.FILLCOLOR.name());
			color = new Color(rgbValueColor);
		}
		return color;
	}

	private static void setColor(J2DNode node, Graphics2D gCopy) {
		Color color;

		color = getColor(node);
		if (!Objects.isNull(color)) {
			gCopy.setColor(color);
		}
	}

	public static Color getColor(J2DNode node) {
		Color color;

		color = null;
		if (node.getProperty(PaintProperties.COLOR.name()) != null) {
			int rgbValueColor;

			rgbValueColor = (int) node.getProperty(PaintProperties.COLOR.name());
			color = new Color(rgbValueColor);
		}
		return color;
	}

	private static void setStroke(J2DNode node, Graphics2D gCopy) {

		BasicStroke stroke;

		stroke = getStroke(node);
		if (!Objects.isNull(stroke)) {
			gCopy.setStroke(stroke);
		}

	}

	public static BasicStroke getStroke(J2DNode node) {
		BasicStroke stroke;

		stroke = null;
		if (node.getProperty(PaintProperties.STROKE.name()) != null) {
			float strokeValue;

			strokeValue = (float) node.getProperty(PaintProperties.STROKE.name());
			// The value must be a Float; a BasicStroke made from it has only that width and
			// default caps and joins.
			stroke = new BasicStroke(strokeValue);
		}
		return stroke;
	}

	
}
