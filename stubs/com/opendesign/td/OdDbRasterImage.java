// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGeVector3d;
import com.opendesign.core.OdGiRasterImage;
import com.opendesign.core.OdRxClass;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/** A placed raster image: origin and the vectors of one pixel along the image's x and y. */
public class OdDbRasterImage extends OdDbEntity {

    /** Display options. */
    public enum ImageDisplayOpt {
        kShow, kShowUnAligned, kClip, kTransparent
    }

    private OdGePoint3d origin = new OdGePoint3d();
    private OdGeVector3d u = OdGeVector3d.getKXAxis();
    private OdGeVector3d v = OdGeVector3d.getKYAxis();
    private OdDbRasterImageDef imageDef;
    private Set<ImageDisplayOpt> displayOptions = EnumSet.noneOf(ImageDisplayOpt.class);

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbRasterImage.class);
    }

    public static OdDbRasterImage cast(Object object) {
        return object instanceof OdDbRasterImage ? (OdDbRasterImage) object : null;
    }

    public static OdDbRasterImage createObject() {
        return new OdDbRasterImage();
    }

    public void setOrientation(OdGePoint3d origin, OdGeVector3d u, OdGeVector3d v) {
        this.origin = new OdGePoint3d(origin);
        this.u = new OdGeVector3d(u.getX(), u.getY(), u.getZ());
        this.v = new OdGeVector3d(v.getX(), v.getY(), v.getZ());
    }

    public OdGePoint3d origin() {
        return new OdGePoint3d(origin);
    }

    public void setImageDefId(OdDbObjectId imageDefId) {
        OdDbObject object = imageDefId.safeOpenObject();
        imageDef = object instanceof OdDbRasterImageDef ? (OdDbRasterImageDef) object : null;
    }

    public OdDbObjectId imageDefId() {
        return new OdDbObjectId(imageDef);
    }

    public void setDisplayOpt(ImageDisplayOpt option, boolean value) {
        if (value) {
            displayOptions.add(option);
        } else {
            displayOptions.remove(option);
        }
    }

    public boolean isSetDisplayOpt(ImageDisplayOpt option) {
        return displayOptions.contains(option);
    }

    /** Removes any clipping: the whole image shows. */
    public void setClipBoundaryToWholeImage() {
        displayOptions.remove(ImageDisplayOpt.kClip);
    }

    @Override
    public void transformBy(OdGeMatrix3d matrix) {
        origin.transformBy(matrix);
        u.transformBy(matrix);
        v.transformBy(matrix);
    }

    @Override
    List<OdGePoint3d> outline() {
        OdGiRasterImage image = imageDef == null ? null : imageDef.image();
        double width = image == null ? 1.0 : image.pixelWidth();
        double height = image == null ? 1.0 : image.pixelHeight();
        OdGeVector3d across = u.multiply(width);
        OdGeVector3d up = v.multiply(height);
        List<OdGePoint3d> corners = new ArrayList<>();
        corners.add(origin());
        corners.add(origin.add(across));
        corners.add(origin.add(up));
        corners.add(origin.add(across).add(up));
        return corners;
    }

    @Override
    void copyFields() {
        super.copyFields();
        origin = new OdGePoint3d(origin);
        u = u.multiply(1.0);
        v = v.multiply(1.0);
        displayOptions = EnumSet.copyOf(displayOptions.isEmpty() ? EnumSet.noneOf(ImageDisplayOpt.class) : displayOptions);
    }

    @Override
    void remap(OdDbCloner cloner) {
        super.remap(cloner);
        imageDef = cloner.map(imageDef);
    }
}
