/*
 * Builds a copy of a rectangle with the same size, moved so that its centre lies on the given
 * point.
 */
package de.daldavik.infocable.modules.schema;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class J2DRectangleUtil {

	public static Rectangle2D.Double moveRectangleToMiddlePoint(Rectangle2D.Double sg, Point2D.Double mp) {
		double x = mp.getX() - sg.getWidth() * 1.0 / 2.0;
		double y = mp.getY() - sg.getHeight() * 1.0 / 2.0;
		return new Rectangle2D.Double(x, y, sg.getWidth(), sg.getHeight());
	}

}
