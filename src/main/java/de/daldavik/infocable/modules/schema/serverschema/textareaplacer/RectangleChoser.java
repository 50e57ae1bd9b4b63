/*
 * Picks, for each non-middle area of a server schema component, the grid rectangles that text
 * areas may occupy, trimming candidates until their count equals the number of server nodes in
 * that area. calculateBestRectangles(component) stores the component in a field that every later
 * helper reads, so it must run before the public list method or numberOfNodesInArea. Candidates
 * that intersect the bounds around the port area are dropped. Rows and columns are then removed
 * from the list in place, both nearest the area's partition point and outermost from it.
 */
package de.daldavik.infocable.modules.schema.serverschema.textareaplacer;

import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponent;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.J2DGridLayoutNodeCollector;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.J2DRectangleServerSchema;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.PositionInView;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DNodeHolder;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RectangleChoser {

	/**
	 * Set by each calculateBestRectangles(component) call and read by all helpers; it is null
	 * until then.
	 */
	private ServerSchemeComponent component;

	
	public J2DNodeHolder calculateBestRectangles(ServerSchemeComponent component) {
		this.component = component;
		J2DNodeHolder<J2DRectangleServerSchema> bestRectangles = new J2DNodeHolder<J2DRectangleServerSchema>();
		for (PositionInView position : PositionInView.values()) {
			// Only positions that are neither middle nor NONE get a list in the holder.
			if (!PositionInView.isMiddle(position) && position != PositionInView.NONE) {
				List<J2DRectangleServerSchema> bestRectangleForArea = calculateBestRectanglesForArea(position, component);
				bestRectangles.setGridLayoutNode(bestRectangleForArea, position);
			}
		}
		return bestRectangles;
	}
	

	private List<J2DRectangleServerSchema> calculateBestRectanglesForArea(PositionInView position, ServerSchemeComponent component) {
		component.getServernodeHolder();
		J2DGridLayoutNodeCollector boxLayoutNodes = component.getGridLayoutForTextAreas();
		J2DRectangleServerSchema [][] rectangleNodes = boxLayoutNodes.getNodes(position).getJ2DChildNodes();
		List<J2DRectangleServerSchema> rectangleNodesUsable = calculateRectangleNodesUsable(rectangleNodes);
		return calculateBestRectangles(rectangleNodesUsable, position);
	}

	private List<J2DRectangleServerSchema> calculateRectangleNodesUsable(J2DRectangleServerSchema[][] rectangleNodes) {
		List<J2DRectangleServerSchema> rectangleNodesUsable = new LinkedList<J2DRectangleServerSchema>();
		for (J2DRectangleServerSchema[] nodes : rectangleNodes) {
			for (J2DRectangleServerSchema node : nodes) {
				// A candidate is usable only if it is non-null and its rectangle does not
				// intersect the port area's bounds.
				Rectangle2D.Double notValidForTextArea = component.getBoundsAroundPortArea();
				if ((node != null) && (!node.getRectangle().intersects(notValidForTextArea))) {
					rectangleNodesUsable.add(node);
				} 
			}
		}
		return rectangleNodesUsable;
	}

	@SuppressWarnings("unused")
	private boolean rectangleCutsBoundsAroundPortAreaVertical(J2DRectangleServerSchema rectangle) {
		if (rectangle.getRectangle().getY() >=  component.getBoundsAroundPortArea().getY() &&
				rectangle.getRectangle().getY() <=  (component.getBoundsAroundPortArea().getY() + component.getBoundsAroundPortArea().getHeight())) {
			return true;
		}
		return false;
	}


	/**
	 * Trims possibleRectangles in place and returns that same list; upper areas trim toward the
	 * upper partition point, all others toward the lower one. Every removal step stops once the
	 * size reaches the area's node count, so a list already at or below that count comes back
	 * unchanged.
	 */
	public List<J2DRectangleServerSchema> calculateBestRectangles(List<J2DRectangleServerSchema> possibleRectangles, PositionInView position) {
		//bedingung: anzahl rechtecke = anzahl ports im bereich!
		List<J2DRectangleServerSchema> bestRectangles = possibleRectangles;
		if (PositionInView.isUpper(position)) {
			removeRectanglesNearSplittingPoint(possibleRectangles, component.getAreaPartitionPoints().getUpperPosition(), position);
		} else {
			removeRectanglesNearSplittingPoint(possibleRectangles, component.getAreaPartitionPoints().getLowerPosition(), position);
		}
		bestRectangles = removeOuterRectangels(possibleRectangles, bestRectangles, position);
		return bestRectangles;
	}

	private List<J2DRectangleServerSchema> removeOuterRectangels(List<J2DRectangleServerSchema> rectangles, List<J2DRectangleServerSchema> bestRectangles, PositionInView position) {
		// Each pass removes at least one rectangle while the list is too long, because removeRow
		// always drops the first entry, so this loop ends.
		while (rectangles.size() > component.getServernodeHolder().getNodes(position).size()) {
			bestRectangles = removeOuterRectangles(rectangles, position);
		}
		return bestRectangles;
	}

	private void removeRectanglesNearSplittingPoint(List<J2DRectangleServerSchema> rectangles, Point2D splittingPoint, PositionInView position) {
		double y = splittingPoint.getY();
		//nach dem y-wert sortieren
		Collections.sort(rectangles, (e1, e2) -> Double.compare(Math.abs(e1.getLocation().getY() - y), Math.abs(e2.getLocation().getY() - y)));
		removeRow(rectangles, position);
	}

	private List<J2DRectangleServerSchema> removeOuterRectangles(List<J2DRectangleServerSchema> rectangles, PositionInView position) {
		Point2D splittingPoint = null;
		if (PositionInView.isUpper(position)) {
			splittingPoint = component.getAreaPartitionPoints().getUpperPosition();
		} else {
			splittingPoint = component.getAreaPartitionPoints().getLowerPosition();
		}
		double x = splittingPoint.getX();
		double y = splittingPoint.getY();

		while (rectangles.size() > numberOfNodesInArea(position)) {
			removeHorizontal(rectangles, y, position);
			removeVertical(rectangles, x, position);
		}	
		return rectangles;
	}

	private void removeHorizontal(List<J2DRectangleServerSchema> rectangles, double y, PositionInView position) {
		// Removes the row nearest the partition y, then, after reversing the distance order, the
		// row farthest from it. Example: two nodes, four rectangles in rows y 20 and 30, partition
		// y 0: the first removeRow drops the y 20 pair and the second finds the count already met.
		sortVertical(rectangles, y);
		removeRow(rectangles, position);
		Collections.reverse(rectangles);
		removeRow(rectangles, position);
	}


	/**
	 * Drops leading entries while they share the first entry's y and the list is still longer than
	 * the node count, so at most one row goes per call and the size never falls below the node
	 * count.
	 */
	private void removeRow(List<J2DRectangleServerSchema> rectangles, PositionInView position) {
		if (rectangles.isEmpty()) {
			return;
		}
		double currentY = rectangles.get(0).getLocation().getY();
		while (rectangles.size() > numberOfNodesInArea(position)) {
			double nextY = rectangles.get(0).getLocation().getY();
			if (nextY != currentY) {
				break;
			}
			currentY = nextY;
			rectangles.remove(0);
		}
	}

	private void sortVertical(List<J2DRectangleServerSchema> rectangles, double y) {
		Collections.sort(rectangles, (e1, e2) -> Double.compare(Math.abs(e1.getLocation().getY() - y), Math.abs(e2.getLocation().getY() - y)));
	}

	private void removeVertical(List<J2DRectangleServerSchema> rectangles, double x, PositionInView position) {
		sortHorizontal(rectangles, x);
		removeColumn(rectangles, position);
		Collections.reverse(rectangles);
		removeColumn(rectangles, position);
	}



	/**
	 * Column counterpart of removeRow, comparing x instead of y.
	 */
	private void removeColumn(List<J2DRectangleServerSchema> rectangles, PositionInView position) {
		if (rectangles.isEmpty()) {
			return;
		}
		double currentX = rectangles.get(0).getLocation().getX();
		while (rectangles.size() > numberOfNodesInArea(position)) {
			double nextX = rectangles.get(0).getLocation().getX();
			if (nextX != currentX) {
				break;
			}
			currentX = nextX;
			rectangles.remove(0);
		}
	}

	private void sortHorizontal(List<J2DRectangleServerSchema> rectangles, double x) {
		// A stable sort by the distance of each rectangle's x from the partition x, so
		// removeColumn drops the nearest column, and after reversal the farthest.
		Collections.sort(rectangles, (e1, e2) -> Double.compare(Math.abs(e1.getLocation().getX() - x), Math.abs(e2.getLocation().getX() - x)));
	}

	/**
	 * Reads the component field, so calling it before any component is set throws a
	 * NullPointerException.
	 */
	public int numberOfNodesInArea(PositionInView position) {
		return component.getServernodeHolder().getNodes(position).size();
	}
	
}
