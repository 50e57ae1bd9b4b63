package de.daldavik.cafm.geom.j2d.view.picking;

import de.daldavik.cafm.geom.j2d.model.J2DNode;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Hits a node when the pick rectangle touches the outline of one of its shapes; the inside of
 * closed shapes does not count.
 */
public class J2DGeometryPickTest implements PickTest2D {

    @Override
    public boolean pickTest(J2DNode j2DNode, Rectangle2D rectangle) {
        for (Shape shape : PickTest2D.getWorldShapes(j2DNode)) {
            // A rectangle wholly inside a closed shape touches its area but not its outline, so it
            // does not count; a line never contains a rectangle.
            if (shape.intersects(rectangle) && !shape.contains(rectangle)) {
                return true;
            }
        }
        return false;
    }
}
