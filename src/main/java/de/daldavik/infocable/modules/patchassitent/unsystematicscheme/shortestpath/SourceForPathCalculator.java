/*
 * Chooses, for each port group, the grid cell where its path begins. A point just outside the
 * group's bounds on its area side is mapped to a grid cell and moved one cell further out.
 * sourceIsValid then walks a margin of cells from there and rejects the cell if any of them
 * belongs to a label or port area. A rejected group is tried on each other area, keeping the valid
 * candidate nearest its target, and the chosen area is stored as the area of source.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.Constants;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.PortGroup;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.areas.Area;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.gridpreparer.GridUtil;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.input.ComponentInput;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.pathes.NoValidPathFoundException;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.pathes.PathUtil;

import de.daldavik.infocable.modules.schema.serverschema.linecalculator.Coordinate;
import java.awt.geom.Point2D;
import java.util.Objects;

/**
 * Aufgabe des SourceForPathCalculators ist es die Sources für die Portgruppen zu berechnen
 * und auf Validität zu überprüfen
 */
public class SourceForPathCalculator {

    public void calculateSources(ComponentInput componentInput, GridMatrix gridMatrix) throws NoValidPathFoundException{
        for(PortGroup portGroup : componentInput.getPortGroups()){
            Coordinate source = this.calculateSourceCoordinateInit(portGroup, componentInput, gridMatrix);
            // On success the group's own area becomes its area of source; otherwise
            // calculateNewSourceCoordinate sets it for the best candidate.
            if(!this.sourceIsValid(source, portGroup, gridMatrix)){
                source = this.calculateNewSourceCoordinate(portGroup, componentInput, gridMatrix);
            } else {
                portGroup.setAreaOfSource(portGroup.getArea());
            }
            // The source is stored before the null check, so a failing group keeps a null source,
            // and groups handled earlier keep theirs when the exception is thrown.
            portGroup.setSourceForPath(source);
            if(Objects.isNull(source)){
                throw new NoValidPathFoundException();
            }
        }
    }

    private Coordinate calculateNewSourceCoordinate(PortGroup portGroup, ComponentInput componentInput, GridMatrix gridMatrix) {
        Coordinate bestCoordinate = null;
        int minDistance = Integer.MAX_VALUE;
        Area areaOld = portGroup.getArea();
        // Each other area is set on the group temporarily, because calculateSourceCoordinateInit
        // reads getArea, and the original area is restored after every try. The distance is
        // Manhattan: for target (5,5), candidate (2,5) gives 3 and candidate (5,9) gives 4, so
        // (2,5) wins if it is valid. On a tie the earlier area in Area.values() stays, and if no
        // candidate is valid null is returned.
        for(Area area : Area.values()){
            if(area == areaOld){
                continue;
            }
            portGroup.setArea(area);
            Coordinate currentSource = this.calculateSourceCoordinateInit(portGroup, componentInput, gridMatrix);
            int distanceCurrentSource = Math.abs(portGroup.getTargetForPath().getI() - currentSource.getI()) + Math.abs(portGroup.getTargetForPath().getJ() - currentSource.getJ());
            if(distanceCurrentSource < minDistance && this.sourceIsValid(currentSource, portGroup, gridMatrix)){
                bestCoordinate = currentSource;
                minDistance = distanceCurrentSource;
                portGroup.setAreaOfSource(area);
            }
            portGroup.setArea(areaOld);
        }
        return bestCoordinate;
    }

    private boolean sourceIsValid(Coordinate source, PortGroup group, GridMatrix gridMatrix) {
        if(Objects.isNull(gridMatrix.getGridNode(source))){
            return false;
        }
        // Up to sizeOfNotAllowedGrids + 1 cells are checked, starting at the source and stepping
        // with GridUtil.calculateNeighbourCoordinateForArea. Leaving the grid ends the walk and
        // counts as valid.
        int sizeOfNotAllowedGrids = this.calculateSizeNotAllowed(group);
       int count = 0;
       Coordinate nextCoordinate;
       GridNode currentNode = gridMatrix.getGridNode(source);
       while(count <= sizeOfNotAllowedGrids & Objects.nonNull(currentNode)){
           if(currentNode.getPathType() == PathType.OCUUPIED_BY_LABEL_OR_PORTAREA){
               return false;
           } else {
               count++;
               nextCoordinate = GridUtil.calculateNeighbourCoordinateForArea(group, currentNode.getCoordinate());
               currentNode = gridMatrix.getGridNode(nextCoordinate);
           }
       }
       return true;
    }

    /**
     * The margin is chosen by the area of source, not the area: LEFT or RIGHT use the side
     * constant, and any other value, including null, uses the other.
     */
    private int calculateSizeNotAllowed(PortGroup group) {
        int sizeNotAllowed = 0;
        if(group.getAreaOfSource() == Area.LEFT || group.getAreaOfSource() == Area.RIGHT){
            sizeNotAllowed = Constants.SIZE_OF_NOTALLOWEDFORPATH_NEXT_TO_AREAS_LEFT_RIGHT;
        } else {
            sizeNotAllowed = Constants.SIZE_OF_NOTALLOWEDFORPATH_NEXT_TO_AREAS_UP_BOTTOM;
        }
        return sizeNotAllowed;
    }

    /**
     *
     * @param group
     * @param componentInput
     * @param gridMatrix
     * @return Coordinate vom ersten Grid des Pfades
     */
    private Coordinate calculateSourceCoordinateInit(PortGroup group, ComponentInput componentInput, GridMatrix gridMatrix) {
        Point2D.Double sourcePoint = this.createSourcePoint(group, componentInput);
        Coordinate source = PathUtil.calculateCoordinateFromPoint(sourcePoint, componentInput.getBoundsOfView(), gridMatrix);
        // Moves the mapped cell one further out: one row up for TOP, one row down for BOTTOM, and
        // for LEFT and RIGHT one row down and one column outward.
        if(group.getArea() == Area.TOP){
            source = new Coordinate(source.getI()-1, source.getJ());
        }
        if(group.getArea() == Area.BOTTOM){
            source  =new Coordinate(source.getI() + 1, source.getJ());
        }
        if(group.getArea() == Area.LEFT){
            source = new Coordinate(source.getI() + 1, source.getJ() - 1);
        }
        if(group.getArea() == Area.RIGHT){
            source = new Coordinate(source.getI() + 1, source.getJ() + 1);
        }
        return source;
    }

    private Point2D.Double createSourcePoint(PortGroup group, ComponentInput componentInput) {
        double x = this.calculateSourceI(group);
        double y = this.calculateSourceJ(group);
        return new Point2D.Double(x, y);
    }

    /**
     * Returns a y value: the vertical centre for LEFT and RIGHT groups, or 0.01 beyond the top or
     * bottom edge for TOP or BOTTOM so the point lies just outside the group. Any other area gives
     * -1.
     */
    public double calculateSourceJ(PortGroup group){
        if(group.getArea() == Area.LEFT || group.getArea() == Area.RIGHT){
            return group.getBoundsOfPortGroup().getCenterY();
        } else if(group.getArea()==Area.TOP){
            return group.getBoundsOfPortGroup().getMinY() - 0.01;
        } else if(group.getArea() == Area.BOTTOM){
            return group.getBoundsOfPortGroup().getMaxY() + 0.01;
        }
        return -1;
    }

    /**
     * Works like calculateSourceJ but decides by the area of source.
     */
    public double calculateSourceJ2(PortGroup group){
        if(group.getAreaOfSource() == Area.LEFT || group.getAreaOfSource() == Area.RIGHT){
            return group.getBoundsOfPortGroup().getCenterY();
        } else if(group.getAreaOfSource()==Area.TOP){
            return group.getBoundsOfPortGroup().getMinY() - 0.01;
        } else if(group.getAreaOfSource() == Area.BOTTOM){
            return group.getBoundsOfPortGroup().getMaxY() + 0.01;
        }
        return -1;
    }

    /**
     * Returns an x value: the horizontal centre for TOP and BOTTOM groups, or 0.01 beyond the left
     * or right edge for LEFT or RIGHT. Any other area gives -1.
     */
    public double calculateSourceI(PortGroup group){
        if(group.getArea() == Area.TOP || group.getArea() == Area.BOTTOM){
            return group.getBoundsOfPortGroup().getCenterX();
        } else if(group.getArea()==Area.LEFT){
            return group.getBoundsOfPortGroup().getMinX() - 0.01;
        } else if(group.getArea() == Area.RIGHT){
            return group.getBoundsOfPortGroup().getMaxX() + 0.01;
        }
        return -1;
    }

    /**
     * Works like calculateSourceI but decides by the area of source.
     */
    public double calculateSourceI2(PortGroup group){
        if(group.getAreaOfSource() == Area.TOP || group.getAreaOfSource() == Area.BOTTOM){
            return group.getBoundsOfPortGroup().getCenterX();
        } else if(group.getAreaOfSource()==Area.LEFT){
            return group.getBoundsOfPortGroup().getMinX() - 0.01;
        } else if(group.getAreaOfSource() == Area.RIGHT){
            return group.getBoundsOfPortGroup().getMaxX() + 0.01;
        }
        return -1;
    }


}
