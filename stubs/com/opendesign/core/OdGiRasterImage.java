// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** A decoded raster image: its pixel size and units. */
public class OdGiRasterImage extends OdRxObject {

    /** Physical units of an image's resolution. */
    public enum Units {
        kNone, kMillimeter, kCentimeter, kMeter, kKilometer, kInch, kFoot, kYard, kMile
    }

    private final int pixelWidth;
    private final int pixelHeight;

    public OdGiRasterImage(int pixelWidth, int pixelHeight) {
        this.pixelWidth = pixelWidth;
        this.pixelHeight = pixelHeight;
    }

    public int pixelWidth() {
        return pixelWidth;
    }

    public int pixelHeight() {
        return pixelHeight;
    }
}
