package de.daldavik.dxf.core;

import java.awt.Color;

/**
 * The AutoCAD Color Index (ACI) as used by DXF group code 62.
 * <p>
 * 1-9 are the named colors, 10-249 are 24 hues in 15 degree steps with five brightness levels,
 * each in a full and a half saturated variant, and 250-255 are grays. Index 7 (white on a dark,
 * black on a light background) is drawn black, because the views have a light background.
 */
public final class DXFColorIndex {

    /** Color number of "BYBLOCK". */
    public static final int BY_BLOCK = 0;

    /** Color number of "BYLAYER". */
    public static final int BY_LAYER = 256;

    private static final Color[] COLORS = new Color[256];

    static {
        COLORS[0] = Color.BLACK;
        COLORS[1] = new Color(255, 0, 0);
        COLORS[2] = new Color(255, 255, 0);
        COLORS[3] = new Color(0, 255, 0);
        COLORS[4] = new Color(0, 255, 255);
        COLORS[5] = new Color(0, 0, 255);
        COLORS[6] = new Color(255, 0, 255);
        COLORS[7] = Color.BLACK;
        COLORS[8] = new Color(128, 128, 128);
        COLORS[9] = new Color(192, 192, 192);
        final float[] values = {1.0f, 0.8f, 0.6f, 0.5f, 0.3f};
        for (int index = 10; index < 250; index++) {
            int hue = (index - 10) / 10;
            int variant = (index - 10) % 10;
            float saturation = (variant % 2 == 0) ? 1.0f : 0.5f;
            COLORS[index] = Color.getHSBColor(hue * 15.0f / 360.0f, saturation, values[variant / 2]);
        }
        final int[] grays = {51, 91, 132, 173, 214, 255};
        for (int index = 250; index < 256; index++) {
            int gray = grays[index - 250];
            COLORS[index] = new Color(gray, gray, gray);
        }
    }

    private DXFColorIndex() {
    }

    /**
     * @param aci color number 1-255; the sign (a switched off layer) is ignored
     * @return the color, {@code null} for BYBLOCK, BYLAYER and numbers outside the table
     */
    public static Color getColor(int aci) {
        int index = Math.abs(aci);
        if (index == BY_BLOCK || index >= BY_LAYER) {
            return null;
        }
        return COLORS[index];
    }

    /**
     * @param rgb 24 bit true color of group code 420
     * @return the color
     */
    public static Color getTrueColor(int rgb) {
        return new Color(rgb & 0xFFFFFF);
    }
}
