/*
 * Holds one shared, changeable scale factor for area component symbols, starting at 30, and hands
 * it out as a 3D scale with x and y equal to the factor and z fixed at 0.001. A nested holder
 * class creates the single instance on the first getInstance call.
 */
package de.daldavik.infocable.geom.app.options.model;

import com.opendesign.core.OdGeScale3d;

import javax.vecmath.Vector3d;

public class AreaComponentSymbolScale {

    private double scale = 30;

    private AreaComponentSymbolScale() {
    }

    public static AreaComponentSymbolScale getInstance() {
        return AreaComponentSymbolScaleHolder.INSTANCE;
    }

    private static class AreaComponentSymbolScaleHolder {

        private static final AreaComponentSymbolScale INSTANCE = new AreaComponentSymbolScale();
    }

    public Vector3d getScale3d() {
        // A new vector is built on each call, so a vector kept by a caller does not follow later
        // setScale calls; only x and y scale, while z stays 0.001.
        return new Vector3d(getScale(), getScale(), 0.001);
    }

    public OdGeScale3d getOdGeScale3d() {
        return new OdGeScale3d(getScale(), getScale(), 0.001);
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double newScale) {
        if (scale != newScale) {
            scale = newScale;
        }
    }

}
