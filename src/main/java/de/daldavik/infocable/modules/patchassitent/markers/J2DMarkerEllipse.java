/*
 * A marker ellipse node that draws only the outline of its ellipse, never a fill. The ellipse is
 * placed with the node's own affine transform and drawn on a Graphics2D derived from the caller's
 * graphics through GraphicsUtil. MarkerForPortsInRack and MarkersForRacks hold these nodes.
 */
package de.daldavik.infocable.modules.patchassitent.markers;

import de.daldavik.cafm.geom.j2d.model.J2DEllipse;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.infocable.modules.patchassitent.GraphicsUtil;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;

public class J2DMarkerEllipse extends J2DEllipse {

    public J2DMarkerEllipse(Ellipse2D ellipse) {
        super(ellipse);
    }

    @Override
    public void paint(Graphics2D g) {
        // Drawing goes through gCopy, which GraphicsUtil.createGraphics derives from g and this
        // node.
        Graphics2D gCopy = GraphicsUtil.createGraphics(g, this);

        AffineTransform at = getAffineTransform();
        // The transform is applied to a new Ellipse2D.Double built from the current geometry, so
        // the node's stored ellipse is left as it is.
        Ellipse2D copy = new Ellipse2D.Double(
                this.getEllipse().getX(),
                this.getEllipse().getY(),
                this.getEllipse().getWidth(),
                this.getEllipse().getHeight());
        gCopy.draw(at.createTransformedShape(copy));
    }

    @Override
    public J2DNode clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
