package de.daldavik.cafm.geom.scene.properties;

import de.daldavik.cafm.geom.scene.entity.SceneObject;

import javax.vecmath.Point3d;

/**
 * A scene object with a translation.
 */
public interface Translatable extends SceneObject {

    /**
     * @return the translation; objects that are not moved have none
     */
    default Point3d getTranslation() {
        // The origin, created anew on each call, so changing it affects no other caller.
        return new Point3d();
    }
}
