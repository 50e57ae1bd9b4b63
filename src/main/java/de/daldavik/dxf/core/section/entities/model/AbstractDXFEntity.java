package de.daldavik.dxf.core.section.entities.model;

import de.daldavik.dxf.core.DXFColorIndex;
import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.dxf.core.DXFGroupCodes;
import de.daldavik.dxf.core.section.entities.DXFEntity;
import de.daldavik.dxf.core.section.header.DXFHeader;
import de.daldavik.dxf.core.section.tables.entry.DXFLayerTableEntry;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.Objects;
import java.util.Optional;

/**
 * An entity with the common DXF attributes: color (62/420), line type (6) and line weight (370).
 * For an export, color and stroke width can be substituted.
 */
public abstract class AbstractDXFEntity extends DXFEntity {

    /** Size of one line weight unit (1/100 mm) in drawing units (meters). */
    private static final double LINE_WEIGHT_UNIT = 1.0e-5;

    private final int colorNumber;

    private final Color trueColor;

    private final String linetypeName;

    private final int lineWeight;

    private Color substitutedColor;

    private float substitutedStrokeWidth = -1.0f;

    /**
     * Reads the common attributes: layer (8), color (62), true color (420), line type (6), line
     * weight (370) and visibility (60).
     */
    protected AbstractDXFEntity(DXFDocument dxfDocument, DXFGroupCodes codes) {
        // The layer defaults to "0". Group code 60 of 0, or no 60, means visible; any other value
        // hides the entity.
        super(dxfDocument, codes.getType(), codes.getString(8, "0"), codes.getInt(60, 0) == 0);
        // Without group code 62 the color follows the layer.
        this.colorNumber = codes.getInt(62, DXFColorIndex.BY_LAYER);
        String rgb = codes.getString(420, null);
        // The 420 code is first checked as a string, so only entities that carry it get a true
        // color; the same code is then read as an integer.
        this.trueColor = Objects.isNull(rgb) ? null : DXFColorIndex.getTrueColor(codes.getInt(420, 0));
        this.linetypeName = codes.getString(6, null);
        // -1 stands for BYLAYER when no weight is given.
        this.lineWeight = codes.getInt(370, -1);
    }

    /**
     * @return the color the entity is drawn in: a substituted color, else its own color, else the
     *         color of its layer; {@code null} for BYBLOCK (the color of the insert is used)
     */
    public Color getColor() {
        if (Objects.nonNull(substitutedColor)) {
            return substitutedColor;
        }
        // The true color wins over the index number, so an entity with both is drawn in its true
        // color.
        if (Objects.nonNull(trueColor)) {
            return trueColor;
        }
        if (colorNumber == DXFColorIndex.BY_LAYER) {
            // BYLAYER with no such layer falls back to black.
            return getLayer().map(DXFLayerTableEntry::getColor).orElse(Color.BLACK);
        }
        return DXFColorIndex.getColor(colorNumber);
    }

    /**
     * @param color the color to draw with instead of the own one, {@code null} to draw with the
     *            own color again
     */
    public void substituteColor(Color color) {
        this.substitutedColor = color;
    }

    /**
     * @param strokeWidth the stroke width to draw with, a negative value to draw with the own
     *            line weight again
     */
    public void substituteStrokeWidth(float strokeWidth) {
        this.substitutedStrokeWidth = strokeWidth;
    }

    /**
     * @return the line type name, the layer's one for BYLAYER
     */
    public String getLinetypeName() {
        if (Objects.isNull(linetypeName) || "BYLAYER".equalsIgnoreCase(linetypeName)) {
            return getLayer().map(DXFLayerTableEntry::getLinetypeName).orElse(null);
        }
        return linetypeName;
    }

    /**
     * @return line weight in 1/100 mm, the layer's one for BYLAYER (-1), negative for the default
     */
    public int getLineWeight() {
        if (lineWeight == -1) {
            // -3 is used when the layer is missing. Any weight not above 0 keeps the width already
            // set on the graphics in applyAttributes.
            return getLayer().map(DXFLayerTableEntry::getLineWeight).orElse(-3);
        }
        return lineWeight;
    }

    @Override
    public void paint(Graphics2D g, double scale, boolean useAttributes) {
        if (!isShowing()) {
            return;
        }
        // The attributes go on a copy, so the caller's color and stroke stay unchanged. Dispose in
        // finally frees the copy even if drawing throws.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            if (useAttributes) {
                applyAttributes(g2, scale);
            }
            draw(g2, scale);
        } finally {
            g2.dispose();
        }
    }

    /**
     * Draws the geometry with the attributes already set on {@code g}; the default draws the
     * outline.
     */
    protected void draw(Graphics2D g, double scale) {
        Shape shape = getShape(scale);
        if (Objects.nonNull(shape)) {
            g.draw(shape);
        }
    }

    /**
     * Sets the color, the stroke width and the dash pattern of the entity on {@code g}.
     */
    protected void applyAttributes(Graphics2D g, double scale) {
        DXFHeader header = Optional.ofNullable(getDXFDocument()).map(DXFDocument::getHeader).orElse(null);
        // Without a header the color is always set. A substituted color is set even when the
        // header turns colors off.
        if (Objects.isNull(header) || header.isUseColor() || Objects.nonNull(substitutedColor)) {
            Optional.ofNullable(getColor()).ifPresent(g::setColor);
        }
        Stroke stroke = g.getStroke();
        // Only a BasicStroke can be rebuilt with a new width and dash; any other stroke is left as
        // it is.
        if (stroke instanceof BasicStroke) {
            BasicStroke basicStroke = (BasicStroke) stroke;
            float width = basicStroke.getLineWidth();
            if (substitutedStrokeWidth >= 0) {
                width = substitutedStrokeWidth;
            } else if (getLineWeight() > 0) {
                // Weight in 1/100 mm times 1e-5 gives meters, then times the scale: weight 50 at
                // scale 1000 gives width 0.5.
                width = (float) (getLineWeight() * LINE_WEIGHT_UNIT * scale);
            }
            float[] dash = null;
            if (Objects.nonNull(header) && header.isShowLineType()) {
                // Dash lengths grow with both the header's line type scale and the drawing scale.
                double linetypeScale = header.getLinetypeScale() * scale;
                dash = getDXFDocument().getLinetype(getLinetypeName())
                        .map(linetype -> linetype.getDashArray(linetypeScale))
                        .orElse(null);
            }
            g.setStroke(new BasicStroke(width, basicStroke.getEndCap(), basicStroke.getLineJoin(),
                    basicStroke.getMiterLimit(), dash, 0.0f));
        }
    }

}
