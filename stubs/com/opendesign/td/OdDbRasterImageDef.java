// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdGiRasterImage;
import com.opendesign.core.OdRxClass;

/** The definition of a raster image: the image and its resolution units. */
public class OdDbRasterImageDef extends OdDbObject {

    private static final String IMAGE_DICTIONARY = "ACAD_IMAGE_DICT";

    private OdGiRasterImage image;
    private OdGiRasterImage.Units resolutionUnits = OdGiRasterImage.Units.kNone;

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbRasterImageDef.class);
    }

    public static OdDbRasterImageDef createObject() {
        return new OdDbRasterImageDef();
    }

    /** The image dictionary of the database, or null when it has none yet. */
    public static OdDbObjectId imageDictionary(OdDbDatabase db) {
        OdDbObjectId id = db.namedObjects().getAt(IMAGE_DICTIONARY);
        // Gives Java null when there is none, unlike ODA, which returns a null object id.
        return id.isNull() ? null : id;
    }

    public static OdDbObjectId createImageDictionary(OdDbDatabase db) {
        OdDbObjectId id = imageDictionary(db);
        return id != null ? id : db.namedObjects().setAt(IMAGE_DICTIONARY, new OdDbDictionary());
    }

    public OdGiRasterImage image() {
        return image;
    }

    public void setImage(OdGiRasterImage image) {
        this.image = image;
    }

    public OdGiRasterImage.Units resolutionUnits() {
        return resolutionUnits;
    }

    public void setResolutionUnits(OdGiRasterImage.Units resolutionUnits) {
        this.resolutionUnits = resolutionUnits;
    }
}
