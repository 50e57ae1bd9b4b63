/*
 * Holds one shared, changeable scale factor for floor symbols, starting at 1, returned as a 3D
 * scale whose x and y equal the factor and whose z is fixed at 0.001. A nested holder class
 * creates the single instance on the first getInstance call.
 */
package de.daldavik.infocable.geom.app.options.model;

import com.opendesign.core.OdGeScale3d;

import javax.vecmath.Vector3d;

public class FloorTknSymbolScale {

    private double scale = 1;

    private FloorTknSymbolScale() {
    }

    public static FloorTknSymbolScale getInstance() {
        return FloorTknSymbolScaleHolder.INSTANCE;
    }

    private static class FloorTknSymbolScaleHolder {

        private static final FloorTknSymbolScale INSTANCE = new FloorTknSymbolScale();
    }

    public OdGeScale3d getOdGeScale3d() {
        // A new object is built on each call, so a kept one does not change when setScale is
        // called later.
        return new OdGeScale3d(getScale(), getScale(), 0.001);
    }

    public Vector3d getScale3d() {
        return new Vector3d(getScale(), getScale(), 0.001);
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
