package de.daldavik.cafm.geom.scene.properties;

import de.daldavik.cafm.geom.scene.entity.SceneObject;

/**
 * A scene object with an angle of rotation.
 */
public interface Rotatable extends SceneObject {

    /**
     * @return the angle; objects that are not rotated have 0
     */
    default double getAngle() {
        // The default of 0 is for objects that are never rotated.
        return 0.0;
    }
}
