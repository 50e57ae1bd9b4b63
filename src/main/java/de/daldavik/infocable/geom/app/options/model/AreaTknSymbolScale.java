/*
 * Holds one shared, changeable scale factor for area symbols, starting at 15, returned as a 3D
 * scale with x and y equal to the factor and z fixed at 0.001. A nested holder class creates the
 * single instance when getInstance is first called.
 */
package de.daldavik.infocable.geom.app.options.model;

import com.opendesign.core.OdGeScale3d;

import javax.vecmath.Vector3d;

public class AreaTknSymbolScale {

    private double scale = 15;

    private AreaTknSymbolScale() {
    }

    public static AreaTknSymbolScale getInstance() {
        return AreaTknSymbolScaleHolder.INSTANCE;
    }

    private static class AreaTknSymbolScaleHolder {

        private static final AreaTknSymbolScale INSTANCE = new AreaTknSymbolScale();
    }

    public OdGeScale3d getOdGeScale3d() {
        return new OdGeScale3d(getScale(), getScale(), 0.001);
    }

    public Vector3d getScale3d() {
        return new Vector3d(getScale(), getScale(), 0.001);
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double newScale) {
        // Only the stored value changes, and vectors built earlier keep the old factor.
        if (scale != newScale) {
            scale = newScale;
        }
    }

}
