package de.daldavik.oda.core.db.constants;

/**
 * The line types of the line style numbers 0-7 (MicroStation line codes) that every database of
 * the program gets; the dash pattern is given in meters, dashes positive, gaps negative.
 */
public enum OdaDefaultDashes {

    /**
     * The declaration order is the line style number: the n-th constant is style n, as
     * getLineStyleName(long) indexes values(). Reordering or inserting constants changes which
     * line type each stored style number gets.
     */
    Durchgezogen("CONTINUOUS"),
    /**
     * A dot is a dash of length zero followed by a gap.
     */
    Punktiert("ODA_DOTTED", 0.0, -0.1),
    MittelGestrichelt("ODA_MEDIUM_DASHED", 0.4, -0.2),
    LangGestrichelt("ODA_LONG_DASHED", 0.8, -0.2),
    StrichPunkt("ODA_DASH_DOT", 0.5, -0.15, 0.0, -0.15),
    KurzGestrichelt("ODA_SHORT_DASHED", 0.2, -0.1),
    StrichPunktPunkt("ODA_DASH_DOT_DOT", 0.5, -0.1, 0.0, -0.1, 0.0, -0.1),
    LangKurzGestrichelt("ODA_LONG_SHORT_DASHED", 0.8, -0.15, 0.3, -0.15);

    private final String lineStyleName;

    private final double[] dashes;

    OdaDefaultDashes(String lineStyleName, double... dashes) {
        this.lineStyleName = lineStyleName;
        this.dashes = dashes;
    }

    /**
     * @return the name of the line type in the line type table
     */
    public String getLineStyleName() {
        return lineStyleName;
    }

    /**
     * @return the dash pattern in meters, empty for a continuous line
     */
    public double[] getDashes() {
        // This returns a copy, so callers cannot alter the pattern shared by every use of the
        // constant.
        return dashes.clone();
    }

    /**
     * @return the length of one pattern repetition in meters
     */
    public double getPatternLength() {
        double length = 0;
        for (double dash : dashes) {
            // Gaps are negative, so the absolute values are summed. For example, StrichPunkt gives
            // 0.5 + 0.15 + 0 + 0.15 = 0.8 m. A continuous line gives 0.
            length += Math.abs(dash);
        }
        return length;
    }

    /**
     * @param lineStyleNumber line style number 0-7; other numbers give the continuous line
     * @return the name of the line type
     */
    public static String getLineStyleName(long lineStyleNumber) {
        OdaDefaultDashes[] values = values();
        // The range is checked on the long before the cast, so a number outside 0-7 cannot wrap
        // into a valid index.
        return (lineStyleNumber >= 0 && lineStyleNumber < values.length)
                ? values[(int) lineStyleNumber].getLineStyleName() : Durchgezogen.getLineStyleName();
    }
}
