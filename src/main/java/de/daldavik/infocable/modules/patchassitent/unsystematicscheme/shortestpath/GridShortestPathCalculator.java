/*
 * Runs a breadth-first search over the GridMatrix from a source cell to a target cell, where each
 * move to an adjacent cell costs one unit. The grid, the step order and the crossing flag must be
 * set through the setters before calculateShortestPath is called. Each dequeued node's neighbours
 * are checked against the grid bounds, the visited matrix and isValid. updateNode then writes
 * predecessor, distance, bends and crossings onto them before they are queued. findGridNodesInPath
 * afterwards walks those predecessor links from the target back to the source.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.assignmenttoarea.NumberOfBendsAndCrossesComparator;

import de.daldavik.infocable.modules.schema.serverschema.linecalculator.Coordinate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;

//datatypen in dieser klasse: gridnode -> verwendet in queue, boolean matrix mit 0 (noch nicht besucht) und 1 (bereits besucht)
public class GridShortestPathCalculator {
    private GridMatrix gridMatrix;
    private boolean crossingIsAllowed;
    private Step[] steps;
    /**
     * Marks cells already queued in the current search. A cell is marked when it is first reached,
     * so that first arrival fixes its predecessor and distance.
     */
    boolean[][] visited;

    /**
     * returns the shortest distance from source to target
     * @param source Coordinate of source
     * @param target Coordinate of target
     * @return int shortest distance between source and target, -1 if no path found
     */
    public int calculateShortestPath(Coordinate source, Coordinate target) {
        if(!this.sourceAndTargetAreValid(source, target)){
            return -1;
        }
        // The visited matrix is rebuilt per call; node fields from earlier runs stay on the shared
        // grid nodes until a node is reached again, and the source node's are reset.
        this.initVisitedMatrix(source);
        Queue<GridNode> visitedNodes = this.initVisitedNodes(source);

        // The queue is FIFO and every step adds one to the distance, so nodes leave the queue in
        // non-decreasing distance. The first time the target is at the head, its distance is
        // therefore minimal, and a source equal to the target returns 0.
        while(!visitedNodes.isEmpty()){
            GridNode currentNode = visitedNodes.peek();
            Coordinate currentCoordinate = currentNode.getCoordinate();

            if(currentCoordinate.equals(target)){
                return currentNode.getDistanceToSource();
            }

            visitedNodes.remove();
            this.visitAndSortNeighbourNodes(visitedNodes, currentNode);

        }

        return -1; //keine Verbindung gefunden
    }

    private void visitAndSortNeighbourNodes(Queue<GridNode> visitedNodes, GridNode currentNode){
        List<GridNode> neighbourNodes = this.visitNeighourNode(currentNode);
        // Collections.sort is stable, so neighbours the comparator ranks equal keep the order
        // given by steps, which decides ties among equally short routes.
        Collections.sort(neighbourNodes, new NumberOfBendsAndCrossesComparator());
        neighbourNodes.forEach( node -> visitedNodes.add(node));
    }

    private List<GridNode> visitNeighourNode(GridNode currentNode){
        List<GridNode> neighbourNodes = new LinkedList<>();
        for(Step step : this.steps){
            Coordinate nextCoordinate = this.calculateCoordinateForStep(step, currentNode.getCoordinate());
            if(this.isInGridBounds(nextCoordinate)) {
                if(this.visited[nextCoordinate.getI()][nextCoordinate.getJ()]) {
                    continue;
                }
                GridNode node = this.gridMatrix.getGridNode(nextCoordinate);
                // Cells rejected here are not marked visited. A HORIZONTAL cell refused for a
                // sideways step can therefore still be entered later by a vertical step from
                // another neighbour.
                if(!this.isValid(node, step)){
                    continue;
                }
                this.updateNode(currentNode, node);
                neighbourNodes.add(node);
                this.visited[nextCoordinate.getI()][nextCoordinate.getJ()] = true;
            }
        }
        return neighbourNodes;
    }

    /**
     * The predecessor is set first because calculateNumberOfBends and calculateNumberOfCrosses
     * read it from the node.
     */
    private void updateNode(GridNode currentNode, GridNode node){
        node.setPredecessor(currentNode);
        this.calculateNumberOfBends(node);
        node.setDistanceToSource(currentNode.getDistanceToSource() + 1);
        node.setNumberOfCrosses(this.calculateNumberOfCrosses(node));
    }

    /**
     * Both end cells must be free (NONE); an occupied source or target makes calculateShortestPath
     * return -1 before any search.
     */
    private boolean sourceAndTargetAreValid(Coordinate source, Coordinate target) {
        return this.gridMatrix.getGridNode(source.getI(), source.getJ()).getPathType() == PathType.NONE
        && this.gridMatrix.getGridNode(target.getI(), target.getJ()).getPathType() == PathType.NONE;
    }

    private Queue<GridNode> initVisitedNodes(Coordinate source) {
        Queue<GridNode> visitedNodes = new LinkedList<>();
        GridNode sourceNode = gridMatrix.getGridNode(source);
        sourceNode.setPredecessor(null);
        sourceNode.setDistanceToSource(0);
        sourceNode.setNumberOfBendsFromSource(0);
        sourceNode.setNumberOfCrosses(0);
        visitedNodes.add(sourceNode);
        return visitedNodes;
    }

    private void initVisitedMatrix(Coordinate source) {
        this.visited = new boolean[this.gridMatrix.getNumberOfRows()][this.gridMatrix.getNumberOfColumns()];
        this.visited[source.getI()][source.getJ()] = true;
    }

    private int calculateNumberOfCrosses(GridNode node) {
        GridNode predeccesor = node.getPredecessor();
        if(Objects.isNull(predeccesor)){
            return 0;
        }
        int numberOfCrossesOfPredecessor = predeccesor.getNumberOfCrosses();
        PathType pathType = node.getPathType();
        // A HORIZONTAL cell entered from a different row was reached by a vertical step, so it
        // counts as a crossing. For example, a predecessor at (3,4) with 1 cross and a HORIZONTAL
        // node at (4,4) give 2.
        if(pathType == PathType.HORIZONTAL && Math.abs(node.getCoordinate().getI() - predeccesor.getCoordinate().getI()) > 0){
            numberOfCrossesOfPredecessor++;
        }
        if(pathType == PathType.VERTICAL && Math.abs(node.getCoordinate().getJ() - predeccesor.getCoordinate().getJ()) > 0){
            numberOfCrossesOfPredecessor++;
        }
        return numberOfCrossesOfPredecessor;
    }

    private Coordinate calculateCoordinateForStep(Step step, Coordinate coordinate) {
        if(step == Step.DOWN){
           return new Coordinate(coordinate.getI() + 1, coordinate.getJ());
        }
        if(step == Step.UP){
            return new Coordinate(coordinate.getI() - 1, coordinate.getJ());
        }
        if(step == Step.LEFT){
            return new Coordinate(coordinate.getI(), coordinate.getJ() - 1);
        }
        if(step == Step.RIGHT){
            return new Coordinate(coordinate.getI(), coordinate.getJ() + 1);
        }
        return null;
    }

    private void calculateNumberOfBends(GridNode node) {
        GridNode predecessor = node.getPredecessor();
        if(Objects.isNull(predecessor)){
            node.setNumberOfBendsFromSource(0);
            return;
        }
        int numberOfBends = predecessor.getNumberOfBendsFromSource();

        GridNode predecessorOfPredecessor = predecessor.getPredecessor();

        // Compares the node with the cell two steps back: a straight run differs by 0 or 2 rows,
        // one turn by exactly 1. For example, (2,2)->(2,3)->(3,3) gives a row difference of 1, a
        // bend, while (2,2)->(3,2)->(4,2) gives 2, no bend. The source's direct neighbours have no
        // cell two steps back and inherit 0.
        if(Objects.nonNull(predecessorOfPredecessor) && this.bendBetweenNodes(node, predecessorOfPredecessor)){
            numberOfBends++;
        }
        node.setNumberOfBendsFromSource(numberOfBends);
    }

    private boolean bendBetweenNodes(GridNode node1, GridNode node2){
        int iOfNode = node1.getCoordinate().getI();
        int iOfPredPred = node2.getCoordinate().getI();
        int distanceHorizontal = Math.abs(iOfNode - iOfPredPred);
        if(distanceHorizontal == 1){
            return true;
        }
        return false;
    }

    /**
     *
     * @param destination the target coordinate
     * @return ArrayList of gridnodes from the destination back along the predecessors, empty if the destination is outside the grid
     */
    public ArrayList<GridNode> findGridNodesInPath(Coordinate source, Coordinate destination){
        // The list starts at the destination and ends at the first node without a predecessor,
        // which after a successful search is the source, so the route comes back reversed.
        ArrayList<GridNode> coordinates = new ArrayList<>();
        GridNode node = this.gridMatrix.getGridNode(destination);
        while(true){
            if(Objects.isNull(node)){
                break;
            }
            coordinates.add(node);
            node = node.getPredecessor();
        }

        return coordinates;
    }

    /**
     * A vertical step may enter a free cell or, when crossing is allowed, a HORIZONTAL cell; a
     * horizontal step likewise a free cell or a VERTICAL one. BEND, NOPATHALLOWED, VISITED and
     * OCUUPIED_BY_LABEL_OR_PORTAREA cells are never entered.
     */
    private boolean isValid(GridNode node, Step step){
        PathType pathTypeOfNode = node.getPathType();
        if((step == Step.UP || step == Step.DOWN)
                && (pathTypeOfNode == PathType.NONE
                || (this.crossingIsAllowed && pathTypeOfNode == PathType.HORIZONTAL))){
            return true;
        }
        if((step == Step.LEFT || step == Step.RIGHT)
                && (pathTypeOfNode == PathType.NONE
                || (this.crossingIsAllowed && pathTypeOfNode == PathType.VERTICAL))){
            return true;
        }
        return false;
    }

    private boolean isInGridBounds(Coordinate coordinate){
        int row = coordinate.getI();
        int col = coordinate.getJ();
        if(row >= 0 && row < this.gridMatrix.getNumberOfRows()
                && col >= 0 && col < this.gridMatrix.getNumberOfColumns()){
            return true;
        }
        return false;
    }

    public GridMatrix getGridMatrix(){
        return this.gridMatrix;
    }

    public void setGridMatrix(GridMatrix gridMatrix){
        this.gridMatrix = gridMatrix;
    }

    public boolean isCrossingIsAllowed(){
        return this.crossingIsAllowed;
    }

    public void setCrossingIsAllowed(boolean crossingIsAllowed){
        this.crossingIsAllowed = crossingIsAllowed;
    }

    /**
     * The array order is the order in which neighbours are examined, for example one taken from
     * OrderOfSteps.
     */
    public void setSteps(Step[] steps){
        this.steps = steps;
    }
}
