/*
 * Debug helper that wraps a GridFrame and redraws it on demand with a new title. The frame is
 * created and shown as soon as the visualizer is built. Later calls to setGridMatrix and
 * visualizeGrid repaint it. main shows a 1000×1000 test grid in which every node is a bend, so it
 * is drawn all black.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.debugging;

import de.daldavik.infocable.modules.schema.serverschema.linecalculator.Coordinate;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath.GridMatrix;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath.GridNode;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath.PathType;

public class GridVisualizer {
	
	GridFrame gf;

	
	public GridVisualizer(GridMatrix gridMatrix) {
		// The frame takes its size from this first matrix, and later matrices do not resize it.
		gf = new GridFrame(gridMatrix);
	}
	
	public void visualizeGrid(String title){
		gf.setTitle(title);
    	// Validates the frame and then repaints it, so the matrix that is current at that moment
    	// is drawn.
    	gf.validate();
    	gf.repaint();
	}
	
	public void setGridMatrix(GridMatrix gridMatrix){
		gf.setGridMatrix(gridMatrix);
	}
	
	
	public static void main(String[] args) {
		// The constructor reads the matrix size, so the test grid is built first.
    	GridNode[][] gridNode = createGridNode();
    	GridMatrix gridMatrix = new GridMatrix(gridNode, 0, 0);
		GridVisualizer visualizer = new GridVisualizer(gridMatrix);
    	visualizer.visualizeGrid("0 - TEST");
	}

	private static GridNode[][] createGridNode() {
		GridNode[][]gridNode = new GridNode[1000][1000];
		 for (int i=0; i<gridNode.length; i++) {
	            for (int j=0; j<gridNode[i].length; j++) {	 
	            		Coordinate coordinate = null;
	            		GridNode node = null; 
	            		coordinate = new Coordinate(i, j);
	            		// Each node gets its own row and column coordinate, matching its place in
	            		// the array.
	            		node = new GridNode(coordinate, PathType.BEND);
	            		gridNode[i][j] = node;
	                }
		 }
		return gridNode;
	}

}
