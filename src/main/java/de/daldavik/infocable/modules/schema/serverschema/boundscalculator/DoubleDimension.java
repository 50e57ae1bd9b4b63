package de.daldavik.infocable.modules.schema.serverschema.boundscalculator;

import de.daldavik.cafm.math.model.Dimension2DImpl;

/**
 * A width and height in double precision that the bounds calculators change step by step.
 */
public class DoubleDimension extends Dimension2DImpl {

    public DoubleDimension(double width, double height) {
        super(width, height);
    }

    /**
     * Keeps the width; only the height changes.
     */
    public void setHeight(double height) {
        setSize(getWidth(), height);
    }

    /** Multiplies both sides by the factor, so the ratio of width and height is kept. */
    public void scale(double factor) {
        // For example, 2 x 3 scaled by 2 gives 4 x 6, so the area grows by the square of the
        // factor.
        setSize(getWidth() * factor, getHeight() * factor);
    }

    public double calculateArea() {
        // For example, 3 x 4 gives 12.
        return getWidth() * getHeight();
    }
}
