/*
 * Holds the mutable state of one group of ports while it is placed: its bounds and the bounds of
 * its label group, row and column counts, per-row widths, the assigned Area and row in that area,
 * path endpoints and computed paths, and the source port data. Equality and hash depend solely on
 * the port-group bounds, and natural ordering is by their x coordinate. Distances to the component
 * bounds are set from outside and looked up per Area, which AreasUtil uses to pick a side.
 * Label-group bounds are shifted by replacing the rectangle rather than editing it.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.modules.patchassitent.input.AnalyzedPortGroup;
import de.daldavik.infocable.modules.patchassitent.nodes.J2DServerPortNodePatchAssistent;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.areas.Area;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.assignmenttoarea.DistanceToComponentBounds;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.Coordinate;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.J2DPath;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.Path;

import java.awt.geom.Rectangle2D;
import java.util.List;

public class PortGroup implements Comparable<PortGroup> {


    private int numberOfPorts;

    /**
     * Sole basis of equals, hashCode and compareTo; changing it while the group sits in a hash set
     * or sorted collection leaves the group misplaced there.
     */
    private Rectangle2D.Double boundsOfPortGroup;

    @JsonIgnore
    private DistanceToComponentBounds distanceToComponentBounds;

    @JsonIgnore
    private Rectangle2D.Double boundsOfLabelGroup;
    private int numberOfRowsOfPorts;
    private int numberOfColumnsOfPorts;


    @JsonIgnore
    private Area area;

    private Path path;
    private Area areaOfSource;
    @JsonIgnore
    private int rowInArea;
    private String name;
    private Coordinate sourceForPath;
    private Coordinate targetForPath;
    private List<J2DPortInstance> j2dInstances;

    private J2DPath j2dPath;


    /**
     * Summed by calculateSumOfWidth; the setter stores the caller's array itself, so setWitdhOfRow
     * writes through to that array.
     */
    private double[] widthOfRows;

    private List<J2DServerPortNodePatchAssistent> portNodesInGroup;

    private AnalyzedPortGroup analyzedPortGroup;


    public AnalyzedPortGroup getAnalyzedPortGroup() {
        return analyzedPortGroup;
    }

    public void setAnalyzedPortGroup(AnalyzedPortGroup analyzedPortGroup) {
        this.analyzedPortGroup = analyzedPortGroup;
    }

    public int getNumberOfPorts() {
        return numberOfPorts;
    }

    public void setNumberOfPorts(int numberOfPorts) {
        this.numberOfPorts = numberOfPorts;
    }

    public Rectangle2D.Double getBoundsOfPortGroup() {
        return boundsOfPortGroup;
    }

    public Rectangle2D.Double getBoundsOfLabelGroup() {
        return boundsOfLabelGroup;
    }

    public void setBoundsOfPortGroup(Rectangle2D.Double boundsOfPortGroup) {
        this.boundsOfPortGroup = boundsOfPortGroup;
    }
    public void setBoundsOfLabelGroup(Rectangle2D.Double boundsOfLabelGroup) {
        this.boundsOfLabelGroup = boundsOfLabelGroup;
    }

    /**
     * Requires boundsOfLabelGroup to be set; a null rectangle throws NullPointerException here, in
     * getMaxXOfBoundsOfLabelGroup and in both move methods.
     */
    public double getXOfBoundsOfLabelGroup() {
        return boundsOfLabelGroup.getX();
    }

    public double getMaxXOfBoundsOfLabelGroup() {
        return boundsOfLabelGroup.getMaxX();
    }

    /**
     * Hashes only boundsOfPortGroup to stay consistent with equals; null bounds give 31 * 1 + 0 =
     * 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((boundsOfPortGroup == null) ? 0 : boundsOfPortGroup.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PortGroup other = (PortGroup) obj;
        if (boundsOfPortGroup == null) {
            if (other.boundsOfPortGroup != null)
                return false;
        } else if (!boundsOfPortGroup.equals(other.boundsOfPortGroup))
            return false;
        return true;
    }

    /**
     * A null area throws NullPointerException from the switch; NONE yields Double.MAX_VALUE, so
     * any real side distance compares smaller when a minimum is taken.
     */
    public double getDistanceToComponentBounds(Area area) {

        switch (area) {
            case TOP: return getDistanceToComponentBounds().getDistanceToUpperBound();
            case BOTTOM: return getDistanceToComponentBounds().getDistanceToBottomBound();
            case RIGHT: return getDistanceToComponentBounds().getDistanceToRightBound();
            case LEFT: return getDistanceToComponentBounds().getDistanceToLeftBound();
            case NONE: return Double.MAX_VALUE;
            default: return Double.MAX_VALUE;
        }

    }

    public DistanceToComponentBounds getDistanceToComponentBounds() {
        return distanceToComponentBounds;
    }

    public void setDistanceToComponentBounds(DistanceToComponentBounds distanceToComponentBounds) {
        this.distanceToComponentBounds = distanceToComponentBounds;
    }

    public int getNumberOfRowsOfPort() {
        return numberOfRowsOfPorts;
    }

    public void setNumberOfRowsOfPort(int numberOfRowsOfPort) {
        this.numberOfRowsOfPorts = numberOfRowsOfPort;
    }

    public int getNumberOfColumns() {
        return numberOfColumnsOfPorts;
    }

    public void setNumberOfColumnsOfPort(int numberOfColumnsOfPort) {
        this.numberOfColumnsOfPorts = numberOfColumnsOfPort;
    }

    public Area getArea() {
        return area;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    /**
     * Builds a new rectangle instead of mutating, so a rectangle fetched earlier via
     * getBoundsOfLabelGroup keeps the old position; for example x 100 with move -30 gives x 70,
     * with y, width and height unchanged.
     */
    public void moveLabelgroupBoundsHorizontal(double move) {

        double x = this.boundsOfLabelGroup.getX() + move;

        this.boundsOfLabelGroup = new Rectangle2D.Double(
                x, this.boundsOfLabelGroup.getY(), this.boundsOfLabelGroup.getWidth(), this.boundsOfLabelGroup.getHeight()
        );

    }

    public void moveLabelgroupBoundsVertical(double move) {

        double y = this.boundsOfLabelGroup.getY() + move;

        this.boundsOfLabelGroup = new Rectangle2D.Double(
                this.boundsOfLabelGroup.getX(), y, this.boundsOfLabelGroup.getWidth(), this.boundsOfLabelGroup.getHeight()
        );

    }

    /**
     * Compares only the x of the port-group bounds, so two groups at the same x return 0 even when
     * equals is false; null bounds throw NullPointerException.
     */
    @Override
    public int compareTo(PortGroup portGroup) {
        double x1 = this.getBoundsOfPortGroup().getX();
        double x2 = portGroup.getBoundsOfPortGroup().getX();
        // ascending order
        return Double.compare(x1, x2);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRowInArea() {
        return rowInArea;
    }

    public void setRowInArea(int rowInArea) {
        this.rowInArea = rowInArea;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public Coordinate getSourceForPath() {
        return sourceForPath;
    }

    public void setSourceForPath(Coordinate sourceForPath) {
        this.sourceForPath = sourceForPath;
    }

    public Coordinate getTargetForPath() {
        return targetForPath;
    }

    public void setTargetForPath(Coordinate targetForPath) {
        this.targetForPath = targetForPath;
    }

    public Area getAreaOfSource() {
        return areaOfSource;
    }

    public void setAreaOfSource(Area areaOfSource) {
        this.areaOfSource = areaOfSource;
    }

    public List<J2DPortInstance> getJ2dInstances() {
        return j2dInstances;
    }

    public void setJ2dInstances(List<J2DPortInstance> j2dInstances) {
        this.j2dInstances = j2dInstances;
    }

    public List<J2DServerPortNodePatchAssistent> getPortNodesInGroup() {
        return portNodesInGroup;
    }

    public void setPortNodesInGroup(List<J2DServerPortNodePatchAssistent> portNodesInGroup) {
        this.portNodesInGroup = portNodesInGroup;
    }

    public J2DPath getJ2dPath() {
        return this.j2dPath;
    }

    public void setJ2dPath(J2DPath j2dPath) {
        this.j2dPath = j2dPath;
    }

    public double[] getWidthOfRows() {
        return widthOfRows;
    }

    public void setWidthOfRows(double[] widthOfRows) {
        this.widthOfRows = widthOfRows;
    }

    /**
     * The index must lie within the array given to setWidthOfRows, otherwise
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public double getWidthOfRows(int index) {
        return this.widthOfRows[index];
    }

    public void setWitdhOfRow(int index, double width) {
        this.widthOfRows[index] = width;
    }

    /**
     * Adds every entry: {200.0, 150.0} gives 350.0, an empty array gives 0.0, and an unset array
     * throws NullPointerException.
     */
    public double calculateSumOfWidth() {
        double width = 0.0;
        for (int i = 0; i < this.widthOfRows.length; i++) {
            width += this.widthOfRows[i];
        }
        return width;
    }

}
