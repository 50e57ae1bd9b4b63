package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.transfrom.reference;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;

import javax.vecmath.Point3d;

/**
 * Static entry point; the three transformers hold no state of their own, so one shared instance of
 * each is enough.
 */
public class OdaReferenceTransform {

    private static final OdaMoveReference ODA_MOVE = new OdaMoveReference();
    private static final OdaRotateReference ODA_ROTATE = new OdaRotateReference();
    private static final OdaScaleReference ODA_SCALE = new OdaScaleReference();
    
    // no instance
    private OdaReferenceTransform() {
    }

    /**
     * translate a reference and the reference childs if existing.
     */
    public static void translate(final DxfReference dxfReference, final OdDbDatabase odaDatabase, final Point3d distance) {
        ODA_MOVE.translate(dxfReference, odaDatabase, distance);
    }

    /**
     * rotates a reference and reset the child references.
     */
    public static void rotate(final DxfReference reference, final OdDbDatabase odDbDatabase, final Point3d rotationCenter, final double andeg) {
        // The angle is in radians here; the degree conversion happens inside the rotation.
        ODA_ROTATE.roatate(reference, odDbDatabase, rotationCenter, andeg);
    }

    /**
     * scale the static attributes and the temporary transformation attributes
     * for scaling.
     */
    public static void scale(final DxfReference dxfReference, final OdDbDatabase odDbDatabase, final Point3d point3d, double scale) {
        // The scale factor multiplies the stored scale, so 2 applied twice gives 4 times the
        // starting size.
        ODA_SCALE.scale(dxfReference, odDbDatabase, point3d, scale);
    }

}
