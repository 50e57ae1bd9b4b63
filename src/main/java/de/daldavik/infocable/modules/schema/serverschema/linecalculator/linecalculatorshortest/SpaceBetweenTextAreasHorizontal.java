package de.daldavik.infocable.modules.schema.serverschema.linecalculator.linecalculatorshortest;

import de.daldavik.infocable.modules.schema.j2d.ServerSchemeConstants;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNodeImpl;

import java.util.LinkedList;
import java.util.List;

/**
 * Representiert einen horizontalen Abstand zwischen zwei Textfeldern.
 *
 */
public class SpaceBetweenTextAreasHorizontal {

    //von, wie viel freien Linien neben einem Textfeld entfernt, freie Linien kommen nur ganzzahlig vor
    private int startCoordinate;
    /**
     * Inclusive end of the space, in the same units as startCoordinate. It may be lower than the
     * start when the space is degenerate.
     */
    private int endCoordinate;
    
    //Liste mit Knoten, die in diesem Abstand enden
    private List<J2DServerPortNodeImpl> nodesWithTargetInSpace;

    public SpaceBetweenTextAreasHorizontal(int startIndex, int endIndex) {
        this.startCoordinate = startIndex;
        this.endCoordinate = endIndex;
        nodesWithTargetInSpace = new LinkedList<>();
    }
    

    /**
     * Anzahl der freien Linien im Abstand.
     */
    public int numberOfFreeLinesInSpace() {
        return maxNumberOfLinesInSpace() - getNumberOfNodesWithTargetInSpace() - 
                2 *  ServerSchemeConstants.NUMBER_OF_NOT_ALLOWED_LINES_NEXT_TO_TEXTAREA;
    }

    /**
     * Anzahl der Knoten, die in diesem Abstand enden.
     */
    public int getNumberOfNodesWithTargetInSpace() {
        return nodesWithTargetInSpace.size();
    }

    /**
     * Fügt einen Knoten in die Liste ein, der in diesem Abstand endet.
     */
    public void addNodeToSpace(J2DServerPortNodeImpl portNode) {
        nodesWithTargetInSpace.add(portNode);
    }
    
    /**
     * Liefert die maximale Anzahl an Linien zwischen zwei Textfeldern.
     */
    public int maxNumberOfLinesInSpace(){
        // Inclusive range, so start 4 and end 6 give 3 lines. A start greater than the end yields
        // zero or a negative value.
        return endCoordinate - startCoordinate + 1;
    }
    
    

    public int getStartCoordinate() {
        return startCoordinate;
    }

    public void setStartCoordinate(int startCoordinate) {
        this.startCoordinate = startCoordinate;
    }

    public int getEndCoordinate() {
        return endCoordinate;
    }

    public void setEndCoordinate(int endCoordinate) {
        this.endCoordinate = endCoordinate;
    }
    
    /**
     * Liefert zurück, ob die j-Koordinate in der Space liegt.
     */
    public boolean jCoordinateIsInSpace(int j){
        if(startCoordinate <= j && j <= endCoordinate){
            return true;
        }
        return false;
    }

    public List<J2DServerPortNodeImpl> getNodesWithTargetInSpace() {
        return nodesWithTargetInSpace;
    }

    public void setNodesWithTargetInSpace(List<J2DServerPortNodeImpl> nodesWithTargetInSpace) {
        this.nodesWithTargetInSpace = nodesWithTargetInSpace;
    }

    
    
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 53 * hash + this.startCoordinate;
        hash = 53 * hash + this.endCoordinate;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SpaceBetweenTextAreasHorizontal other = (SpaceBetweenTextAreasHorizontal) obj;
        if (this.startCoordinate != other.startCoordinate) {
            return false;
        }
        if (this.endCoordinate != other.endCoordinate) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "SpaceBetweenTextAreasClearCaseCopy{"
                + "startIndex=" + startCoordinate
                + ", endIndex=" + endCoordinate
                + ", numOfTargets=" + nodesWithTargetInSpace.size()
                + '}';
    }
    
    




}
