/*
 * Builds the routing grid for a component and marks the cells that paths must avoid. createGrid
 * takes the union of all port and label bounds to size the grid, and turns negative origins into
 * right and up shifts. It then creates a grid in which every node is NONE. It marks each port area
 * and then each label area as occupied, with a border of not-allowed cells around each. The two
 * public makeGrid…Valid methods are then used on that grid to carve a free lane out of the border,
 * next to a path's source or target.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.gridpreparer;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.Constants;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.areas.Area;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.input.ComponentInput;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.pathes.PathUtil;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.Coordinate;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath.GridMatrix;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath.GridNode;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath.PathType;

import java.awt.geom.Rectangle2D;

public class GridPreparer {
	
	 public GridMatrix createGrid(ComponentInput input){
		 //find grid nodes box..
		 Rectangle2D.Double spaceNeeded = calculateBoundsOfAllPortAndLabelGroups(input);
		 int numberOfColumns = calculateNumberOfColumns(spaceNeeded);
		 int shiftRight = calculateNumberOfColumnsRightShifts(spaceNeeded);
		 int numberOfRows = calculateNumberOfRows(spaceNeeded);
		 int shiftUp = calculateNumberOfRowsUpShifts(spaceNeeded);
		 // Row and column counts are truncated, so a part-cell at the far edge is dropped.
		 GridNode[][]gridNodes = createDefaultGridNodes(numberOfRows, numberOfColumns);
		 GridMatrix gridMatrix = new GridMatrix(gridNodes, shiftUp, shiftRight);
		 // Port areas are marked before label areas. A later border never turns an occupied cell
		 // back into not-allowed, but a later area does overwrite an earlier border.
		 setGridMatrixForPortgroups(input, gridMatrix);
		 setGridMatrixForLabelArea(input, gridMatrix);
		 return gridMatrix;
	 }
	 
	 
	 /**
	  * Clears blocked nodes outward from the source area so a path can leave it. The walk stops at
	  * the first NONE node or after the border size. Like the target version, it checks bounds
	  * before reading the next node.
	  */
	 public void makeGridAroundSourceCoordinateValid(GridMatrix gridMatrix, PortGroup portGroup, Coordinate coordinate){
		 GridNode gridNode = gridMatrix.getGridNode(coordinate);
		 // If the starting node sits inside an area, nothing is cleared.
		 if(gridNode.getPathType() == PathType.OCUUPIED_BY_LABEL_OR_PORTAREA){
			return;
		 }
		 int sizeNotAllowed = 0;
		 sizeNotAllowed = calculateSizeNotAllowed(portGroup);
		 int count = 0;
		 // Moves outward one cell at a time, setting each node to NONE. It stops at a node that is
		 // already NONE, after sizeNotAllowed steps, or when the next coordinate leaves the grid.
		 while(gridNode.getPathType() != PathType.NONE && count < sizeNotAllowed){
			gridNode.setPathType(PathType.NONE);
			coordinate = calculateNeighbourCoordinateForSource(portGroup, gridNode.getCoordinate());
			if(!gridMatrix.coordinateIsValid(coordinate)){
				return;
			}
			gridNode = gridMatrix.getGridNode(coordinate);
			count++;
		 }
	 }


	/**
	 * @param portGroup
	 * @return size of the blocked border next to the source area
	 */
	private int calculateSizeNotAllowed(PortGroup portGroup) {
		// LEFT and RIGHT use the left-right border width; TOP, BOTTOM and any other value use the
		// up-bottom width.
		int sizeNotAllowed = 0;
		if(portGroup.getAreaOfSource() == Area.LEFT || portGroup.getAreaOfSource() == Area.RIGHT){
			 sizeNotAllowed =  Constants.SIZE_OF_NOTALLOWEDFORPATH_NEXT_TO_AREAS_LEFT_RIGHT;
		 }else{
			 sizeNotAllowed =  Constants.SIZE_OF_NOTALLOWEDFORPATH_NEXT_TO_AREAS_UP_BOTTOM;
		 }
		return sizeNotAllowed;
	}
	 
	private Coordinate calculateNeighbourCoordinateForSource(PortGroup portGroup, Coordinate coordinate) {
		// A TOP source steps to row i-1 and a BOTTOM source to i+1; LEFT steps to column j-1 and
		// RIGHT to j+1. Any other area gives null.
		if(portGroup.getAreaOfSource() == Area.TOP){
			return new Coordinate( coordinate.getI()-1 , coordinate.getJ());
		}else if(portGroup.getAreaOfSource() == Area.BOTTOM){
			return new Coordinate( coordinate.getI()+1 , coordinate.getJ());
		}else if(portGroup.getAreaOfSource() == Area.LEFT){
			return new Coordinate( coordinate.getI() , coordinate.getJ()-1);
		}else if(portGroup.getAreaOfSource() == Area.RIGHT){
			return new Coordinate(coordinate.getI() , coordinate.getJ()+1);
		}
		return null;
	}
	
	public void makeGridAroundTargetCoordinateValid(GridMatrix gridMatrix, PortGroup portGroup, Coordinate coordinate){
		 GridNode gridNode = gridMatrix.getGridNode(coordinate);
		 if(gridNode.getPathType() == PathType.OCUUPIED_BY_LABEL_OR_PORTAREA){
			return;
		 }
		 int sizeNotAllowed = 0;
		 sizeNotAllowed = calculateSizeNotAllowedForTarget(portGroup);
		 int count = 0;
		 // Same walk as on the source side, but the border width and direction come from getArea
		 // instead of getAreaOfSource.
		 while(gridNode.getPathType() != PathType.NONE && count < sizeNotAllowed){
			gridNode.setPathType(PathType.NONE);
			coordinate = calculateNeighbourCoordinateForTarget(portGroup, gridNode.getCoordinate());
			if(!gridMatrix.coordinateIsValid(coordinate)){
				return;
			}
			gridNode = gridMatrix.getGridNode(coordinate);
			count++;
		 }
	 }

	/**
	 * @param PortGroup
	 * @return size of the blocked border next to the target area
	 */
	private int calculateSizeNotAllowedForTarget(PortGroup PortGroup) {
		int sizeNotAllowed = 0;
		if(PortGroup.getArea() == Area.LEFT || PortGroup.getArea() == Area.RIGHT){
			 sizeNotAllowed =  Constants.SIZE_OF_NOTALLOWEDFORPATH_NEXT_TO_AREAS_LEFT_RIGHT;
		 }else{
			 sizeNotAllowed =  Constants.SIZE_OF_NOTALLOWEDFORPATH_NEXT_TO_AREAS_UP_BOTTOM;
		 }
		return sizeNotAllowed;
	}

	private Coordinate calculateNeighbourCoordinateForTarget(PortGroup PortGroup, Coordinate coordinate) {
		// The steps run opposite to the source side: a TOP target steps to row i+1 and a LEFT
		// target to column j+1.
		if(PortGroup.getArea() == Area.TOP){
			return new Coordinate( coordinate.getI()+1 , coordinate.getJ());
		}else if(PortGroup.getArea() == Area.BOTTOM){
			return new Coordinate( coordinate.getI()-1 , coordinate.getJ());
		}else if(PortGroup.getArea() == Area.LEFT){
			return new Coordinate( coordinate.getI() , coordinate.getJ()+1);
		}else if(PortGroup.getArea() == Area.RIGHT){
			return new Coordinate(coordinate.getI() , coordinate.getJ()-1);
		}
		return null;
	}

	
	private void setGridMatrixForPortgroups(ComponentInput input, GridMatrix gridMatrix) {
		for (PortGroup portGroup : input.getPortGroups()) {
			 Rectangle2D.Double bounds = portGroup.getBoundsOfPortGroup();
			 setGridMatrixForLabelAndPortArea(gridMatrix, getBoundsRelativeToViewBounds(input.getBoundsOfView(), bounds),
					 Constants.SIZE_OF_NOTALLOWEDFORPATH_NEXT_TO_AREAS_LEFT_RIGHT, Constants.SIZE_OF_NOTALLOWEDFORPATH_NEXT_TO_AREAS_UP_BOTTOM);
		 }
	}

		
	private void setGridMatrixForLabelArea(ComponentInput input, GridMatrix gridMatrix) {
		for (PortGroup portGroup : input.getPortGroups()) {
			 Rectangle2D.Double bounds = portGroup.getBoundsOfLabelGroup();
			 setGridMatrixForLabelAndPortArea(gridMatrix, getBoundsRelativeToViewBounds(input.getBoundsOfView(), bounds),
					 Constants.SIZE_OF_NOTALLOWEDFORPATH_NEXT_TO_AREAS_LEFT_RIGHT, Constants.SIZE_OF_NOTALLOWEDFORPATH_NEXT_TO_AREAS_UP_BOTTOM);
		 }    
	}
	
	/**
	 * @param boundsOfView
	 * @param rectangle
	 * @return the rectangle moved relative to the origin of the view bounds
	 */
	private Rectangle2D.Double getBoundsRelativeToViewBounds(Rectangle2D.Double boundsOfView,
			Rectangle2D.Double rectangle) {
		// Moves the rectangle into view coordinates. With a view at (100,50), a rectangle at
		// (130,70) becomes (30,20), and its size is kept.
		double x = rectangle.getX() - boundsOfView.getX();
		double y = rectangle.getY()- boundsOfView.getY();
		return new Rectangle2D.Double(x, y, rectangle.getWidth(), rectangle.getHeight());
	}


	/**
	 * Marks the nodes inside the bounds as occupied and the border around them as not allowed,
	 * so that a path does not run near a label or port area.
	 */
	private void setGridMatrixForLabelAndPortArea(GridMatrix gridMatrix, final Rectangle2D.Double boundsInDrawArea,
			int sizeLeftRight, int sizeUpBottom) {
		GridNode[][] gridNodes = gridMatrix.getGridNodes();
		int upShift = gridMatrix.getUpShift();
		int rightShift = gridMatrix.getRightShift();
		// x is a column index and y a row index; each is moved back by the border width and then
		// by the grid shift.
		int x = PathUtil.calculateIFromPoint(boundsInDrawArea.getX()) - sizeLeftRight + rightShift;
		int y =  PathUtil.calculateIFromPoint(boundsInDrawArea.getY()) - sizeUpBottom + upShift;
		// The +0.01 guards against floating error before truncation, so 2.9999 cells count as 3.
		// The border is then added on both sides.
		int width = (int)((boundsInDrawArea.getWidth()/Constants.SIZE_OF_GRID)+0.01) + 2*sizeLeftRight;
		int height = (int)((boundsInDrawArea.getHeight()/Constants.SIZE_OF_GRID)+0.01) + 2*sizeUpBottom;
		// The outer loop runs over columns and the inner loop over rows, which is why the node is
		// read as gridNodes[j][i]; both loops start at 0 or later and stop at the array size.
		for (int i = Math.max(0, x); i < x+width && i < gridNodes[0].length; i++) {
			for (int j = Math.max(0, y); j < y+height && j < gridNodes.length; j++) {
				// The inner part is inclusive at both ends. With a border of 2, an area starting
				// at column 10 and 3 cells wide gives x = 8 and width = 7. Columns 10 to 13 are
				// then occupied, and columns 8, 9 and 14 are border.
				if( i >= x + sizeLeftRight && i <= x -sizeLeftRight + width && 
					j >= y + sizeUpBottom && j <= y -sizeUpBottom + height){
					gridNodes[j][i].setPathType(PathType.OCUUPIED_BY_LABEL_OR_PORTAREA);
				}
				else{
					if(gridNodes[j][i].getPathType() != PathType.OCUUPIED_BY_LABEL_OR_PORTAREA){
						gridNodes[j][i].setPathType(PathType.NOPATHALLOWED);
					}
				}
			}
		}
	}

	

	private Rectangle2D.Double calculateBoundsOfAllPortAndLabelGroups(ComponentInput input) {
		Rectangle2D.Double spaceNeeded = new Rectangle2D.Double();
		 for(PortGroup  pg : input.getPortGroups()){
			 Rectangle2D.Double lb = pg.getBoundsOfLabelGroup();
			 Rectangle2D.Double pb = pg.getBoundsOfPortGroup();
			 Rectangle2D.union(spaceNeeded, lb, spaceNeeded);
			 Rectangle2D.union(spaceNeeded, pb, spaceNeeded);
		 }
		 return spaceNeeded;
	}

	
	private int calculateNumberOfColumns(Rectangle2D.Double spaceNeeded) {
		Double absoluteWidth = spaceNeeded.getWidth();
		if(spaceNeeded.getX() < 0){
			// A negative x is added to the width, so a union spanning -20 to 100 counts as 140
			// units before dividing by the grid size.
			absoluteWidth -= spaceNeeded.getX();
		}
		return (int)((absoluteWidth + 0.01) / Constants.SIZE_OF_GRID);
	}
	
	private int calculateNumberOfColumnsRightShifts(Rectangle2D.Double spaceNeeded) {
		Double absoluteRightShift = 0.0;
		if(spaceNeeded.getX() < 0){
			// Only a negative origin creates a shift, measured in whole cells; otherwise the shift
			// is 0.
			absoluteRightShift -= spaceNeeded.getX();
		}
		return (int)((absoluteRightShift + 0.01) / Constants.SIZE_OF_GRID);
	}
	
	
	private int calculateNumberOfRows(Rectangle2D.Double spaceNeeded){
		Double absoluteHeight = spaceNeeded.getHeight();
		if(spaceNeeded.getY() < 0){
			absoluteHeight -= spaceNeeded.getY();
		}
		return (int)((absoluteHeight + 0.01) / Constants.SIZE_OF_GRID);
	}
	
	private int calculateNumberOfRowsUpShifts(Rectangle2D.Double spaceNeeded){
		Double absoluteUpShift = 0.0;
		if(spaceNeeded.getY() < 0){
			absoluteUpShift -= spaceNeeded.getY();
		}
		return (int)((absoluteUpShift + 0.01) / Constants.SIZE_OF_GRID);
	}


	
	private GridNode[][] createDefaultGridNodes(int numberOfRows, int numberOfColumns) {
		// Indexed [row][column], and every node starts as NONE.
		GridNode[][]gridNodes = new GridNode[numberOfRows][numberOfColumns];
		 for (int i=0; i<numberOfRows; i++) {
	            for (int j=0; j<numberOfColumns; j++) {	 
	            		Coordinate coordinate = null;
	            		GridNode node = null; 
	            		coordinate = new Coordinate(i, j);
	            		node = new GridNode(coordinate, PathType.NONE);
	            		gridNodes[i][j] = node;
	                }
		 }
		return gridNodes;
	}

}
