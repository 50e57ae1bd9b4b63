package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.transfrom.reference;

import com.opendesign.core.OdError;
import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbDatabase;

import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;
import de.daldavik.oda.core.db.util.OdGsModelNotification;
import de.daldavik.oda.core.db.util.OdaGeomUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.util.List;

import javax.vecmath.Point3d;

/**
 * Moves a reference by a distance: the model is updated first, then every drawn block reference is
 * repositioned.
 */
public class OdaMoveReference extends AbstractTransform {

    /**
     * translate a reference and the reference childs if existing.
     *
     * @param dxfReference the reference that is to be moved.
     * @param odaDatabase the database in which the reference is to be moved.
     * @param distance the distance to move the reference.
     */
    public void translate(final DxfReference dxfReference, final OdDbDatabase odaDatabase, final Point3d distance) {
        // move the dxf reference to the translated location, then redraw the drawing
        // to the new location.
        setReferenceTransLation(dxfReference, distance);
        // The model values must be set before the redraw, because setTranslation reads the new
        // virtual origin and the temporary translation.
        redrawReference(dxfReference, odaDatabase, this::setTranslation);
    }

    /**
     * Only the host changes its stored origin; children only receive the distance as a temporary
     * translation, relative to where they are drawn now.
     */
    private void setReferenceTransLation(final DxfReference dxfReference, final Point3d distance) {
        // HostDrawing
        Point3d origin = new Point3d(dxfReference.getOrigin());
        // Point3d.add works in place; the copy keeps the reference's own origin object from being
        // changed before setOrigin.
        origin.add(distance);
        dxfReference.setOrigin(origin);
        // now the temporary translated origin for the child references
        List<DxfReference> childDrawingReferences = dxfReference.getChildOdaDxfReferences();
        if (!childDrawingReferences.isEmpty()) {
            childDrawingReferences.forEach(child -> setChildReferenceTransLation(child, distance));
        }
    }

    private void setChildReferenceTransLation(final DxfReference child, final Point3d distance) {
        child.setTempTranslation(distance);
        child.getChildOdaDxfReferences().forEach(grandChild -> setChildReferenceTransLation(grandChild, distance));
    }

    /**
     * Children are shifted by a relative matrix, while the host is placed at an absolute position
     * taken from its virtual origin.
     */
    private void setTranslation(final OdDbBlockReference odDbBlockReference, final DxfReference odaDrawingReferen) {
        try {
            if (odaDrawingReferen.hasParentDxfReference()) {
                if (odaDrawingReferen.isVisible()) {
                    // now translate to the new virtual origin
                    OdGeMatrix3d translationMatrix = new OdGeMatrix3d();   
                    // The temporary translation is a displacement, so it is turned into a vector
                    // before building the matrix.
                    translationMatrix.setToTranslation(OdaGeomUtil.cnvToOdGePoint3d(odaDrawingReferen.getTempTranslation()).asVector());
                    odDbBlockReference.transformBy(translationMatrix);
                    OdGsModelNotification.onModified(odDbBlockReference);
                }
            } else {
                // ref has insertionBase
                if (odaDrawingReferen.hasInsBase()) {
                    // the global insertion origin is the virtual origin + the insertion base
                    Point3d referenceOrigin = new Point3d(odaDrawingReferen.getVirtualOrigin().getX() + odaDrawingReferen.getInsbase().getX(),
                        odaDrawingReferen.getVirtualOrigin().getY() + odaDrawingReferen.getInsbase().getY(),
                        odaDrawingReferen.getVirtualOrigin().getZ() + odaDrawingReferen.getInsbase().getZ());
                    // With an insertion base the block is placed at virtual origin plus insertion
                    // base, e.g. (10,5,0)+(2,1,0) gives (12,6,0).
                    odDbBlockReference.setPosition(OdaGeomUtil.cnvToOdGePoint3d(referenceOrigin));
                } else {
                    odDbBlockReference.setPosition(OdaGeomUtil.cnvToOdGePoint3d(odaDrawingReferen.getVirtualOrigin()));
                }

                // Invisible hosts are still repositioned and notified; only hidden children are
                // skipped.
                OdGsModelNotification.onModified(odDbBlockReference);
            }
        } catch (final OdError ex) {
            OdErrorLogger.logOdError(ex);
        }
    }

}
