package de.daldavik.cafm.geom.j2d.util;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;

import java.awt.geom.Rectangle2D;

/**
 * Places a group inside the bounds of a node.
 */
public final class J2DNesting {

    /**
     * Not instantiable; only the nested types are used.
     */
    private J2DNesting() {
    }

    /** Where the group goes horizontally: at the left or right edge, or in the middle. */
    public enum HorizontalDirection {
        LEFT,
        CENTER,
        RIGHT
    }

    /** Where the group goes vertically: at the top or bottom edge, or in the middle. */
    public enum VerticalDirection {
        TOP,
        CENTER,
        BOTTOM
    }

    /**
     * Moves groups (by their translation) into the world bounds of nodes.
     */
    public static class Nester {

        private final HorizontalDirection horizontal;
        private final VerticalDirection vertical;
        private double horizontalDist;
        private double verticalDist;

        public Nester(HorizontalDirection horizontal, VerticalDirection vertical) {
            // A null direction means centered.
            this.horizontal = horizontal == null ? HorizontalDirection.CENTER : horizontal;
            this.vertical = vertical == null ? VerticalDirection.CENTER : vertical;
        }

        /**
         * @param dist the distance kept from the left or right edge
         */
        public void setHorizontalDist(double dist) {
            this.horizontalDist = dist;
        }

        /**
         * @param dist the distance kept from the top or bottom edge
         */
        public void setVerticalDist(double dist) {
            this.verticalDist = dist;
        }

        public void nest(J2DNode container, J2DTransformGroup nested) {
            Rectangle2D c = container.getBounds2D(false);
            Rectangle2D n = nested.getBounds2D(false);
            // If either node has no bounds, nothing is moved.
            if (c == null || n == null) {
                return;
            }
            double dx;
            switch (horizontal) {
                case LEFT:
                    // With a container minX of 0, a distance of 5 and a nested minX of 20, dx is
                    // -15.
                    dx = c.getMinX() + horizontalDist - n.getMinX();
                    break;
                case RIGHT:
                    dx = c.getMaxX() - horizontalDist - n.getMaxX();
                    break;
                default:
                    // The distances are ignored when centering.
                    dx = c.getCenterX() - n.getCenterX();
                    break;
            }
            double dy;
            switch (vertical) {
                case TOP:
                    // TOP means the edge with the larger y and keeps verticalDist below it. BOTTOM
                    // uses the smaller y.
                    dy = c.getMaxY() - verticalDist - n.getMaxY();
                    break;
                case BOTTOM:
                    dy = c.getMinY() + verticalDist - n.getMinY();
                    break;
                default:
                    dy = c.getCenterY() - n.getCenterY();
                    break;
            }
            J2DStacking.move(nested, dx, dy);
        }
    }
}
