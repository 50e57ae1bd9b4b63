package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.assignmenttoarea;

/**
 * Distances from a label group to all four sides of the component bounds.
 *
 */
public class DistanceToComponentBounds {
    /** Distance from the upper component bound to the label group. */
    private double distanceToUpperBound;
    
    /** Distance from the bottom component bound to the label group. */
    private double distanceToBottomBound;
    
    /** Distance from the left component bound to the label group. */
    private double distanceToLeftBound;
    
    /** Distance from the right component bound to the label group. */
    private double distanceToRightBound;
    
    /**
     * All four distances of the label group to the component.
     */
    public DistanceToComponentBounds(double distanceToUpperBound, double distanceToBottomBound,
                                     double distanceToLeftBound, double distanceToRightBound) {
        // The arguments are ordered upper, bottom, left, right; swapping two of them compiles
        // without error.
        this.distanceToUpperBound = distanceToUpperBound;
        this.distanceToBottomBound = distanceToBottomBound;
        this.distanceToLeftBound = distanceToLeftBound;
        this.distanceToRightBound = distanceToRightBound;
    }

    public double getDistanceToUpperBound() {
        return distanceToUpperBound;
    }

    /**
     * The name speaks of an area, but it sets the same distance that getDistanceToUpperBound
     * returns.
     */
    public void setDistanceToUpperArea(double distanceToUpperBound) {
        this.distanceToUpperBound = distanceToUpperBound;
    }

    public double getDistanceToBottomBound() {
        return distanceToBottomBound;
    }

    public void setDistanceToBottomBound(double distanceToBottomBound) {
        this.distanceToBottomBound = distanceToBottomBound;
    }

    public double getDistanceToLeftBound() {
        return distanceToLeftBound;
    }

    public void setDistanceToLeftBound(double distanceToLeftBound) {
        this.distanceToLeftBound = distanceToLeftBound;
    }

    public double getDistanceToRightBound() {
        return distanceToRightBound;
    }

    public void setDistanceToRightBounds(double distanceToRightBound) {
        this.distanceToRightBound = distanceToRightBound;
    }
}
