/*
 * Holds the rack-view markers in one of three forms, chosen by the constructor: an ellipse with a
 * path, a single MarkerForPortsInRack, or a list of rectangles. The fields a constructor does not
 * set stay null until a setter fills them. paint draws only the rectangle list and the
 * port-in-rack marker, checking each for null first, so any one form can be painted on its own.
 */
package de.daldavik.infocable.modules.patchassitent.markers;

import de.daldavik.infocable.modules.schema.nodes.J2DRectangle;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.J2DPath;

import java.awt.Graphics2D;
import java.util.List;
import java.util.Objects;

public final class MarkersForRacks {
    /**
     * Drawn in list order by paint. An empty list draws nothing.
     */
    private List<J2DRectangle> rectangles;
    /**
     * The ellipse and path fields are exposed through getters and setters, but paint does not draw
     * them.
     */
    private J2DMarkerEllipse ellipse;
    private J2DPath path;
    /**
     * When this is set, paint delegates to it, and it needs all three of its own parts to be
     * non-null.
     */
    private MarkerForPortsInRack markerForPortsInRack;

    public MarkersForRacks(J2DMarkerEllipse ellipse, J2DPath path) {
        this.ellipse = ellipse;
        this.path = path;
    }

    public MarkersForRacks(MarkerForPortsInRack markerForPortsInRack) {
        this.markerForPortsInRack = markerForPortsInRack;
    }

    public MarkersForRacks(List<J2DRectangle> rectangles) {
        this.rectangles = rectangles;
    }

    public J2DMarkerEllipse getEllipse() {
        return ellipse;
    }

    public void setEllipse(J2DMarkerEllipse portRectangle) {
        this.ellipse = portRectangle;
    }

    public J2DPath getPath() {
        return path;
    }

    public void setPath(J2DPath path) {
        this.path = path;
    }

    public List<J2DRectangle> getRectangle() {
        return rectangles;
    }

    public void setRectangle(List<J2DRectangle> rectangles) {
        this.rectangles = rectangles;
    }

    /**
     * Rectangles are painted before the port-in-rack marker, so that marker appears on top.
     */
    public void paint(Graphics2D g) {
        if (Objects.nonNull(rectangles))
            rectangles.forEach(r -> r.paint(g));
        if (Objects.nonNull(markerForPortsInRack))
            markerForPortsInRack.paint(g);
    }

    public MarkerForPortsInRack getMarkerForPortsInRack() {
        return markerForPortsInRack;
    }

    public void setMarkerForPortsInRack(MarkerForPortsInRack markerForPortsInRack) {
        this.markerForPortsInRack = markerForPortsInRack;
    }
}
