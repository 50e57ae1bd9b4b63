/*
 * Holds a mutable width and height as doubles behind the abstract Dimension2D API; they are set at
 * construction and afterwards only through setSize.
 */
package de.daldavik.cafm.math.model;

import java.awt.geom.Dimension2D;

/**
 * A {@link Dimension2D} with double precision.
 */
public class Dimension2DImpl extends Dimension2D {

    private double width;
    private double height;

    public Dimension2DImpl(double width, double height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public double getWidth() {
        return width;
    }

    @Override
    public double getHeight() {
        return height;
    }

    /**
     * Dimension2D's setSize(Dimension2D) relies on this override, so both fields change together,
     * with no check on sign.
     */
    @Override
    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[width=" + width + ", height=" + height + "]";
    }
}
