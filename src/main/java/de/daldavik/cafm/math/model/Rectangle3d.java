/*
 * Holds an immutable rectangle as a position x/y, a height z, a width and a height, all fixed at
 * construction; isEmpty tells whether it encloses any area.
 */
package de.daldavik.cafm.math.model;

/**
 * An axis-parallel rectangle in the x/y plane at height z.
 */
public class Rectangle3d {

    private final double x;
    private final double y;
    private final double z;
    private final double width;
    private final double height;

    public Rectangle3d(double x, double y, double z, double width, double height) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.width = width;
        this.height = height;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    /**
     * A rectangle without positive width and height encloses nothing.
     */
    public boolean isEmpty() {
        // The negations make NaN count as empty too: a width of 0, -1 or NaN gives true, while
        // width 2 with height 0.5 gives false.
        return !(width > 0) || !(height > 0);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[x=" + x + ", y=" + y + ", z=" + z + ", width=" + width
                + ", height=" + height + "]";
    }
}
