/*
 * Sorts text areas into four positions around a port area's bounds. A text area whose vertical
 * extent meets the port area's band is a left or right candidate and is then placed by x; any
 * other is placed below or above by y. One family of methods reads the text area bounds of a
 * component's occupied port nodes. The other reads J2DRectangleServerSchema rectangles against
 * given bounds, and each method returns a new list in input order.
 */
package de.daldavik.infocable.modules.schema.serverschema;

import de.daldavik.infocable.modules.schema.serverschema.gridlayout.J2DRectangleServerSchema;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNodeImpl;

import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;

public class PortNodeUtil {

	/**
	 * A text area inside the band that overlaps the port area horizontally matches none of the
	 * four positions and appears in no list. The bounds must be a Rectangle2D.Double, or the cast
	 * throws ClassCastException.
	 */
	public static List<J2DServerPortNodeImpl> calculatePortNodesOnBelowPosition(ServerSchemeComponent component) {

		List<J2DServerPortNodeImpl> portNodes = component.getOccupiedPortNodesForThisComponent();

		Rectangle2D.Double portAreaBounds = component.getBoundOfPortArea();

		List<J2DServerPortNodeImpl> textAreasBelow = new LinkedList<>();

		for (J2DServerPortNodeImpl node : portNodes) {

			if (textAreaIsBelowPort((Rectangle2D.Double) node.getTextArea().getBounds2D(false), portAreaBounds)) {
				textAreasBelow.add(node);
			}

		}
		return textAreasBelow;
	}

	public static List<J2DServerPortNodeImpl> calculatePortNodesOnLeftPosition(ServerSchemeComponent component) {

		List<J2DServerPortNodeImpl> portNodes = component.getOccupiedPortNodesForThisComponent();

		Rectangle2D.Double portAreaBounds = component.getBoundOfPortArea();

		List<J2DServerPortNodeImpl> textAreasLeft = new LinkedList<>();

		for (J2DServerPortNodeImpl node : portNodes) {

			if (textAreaIsLeft((Rectangle2D.Double) node.getTextArea().getBounds2D(false), portAreaBounds)) {
				textAreasLeft.add(node);
			}

		}
		return textAreasLeft;
	}

	public static List<J2DServerPortNodeImpl> calculatePortNodesOnRightPosition(ServerSchemeComponent component) {

		List<J2DServerPortNodeImpl> portNodes = component.getOccupiedPortNodesForThisComponent();

		Rectangle2D.Double portAreaBounds = component.getBoundOfPortArea();

		List<J2DServerPortNodeImpl> textAreasRight = new LinkedList<>();

		for (J2DServerPortNodeImpl node : portNodes) {

			if (textAreaIsRight((Rectangle2D.Double) node.getTextArea().getBounds2D(false), portAreaBounds)) {
				textAreasRight.add(node);
			}

		}
		return textAreasRight;
	}

	public static List<J2DServerPortNodeImpl> calculatePortNodesOnAbovePosition(ServerSchemeComponent component) {

		List<J2DServerPortNodeImpl> portNodes = component.getOccupiedPortNodesForThisComponent();

		Rectangle2D.Double portAreaBounds = component.getBoundOfPortArea();

		List<J2DServerPortNodeImpl> textAreasAbove = new LinkedList<>();

		for (J2DServerPortNodeImpl node : portNodes) {

			if (textAreaIsAbovePort((Rectangle2D.Double) node.getTextArea().getBounds2D(false), portAreaBounds)) {
				textAreasAbove.add(node);
			}

		}
		return textAreasAbove;
	}

	/**
	 * Same tests as the component variants, applied to the given rectangles and bounds;
	 * getRectangle() must return a Rectangle2D.Double for the cast to succeed.
	 */
	public static List<J2DRectangleServerSchema> calculateTextAreasAbovePortsforAssign(
			List<J2DRectangleServerSchema> portNodes, Rectangle2D.Double portAreaBounds) {

		List<J2DRectangleServerSchema> textAreasAbove = new LinkedList<>();

		for (J2DRectangleServerSchema node : portNodes) {

			if (textAreaIsAbovePort((Rectangle2D.Double) node.getRectangle(), portAreaBounds)) {
				textAreasAbove.add(node);
			}

		}
		return textAreasAbove;
	}

	public static List<J2DRectangleServerSchema> calculateTextAreasBelowPortsForAssign(
			List<J2DRectangleServerSchema> rectangles, Rectangle2D.Double portAreaBounds) {

		List<J2DRectangleServerSchema> textAreasBelow = new LinkedList<>();

		for (J2DRectangleServerSchema node : rectangles) {

			if (textAreaIsBelowPort((Rectangle2D.Double) node.getRectangle(), portAreaBounds)) {
				textAreasBelow.add(node);
			}

		}
		return textAreasBelow;
	}

	public static List<J2DRectangleServerSchema> calculateTextAreasLeftPortsForAssign(
			List<J2DRectangleServerSchema> rectangles, Rectangle2D.Double portAreaBounds) {

		List<J2DRectangleServerSchema> textAreasLeft = new LinkedList<>();

		for (J2DRectangleServerSchema node : rectangles) {

			if (textAreaIsLeft((Rectangle2D.Double) node.getRectangle(), portAreaBounds)) {
				textAreasLeft.add(node);
			}

		}
		return textAreasLeft;
	}

	public static List<J2DRectangleServerSchema> calculateTextAreasRightPortsForAssign(
			List<J2DRectangleServerSchema> rectangles, Rectangle2D.Double portAreaBounds) {

		List<J2DRectangleServerSchema> textAreasRight = new LinkedList<>();

		for (J2DRectangleServerSchema node : rectangles) {

			if (textAreaIsRight((Rectangle2D.Double) node.getRectangle(), portAreaBounds)) {
				textAreasRight.add(node);
			}

		}
		return textAreasRight;
	}

	/**
	 * Below means the text area starts at or before the port area's top y, that is, it has the
	 * smaller or equal y: with port y 100, a text area at y 50 and height 20 is below.
	 */
	private static boolean textAreaIsBelowPort(Rectangle2D.Double textAreaBounds, Rectangle2D.Double portAreaBounds) {

		if (textAreaIsLeftOrRight(textAreaBounds, portAreaBounds)) {
			return false;
		}

		return textAreaBounds.getY() <= portAreaBounds.getY();

	}

	/**
	 * Above needs the text area to start strictly past the port area's bottom edge: for a port
	 * spanning 100 to 150, text at y 160 is above, while text at y 150 falls in the band instead.
	 */
	private static boolean textAreaIsAbovePort(Rectangle2D.Double textAreaBounds, Rectangle2D.Double portAreaBounds) {

		if (textAreaIsLeftOrRight(textAreaBounds, portAreaBounds)) {
			return false;
		}

		return textAreaBounds.getY() > portAreaBounds.getY() + portAreaBounds.getHeight();

	}
	
	/**
	 * Touching counts on the right: with port x 100 and width 50, a text area starting at x 150 is
	 * right.
	 */
	private static boolean textAreaIsRight(Rectangle2D.Double textAreaBounds, Rectangle2D.Double portAreaBounds) {

		if(!textAreaIsLeftOrRight(textAreaBounds, portAreaBounds)) {
			return false;
		}

		else if(textAreaBounds.getX() >= portAreaBounds.getX() + portAreaBounds.getWidth()) {
			return true;
		}
		
		else {
			return false;
		}

	}
	
	/**
	 * Touching does not count on the left: the text area's right edge must be strictly less than
	 * the port x, so an edge at 100 against port x 100 is not left.
	 */
	private static boolean textAreaIsLeft(Rectangle2D.Double textAreaBounds, Rectangle2D.Double portAreaBounds) {

		if(!textAreaIsLeftOrRight(textAreaBounds, portAreaBounds)) {
			return false;
		}

		else if(textAreaBounds.getX() + textAreaBounds.getWidth() < portAreaBounds.getX()) {
			return true;
		}
		
		else {
			return false;
		}

	}

	/**
	 * True when the text area meets the port area's vertical band, touching edges included.
	 * Example with port y 100 and height 50: text from 90 to 110 crosses the top edge, 140 to 160
	 * crosses the bottom edge, 110 to 130 lies inside, and 160 to 180 returns false.
	 */
	public static boolean textAreaIsLeftOrRight(Rectangle2D.Double textAreaBounds, Rectangle2D.Double portAreaBounds) {

		double yPortArea = portAreaBounds.getY();
		double heightOfPortArea = portAreaBounds.getHeight();
		double heightTextArea = textAreaBounds.getHeight();

		// Covers text areas crossing the top edge, including ones taller than the whole band.
		if ((textAreaBounds.getY() <= yPortArea) && (textAreaBounds.getY() + heightTextArea >= yPortArea)) {
			return true;
		}

		if (textAreaBounds.getY() <= yPortArea + heightOfPortArea
				&& textAreaBounds.getY() + heightTextArea >= yPortArea + heightOfPortArea) {
			return true;
		}

		if (textAreaBounds.getY() >= yPortArea
				&& textAreaBounds.getY() + heightTextArea <= yPortArea + heightOfPortArea) {
			return true;
		} else {

			return false;
		}

	}

}
