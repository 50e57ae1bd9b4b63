package de.daldavik.cafm.geom.scene.properties;

import com.opendesign.td.OdCmColor;

import de.daldavik.cafm.geom.oda.core.constants.OdCmColorFactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.Arrays;

/**
 * The look of a line: color, width and dash pattern, with the database attributes of a stored
 * line style (id, symbol, color index, line weight and style number).
 */
public class LineStyle {

    /** The line weights of CAD drawings in 1/100 mm. */
    private static final int[] ODA_LINE_WEIGHTS = {0, 5, 9, 13, 15, 18, 20, 25, 30, 35, 40, 50, 53, 60,
        70, 80, 90, 100, 106, 120, 140, 158, 200, 211};

    /**
     * Database id; 0 for a style built only from color, width and dashes.
     */
    private final long id;
    private final String symbol;
    /**
     * -1 when no color index is stored.
     */
    private final int colorIndex;
    private final int lineWidth;
    private final long lineStyleNumber;
    /**
     * The only mutable field; the others are fixed at construction.
     */
    private Color color;
    private final float width;
    private final float[] dashs;

    public LineStyle(Color color, float width, float[] dashs) {
        // The stored line weight is the rounded width, e.g. width 2.6 gives 3.
        this(0L, null, -1, Math.round(width), 0, color, width, dashs);
    }

    public LineStyle(long id, String symbol, int colorIndex, int lineWidth, int lineStyleNumber, Color color,
            float width, float[] dashs) {
        this.id = id;
        this.symbol = symbol;
        this.colorIndex = colorIndex;
        this.lineWidth = lineWidth;
        // Widened from int to long.
        this.lineStyleNumber = lineStyleNumber;
        this.color = color;
        this.width = width;
        // Copied so the caller cannot change the pattern later. An empty array counts as solid,
        // since BasicStroke rejects an empty dash array.
        this.dashs = dashs == null || dashs.length == 0 ? null : dashs.clone();
    }

    public long getId() {
        return id;
    }

    public String getSymbol() {
        return symbol;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    /**
     * @return the stored line weight
     */
    public int getLineWidth() {
        return lineWidth;
    }

    public long getLineStyleNumber() {
        return lineStyleNumber;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * @return the drawing width, rounded
     */
    public int getWidth() {
        return Math.round(width);
    }

    /**
     * @return the dash pattern, null for a solid line
     */
    public float[] getDashs() {
        // Returns a copy, so callers cannot change this style's pattern.
        return dashs == null ? null : dashs.clone();
    }

    /**
     * @return the stroke of the line in drawing units
     */
    public Stroke getStroke() {
        // The miter limit 10 is BasicStroke's default, so dashed and solid strokes join alike.
        return dashs == null
                ? new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER)
                : new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dashs, 0f);
    }

    public OdCmColor getOdCmColor() {
        // A null color is drawn as white.
        return OdCmColorFactory.createOdCmColor(color == null ? Color.WHITE : color);
    }

    /**
     * @return the line weight of CAD drawings (1/100 mm) nearest to the stored line weight
     */
    public int getOdaLineWidth() {
        // Starts at 0, so a negative weight gives 0 and one above 211 gives 211.
        int best = 0;
        for (int weight : ODA_LINE_WEIGHTS) {
            // A strict comparison keeps the lower weight on a tie. Example: 14 lies 1 from 13 and
            // 15 and gives 13, while 16 gives 15.
            if (Math.abs(weight - lineWidth) < Math.abs(best - lineWidth)) {
                best = weight;
            }
        }
        return best;
    }

    @Override
    public String toString() {
        return String.format("LineStyle[%d %s color=%s width=%s dashs=%s]", id, symbol, color, width,
                Arrays.toString(dashs));
    }
}
