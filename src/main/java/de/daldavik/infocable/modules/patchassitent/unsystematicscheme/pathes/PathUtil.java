/*
 * Converts drawing positions into grid indices: subtract the view origin, divide by the grid cell
 * size, truncate, then add the grid matrix's shifts, with i taken from y (rows) and j from x
 * (columns).
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.pathes;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.Constants;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.Coordinate;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath.GridMatrix;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class PathUtil {

	/**
	 * Uses no view origin; the int cast truncates toward zero, so with a cell size of 10 a value
	 * of 25.0 gives 2 and -5.0 gives 0.
	 */
	public static int calculateIFromPoint(double xOfPoint) {
		return (int) (xOfPoint / Constants.SIZE_OF_GRID);
	}

	public static int calculateIFromPointWithViewCorrection(double yOfPoint, Rectangle2D.Double boundsOfView) {
		return (int) ((yOfPoint - boundsOfView.getY()) / Constants.SIZE_OF_GRID);
	}

	public static int calculateJFromPointWithViewCorrection(double xOfPoint, Rectangle2D.Double boundsOfView) {
		return (int) ((xOfPoint - (boundsOfView.getX())) / Constants.SIZE_OF_GRID);
	}

	/**
	 * Reverses PathesCalculator.createPointFromCoordinate up to that truncation, so the point maps
	 * to the cell whose drawing position was computed there.
	 */
	public static Coordinate calculateCoordinateFromPoint(Point2D.Double point, Rectangle2D.Double boundsOfView, GridMatrix gridMatrix) {
		int i = calculateIFromPointWithViewCorrection(point.getY(), boundsOfView) + gridMatrix.getUpShift();
		int j = calculateJFromPointWithViewCorrection(point.getX(), boundsOfView) + gridMatrix.getRightShift();
		return new Coordinate(i, j);
	}

}
