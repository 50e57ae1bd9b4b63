/*
 * Holds the scheme-view markers for one work step. Either a component outline is set, as
 * MarkerCalculator does for montage and installation steps, or a port rectangle with an optional
 * path and rectangle is set, as for patch steps. A secondary port rectangle can mark the
 * counterpart port. Every holder also owns its own list of transparent rectangles, created empty
 * along with the instance.
 */
package de.daldavik.infocable.modules.patchassitent.markers;

import de.daldavik.infocable.modules.schema.nodes.J2DRectangle;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.J2DPath;

import java.util.LinkedList;

public final class MarkersForScheme {
    /**
     * Set only by the single-argument constructor or its setter. It is null for holders built from
     * a port rectangle.
     */
    private J2DRectangle componentRectangle;
    private J2DRectangle portRectangle;
    private J2DPath path;
    private J2DRectangle rectangle;
    /**
     * Not set by either constructor. It stays null until setPortRectangleSecondary is called.
     */
    private J2DRectangle portRectangleSecondary;
    /**
     * This field is final, so the holder object itself is never replaced. Its list can still be
     * swapped through TransparentMarkerForScheme.setAllMarkers.
     */
    private final TransparentMarkerForScheme transparentRectangles = new TransparentMarkerForScheme();

    public MarkersForScheme(J2DRectangle portRectangle, J2DPath path, J2DRectangle rectangle) {
        this.portRectangle = portRectangle;
        this.path = path;
        this.rectangle = rectangle;
    }

    /**
     * Used for component outlines. The port, path and rectangle fields stay null.
     */
    public MarkersForScheme(J2DRectangle componentRectangle) {
        this.componentRectangle = componentRectangle;
    }

    public J2DRectangle getComponentRectangle() {
        return componentRectangle;
    }

    public void setComponentRectangle(J2DRectangle componentRectangle) {
        this.componentRectangle = componentRectangle;
    }

    public J2DRectangle getPortRectangle() {
        return portRectangle;
    }

    public void setPortRectangle(J2DRectangle portRectangle) {
        this.portRectangle = portRectangle;
    }

    public J2DPath getPath() {
        return path;
    }

    public void setPath(J2DPath path) {
        this.path = path;
    }

    public J2DRectangle getRectangle() {
        return rectangle;
    }

    public void setRectangle(J2DRectangle rectangle) {
        this.rectangle = rectangle;
    }

    public J2DRectangle getPortRectangleSecondary() {
        return portRectangleSecondary;
    }

    public void setPortRectangleSecondary(J2DRectangle portRectangleSecondary) {
        this.portRectangleSecondary = portRectangleSecondary;
    }

    /**
     * Returns the live list rather than a copy, so changes a caller makes to it also change this
     * holder.
     */
    public LinkedList<J2DRectangle> getTransparentRectangles() {
        return this.transparentRectangles.getAllMarkers();
    }

    /**
     * Appends to the end of the list. LinkedList accepts duplicates and null, so neither is
     * rejected here.
     */
    public void addTransparentRectangle(J2DRectangle transparentRectangle) {
        this.transparentRectangles.getAllMarkers().add(transparentRectangle);
    }
}
