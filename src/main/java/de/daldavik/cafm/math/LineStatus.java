package de.daldavik.cafm.math;

/**
 * Relation of two lines as found by {@link Math2D#linesIntersection}.
 */
public enum LineStatus {
    /** The lines are parallel and do not meet. */
    PARALLEL,
    /** The lines lie on one another. */
    COLLINEAR,
    /** The infinite lines meet, but not within both segments. */
    LINES_INTERSECT,
    /** The two segments meet. */
    SEGMENT_INTERSECTS
}
