package de.daldavik.cafm.geom.oda.model.object.core;

import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.scene.properties.Translatable;
import de.daldavik.core.util.function.Invalidatable;

/**
 * A symbol placed by its block reference at a point, with a rotation. It is invalidated (drawn
 * anew) when the object it shows changes.
 *
 * @param <T> the type of the object the symbol shows
 */
public interface OdaNode<T> extends OdaSceneSymbol<T>, Translatable, Invalidatable {

    /**
     * Moves the block reference.
     *
     * @return true if the position changed
     */
    default boolean setPosition(OdGePoint3d newPosition) {
        // Without a block reference nothing changes and the result is false. An equal position
        // leaves the reference untouched and also gives false.
        return getOdDbBlockReference(OpenMode.kForWrite)
                .filter(blockReference -> blockReference.position().isNotEqual(newPosition))
                .map(blockReference -> {
                    blockReference.setPosition(newPosition);
                    return true;
                }).orElse(false);
    }

    /**
     * Rotates the block reference.
     *
     * @return true if the rotation changed
     */
    default boolean setAngle(double newRadians) {
        // Angles are compared exactly, not modulo a full turn. Going from 0 to 2π counts as a
        // change and writes the reference.
        return getOdDbBlockReference(OpenMode.kForWrite)
                .filter(blockReference -> blockReference.rotation() != newRadians)
                .map(blockReference -> {
                    blockReference.setRotation(newRadians);
                    return true;
                }).orElse(false);
    }

    /**
     * @return the rotation of the block reference in radians, 0 without one
     */
    default double getAngle() {
        // A missing block reference reads as 0, the same as an unrotated one.
        return getOdDbBlockReference(OpenMode.kForRead).map(OdDbBlockReference::rotation).orElse(0.0);
    }

    /**
     * @return the transform from the block to the world, the identity without a block reference
     */
    default OdGeMatrix3d blocktransform() {
        // Each call without a block reference returns a new identity matrix, so callers may change
        // it.
        return getOdDbBlockReference(OpenMode.kForRead).map(OdDbBlockReference::blockTransform)
                .orElseGet(OdGeMatrix3d::new);
    }
}
