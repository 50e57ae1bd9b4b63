/*
 * Routes a path through a shared grid for every port group of a ComponentInput and stores it on
 * the group. init builds the grid and has the source and target calculators compute endpoints
 * against it. Groups are then taken area by area in Area enum order, with areas other than LEFT
 * and RIGHT split into rows 1 and 2, and each batch is sorted before routing. For each group two
 * searches run between its source and target, the chosen path is turned into drawing points, and
 * its nodes plus spacing marks around them are written back into the grid. Groups routed later
 * therefore search a grid that already carries earlier paths, so the routing order shapes the
 * result.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.pathes;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.Constants;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.areas.Area;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.gridpreparer.GridPreparer;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.input.ComponentInput;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.Coordinate;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath.GridMatrix;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath.GridNode;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath.GridShortestPathCalculator;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath.OrderOfSteps;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath.PathType;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath.PortGroupSorterForPathesCalculation;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath.SourceForPathCalculator;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath.TargetForPathCalculator;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.Path;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;


public class PathesCalculator {

	/**
	 * Dependencies are injected through setters, normally by PathesCalculatorFactory, and must all
	 * be set before createPathes is called.
	 */
	private GridShortestPathCalculator gridShortestPathCalculator;
	private GridPreparer gridPreparer;
	private SourceForPathCalculator sourceForPathCalculator;
	private TargetForPathCalculator targetForPathCalculator;
	private PortGroupSorterForPathesCalculation portGroupSorterForPathesCalculation;
	/**
	 * Rebuilt by every init call, which overwrites any value given through setGridMatrix; it is
	 * also passed to the shortest-path calculator.
	 */
	private GridMatrix gridMatrix;
	/**
	 * Endpoints of the group currently being routed; set in calculatePathForGroup and read by
	 * calculateShortestPath and calculateGridNodesForPath, so one group must be finished before
	 * the next starts.
	 */
	private Coordinate source;
	private Coordinate target;
	
	public PathesCalculator() {
	}

	/**
	 * A group without a path aborts the whole run with NoValidPathFoundException, while paths
	 * already stored on earlier groups stay set.
	 */
	public void createPathes(ComponentInput componentInput) throws NoValidPathFoundException {
		init(componentInput);
        for (Area area : Area.values()) {
        	LinkedList<PortGroup> groupsInAreaAndRow = null;
            if(area != Area.LEFT && area != Area.RIGHT) {
            	// Only rows 1 and 2 are collected for these areas, each row routed as its own
            	// sorted batch, row 1 first.
            	for(int i = 1; i <=2; i++) {
            		groupsInAreaAndRow = findGroupsInAreaAndRow(componentInput.getPortGroups(), area, i);
                    createPathesForGroupsInAreaAndRow (groupsInAreaAndRow, componentInput);
            	}
            }
            else {
            	// The row argument is ignored for LEFT and RIGHT, so all of the area's groups form
            	// one batch.
            	groupsInAreaAndRow = findGroupsInAreaAndRow(componentInput.getPortGroups(), area, -1);
            	createPathesForGroupsInAreaAndRow (groupsInAreaAndRow, componentInput);
            }
            
		}
	}

	/**
	 * Must run before any group is routed; targets are computed before sources, both against the
	 * newly built grid.
	 */
	private void init(ComponentInput componentInput) throws NoValidPathFoundException{
		this.gridMatrix = gridPreparer.createGrid(componentInput);
		gridShortestPathCalculator.setGridMatrix(gridMatrix);
		targetForPathCalculator.calculateTargets(componentInput, this.gridMatrix);
		sourceForPathCalculator.calculateSources(componentInput, this.gridMatrix);
	}
	

	private void createPathesForGroupsInAreaAndRow(List<PortGroup> portGroups, ComponentInput componentInput) throws NoValidPathFoundException {
		// The sorter's order decides which group claims grid space first.
		portGroups = portGroupSorterForPathesCalculation.sortPortGroups(portGroups);
		
		for (PortGroup group : portGroups) {
			ArrayList<GridNode> pathNodes = calculatePathForGroup(group, componentInput);
			// Each path is marked in the grid before the next group is searched.
			setPathInGridMatrix(pathNodes);

		}
	}
	
	private ArrayList<GridNode> calculatePathForGroup(PortGroup group, ComponentInput componentInput) throws NoValidPathFoundException {

		// Steps are reset to vertical-first for every group.
		gridShortestPathCalculator.setSteps(OrderOfSteps.getVerticalFirst());
		source = group.getSourceForPath();
		target = group.getTargetForPath();
		prepareGrid(group, source, target);

		// A result of -1 means no path was found; only the no-crossing result is checked, and its
		// failure aborts with the exception.
		int distanceWithoutCrossingAllowed = calculateShortestPath(false);
		int distanceWithCrossingAllowed = calculateShortestPath(true);
		
		if(distanceWithoutCrossingAllowed == -1) {
			throw new NoValidPathFoundException();
		}
		
		// keep the crossing path only if it is sufficiently shorter, otherwise recalculate without crossings
		if(distanceWithoutCrossingAllowed != -1 && distanceWithCrossingAllowed > distanceWithoutCrossingAllowed/Constants.FACTOR_FOR_CROSSING_NOT_ALLOWED) {
			// The returned distance is discarded; the search is rerun so the nodes read afterwards
			// by findGridNodesInPath come from a no-crossing search instead of the crossing search
			// run last. With a no-crossing distance of 20 and a factor of 2, a crossing path of 10
			// or less is kept and one of 11 triggers this rerun.
			calculateShortestPath(false);
		}

		return calculateGridNodesForPath(group, componentInput);
	}
	
	/**
	 * Returns the calculator's distance between the current source and target, -1 when none
	 * exists.
	 */
	private int calculateShortestPath(boolean crossingAllowed) {
		gridShortestPathCalculator.setCrossingIsAllowed(crossingAllowed);
		return gridShortestPathCalculator.calculateShortestPath(source, target);
	}
	
	/**
	 * Opens the grid around both endpoints for this group, then resets the endpoint nodes to NONE,
	 * clearing any mark earlier paths left on them.
	 */
	private void prepareGrid(PortGroup group, Coordinate source, Coordinate target) {
		gridPreparer.makeGridAroundSourceCoordinateValid(gridShortestPathCalculator.getGridMatrix(), group, source);
		gridPreparer.makeGridAroundTargetCoordinateValid(gridShortestPathCalculator.getGridMatrix(), group, target);
		gridShortestPathCalculator.getGridMatrix().getGridNode(source).setPathType(PathType.NONE);
		gridShortestPathCalculator.getGridMatrix().getGridNode(target).setPathType(PathType.NONE);
	}
	
	private ArrayList<GridNode> calculateGridNodesForPath(PortGroup group, ComponentInput componentInput) {
		// Converts each path node back to drawing space, so the stored Path is in view
		// coordinates; the grid nodes themselves are returned for marking.
		ArrayList<GridNode> gridNodes = gridShortestPathCalculator.findGridNodesInPath(source, target);
		ArrayList<Point2D.Double> points = new ArrayList<Point2D.Double>();
		for (GridNode gridnode : gridNodes) {
			Point2D.Double point = createPointFromCoordinate(gridnode.getCoordinate(), componentInput.getBoundsOfView());
			points.add(point);
		}
		addSourceAndTarget(group, points);
		Path path = new Path(points);
		group.setPath(path);
		return gridNodes;
	}

	/**
	 * Returns a new list in input order, empty when nothing matches; for LEFT and RIGHT every
	 * group of the area matches whatever row is passed, for other areas the group's row must equal
	 * it.
	 */
	private LinkedList<PortGroup> findGroupsInAreaAndRow(List<PortGroup> portGroups, Area area, int row) {
		LinkedList<PortGroup> groupsInAreaAndRow = new LinkedList<PortGroup>(); 
		for (PortGroup group : portGroups) {
            if(group.getArea() == area) {
            	if(area == Area.LEFT ||area ==  Area.RIGHT) {
            		groupsInAreaAndRow.add(group);
            	}
            	else if (group.getRowInArea() == row){
            		groupsInAreaAndRow.add(group);
            	}
            	
            }
		}
		return groupsInAreaAndRow;
	}

	/**
	 * Classifies each node from its predecessor and successor (null at the ends), stores the type
	 * and then marks its surroundings; a single-node path gets NONE and marks nothing.
	 */
	private void setPathInGridMatrix(ArrayList<GridNode> pathNodes) {
		for (int currentIndex = 0; currentIndex < pathNodes.size(); currentIndex++) {
			GridNode lastNode = null;
			if (currentIndex > 0) {
				lastNode = pathNodes.get(currentIndex - 1);
			}
			GridNode currentNode = pathNodes.get(currentIndex);
			GridNode nextNode = null;
			if (currentIndex < pathNodes.size() - 1) {
				nextNode = pathNodes.get(currentIndex + 1);
			}
			PathType pathType = calculatePathType(lastNode, currentNode, nextNode);
			currentNode.setPathType(pathType);
			setNeighboursOfGridUnvalid(currentNode);
		}
	}
	

	/**
	 * Only HORIZONTAL, VERTICAL and BEND nodes mark neighbours; a NONE node marks nothing.
	 */
	private void setNeighboursOfGridUnvalid(GridNode node) {
		if (node.getPathType() == PathType.HORIZONTAL) {
			setVerticalNeighboursUnvalid(node);
		}

		if (node.getPathType() == PathType.VERTICAL) {
			setHorizontalNeighboursUnvalid(node);
		}

		if (node.getPathType() == PathType.BEND) {
			setBendNeighboursUnvalid(node);
		}
	}

	/**
	 * Sets every node in the square of side 2*DISTANCE_BETWEEN_PATHES+1 centred on the bend, the
	 * bend included, to BEND, overwriting whatever type it had; positions where the matrix returns
	 * null are skipped. With a distance of 2 that is a 5x5 block.
	 */
	private void setBendNeighboursUnvalid(GridNode node) {
		int x = node.getCoordinate().getI();
		int y = node.getCoordinate().getJ();
		int distanceBetweenPathes = Constants.DISTANCE_BETWEEN_PATHES;
		for (int i = x-distanceBetweenPathes; i <= x+distanceBetweenPathes; i++) {
			for (int j = y-distanceBetweenPathes; j <= y+distanceBetweenPathes; j++) {
			GridNode nodeNotallowed = gridMatrix.getGridNode(i, j);
				if(Objects.nonNull(nodeNotallowed)) {
					nodeNotallowed.setPathType(PathType.BEND);
				}
			}
		}
	}

	/**
	 * For a vertical run, marks up to DISTANCE_BETWEEN_PATHES nodes on each side in the same row
	 * (j+k and j-k) as VERTICAL, but only nodes still NONE, so existing path or bend marks
	 * survive.
	 */
	private void setHorizontalNeighboursUnvalid(GridNode node) {
		for (int i = 1; i <= Constants.DISTANCE_BETWEEN_PATHES; i++) {
			Coordinate coordinate1 = new Coordinate(node.getCoordinate().getI(), node.getCoordinate().getJ() + i);
			Coordinate coordinate2 = new Coordinate(node.getCoordinate().getI(), node.getCoordinate().getJ() - i);
			changePathType(PathType.VERTICAL, gridMatrix.getGridNode(coordinate1));
			changePathType(PathType.VERTICAL, gridMatrix.getGridNode(coordinate2));
		}
	}

	/**
	 * Mirror for horizontal runs: nodes above and below in the same column (i+k and i-k) become
	 * HORIZONTAL if still NONE.
	 */
	private void setVerticalNeighboursUnvalid(GridNode node) {
		for (int i = 1; i <= Constants.DISTANCE_BETWEEN_PATHES; i++) {
			Coordinate coordinate1 = new Coordinate(node.getCoordinate().getI() + i, node.getCoordinate().getJ());
			Coordinate coordinate2 = new Coordinate(node.getCoordinate().getI() - i, node.getCoordinate().getJ());
			changePathType(PathType.HORIZONTAL, gridMatrix.getGridNode(coordinate1));
			changePathType(PathType.HORIZONTAL, gridMatrix.getGridNode(coordinate2));
		}
	}

	private void changePathType(PathType pathType, GridNode node) {
		if (Objects.nonNull(node) && node.getPathType() == PathType.NONE) {
			node.setPathType((pathType));
		}
	}

	/**
	 * Relies on consecutive nodes being grid neighbours. At an end, the single neighbour decides:
	 * a differing i means a vertical step, otherwise horizontal. Inside, predecessor and successor
	 * two rows apart mean a straight vertical run, two columns apart a horizontal one, anything
	 * else a bend; for example (3,4), (3,5), (4,5) has i and j each differing by 1 between the
	 * outer nodes, so BEND.
	 */
	private PathType calculatePathType(GridNode node1, GridNode node2, GridNode node3) {

		if (Objects.isNull(node1) && Objects.isNull(node3)) {
			return PathType.NONE;
		}

		if (Objects.isNull(node1)) {
			int x1 = node2.getCoordinate().getI();
			int x2 = node3.getCoordinate().getI();
			if (x1 != x2) {
				return PathType.VERTICAL;
			} else {
				return PathType.HORIZONTAL;
			}
		}

		if (Objects.isNull(node3)) {
			int x1 = node1.getCoordinate().getI();
			int x2 = node2.getCoordinate().getI();
			if (x1 != x2) {
				return PathType.VERTICAL;
			} else {
				return PathType.HORIZONTAL;
			}
		}

		int distanceVertical = Math.abs(node1.getCoordinate().getI() - node3.getCoordinate().getI());
		int distanceHorizontal = Math.abs(node1.getCoordinate().getJ() - node3.getCoordinate().getJ());

		if (distanceVertical == 2) {
			return PathType.VERTICAL;
		} else if (distanceHorizontal == 2) {
			return PathType.HORIZONTAL;
		} else {
			return PathType.BEND;
		}
	}

	/**
	 * Both endpoints come from the values the source and target calculators return for the group;
	 * the source is appended after the grid points and the target placed at index 0.
	 */
	private void addSourceAndTarget(PortGroup group, ArrayList<Point2D.Double> points) {
		Point2D.Double sourcePoint = new Point2D.Double(sourceForPathCalculator.calculateSourceI2(group),
				sourceForPathCalculator.calculateSourceJ2(group));
		points.add(sourcePoint);
		Point2D.Double targetPoint = new Point2D.Double(targetForPathCalculator.calculateTargetI(group),
				targetForPathCalculator.calculateTargetJ(group));
		points.add(0, targetPoint);
	}

	/**
	 * Undoes PathUtil.calculateCoordinateFromPoint: remove the matrix shifts, scale by the cell
	 * size and add the view origin; e.g. j = 7, right shift 2, cell size 10 and view x 100 give x
	 * = 150.
	 */
	private Point2D.Double createPointFromCoordinate(Coordinate coordinate, Rectangle2D.Double boundsOfView) {
		double x = boundsOfView.x + (coordinate.getJ() - gridMatrix.getRightShift()) * Constants.SIZE_OF_GRID;
		double y = boundsOfView.y + (coordinate.getI() - gridMatrix.getUpShift()) * Constants.SIZE_OF_GRID;
		return new Point2D.Double(x, y);
	}

	public void setGridShortestPathCalculator(GridShortestPathCalculator gridShortestPathCalculator) {
		this.gridShortestPathCalculator = gridShortestPathCalculator;
	}

	public void setGridPreparer(GridPreparer gridPreparer) {
		this.gridPreparer = gridPreparer;
	}

	public SourceForPathCalculator getSourceForPathCalculator() {
		return sourceForPathCalculator;
	}

	public void setSourceForPathCalculator(SourceForPathCalculator sourceForPathCalculator) {
		this.sourceForPathCalculator = sourceForPathCalculator;
	}

	public TargetForPathCalculator getTargetForPathCalculator() {
		return targetForPathCalculator;
	}

	public void setTargetForPathCalculator(TargetForPathCalculator targetForPathCalculator) {
		this.targetForPathCalculator = targetForPathCalculator;
	}

	public PortGroupSorterForPathesCalculation getPortGroupSorterForPathesCalculation() {
		return portGroupSorterForPathesCalculation;
	}

	public void setPortGroupSorterForPathesCalculation(
			PortGroupSorterForPathesCalculation portGroupSorterForPathesCalculation) {
		this.portGroupSorterForPathesCalculation = portGroupSorterForPathesCalculation;
	}

	public GridMatrix getGridMatrix() {
		return gridMatrix;
	}

	public void setGridMatrix(GridMatrix gridMatrix) {
		this.gridMatrix = gridMatrix;
	}

}
