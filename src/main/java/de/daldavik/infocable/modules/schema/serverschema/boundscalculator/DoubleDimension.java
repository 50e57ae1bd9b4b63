package de.daldavik.infocable.modules.schema.serverschema.boundscalculator;

import java.awt.geom.Dimension2D;

/**
 * A width and height in double precision that the bounds calculators change step by step.
 */
public class DoubleDimension extends Dimension2D {

    private double width;
    private double height;

    public DoubleDimension(double width, double height) {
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

    public void setHeight(double height) {
        this.height = height;
    }

    @Override
    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    /** Multiplies both sides by the factor, so the ratio of width and height is kept. */
    public void scale(double factor) {
        this.width *= factor;
        this.height *= factor;
    }

    public double calculateArea() {
        return width * height;
    }

    @Override
    public String toString() {
        return "DoubleDimension[" + width + " x " + height + "]";
    }
}
