/*
 * Holds one shared, changeable scale factor for floor component symbols, starting at 1, and
 * returns it as a 3D scale with x and y equal to the factor and z fixed at 0.001. A nested holder
 * class creates the single instance on the first getInstance call.
 */
package de.daldavik.infocable.geom.app.options.model;

import com.opendesign.core.OdGeScale3d;

import javax.vecmath.Vector3d;

public class FloorComponentSymbolScale {

    private double scale = 1;

    private FloorComponentSymbolScale() {
    }

    public static FloorComponentSymbolScale getInstance() {
        return FloorComponentSymbolScaleHolder.INSTANCE;
    }

    private static class FloorComponentSymbolScaleHolder {

        private static final FloorComponentSymbolScale INSTANCE = new FloorComponentSymbolScale();
    }

    public Vector3d getScale3d() {
        // A fresh vector is made per call, so callers must fetch it again after setScale to see
        // the new factor.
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
