// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.Globals;

import java.util.Objects;

/** An entity colour: by layer, by block, an AutoCAD colour index or a true RGB colour. */
public class OdCmColor {

    /** How the colour is given. */
    public enum ColorMethod {
        kByLayer, kByBlock, kByColor, kByACI, kNone
    }

    private ColorMethod method;
    private int index;
    private int rgb;

    /** A by-layer colour. */
    public OdCmColor() {
        this(ColorMethod.kByLayer);
    }

    public OdCmColor(ColorMethod method) {
        this.method = method;
        this.index = method == ColorMethod.kByBlock ? 0 : 256;
    }

    public OdCmColor(OdCmColor color) {
        this.method = color.method;
        this.index = color.index;
        this.rgb = color.rgb;
    }

    public ColorMethod colorMethod() {
        return method;
    }

    public void setColorMethod(ColorMethod method) {
        this.method = method;
        if (method == ColorMethod.kByLayer) {
            index = 256;
        } else if (method == ColorMethod.kByBlock) {
            index = 0;
        }
    }

    public void setRGB(int red, int green, int blue) {
        method = ColorMethod.kByColor;
        rgb = (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF);
    }

    public void setColorIndex(int colorIndex) {
        index = colorIndex;
        method = colorIndex == 0 ? ColorMethod.kByBlock : colorIndex == 256 ? ColorMethod.kByLayer : ColorMethod.kByACI;
    }

    /** The colour index: 256 by layer, 0 by block, 1..255 for indexed colours. */
    public int colorIndex() {
        return index;
    }

    public boolean isByLayer() {
        return method == ColorMethod.kByLayer;
    }

    public boolean isByBlock() {
        return method == ColorMethod.kByBlock;
    }

    public boolean isByColor() {
        return method == ColorMethod.kByColor;
    }

    public boolean isByACI() {
        return method == ColorMethod.kByACI;
    }

    public short red() {
        return (short) (value() >> 16 & 0xFF);
    }

    public short green() {
        return (short) (value() >> 8 & 0xFF);
    }

    public short blue() {
        return (short) (value() & 0xFF);
    }

    /** The 0xRRGGBB value: the true colour or the colour of the index. */
    public int value() {
        return method == ColorMethod.kByColor ? rgb : Globals.aciToRgb(index);
    }

    public boolean isEqual(OdCmColor color) {
        return color != null && method == color.method && (method == ColorMethod.kByColor ? rgb == color.rgb : index == color.index);
    }

    public boolean isNotEqual(OdCmColor color) {
        return !isEqual(color);
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof OdCmColor && isEqual((OdCmColor) object);
    }

    @Override
    public int hashCode() {
        return Objects.hash(method, method == ColorMethod.kByColor ? rgb : index);
    }

    @Override
    public String toString() {
        return method == ColorMethod.kByColor ? String.format("RGB(%d,%d,%d)", red(), green(), blue()) : method + "(" + index + ")";
    }
}
