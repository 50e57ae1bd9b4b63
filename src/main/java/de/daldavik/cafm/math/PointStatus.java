package de.daldavik.cafm.math;

/**
 * Position of a point relative to a directed segment, as found by {@link Math2D#classify}.
 */
public enum PointStatus {
    /** Nothing to classify against. */
    UNDEFINED,
    /**
     * More than the tolerance off the line, on the left of p0 -> p1.
     */
    LEFT,
    /**
     * More than the tolerance off the line, on the right of p0 -> p1.
     */
    RIGHT,
    /** On the line, behind the start point. */
    BEHIND,
    /** On the line, beyond the end point. */
    BEYOND,
    /** On the segment, between its end points. */
    BETWEEN,
    /** At the start point. */
    ORIGIN,
    /** At the end point. */
    DESTINATION
}
