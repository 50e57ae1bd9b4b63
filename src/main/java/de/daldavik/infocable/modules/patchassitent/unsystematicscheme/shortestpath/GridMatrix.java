/*
 * Holds the routing grid as a rectangular array of GridNode cells indexed [row i][column j],
 * together with two stored shift values in pixels. Lookups by index or Coordinate go through
 * coordinateIsValid, so an out-of-range position yields null rather than an exception.
 * GridShortestPathCalculator and SourceForPathCalculator rely on that null to detect the grid
 * edge.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath;

import de.daldavik.infocable.modules.schema.serverschema.linecalculator.Coordinate;

public class GridMatrix {

    private GridNode[][] gridNodes;
    private int upShift = 0; //gesamte Bewegung nach "OBEN" im Pixel
    private int rightShift = 0; //gesamte Bewegung nach "RECHTS" im Pixel

    public GridMatrix(GridNode[][] gridNodes, int upShift, int rightShift){
        this.gridNodes = gridNodes;
        this.upShift = upShift;
        this.rightShift = rightShift;
    }

    public GridNode[][] getGridNodes(){
        return this.gridNodes;
    }

    public void setGridNodes(GridNode[][] gridNodes){
        this.gridNodes = gridNodes;
    }

    public GridNode getGridNode(int i, int j){
        Coordinate coordinate = new Coordinate(i, j);
        if(!coordinateIsValid(coordinate)){
            return null;
        }
        return this.gridNodes[i][j];
    }

    public GridNode getGridNode(Coordinate coordinate){
        return this.getGridNode(coordinate.getI(), coordinate.getJ());
    }

    /**
     * Reads the length of row 0, so the grid must have at least one row, and every row is taken to
     * share that length.
     */
    public int getNumberOfColumns(){
        return this.gridNodes[0].length;
    }

    public int getNumberOfRows(){
        return this.gridNodes.length;
    }

    /**
     * Both bounds are half-open: in a 4x6 grid, (3,5) is valid while (4,0) and (0,-1) are not.
     */
    public boolean coordinateIsValid(Coordinate coordinate) {
        int i = coordinate.getI();
        int j = coordinate.getJ();
        if(i < 0 | i >= this.getNumberOfRows()){
            return false; //Zeile gibt es nicht
        }

        if(j < 0 | j >= this.getNumberOfColumns()){
            return false; //Spalte gibt es nicht
        }
       return true;
    }

    public int getUpShift(){
        return this.upShift;
    }

    public int getRightShift(){
        return this.rightShift;
    }

    /**
     * gibt die Gridmatrix grafisch dar für Testzwecke
     * \n Zeilenwechsel
     */
    @Override
    public String toString(){
        // Each row becomes its path type names separated by spaces, one line per row, for example
        // "NONE HORIZONTAL NONE " for a three-column row.
        StringBuffer stringBuffer = new StringBuffer();
        for(int i = 0; i < this.getNumberOfRows(); i++){
            for(int j = 0; j < this.getNumberOfColumns(); j++){
                GridNode currentNode = this.getGridNode(i, j);
                stringBuffer.append(currentNode.getPathType().name() + " ");
            }
            stringBuffer.append("\n");
        }
        return stringBuffer.toString();
    }
}
