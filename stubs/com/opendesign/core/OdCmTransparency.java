// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** Transparency as an alpha value from 0 (clear) to 1 (opaque). */
public class OdCmTransparency {

    private final double alpha;

    public OdCmTransparency() {
        this(1.0);
    }

    public OdCmTransparency(double alpha) {
        this.alpha = Math.max(0.0, Math.min(1.0, alpha));
    }

    public double alphaPercent() {
        return alpha;
    }

    /** The alpha as a byte, 0..255. */
    public int alpha() {
        return (int) Math.round(alpha * 255.0);
    }

    public boolean isClear() {
        return alpha == 0.0;
    }
}
