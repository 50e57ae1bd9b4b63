package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.transfrom.reference;

import com.opendesign.core.OdError;
import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGeScale3d;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbDatabase;

import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;
import de.daldavik.oda.core.db.util.OdGsModelNotification;
import de.daldavik.oda.core.db.util.OdaGeomUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * Scales a reference around a point. The drawing is moved to x=y=0, scaled there, then moved back,
 * so scaling the block position does not shift it.
 */
public class OdaScaleReference extends AbstractTransform {

    /**
     * scale the static attributes and the temporary transformation attributes
     * for scaling.
     *
     * First (physically) translate the reference and all child references to an
     * ini scaling position. Then (static) scale by the given scaling point.
     */
    void scale(final DxfReference dxfReference, final OdDbDatabase odDbDatabase, final Point3d start, double scale) {

        // physically move the drawing
        // get the current origin of the parent drawing.
        // we move the drawing to the point (0, 0, origin.Z) until scaling is done.
        Point3d oldOrigin = getVirtualOrigin(dxfReference);
        // the new virtual origin for scaling == origin.Z (temporarilly scaling at virtualOrigin(z-Value())
        Point3d scaledVirtualOrigin = new Point3d(0, 0, oldOrigin.getZ());
        // The distance moves the host's global insertion point to (0,0,z); e.g. (100,50,3) gives a
        // distance of (-100,-50,0).
        final Point3d translationDistance = getDistance(scaledVirtualOrigin, getVirtualOrigin(dxfReference));
        translateForScaling(dxfReference, odDbDatabase, translationDistance);

        //  change the values for the scaling
        // Static part
        setDrawingScale(dxfReference, start, scale);
        // Physical part
        redrawReference(dxfReference, odDbDatabase, this::setScale);

        // move back to the ori virtual origin
        // mirror des ini - vektor
        Point3d backTranslationDistance = getDistance(getVirtualOrigin(dxfReference), scaledVirtualOrigin);
        // null the z value for translation
        backTranslationDistance.set(backTranslationDistance.getX(), backTranslationDistance.getY(), 0);
        // Z is zeroed so the round trip cannot change the height.
        translateForScaling(dxfReference, odDbDatabase, backTranslationDistance);
    }

    private void setDrawingScale(final DxfReference dxfReference, final Point3d start, double scale) {
        // HostDrawing
        Point3d origin = new Point3d(dxfReference.getOrigin());
        // The origin is scaled about the start point, e.g. start (0,0), origin (4,2), scale 2
        // gives (8,4).
        Point3d newOrigin = new Point3d(scale(start, origin, scale));
        dxfReference.setOrigin(new Point3d(newOrigin.getX(), newOrigin.getY(), origin.getZ()));
        // The scale is cumulative: it is multiplied, never replaced.
        dxfReference.setScale(dxfReference.getScale() * scale);
        // now the temporary translated origin for the child references
        Point3d tempTranslation = getDistance(newOrigin, origin);
        dxfReference.setTempTranslation(tempTranslation);
        dxfReference.setTempScale(scale);
        List<DxfReference> childDrawingReferences = dxfReference.getChildOdaDxfReferences();
        if (!childDrawingReferences.isEmpty()) {
            // Children get the host's origin shift and the factor so they follow the host when
            // redrawn.
            childDrawingReferences.forEach(child -> setChildTransFormation(child, tempTranslation, scale));
        }
    }

    private Point3d getDistance(final Point3d newOrigin, final Point3d origin) {
        Point3d distance = new Point3d(newOrigin);
        distance.sub(origin);
        return distance;
    }

    private void setChildTransFormation(DxfReference dxfReference, Point3d distance, double scale) {
        dxfReference.setScale(dxfReference.getScale() * scale);
        dxfReference.setTempTranslation(distance);
        dxfReference.setTempScale(scale);
    }

    /**
     * Returns start + (end - start) * scale, i.e. end scaled about start.
     */
    private Tuple3d scale(final Tuple3d start, final Tuple3d end, final double scale) {
        Tuple3d t3d = new Vector3d(end);
        t3d.sub(start);
        t3d.scale(scale);
        t3d.add(start);
        return t3d;
    }

    /**
     * Reads the total scale, so the cumulative factors must already be set by setDrawingScale.
     */
    private void setScale(final OdDbBlockReference odDbBlockReference, final DxfReference dxfReference) {
        try {
            final Point3d scale = dxfReference.getTotalScale();
            final double factor = dxfReference.getTempScale();
            if (dxfReference.isVisible()) {
                // first scale the block to the new scaling
                final OdGePoint3d position = odDbBlockReference.position();
                //damit die Grafik ohne schlaufe rund um den uŋrsprung skaliert wird,
                // wird die ODA position vor dem Skalieren erhltem, danach gesetzt(angepasst).
                odDbBlockReference.setScaleFactors(new OdGeScale3d(scale.getX(), scale.getY(), scale.getZ()));
                // The position is multiplied by the factor relative to the world origin, which is
                // why the drawing is first moved near x=y=0; z is not scaled.
                odDbBlockReference.setPosition(new OdGePoint3d(position.getX() * factor, position.getY() * factor, position.getZ()));
                OdGsModelNotification.onModified(odDbBlockReference);
            }
        } catch (final OdError ex) {
            OdErrorLogger.logOdError(ex);
        }
    }

    /**
     * Returns the global insertion point: the virtual origin plus the insertion base when there is
     * one.
     */
    private Point3d getVirtualOrigin(final DxfReference dxfReference) {
        Point3d oldOrigin = new Point3d(dxfReference.getVirtualOrigin());
        if (dxfReference.hasInsBase()) {
            // the global insertion origin is the virtual origin + the insertion base
            oldOrigin = new Point3d(dxfReference.getVirtualOrigin().getX() + dxfReference.getInsbase().getX(),
                dxfReference.getVirtualOrigin().getY() + dxfReference.getInsbase().getY(),
                dxfReference.getVirtualOrigin().getZ() + dxfReference.getInsbase().getZ());
        }
        return oldOrigin;
    }

    private void translateForScaling(final DxfReference dxfReference, final OdDbDatabase odaDatabase, final Point3d translationDistance) {
        // draw the HostDrawing references with new translation.
        // first set the new translation values to all rederences within the host-reference
        translateReference(dxfReference, translationDistance);
        // now redraw the all the references with the new temporary transalation
        redrawReference(dxfReference, odaDatabase, this::setTranslation);
    }

    /**
     * Only children get a temporary translation; the host is placed absolutely in setTranslation.
     */
    private void translateReference(final DxfReference dxfReference, final Point3d distance) {
        // now the temporary translated origin for the child references
        List<DxfReference> childDrawingReferences = dxfReference.getChildOdaDxfReferences();
        if (!childDrawingReferences.isEmpty()) {
            childDrawingReferences.forEach(child -> setChildReferenceTransLation(child, distance));
        }
    }

    private void setChildReferenceTransLation(final DxfReference child, final Point3d distance) {
        child.setTempTranslation(distance);
    }

    /**
     * Unlike the move variant, the host ignores the insertion base here and is notified even when
     * a child is invisible.
     */
    private void setTranslation(final OdDbBlockReference odDbBlockReference, final DxfReference dxfReference) {
        try {
            if (dxfReference.hasParentDxfReference()) {
                if (dxfReference.isVisible()) {
                    // now translate to the new virtual origin
                    OdGeMatrix3d translationMatrix = new OdGeMatrix3d();
                    translationMatrix.setToTranslation(OdaGeomUtil.cnvToOdGePoint3d(dxfReference.getTempTranslation()).asVector());
                    odDbBlockReference.transformBy(translationMatrix);
                }
            } else {
                // the image is set at the virtual origin
                odDbBlockReference.setPosition(OdaGeomUtil.cnvToOdGePoint3d(dxfReference.getVirtualOrigin()));
            }
            OdGsModelNotification.onModified(odDbBlockReference);
        } catch (final OdError ex) {
            OdErrorLogger.logOdError(ex);
        }
    }

}
