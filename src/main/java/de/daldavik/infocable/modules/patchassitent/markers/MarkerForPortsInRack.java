/*
 * Bundles the parts of a rack port marker: an ellipse, a connecting path and a second ellipse
 * field named arrow. Each part can be swapped through its setter. paint draws the three parts in
 * sequence.
 */
package de.daldavik.infocable.modules.patchassitent.markers;

import de.daldavik.infocable.modules.schema.serverschema.linecalculator.J2DPath;

import java.awt.Graphics2D;

public class MarkerForPortsInRack {

    private J2DMarkerEllipse ellipse;
    private J2DPath path;
    private J2DMarkerEllipse arrow;

    public MarkerForPortsInRack(J2DMarkerEllipse ellipse, J2DPath path, J2DMarkerEllipse arrow) {
        this.ellipse = ellipse;
        this.path = path;
        this.arrow = arrow;
    }

    public J2DMarkerEllipse getEllipse() {
        return ellipse;
    }

    public void setEllipse(J2DMarkerEllipse ellipse) {
        this.ellipse = ellipse;
    }

    public J2DPath getPath() {
        return path;
    }

    public void setPath(J2DPath path) {
        this.path = path;
    }

    public J2DMarkerEllipse getArrow() {
        return arrow;
    }

    public void setArrow(J2DMarkerEllipse arrow) {
        this.arrow = arrow;
    }

    /**
     * Order matters: the ellipse is drawn first, then the path, then the arrow, so each later part
     * is painted over the earlier ones. All three fields must be non-null here, because each one
     * is dereferenced.
     */
    public void paint(Graphics2D g) {
        ellipse.paint(g);
        path.paint(g);
        arrow.paint(g);
    }
}
