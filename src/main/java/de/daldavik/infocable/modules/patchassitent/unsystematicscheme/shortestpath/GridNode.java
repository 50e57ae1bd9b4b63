/*
 * Models one grid cell: its fixed coordinate and path type, plus search fields that
 * GridShortestPathCalculator rewrites each time it reaches the cell. Following predecessor links
 * from a reached cell leads back to the source of the search that reached it, and
 * findGridNodesInPath uses those links to rebuild a route.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath;

import de.daldavik.infocable.modules.schema.serverschema.linecalculator.Coordinate;

//Knot Einheit mit der man von Source zu Ziel kommen kann
public class GridNode {

    private Coordinate coordinate;
    private int distanceToSource; //Anzahl der zurückgelegten Einheiten zur Source
    /**
     * Counts the turns along the predecessor chain; like the other counters it stays 0 until a
     * search writes it.
     */
    private int numberOfBendsFromSource;
    /**
     * Counts how many cells holding a perpendicular HORIZONTAL or VERTICAL path the route has
     * passed through up to this cell.
     */
    private int numberOfCrosses;
    private PathType pathType; //wenn pathType = none darf Pfad hier durchgehen
    private GridNode predecessor; //Vorgänger im gefundenen Pfad

    public GridNode(Coordinate coordinate, PathType pathType){
        this.coordinate = coordinate;
        this.pathType = pathType;
    }

    public Coordinate getCoordinate(){
        return this.coordinate;
    }

    public void setCoordinate(Coordinate coordinate){
        this.coordinate = coordinate;
    }

    public int getDistanceToSource(){
        return this.distanceToSource;
    }

    public void setDistanceToSource(int distanceToSource){
        this.distanceToSource = distanceToSource;
    }

    public int getNumberOfBendsFromSource(){
        return this.numberOfBendsFromSource;
    }

    public void setNumberOfBendsFromSource(int numberOfBendsFromSource){
        this.numberOfBendsFromSource = numberOfBendsFromSource;
    }

    public PathType getPathType(){
        return this.pathType;
    }

    public void setPathType(PathType pathType){
        this.pathType = pathType;
    }

    public GridNode getPredecessor(){
        return predecessor;
    }

    public void setPredecessor(GridNode predecessor){
        this.predecessor = predecessor;
    }

    public int getNumberOfCrosses(){
        return numberOfCrosses;
    }

    public void setNumberOfCrosses(int numberOfCrosses){
        this.numberOfCrosses = numberOfCrosses;
    }
}
