package de.daldavik.oda.core.db.constants;

/**
 * Line widths of the Java views (in pixels) and the ODA line weights (in 1/100 mm) they are drawn
 * with: width n uses the n-th of the line weights of the kernel.
 */
public enum OdaLineWidth {

    /**
     * The ordinal is the width in pixels, so the order of the constants is the mapping.
     */
    JAVA_LINE_WIDTH_0(0),
    JAVA_LINE_WIDTH_1(5),
    JAVA_LINE_WIDTH_2(9),
    JAVA_LINE_WIDTH_3(13),
    JAVA_LINE_WIDTH_4(15),
    JAVA_LINE_WIDTH_5(18),
    JAVA_LINE_WIDTH_6(20),
    JAVA_LINE_WIDTH_7(25),
    JAVA_LINE_WIDTH_8(30),
    JAVA_LINE_WIDTH_9(35),
    JAVA_LINE_WIDTH_10(40),
    JAVA_LINE_WIDTH_11(50);

    private final int odaLineWidth;

    OdaLineWidth(int odaLineWidth) {
        this.odaLineWidth = odaLineWidth;
    }

    /**
     * @return the line weight in 1/100 mm
     */
    public int getOdaLineWidth() {
        return odaLineWidth;
    }

    /**
     * @param javaLineWidth width in pixels; widths outside 0-11 are taken as the nearest one
     * @return the ODA line weight in 1/100 mm
     */
    public static int cnvToOdaLineWeight(int javaLineWidth) {
        OdaLineWidth[] values = values();
        // Clamped to the table. For example, -3 gives index 0 and weight 0, and 20 gives index 11
        // and weight 50.
        return values[Math.max(0, Math.min(values.length - 1, javaLineWidth))].getOdaLineWidth();
    }
}
