package de.daldavik.cafm.geom.app.view.export;

/**
 * The ISO A sizes of exported pages; margin and font size (points) grow with the page so that a
 * page looks the same at every size.
 */
public enum ExportPageSize {
    A0(841, 1189),
    A1(594, 841),
    A2(420, 594),
    A3(297, 420),
    A4(210, 297);

    /** A millimeter in points. */
    private static final double MM = 72.0 / 25.4;

    private final double widthMM;
    private final double heightMM;

    ExportPageSize(double widthMM, double heightMM) {
        this.widthMM = widthMM;
        this.heightMM = heightMM;
    }

    public double getWidthMM() {
        return widthMM;
    }

    public double getHeightMM() {
        return heightMM;
    }

    /**
     * @return the size relative to A4
     */
    private double getFactor() {
        // Scales by width only. A3 gives 297 / 210 ≈ 1.414, so its margin is about 14.1 mm and its
        // font about 14.1 pt.
        return widthMM / A4.widthMM;
    }

    /**
     * @return the margin of the page in points: 10 mm on A4
     */
    public double getMargin() {
        // 10 mm is 10 * 72 / 25.4 ≈ 28.35 pt on A4, and about 113.5 pt on A0.
        return 10.0 * MM * getFactor();
    }

    /**
     * @return the font size of headers and footers in points: 10 pt on A4
     */
    public double getFontSize() {
        // A1 gives 10 * 594 / 210 ≈ 28.3 pt.
        return 10.0 * getFactor();
    }
}
