package de.daldavik.cafm.geom.oda.model.object.properties;

import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGeScale3d;

import de.daldavik.cafm.geom.scene.properties.Scalable;
import de.daldavik.cafm.geom.scene.properties.Translatable;

/**
 * A scene object placed by the block reference that shows it: translation, rotation and scale.
 */
public interface OdaTransformable extends Translatable, Scalable<OdGeScale3d> {

    /** The scale of an object shown in its original size. */
    OdGeScale3d DEFAULT_SCALE = new OdGeScale3d(1.0, 1.0, 1.0);

    /**
     * @return the transform from the block to the world
     */
    OdGeMatrix3d getTransform();

    /**
     * @param radians the new rotation
     * @return true if the rotation changed
     */
    boolean setAngle(double radians);
}
