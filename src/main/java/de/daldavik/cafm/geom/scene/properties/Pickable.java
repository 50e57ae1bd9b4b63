package de.daldavik.cafm.geom.scene.properties;

import de.daldavik.cafm.geom.scene.entity.SceneObject;

/**
 * A scene object that can be switched on and off for picking.
 */
public interface Pickable extends SceneObject {

    /**
     * Only pickable objects can be picked.
     */
    boolean isPickable();

    /**
     * Switches picking on or off for this object.
     */
    void setPickable(boolean pickable);
}
