package de.daldavik.cafm.geom.scene.properties;

import javax.vecmath.Point3d;

/**
 * A scene object placed at one point.
 */
public interface PointGeometry extends Translatable {

    /**
     * @return the insertion point; by default the translation
     */
    default Point3d getPoint() {
        // The point moves with the object's translation unless overridden.
        return getTranslation();
    }
}
