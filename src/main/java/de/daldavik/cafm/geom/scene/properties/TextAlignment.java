package de.daldavik.cafm.geom.scene.properties;

/**
 * A text justification as MicroStation (MDL) numbers it: 0 left/top to 14 right/bottom, the
 * horizontal part in steps of three (left, left margin, center, right margin, right), the
 * vertical part top, center, bottom.
 */
public final class TextAlignment {

    /**
     * Indexed by MDL value / 3. The left-margin and right-margin steps fall back to plain left and
     * right.
     */
    private static final TextHorizontalAlignment[] H = {TextHorizontalAlignment.LEFT,
        TextHorizontalAlignment.LEFT, TextHorizontalAlignment.CENTER, TextHorizontalAlignment.RIGHT,
        TextHorizontalAlignment.RIGHT};
    /**
     * Indexed by MDL value % 3. DESCEND is never produced from an MDL value.
     */
    private static final TextVerticalAlignment[] V = {TextVerticalAlignment.ASCEND,
        TextVerticalAlignment.CENTER, TextVerticalAlignment.BASELINE};
    /**
     * Five horizontal steps times three vertical ones make 15 values.
     */
    private static final TextAlignment[] ALIGNMENTS = new TextAlignment[15];

    static {
        for (int i = 0; i < ALIGNMENTS.length; i++) {
            // Example: 7 gives H[2]/V[1], center/center, and 13 gives H[4]/V[1], right/center.
            ALIGNMENTS[i] = new TextAlignment(i, H[i / 3], V[i % 3]);
        }
    }

    private final int mdlConstant;
    private final TextHorizontalAlignment hAlign;
    private final TextVerticalAlignment vAlign;

    private TextAlignment(int mdlConstant, TextHorizontalAlignment hAlign, TextVerticalAlignment vAlign) {
        this.mdlConstant = mdlConstant;
        this.hAlign = hAlign;
        this.vAlign = vAlign;
    }

    /**
     * @param mdlConstant the MDL justification; values out of range give center/center
     */
    public static TextAlignment getMdlTextAlignment(int mdlConstant) {
        // Negative values and values of 15 or more fall back to center/center.
        return mdlConstant >= 0 && mdlConstant < ALIGNMENTS.length
                ? ALIGNMENTS[mdlConstant] : ALIGNMENTS[CenterCenter.getMdlConstant()];
    }

    public int getMdlConstant() {
        return mdlConstant;
    }

    public TextHorizontalAlignment getHAlign() {
        return hAlign;
    }

    public TextVerticalAlignment getVAlign() {
        return vAlign;
    }

    /** Center of the text at the location. */
    public static final class CenterCenter {
        private CenterCenter() {
        }

        public static int getMdlConstant() {
            // Must keep matching the table: 7 / 3 = 2 (center), 7 % 3 = 1 (center).
            return 7;
        }
    }

    /** Top center of the text at the location. */
    public static final class CenterTop {
        private CenterTop() {
        }

        public static int getMdlConstant() {
            // 6 / 3 = 2 (center), 6 % 3 = 0 (top of the ascent).
            return 6;
        }
    }

    /** Right end, vertical center of the text at the location. */
    public static final class RightCenter {
        private RightCenter() {
        }

        public static int getMdlConstant() {
            // 13 / 3 = 4 (right), 13 % 3 = 1 (center).
            return 13;
        }
    }
}
