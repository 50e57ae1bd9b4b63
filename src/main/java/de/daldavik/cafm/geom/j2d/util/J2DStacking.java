package de.daldavik.cafm.geom.j2d.util;

import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;

import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Objects;

import javax.vecmath.Point3d;

/**
 * Places groups one after the other.
 */
public final class J2DStacking {

    private J2DStacking() {
    }

    /** The direction groups are stacked in. */
    public enum StackDirection {
        HORIZONTAL,
        VERTICAL
    }

    /**
     * Where each next group goes: FOOT to the right (horizontal) or downwards (vertical), HEAD to
     * the left or upwards.
     */
    public enum StackOrder {
        HEAD,
        FOOT
    }

    /**
     * How a group is aligned across the stack direction with the group before it: HEADER at the
     * top (horizontal) or left (vertical) edge, FOOTER at the bottom or right edge, CENTER at the
     * middle, NONE not at all.
     */
    public enum StackOrientation {
        NONE,
        HEADER,
        CENTER,
        FOOTER
    }

    /**
     * Moves groups (by their translation) so that each follows the previous one at a distance;
     * the first stays where it is. Positions are taken from the world bounds of the groups.
     */
    public static class Stacker {

        private final StackDirection direction;
        private final StackOrder order;
        private final StackOrientation orientation;
        /**
         * The default of 0 makes the groups touch. A negative value makes them overlap.
         */
        private double dist;

        public Stacker(StackDirection direction, StackOrder order, StackOrientation orientation) {
            this.direction = Objects.requireNonNull(direction);
            this.order = Objects.requireNonNull(order);
            this.orientation = Objects.requireNonNull(orientation);
        }

        /**
         * @param dist the gap between two groups
         */
        public void setDist(double dist) {
            this.dist = dist;
        }

        public void stack(List<? extends J2DTransformGroup> groups) {
            // Each group is placed against the previous one after that one has moved, so the list
            // order is the stacking order. Fewer than two groups move nothing.
            for (int i = 1; i < groups.size(); i++) {
                stack(groups.get(i - 1), groups.get(i));
            }
        }

        /**
         * Places the next group after the previous one.
         */
        public void stack(J2DTransformGroup previous, J2DTransformGroup next) {
            Rectangle2D p = previous.getBounds2D(false);
            Rectangle2D n = next.getBounds2D(false);
            // A group without bounds is not moved, and the next group is then stacked against it
            // where it stands.
            if (p == null || n == null) {
                return;
            }
            double dx = 0;
            double dy = 0;
            boolean foot = order == StackOrder.FOOT;
            if (direction == StackDirection.HORIZONTAL) {
                // For example, with FOOT, previous maxX 10, dist 2 and next minX 0, dx is 12 and
                // the next left edge lands at 12. With HEAD, the next right edge lands at previous
                // minX minus dist.
                dx = foot ? p.getMaxX() + dist - n.getMinX() : p.getMinX() - dist - n.getMaxX();
                switch (orientation) {
                    case HEADER:
                        // In y-up world coordinates maxY is the top edge, so HEADER aligns the
                        // tops.
                        dy = p.getMaxY() - n.getMaxY();
                        break;
                    case FOOTER:
                        dy = p.getMinY() - n.getMinY();
                        break;
                    case CENTER:
                        dy = p.getCenterY() - n.getCenterY();
                        break;
                    default:
                        break;
                }
            } else {
                // Downwards is smaller y. For example, with FOOT, previous minY 0, dist 5 and next
                // maxY 20, dy is -25 and the next top lands at -5.
                dy = foot ? p.getMinY() - dist - n.getMaxY() : p.getMaxY() + dist - n.getMinY();
                switch (orientation) {
                    case HEADER:
                        dx = p.getMinX() - n.getMinX();
                        break;
                    case FOOTER:
                        dx = p.getMaxX() - n.getMaxX();
                        break;
                    case CENTER:
                        dx = p.getCenterX() - n.getCenterX();
                        break;
                    default:
                        break;
                }
            }
            move(next, dx, dy);
        }
    }

    /**
     * The offset is added to the current translation and z is left as it is. The point is set
     * back, so no live reference is assumed.
     */
    static void move(J2DTransformGroup group, double dx, double dy) {
        Point3d translation = group.getTranslation();
        translation.x += dx;
        translation.y += dy;
        group.setTranslation(translation);
    }
}
