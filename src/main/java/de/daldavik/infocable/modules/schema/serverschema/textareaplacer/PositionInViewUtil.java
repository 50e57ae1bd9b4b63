/*
 * Sorts a port node into one of six view areas (upper, middle or lower, each left or right) by
 * comparing its middle point with a center point. One overload derives the center from the extents
 * of a list of port nodes. The other takes the center ready-made and combines three comparison
 * helpers. An x equal to the center counts as left, a larger y counts as upper, and middle needs
 * an exactly equal y.
 */
package de.daldavik.infocable.modules.schema.serverschema.textareaplacer;

import de.daldavik.infocable.modules.schema.serverschema.J2DServerPortNodeUtil;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.PositionInView;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

import java.awt.geom.Point2D;
import java.util.List;

public class PositionInViewUtil {
	
	/**
	 * The center is the midpoint of the extents, not the mean of the nodes: nodes at x 0, 10 and
	 * 100 give middleX 50, so the node at 10 is left.
	 */
	public static <T extends J2DServerPortNode> PositionInView calculatePositionInView(T portNode, List<T> portNodes) {
		double minX = J2DServerPortNodeUtil.calculateMinX(portNodes);
		double maxX = J2DServerPortNodeUtil.calculateMaxX(portNodes);
		double minY = J2DServerPortNodeUtil.calculateMinY(portNodes);
		double maxY = J2DServerPortNodeUtil.calculateMaxY(portNodes);

		double middleX = (minX + maxX) / 2;
		double middleY = (minY + maxY) / 2;
		// Ties on x go left, so a node exactly on middleX never lands in a right area.
		if (portNode.getXOfMiddlePoint() <= middleX) {
			//is left area
			if (portNode.getYOfMiddlePoint() > middleY) {
				//upper Left Area
				return PositionInView.UPPER_LEFT_AREA;
			} else if (portNode.getYOfMiddlePoint() == middleY){
				//middleLeftArea
				return PositionInView.MIDDLE_LEFT_AREA;
			}
			//lower left Area
			return PositionInView.LOWER_LEFT_AREA;
		}
		//is right Area
		if (portNode.getYOfMiddlePoint() > middleY) {
			//upper Right Area
			return PositionInView.UPPER_RIGHT_AREA;
		} else if (portNode.getYOfMiddlePoint() == middleY){
			//middleRightArea
			return PositionInView.MIDDLE_RIGHT_AREA;
		}
		//lower right Area
		return PositionInView.LOWER_RIGHT_AREA;
	}
	
	public static <T extends J2DServerPortNode> PositionInView calculatePositionInView(T portNode, Point2D middlePositionOfView) {
		Point2D locationOfPort = portNode.getMiddlePoint();
		boolean isUpperPosition = isUpperPosition(locationOfPort, middlePositionOfView);
		boolean isLeftPosition = isLeftPosition(locationOfPort, middlePositionOfView);
		boolean isMiddlePosition = isMiddlePosition(locationOfPort, middlePositionOfView);
		// Middle is tested first because an equal y is neither upper nor lower; the helpers below
		// then pick the left or right variant.
		if (isMiddlePosition) {
			return getMatchingMiddlePosition(isLeftPosition);
		} else if (isUpperPosition) {
			return getMachtingUpperPosition(isLeftPosition);
		} else {
			return getMatchingLowerPosition(isLeftPosition);
		}
	}

	private static PositionInView getMatchingMiddlePosition(boolean isLeftPosition) {
		if (isLeftPosition) {
			return PositionInView.MIDDLE_LEFT_AREA;
		} else {
			return PositionInView.MIDDLE_RIGHT_AREA;
		}
	}

	private static PositionInView getMachtingUpperPosition(boolean isLeftPosition) {
		if (isLeftPosition) {
			return PositionInView.UPPER_LEFT_AREA;
		} else {
			return PositionInView.UPPER_RIGHT_AREA;
		}
	}

	private static PositionInView getMatchingLowerPosition(boolean isLeftPosition) {
		if (isLeftPosition) {
			return PositionInView.LOWER_LEFT_AREA;
		} else {
			return PositionInView.LOWER_RIGHT_AREA;
		}
	}

	private static boolean isLeftPosition(Point2D point1, Point2D point2) {
		return point1.getX() <= point2.getX();
	}

	private static boolean isUpperPosition(Point2D point1, Point2D point2) {
		return point1.getY() > point2.getY();
	}

	/**
	 * Exact double equality, so only a y identical to the center's falls into a middle area; any
	 * tiny offset makes it upper or lower.
	 */
	private static boolean isMiddlePosition(Point2D point1, Point2D point2) {
		return point1.getY() == point2.getY();
	}
	
}
