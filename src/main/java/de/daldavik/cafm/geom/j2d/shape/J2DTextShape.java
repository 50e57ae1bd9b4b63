package de.daldavik.cafm.geom.j2d.shape;

import de.daldavik.cafm.geom.scene.properties.TextHorizontalAlignment;
import de.daldavik.cafm.geom.scene.properties.TextVerticalAlignment;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.Map;
import java.util.Objects;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;

/**
 * A text, drawn as text (so that exports keep it as text), whose shape is the outline of its
 * glyphs. The lines of the text (separated by line breaks) are aligned at
 * the location: horizontally by the line width, vertically at the first line. The text is then
 * scaled, mirrored in y if asked (for views whose y axis points up), rotated and moved to the
 * location.
 */
public class J2DTextShape implements Cloneable {

    private static final FontRenderContext FRC = new FontRenderContext(new AffineTransform(), true, true);

    private String text;
    private String fontName = Font.DIALOG;
    private int fontStyle = Font.PLAIN;
    private double fontSize = 12.0;
    private boolean fontUnderline;
    private Point3d location = new Point3d();
    private TextHorizontalAlignment horizontalAlignment = TextHorizontalAlignment.LEFT;
    private TextVerticalAlignment verticalAlignment = TextVerticalAlignment.BASELINE;
    private double angle;
    private double scaleX = 1.0;
    private double scaleY = 1.0;
    private boolean mirrorY;

    public J2DTextShape(String text) {
        this.text = text == null ? "" : text;
    }

    /**
     * @return a text shape with the text, font, placement, alignment, angle, scale and mirroring
     *         of this one
     */
    @Override
    public J2DTextShape clone() {
        try {
            J2DTextShape copy = (J2DTextShape) super.clone();
            copy.location = new Point3d(location);
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    // ---------------- font ----------------

    /**
     * @return the font the text is drawn with
     */
    public Font getTextFont() {
        Font font = new Font(fontName, fontStyle, 1).deriveFont((float) fontSize);
        if (fontUnderline) {
            font = font.deriveFont(Map.of(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON));
        }
        return font;
    }

    /**
     * Takes family, style and size of the font.
     */
    public void setTextFont(Font font) {
        Objects.requireNonNull(font);
        this.fontName = font.getFamily();
        this.fontStyle = font.getStyle();
        this.fontSize = font.getSize2D();
    }

    public String getFontName() {
        return fontName;
    }

    public double getFontSize() {
        return fontSize;
    }

    public void setFontSize(double fontSize) {
        this.fontSize = fontSize;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public boolean isFontUnderline() {
        return fontUnderline;
    }

    public void setFontUnderline(boolean fontUnderline) {
        this.fontUnderline = fontUnderline;
    }

    // ---------------- placement ----------------

    public Point3d getLocation() {
        return new Point3d(location);
    }

    public void setLocation(Tuple3d location) {
        this.location = location == null ? new Point3d() : new Point3d(location);
    }

    public TextHorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(TextHorizontalAlignment horizontalAlignment) {
        this.horizontalAlignment = Objects.requireNonNull(horizontalAlignment);
    }

    public TextVerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setVerticalAlignment(TextVerticalAlignment verticalAlignment) {
        this.verticalAlignment = Objects.requireNonNull(verticalAlignment);
    }

    public void setAlignment(TextHorizontalAlignment horizontal, TextVerticalAlignment vertical) {
        setHorizontalAlignment(horizontal);
        setVerticalAlignment(vertical);
    }

    /**
     * @return the rotation in radians
     */
    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public void setScale(double scale) {
        this.scaleX = scale;
        this.scaleY = scale;
    }

    public double getScaleX() {
        return scaleX;
    }

    public void setScaleX(double scaleX) {
        this.scaleX = scaleX;
    }

    public double getScaleY() {
        return scaleY;
    }

    public void setScaleY(double scaleY) {
        this.scaleY = scaleY;
    }

    public boolean isMirrorY() {
        return mirrorY;
    }

    public void setMirrorY(boolean mirrorY) {
        this.mirrorY = mirrorY;
    }

    // ---------------- geometry ----------------

    private String[] getLines() {
        return text.split("\n", -1);
    }

    private TextLayout getLayout(String line) {
        return new TextLayout(line.isEmpty() ? " " : line, getTextFont(), FRC);
    }

    private double getLineHeight() {
        TextLayout layout = getLayout("X");
        return layout.getAscent() + layout.getDescent() + layout.getLeading();
    }

    /**
     * @return the shift of the first base line that puts its reference line on the location
     */
    private double getVerticalOffset() {
        TextLayout first = getLayout(getLines()[0]);
        switch (verticalAlignment) {
            case ASCEND:
                return first.getAscent();
            case CENTER:
                return first.getAscent() / 2.0;
            case DESCEND:
                return -first.getDescent();
            default:
                return 0.0;
        }
    }

    private double getHorizontalOffset(TextLayout layout) {
        return -layout.getAdvance() * horizontalAlignment.getFraction();
    }

    /**
     * @return the transform from text coordinates (y down, aligned at the origin) to placed
     *         coordinates
     */
    public AffineTransform getTransform() {
        AffineTransform tx = AffineTransform.getTranslateInstance(location.x, location.y);
        tx.rotate(angle);
        tx.scale(scaleX, scaleY);
        if (mirrorY) {
            tx.scale(1, -1);
        }
        return tx;
    }

    /**
     * @return the outline of one line, aligned, in text coordinates (y down); empty for a line
     *         index out of range
     */
    public Shape getShape(int lineIndex) {
        String[] lines = getLines();
        if (lineIndex < 0 || lineIndex >= lines.length || lines[lineIndex].isEmpty()) {
            return new Path2D.Double();
        }
        TextLayout layout = getLayout(lines[lineIndex]);
        double dy = getVerticalOffset() + lineIndex * getLineHeight();
        AffineTransform align = AffineTransform.getTranslateInstance(getHorizontalOffset(layout), dy);
        Area outline = new Area(layout.getOutline(align));
        if (fontUnderline) {
            LineMetrics metrics = getTextFont().getLineMetrics(lines[lineIndex], FRC);
            double underline = metrics.getUnderlineOffset();
            double thickness = Math.max(metrics.getUnderlineThickness(), fontSize / 20.0);
            outline.add(new Area(align.createTransformedShape(
                    new Rectangle2D.Double(0, underline, layout.getAdvance(), thickness))));
        }
        return outline;
    }

    /**
     * @return the outline of the text, placed
     */
    public Shape getShape() {
        Path2D path = new Path2D.Double(Path2D.WIND_NON_ZERO);
        for (int i = 0; i < getLines().length; i++) {
            path.append(getShape(i), false);
        }
        return getTransform().createTransformedShape(path);
    }

    /**
     * @param forCulling unused: the bounds are the same for culling
     * @return the placed bounds of the text lines (advance by ascent and descent)
     */
    public Rectangle2D getBounds2D(boolean forCulling) {
        String[] lines = getLines();
        Rectangle2D bounds = null;
        double dy = getVerticalOffset();
        double lineHeight = getLineHeight();
        for (int i = 0; i < lines.length; i++) {
            TextLayout layout = getLayout(lines[i]);
            Rectangle2D lineBounds = new Rectangle2D.Double(getHorizontalOffset(layout),
                    dy + i * lineHeight - layout.getAscent(), layout.getAdvance(),
                    layout.getAscent() + layout.getDescent());
            if (bounds == null) {
                bounds = lineBounds;
            } else {
                bounds.add(lineBounds);
            }
        }
        return getTransform().createTransformedShape(bounds).getBounds2D();
    }

    /**
     * Draws the lines of the text with the paint of the graphics where their outlines lie.
     */
    public void paint(Graphics2D g) {
        if (!text.isEmpty()) {
            Graphics2D graphics = (Graphics2D) g.create();
            try {
                graphics.transform(getTransform());
                graphics.setFont(getTextFont());
                graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
                String[] lines = getLines();
                for (int i = 0; i < lines.length; i++) {
                    if (!lines[i].isEmpty()) {
                        graphics.drawString(lines[i], (float) getHorizontalOffset(getLayout(lines[i])),
                                (float) (getVerticalOffset() + i * getLineHeight()));
                    }
                }
            } finally {
                graphics.dispose();
            }
        }
    }

    @Override
    public String toString() {
        return text;
    }
}
