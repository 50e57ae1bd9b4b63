package de.daldavik.cafm.geom.app.view.monitor.tools.snappoint;

/**
 * The kinds of snapping of the mouse position.
 */
public enum SnapPointType {
    /** no snapping */
    Off,
    /** to the geometry under the mouse */
    Raw,
    /** to key points of the geometry */
    Key,
    /** to a grid */
    Grid
}
