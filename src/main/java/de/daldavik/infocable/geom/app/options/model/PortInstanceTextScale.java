/*
 * Keeps one shared, changeable text scale factor for port instances in a singleton that is created
 * on the first getInstance call. The factor starts at DEFAULT_SCALE, which is 1.
 */
package de.daldavik.infocable.geom.app.options.model;

public class PortInstanceTextScale {

    public final static Double DEFAULT_SCALE = 1d;

    private double scale = DEFAULT_SCALE;

    private PortInstanceTextScale() {
    }

    public static PortInstanceTextScale getInstance() {
        return PortInstanceTextScaleHolder.INSTANCE;
    }

    private static class PortInstanceTextScaleHolder {

        private static final PortInstanceTextScale INSTANCE = new PortInstanceTextScale();
    }

    public double getScale() {
        return scale;

    }

    public void setScale(double scale) {
        // The value is stored without a range check, so zero or negative factors are kept as
        // given.
        this.scale = scale;
    }
}
