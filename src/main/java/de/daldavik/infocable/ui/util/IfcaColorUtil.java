/*
 * Two static colour helpers: a distance score between two ARGB colours, and a lookup of a Color by
 * AutoCAD colour index that hands the index on to ACIColorTable.
 */
package de.daldavik.infocable.ui.util;

import static java.lang.Math.max;
import static java.lang.Math.pow;

import de.daldavik.cafm.dxf.ACIColorTable;

import java.awt.Color;

public class IfcaColorUtil {

    public static long getSimilarity(final Color firstColor,
            final Color secondColor) {

        final int r1 = firstColor.getRed();
        final int g1 = firstColor.getGreen();
        final int b1 = firstColor.getBlue();
        final int a1 = firstColor.getAlpha();
        final int r2 = secondColor.getRed();
        final int g2 = secondColor.getGreen();
        final int b2 = secondColor.getBlue();
        final int a2 = secondColor.getAlpha();

        // Per channel, takes the larger of the squared plain difference and the squared difference
        // shifted by the alpha difference, then sums the three. Identical colours give 0, and
        // larger results mean less alike. For opaque red against opaque black: red gives
        // max(65025, 65025) = 65025, and green and blue give 0, so the result is 65025.
        return (long) (max(pow(r1 - r2,
                               2),
                           pow(r1 - r2 - a1 + a2,
                               2))
                + max(pow(g1 - g2,
                          2),
                      pow(g1 - g2 - a1 + a2,
                          2))
                + max(pow(b1 - b2,
                          2),
                      pow(b1 - b2 - a1 + a2,
                          2)));
    }


    /**
     * get Color by Colorindex.
     * delegates to {@link ACIColorTable#getACIColor(int)}
     * 
     * @param autocadColorIndex AutoCAD color index
     * @return the color of the index
     */
    public static Color getColorByACI(final int autocadColorIndex) {
        return ACIColorTable.getACIColor(autocadColorIndex);
    }

}
