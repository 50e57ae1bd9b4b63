/*
 * Builds text areas for the port nodes of a server scheme component and links each port to one of
 * them. createTextAreas invalidates grid rectangles around the port area and then picks candidate
 * rectangles with RectangleChoser. It measures the spaces above and below the ports, then handles
 * every position that is neither middle nor NONE. For each such position it sorts rectangles and
 * ports, and assigns one rectangle to each port through the target calculator. The component,
 * constants and the two space objects are fields shared by all helpers during one call.
 * setTargetCalculator and setInvalidator must run before createTextAreas, since both fields are
 * dereferenced without null checks.
 */
package de.daldavik.infocable.modules.schema.serverschema.textareaplacer;

import de.daldavik.infocable.modules.schema.serverschema.J2DTextAreaNodeFactory;
import de.daldavik.infocable.modules.schema.serverschema.NoValidServerSchemeFoundException;
import de.daldavik.infocable.modules.schema.serverschema.PortNodeUtil;
import de.daldavik.infocable.modules.schema.serverschema.SchemaComponent;
import de.daldavik.infocable.modules.schema.serverschema.SchemeGroupConstants;
import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponent;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.GridInvalidator;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.J2DRectangleServerSchema;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.PositionInView;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.BestValidTarget;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.ComparatorHorizontalAndVerticalAscending;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.TargetCalculatorHorizontalShortestImpl;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.linecalculatorshortest.SpacesBetweenTextAreaCalculator;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.linecalculatorshortest.SpacesBetweenTextAreas;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DNodeHolder;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNodeImpl;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DTextAreaNode;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class TextAreaPlacerHorizontalComponent extends TextAreaPlacer {

	/**
	 * Set once per createTextAreas call, then mutated by addNodeToSpaceOnRight/Left as ports are
	 * placed, so every upper position shares and updates the same above-space object.
	 */
	SpacesBetweenTextAreas spaceBetweenTextAreasAbove;
	SpacesBetweenTextAreas spaceBetweenTextAreasBelow;
	private ServerSchemeComponent component;

	private TargetCalculatorHorizontalShortestImpl targetCalculator;
	private GridInvalidator invalidator;
	private SchemeGroupConstants constants;

	@Override
	public J2DNodeHolder<J2DTextAreaNode> createTextAreas(SchemaComponent component)
			throws NoValidServerSchemeFoundException {

		// Stored in fields before calculateHolder because the sorting and target helpers read
		// component and constants from fields rather than parameters; the cast throws
		// ClassCastException for any other SchemaComponent.
		this.constants = component.getConstants();
		this.component = (ServerSchemeComponent) component;

		// Runs before calculateHolder, so RectangleChoser works on a grid that is already
		// invalidated around the port area.
		invalidator.invalidateRectanglesInAroundPortArea(component.getGridLayoutForTextAreas(),
				this.component.getBoundsAroundPortArea());

		return calculateHolder(this.component,
				component.getServernodeHolder());
	}

	private J2DNodeHolder<J2DTextAreaNode> calculateHolder(ServerSchemeComponent component,
			J2DNodeHolder<J2DServerPortNodeImpl> portNodeHolder) throws NoValidServerSchemeFoundException {

		J2DNodeHolder<J2DTextAreaNode> textAreaNodeCollector = new J2DNodeHolder<J2DTextAreaNode>();

		RectangleChoser choser = new RectangleChoser();
		J2DNodeHolder<J2DRectangleServerSchema> bestRectangles = choser.calculateBestRectangles(component);

		// Must run before the position loop, because assignTextAreasToPorts reads
		// spaceBetweenTextAreasAbove/Below.
		calculateSpacesBetweenRectangles(bestRectangles, constants);

		for (PositionInView position : PositionInView.values()) {

			// Middle positions and NONE get no entry in the returned holder.
			if (PositionInView.isMiddle(position) == false && position != PositionInView.NONE) {

				List<J2DTextAreaNode> nodesInArea = calculateTextAreasForArea(portNodeHolder, position,
						bestRectangles.getNodes(position));
				textAreaNodeCollector.setGridLayoutNode(nodesInArea, position);

			}
		}

		return textAreaNodeCollector;
	}

	/**
	 * The upper-left and upper-right rectangles are pooled into one list to compute a single
	 * above-space, and the two lower areas likewise for the below-space.
	 */
	private void calculateSpacesBetweenRectangles(J2DNodeHolder<J2DRectangleServerSchema> bestRectangles,SchemeGroupConstants constants) {
		SpacesBetweenTextAreaCalculator calculator = new SpacesBetweenTextAreaCalculator();
		List<J2DRectangleServerSchema> aboveRectangles = new LinkedList<J2DRectangleServerSchema>();
		aboveRectangles.addAll(bestRectangles.getUpperLeftArea());
		aboveRectangles.addAll(bestRectangles.getUpperRightArea());
		spaceBetweenTextAreasAbove = calculator.calculateSpaceBetweenTextAreasss(aboveRectangles, component,constants);
		List<J2DRectangleServerSchema> belowRectangles = new LinkedList<J2DRectangleServerSchema>();
		belowRectangles.addAll(bestRectangles.getLowerLeftArea());
		belowRectangles.addAll(bestRectangles.getLowerRightArea());
		spaceBetweenTextAreasBelow = calculator.calculateSpaceBetweenTextAreasss(belowRectangles, component,constants);

	}

	private List<J2DTextAreaNode> calculateTextAreasForArea(J2DNodeHolder<J2DServerPortNodeImpl> portNodeHolder,
			PositionInView position, List<J2DRectangleServerSchema> bestRectangles)
			throws NoValidServerSchemeFoundException {

		return assignTextAreasToPorts(position, bestRectangles, portNodeHolder);
	}

	private List<J2DTextAreaNode> assignTextAreasToPorts(PositionInView position,
			List<J2DRectangleServerSchema> bestRectangles, J2DNodeHolder<J2DServerPortNodeImpl> portNodeHolder)
			throws NoValidServerSchemeFoundException {
		List<J2DTextAreaNode> textAreas = new LinkedList<J2DTextAreaNode>();

		// sortRectangles returns a fresh list, so the removals done while assigning shrink only
		// this copy and never the holder built by RectangleChoser.
		bestRectangles = sortRectangles(bestRectangles);

		List<J2DServerPortNodeImpl> portNodes = portNodeHolder.getNodes(position);
		sortPortNodes(portNodes);

		// Upper positions draw on the above-space and every other position on the below-space;
		// both branches share the same assignment routine.
		if (PositionInView.isUpper(position)) {
			// The count covers all upper (or lower) ports still lacking a text area, not only
			// those at this position. For example, with 3 upper-left and 2 upper-right ports and
			// none assigned, whichever upper position runs first starts at 5 and counts down to 3,
			// and the other then starts at 2.
			int numberOfNodesToAssign = numberOfPortstoAssign(position, portNodeHolder);
			List<J2DTextAreaNode> textAreasAbove = assignTextAreasAboveToPort(portNodes, bestRectangles,
					numberOfNodesToAssign, position, spaceBetweenTextAreasAbove);
			textAreas.addAll(textAreasAbove);
		} else {
			int numberOfNodesToAssign = numberOfPortstoAssign(position, portNodeHolder);
			List<J2DTextAreaNode> textAreasBelow = assignTextAreasAboveToPort(portNodes, bestRectangles,
					numberOfNodesToAssign, position, spaceBetweenTextAreasBelow);
			textAreas.addAll(textAreasBelow);
		}

		return textAreas;
	}

	private void sortPortNodes(List<J2DServerPortNodeImpl> portNodes) {
		// Raw comparator applied to the ports' middle points; the sort is in place on the list the
		// holder returned.
		Comparator comparator2 = new ComparatorHorizontalAndVerticalAscending();
		Collections.sort(portNodes, (p1, p2) -> comparator2.compare(p1.getMiddlePoint(), p2.getMiddlePoint()));

	}

	/**
	 * Orders rectangles as left-side ones by ascending x, then above/below ones by the comparator
	 * on location, then right-side ones by descending x. This places the outermost left column
	 * first and the outermost right column last.
	 */
	private List<J2DRectangleServerSchema> sortRectangles(List<J2DRectangleServerSchema> bestRectangles) {

		Comparator comparator = new ComparatorHorizontalAndVerticalAscending();

		List<J2DRectangleServerSchema> leftRectangles = PortNodeUtil.calculateTextAreasLeftPortsForAssign(
				bestRectangles, component.getBoundsForServerScheme().getBoundsOfPortArea());
		List<J2DRectangleServerSchema> rightRectangle = PortNodeUtil.calculateTextAreasRightPortsForAssign(
				bestRectangles, component.getBoundsForServerScheme().getBoundsOfPortArea());
		List<J2DRectangleServerSchema> aboveBelowSorted = getAllowBelowSorted(bestRectangles, comparator);

		Collections.sort(leftRectangles,
				(n1, n2) -> Double.compare(n1.getRectangle().getX(), n2.getRectangle().getX()));
		Collections.sort(rightRectangle,
				(n1, n2) -> Double.compare(n2.getRectangle().getX(), n1.getRectangle().getX()));

		List<J2DRectangleServerSchema> bestSorted = new LinkedList<J2DRectangleServerSchema>();
		bestSorted.addAll(leftRectangles);
		bestSorted.addAll(aboveBelowSorted);
		bestSorted.addAll(rightRectangle);
		return bestSorted;

	}

	/**
	 * Unlike sortRectangles, this uses component.getBoundOfPortArea() to split the rectangles into
	 * those above and below the port area.
	 */
	private List<J2DRectangleServerSchema> getAllowBelowSorted(List<J2DRectangleServerSchema> bestRectangles,
			Comparator comparator) {
		List<J2DRectangleServerSchema> aboveRectangles = PortNodeUtil
				.calculateTextAreasAbovePortsforAssign(bestRectangles, component.getBoundOfPortArea());

		List<J2DRectangleServerSchema> belowRectangles = PortNodeUtil
				.calculateTextAreasBelowPortsForAssign(bestRectangles, component.getBoundOfPortArea());

		List<J2DRectangleServerSchema> aboveBelowRectangles = new LinkedList<J2DRectangleServerSchema>();
		aboveBelowRectangles.addAll(aboveRectangles);
		aboveBelowRectangles.addAll(belowRectangles);

		Collections.sort(aboveBelowRectangles, (p1, p2) -> comparator.compare(p1.getLocation(), p2.getLocation()));

		return aboveBelowRectangles;
	}

	private int numberOfPortstoAssign(PositionInView position, J2DNodeHolder<J2DServerPortNodeImpl> portNodeHolder) {

		List<J2DServerPortNodeImpl> nodes = null;

		if (PositionInView.isUpper(position)) {
			nodes = portNodeHolder.getUpperNodes();
		} else if (PositionInView.isLower(position)) {
			nodes = portNodeHolder.getLowerNodes();
		}
		return countNumberOfPortNodesWithoutTextarea(nodes);
	}

	/**
	 * A port counts when getTextArea() is null; an empty list yields 0.
	 */
	private int countNumberOfPortNodesWithoutTextarea(List<J2DServerPortNodeImpl> portNodes) {
		int numberOfPortNodesWithoutTextArea = 0;
		for (J2DServerPortNode portNode : portNodes) {
			if (portNode.getTextArea() == null) {
				numberOfPortNodesWithoutTextArea++;
			}
		}
		return numberOfPortNodesWithoutTextArea;
	}

	/**
	 * An empty rectangle list returns an empty result and leaves every port unassigned. Otherwise
	 * ports are handled in their sorted order, and each one consumes exactly one rectangle, so
	 * there must be at least as many rectangles as ports. The remaining count passed to the target
	 * calculator drops by one after each assignment.
	 */
	private List<J2DTextAreaNode> assignTextAreasAboveToPort(List<J2DServerPortNodeImpl> portNodes,
			List<J2DRectangleServerSchema> bestRectangles, int numberOfPortToAssign, PositionInView position,
			SpacesBetweenTextAreas spaceBetweenTextAreas) throws NoValidServerSchemeFoundException {

		List<J2DTextAreaNode> textAreas = new LinkedList<J2DTextAreaNode>();

		if (bestRectangles.isEmpty()) {
			return textAreas;
		}

		for (J2DServerPortNodeImpl portNode : portNodes) {

			J2DTextAreaNode textAreaNode = findTextAreaWithTargetForNode(bestRectangles, portNode,
					spaceBetweenTextAreas, numberOfPortToAssign, position);

			portNode.setTextArea(textAreaNode);

			textAreas.add(textAreaNode);
			numberOfPortToAssign--;

		}
		return textAreas;

	}

	private J2DTextAreaNode findTextAreaWithTargetForNode(List<J2DRectangleServerSchema> bestRectangles,
			J2DServerPortNodeImpl portNode, SpacesBetweenTextAreas spaceBetweenTextAreas, int numberOfPortsToAssign,
			PositionInView position) throws NoValidServerSchemeFoundException {

		// The first rectangle in sorted order is the reference for the target calculator, and its
		// x picks the column to choose from.
		J2DRectangleServerSchema rectNode = bestRectangles.get(0);
		BestValidTarget bestTarget = targetCalculator.bestValidTargetIsOntheleft(portNode, rectNode,
				spaceBetweenTextAreas, numberOfPortsToAssign, component,constants);

		// NONE means no valid target for this port, which aborts the whole placement.
		if (bestTarget == BestValidTarget.NONE) {
			throw new NoValidServerSchemeFoundException(null);
		}

		// Searches only rectangles whose x equals the reference rectangle's x; which end of that
		// column is taken depends on the position and the target side.
		J2DRectangleServerSchema chosenRect = choseRectangle(bestRectangles, rectNode.getLocation().getX(), position,
				bestTarget);

		J2DTextAreaNodeFactory nodeFactory = new J2DTextAreaNodeFactory();
		J2DTextAreaNode textAreaNode = null;

		// The space object is updated with the chosen rectangle before the node is created, so
		// later ports in the same area see the occupied space.
		if (bestTarget == BestValidTarget.RIGHT) {
			spaceBetweenTextAreas.addNodeToSpaceOnRight(chosenRect, portNode,component,constants);
			textAreaNode = nodeFactory.createTextAreaNodeWithTargetOnRight(chosenRect.getRectangle());
		} else if (bestTarget == BestValidTarget.LEFT) {
			spaceBetweenTextAreas.addNodeToSpaceOnLeft(chosenRect, portNode,component);
			textAreaNode = nodeFactory.createTextAreaNodeWithTargetOnleft(chosenRect.getRectangle());
		}

		// Removing the rectangle guarantees that no two ports receive the same rectangle.
		bestRectangles.remove(chosenRect);

		return textAreaNode;
	}

	private J2DRectangleServerSchema choseRectangle(List<J2DRectangleServerSchema> bestRectangles, double x,
			PositionInView position, BestValidTarget bestTargetIsOnLeft) {

		if (PositionInView.isUpper(position)) {

			return choseRectangleForUpperArea(bestRectangles, x, bestTargetIsOnLeft);

		}

		else if (PositionInView.isLower(position)) {

			return choseRectangleForLowerArea(bestRectangles, x, bestTargetIsOnLeft);
		}

		// Positions that are neither upper nor lower get null.
		return null;
	}

	/**
	 * In upper areas, a RIGHT target takes the smallest y in the column and any other target takes
	 * the largest y.
	 */
	private J2DRectangleServerSchema choseRectangleForUpperArea(List<J2DRectangleServerSchema> bestRectangles, double x,
			BestValidTarget bestTargetIsOnLeft) {
		if (bestTargetIsOnLeft == BestValidTarget.RIGHT) {
			return findLowestRectangleInRow(bestRectangles, x);
		} else {
			return findHighestRectangleInRow(bestRectangles, x);
		}
	}

	/**
	 * Lower areas mirror the upper rule: a LEFT target takes the smallest y and any other target
	 * the largest.
	 */
	private J2DRectangleServerSchema choseRectangleForLowerArea(List<J2DRectangleServerSchema> bestRectangles, double x,
			BestValidTarget bestTargetIsOnLeft) {
		if (bestTargetIsOnLeft == BestValidTarget.LEFT) {
			return findLowestRectangleInRow(bestRectangles, x);
		} else {
			return findHighestRectangleInRow(bestRectangles, x);
		}
	}

	/**
	 * Starts from the first element and keeps only strictly smaller y among exact x matches, so
	 * ties keep the earlier rectangle. For example, with (10,40), (10,20), (30,5) and x = 10 the
	 * result is (10,20); (30,5) is skipped because its x differs.
	 */
	private J2DRectangleServerSchema findLowestRectangleInRow(List<J2DRectangleServerSchema> rectangles,
			double xCoordinateOfRow) {

		J2DRectangleServerSchema lowestRectangle = rectangles.get(0);

		for (J2DRectangleServerSchema rectangle : rectangles) {
			if (rectangle.getLocation().getX() == xCoordinateOfRow
					&& rectangle.getLocation().getY() < lowestRectangle.getLocation().getY()) {
				lowestRectangle = rectangle;
			}
		}
		return lowestRectangle;
	}

	/**
	 * Same scan as findLowestRectangleInRow but keeps the strictly larger y; with (10,40), (10,20)
	 * and x = 10 it returns (10,40).
	 */
	private J2DRectangleServerSchema findHighestRectangleInRow(List<J2DRectangleServerSchema> rectangles,
			double xCoordinateOfRow) {

		J2DRectangleServerSchema highestRectangle = rectangles.get(0);

		for (J2DRectangleServerSchema rectangle : rectangles) {

			if (rectangle.getLocation().getX() == xCoordinateOfRow
					&& rectangle.getLocation().getY() > highestRectangle.getLocation().getY()) {
				highestRectangle = rectangle;
			}
		}
		return highestRectangle;
	}

	/**
	 * Required before createTextAreas; it supplies the side decision for each port.
	 */
	public void setTargetCalculator(TargetCalculatorHorizontalShortestImpl targetCalculator) {
		this.targetCalculator = targetCalculator;
	}

	/**
	 * Required before createTextAreas, which calls it first.
	 */
	public void setInvalidator(GridInvalidator invalidator) {
		this.invalidator = invalidator;
	}

}
