package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.transfrom.reference;

import com.opendesign.core.OdError;
import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGeVector3d;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbDatabase;

import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;
import de.daldavik.oda.core.db.util.OdGsModelNotification;
import de.daldavik.oda.core.db.util.OdaGeomUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.util.List;

import javax.vecmath.Point3d;

/**
 * Rotates a reference around the z axis through a pivot; children move with the host by the same
 * angle and pivot.
 */
public class OdaRotateReference extends AbstractTransform {

    /**
     * rotates a reference and reset the references.
     *
     * @param andeg in radians.
     */
    void roatate(final DxfReference reference, final OdDbDatabase odDbDatabase, final Point3d rotationCenter, final double andeg) {
        // we first set the new temporary values for rotation and translation. This is required
        // to draw the new positions.
        setReferenceRotatation(reference, andeg, rotationCenter);
        // draw the HostDrawing reference
        // first get the blockReference from the ModelSpace of the current database.
        redrawReference(reference, odDbDatabase, this::setRotation);
    }

    /**
     * for rotation the origin is rotated around the pivot. The insertion base
     * is not considered. Rotation is set by a matrix later. The temporary
     * rotation values are then drawn in the method redrawReference() for each
     * reference and it's sub references by calling
     * OdaRotateReference#setRotation()
     */
    private void setReferenceRotatation(final DxfReference dxfReference, final double angle, final Point3d pivot) {
        // rotate origin to the new location
        // first we change the origin of the reference to the new location
        Point3d origin = new Point3d(dxfReference.getOrigin());
        // calculate the new location by rotating the origin around the pivot.
        final double x = pivot.getX() + (origin.getX() - pivot.getX()) * Math.cos(angle) - (origin.getY() - pivot.getY()) * Math.sin(angle);
        // Standard 2D rotation about the pivot; the z coordinate is kept. For example, origin
        // (2,0) about (0,0) by π/2 gives (0,2).
        final double y = pivot.getY() + (origin.getX() - pivot.getX()) * Math.sin(angle) + (origin.getY() - pivot.getY()) * Math.cos(angle);
        // now set the new origin to the new location and set the angle for real rotation
        // in the referenced blockReference.
        dxfReference.setOrigin(new Point3d(x, y, origin.getZ()));
        // The stored angle is in degrees, while the argument is in radians.
        double newAngle = (dxfReference.getAngle() + angle * 180 / Math.PI);
        // Only results of 360 or more are wrapped, e.g. 350+20=370 becomes 10; negative totals are
        // left as they are.
        if (newAngle >= 360) {
            final double teiler = Math.floor(newAngle / 360);
            newAngle -= teiler * 360;
        }
        // The host's absolute angle is stored; children keep theirs and get only the temporary
        // angle.
        dxfReference.setAngle(newAngle);
        dxfReference.setPivot(pivot);
        // this temp values ar used to create the rotation transformation matrix.
        // if this attriubute is set != 0, the reference is rotated in setRotation().
        dxfReference.setTempAngle(Math.toDegrees(angle));
        // now for the child references
        List<DxfReference> childDrawingReferences = dxfReference.getChildOdaDxfReferences();
        if (!childDrawingReferences.isEmpty()) {
            childDrawingReferences.forEach(child -> subReferenceSetRotation(child, angle, pivot));
        }
    }

    private void subReferenceSetRotation(final DxfReference dxfReference, final double angle, final Point3d pivot) {
        dxfReference.setPivot(pivot);
        // this temp values ar used to create the rotation transformation matrix.
        // if this attriubute is set != 0, the reference is rotated in setRotation().
        dxfReference.setTempAngle(Math.toDegrees(angle));
    }

    /**
     * Applies a relative rotation by the temporary angle; a temporary angle of 0 means no
     * transform is made at all.
     */
    private void setRotation(final OdDbBlockReference odDbBlockReference, final DxfReference dxfReference) {
        try {
            if (dxfReference.getTempAngle() != 0 && dxfReference.isVisible()) {
                // first rotate to the pivot
                OdGeMatrix3d rotationMatrix = new OdGeMatrix3d();
                // The temporary angle is stored in degrees and converted back to radians for the
                // ODA matrix.
                rotationMatrix.setToRotation(dxfReference.getTempAngle() * Math.PI / 180, OdGeVector3d.getKZAxis(), OdaGeomUtil.cnvToOdGePoint3d(dxfReference.getPivot()));
                odDbBlockReference.transformBy(rotationMatrix);
                OdGsModelNotification.onModified(odDbBlockReference);
            }
        } catch (final OdError ex) {
            OdErrorLogger.logOdError(ex);
        }
    }

}
