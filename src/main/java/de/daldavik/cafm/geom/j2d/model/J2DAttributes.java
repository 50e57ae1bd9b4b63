package de.daldavik.cafm.geom.j2d.model;

import de.daldavik.cafm.geom.j2d.util.J2DUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;

/**
 * A paint and line attributes that are set on a graphics before something is drawn.
 */
public class J2DAttributes {

    private Paint paint;
    private J2DLineAttributes lineAttributes;

    /**
     * @param paint a {@link Paint}; anything else leaves the paint of the graphics
     */
    public J2DAttributes(Object paint) {
        // A value that is not a Paint gives a null paint; default line attributes are used.
        this(paint instanceof Paint ? (Paint) paint : null, new J2DLineAttributes());
    }

    public J2DAttributes(Color color, J2DLineAttributes lineAttributes) {
        // The cast selects the protected constructor; without it the call would resolve to this
        // constructor itself.
        this((Paint) color, lineAttributes);
    }

    protected J2DAttributes(Paint paint, J2DLineAttributes lineAttributes) {
        this.paint = paint;
        this.lineAttributes = lineAttributes;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    /**
     * @return the paint if it is a color, else black
     */
    public Color getColor() {
        // Non-color paints such as gradients report black.
        return paint instanceof Color ? (Color) paint : Color.BLACK;
    }

    public J2DLineAttributes getLineAttributes() {
        return lineAttributes;
    }

    public void setLineAttributes(J2DLineAttributes lineAttributes) {
        this.lineAttributes = lineAttributes;
    }

    /**
     * Sets the paint and the stroke (for the zoom of the view painting) on the graphics.
     */
    public void assignAttributes(Graphics2D g) {
        // A null paint or null line attributes leave the graphics' paint or stroke as they are.
        if (paint != null) {
            g.setPaint(paint);
        }
        if (lineAttributes != null) {
            // The stroke is made for the zoom the graphics is painted at.
            g.setStroke(lineAttributes.getStroke(J2DUtil.getZoom(g)));
        }
    }
}
