/*
 * Overlap tests for Rectangle2D values that use strict comparisons, so rectangles that only share
 * an edge do not overlap.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.util;

import java.awt.geom.Rectangle2D;

public class RectangleUtil {
	
	/**
	 * Rectangles with y from 0 to 10 and from 10 to 20 only touch, and return false because the
	 * test uses <=.
	 */
	public static boolean isOverlapping(Rectangle2D r1, Rectangle2D r2) {
		if (r1.getMaxY() <= r2.getMinY() || r2.getMaxY() <= r1.getMinY()) {
			return false;
		}

		if (r1.getMaxX() <= r2.getMinX() || r2.getMaxX() <= r1.getMinX()) {
			return false;
		}

		return true;
	}
	
	/**
	 * True only when one left edge lies strictly inside the other rectangle's x range, so two
	 * rectangles with equal minX return false.
	 */
	public static boolean isOverlappingHorizontal(Rectangle2D r1, Rectangle2D r2) {
		if (r1.getMinX() < r2.getMinX() && r1.getMaxX() > r2.getMinX()) {
			return true;
		}

		if (r2.getMinX() < r1.getMinX() && r2.getMaxX() > r1.getMinX()) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the index of the first rectangle that overlaps r1 and is not equal to it, or -1 when
	 * there is none.
	 */
	public static int isOverlapping(Rectangle2D.Double[] rectangles, Rectangle2D r1) {
		for (int i = 0; i < rectangles.length; i++) {
			if (!r1.equals(rectangles[i]) & isOverlapping(r1, rectangles[i]))
				return i;
		}
		return -1;
	}
}
