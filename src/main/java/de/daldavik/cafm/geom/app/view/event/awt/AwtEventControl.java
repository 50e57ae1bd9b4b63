package de.daldavik.cafm.geom.app.view.event.awt;

/**
 * The events a view control listens to on the canvas of its view.
 */
public enum AwtEventControl {
    /** key and focus events */
    KeyControl,
    /** mouse, mouse motion and mouse wheel events */
    MouseControl
}
