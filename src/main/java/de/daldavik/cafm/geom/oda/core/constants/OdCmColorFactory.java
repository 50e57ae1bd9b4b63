package de.daldavik.cafm.geom.oda.core.constants;

import com.opendesign.td.OdCmColor;

import java.awt.Color;

/**
 * Creates ODA colors from Java colors.
 */
public final class OdCmColorFactory {

    private OdCmColorFactory() {
    }

    /**
     * @param color the color; the alpha value is ignored
     * @return a true color with the red, green and blue of {@code color}
     */
    public static OdCmColor createOdCmColor(Color color) {
        // A new color is made on every call. A null color throws NullPointerException when its red
        // value is read.
        OdCmColor odCmColor = new OdCmColor();
        odCmColor.setRGB(color.getRed(), color.getGreen(), color.getBlue());
        return odCmColor;
    }
}
