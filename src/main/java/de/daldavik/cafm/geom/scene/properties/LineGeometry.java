package de.daldavik.cafm.geom.scene.properties;

import javax.vecmath.Point3d;

/**
 * A scene object drawn as a polyline.
 */
public interface LineGeometry {

    /**
     * @return the vertices of the line in world coordinates
     */
    Point3d[] getLinePath();
}
