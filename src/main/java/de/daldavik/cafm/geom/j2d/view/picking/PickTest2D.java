package de.daldavik.cafm.geom.j2d.view.picking;

import de.daldavik.cafm.geom.j2d.model.J2DNode;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Tests whether a node is hit by a pick rectangle in world coordinates.
 */
@FunctionalInterface
public interface PickTest2D {

    boolean pickTest(J2DNode j2DNode, Rectangle2D rectangle);

    /**
     * @return the shapes of a node in world coordinates: its pick shapes, else its bounds
     */
    static List<Shape> getWorldShapes(J2DNode j2DNode) {
        List<Shape> shapes = new ArrayList<>();
        // A Pickable2D node never falls back to its bounds. With no shapes, or only null ones, it
        // gives an empty list and so cannot be hit.
        if (j2DNode instanceof Pickable2D) {
            Shape[] pickShapes = ((Pickable2D) j2DNode).getShapes();
            if (pickShapes != null) {
                // Null entries are dropped, so pick tests can use every shape in the list without
                // checking it.
                Arrays.stream(pickShapes).filter(Objects::nonNull).forEach(shapes::add);
            }
        } else {
            Rectangle2D bounds = j2DNode.getBounds2D(false);
            if (bounds != null) {
                shapes.add(bounds);
            }
        }
        return shapes;
    }
}
