package de.daldavik.cafm.dxf;

import java.awt.Color;

/**
 * The AutoCAD Color Index (ACI): the 255 numbered colours of DXF drawings.
 * <p>
 * 1 to 9 are the standard colours; 10 to 249 run through 24 hues in steps of 15 degrees, ten
 * shades each: five brightness levels (255, 165, 127, 76, 38), each first fully saturated and then
 * half saturated; 250 to 255 are greys.
 */
public final class ACIColorTable {

    /**
     * Brightness of the five shade pairs; shades 0 and 1 use 255, shades 8 and 9 use 38.
     */
    private static final int[] LEVELS = {255, 165, 127, 76, 38};
    private static final int[] GREYS = {51, 91, 132, 173, 214, 255};
    private static final Color[] TABLE = new Color[256];

    static {
        TABLE[0] = Color.BLACK;
        TABLE[1] = new Color(255, 0, 0);
        TABLE[2] = new Color(255, 255, 0);
        TABLE[3] = new Color(0, 255, 0);
        TABLE[4] = new Color(0, 255, 255);
        TABLE[5] = new Color(0, 0, 255);
        TABLE[6] = new Color(255, 0, 255);
        TABLE[7] = new Color(255, 255, 255);
        TABLE[8] = new Color(128, 128, 128);
        TABLE[9] = new Color(192, 192, 192);
        for (int i = 10; i < 250; i++) {
            // Integer division first, so ten indexes share a hue: 10 to 19 give 0 degrees, 25
            // gives 15, 249 gives 345.
            double hue = ((i - 10) / 10) * 15.0;
            int shade = (i - 10) % 10;
            int level = LEVELS[shade / 2];
            boolean half = shade % 2 == 1;
            double[] rgb = hue(hue);
            int[] c = new int[3];
            for (int k = 0; k < 3; k++) {
                // Half saturation mixes the hue with white at the same level, so a zero channel
                // becomes level/2. Index 11 gives (255, 127, 127), since 127.5 truncates.
                c[k] = (int) (half ? level * (1 + rgb[k]) / 2 : level * rgb[k]);
            }
            TABLE[i] = new Color(c[0], c[1], c[2]);
        }
        for (int i = 250; i < 256; i++) {
            int g = GREYS[i - 250];
            TABLE[i] = new Color(g, g, g);
        }
    }

    private ACIColorTable() {
    }

    /**
     * The fully saturated, fully bright colour of the hue in degrees, each channel from 0 to 1.
     */
    private static double[] hue(double degrees) {
        double h = degrees / 60.0;
        // Sector runs 0 to 5; 345 degrees gives h = 5.75, which falls to the default branch.
        int sector = (int) h;
        double f = h - sector;
        switch (sector) {
            case 0:
                // At 15 degrees f is 0.25, so index 10's neighbour hue at level 255 becomes (255,
                // 63, 0).
                return new double[] {1, f, 0};
            case 1:
                return new double[] {1 - f, 1, 0};
            case 2:
                return new double[] {0, 1, f};
            case 3:
                return new double[] {0, 1 - f, 1};
            case 4:
                return new double[] {f, 0, 1};
            default:
                return new double[] {1, 0, 1 - f};
        }
    }

    /**
     * The colour of the index. 0 (by block) gives black; indexes outside 0 to 255, such as 256
     * (by layer), give white, the colour of index 7.
     */
    public static Color getACIColor(int index) {
        // Any index outside the table, negative or 256 and above, falls back to index 7.
        if (index < 0 || index >= TABLE.length) {
            return TABLE[7];
        }
        return TABLE[index];
    }
}
