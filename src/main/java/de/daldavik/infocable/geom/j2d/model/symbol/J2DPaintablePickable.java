/*
 * Wraps another paintable-and-pickable symbol and adds an optional text label. The label outline
 * is built by setSymbolLabel, painted after the wrapped symbol, and included in the pick shapes.
 * Until a label is set, painting and picking match the wrapped object. The label's size and color
 * come from overridable defaults taken from the wrapped symbol's shapes and colors.
 */
package de.daldavik.infocable.geom.j2d.model.symbol;

import de.daldavik.cafm.geom.j2d.shape.J2DTextShape;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.cafm.geom.scene.properties.TextHorizontalAlignment;
import de.daldavik.cafm.geom.scene.properties.TextVerticalAlignment;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

public class J2DPaintablePickable implements PaintableAndPickable2D {

    private final PaintableAndPickable2D paintableAndPickable;
    private Shape textShape;

    public J2DPaintablePickable(PaintableAndPickable2D pap) {
        Objects.requireNonNull(pap);
        paintableAndPickable = pap;
    }

    public void setSymbolLabel(String labelText) {
        J2DTextShape shape = new J2DTextShape(labelText);
        AffineTransform tx = new AffineTransform();
        shape.setFontSize(getDefaultLabelFontSize());
        shape.setAlignment(getDefaultLabelHAlign(), getDefaultLabelVAlign());
        // Mirrors the text outline about the x-axis (y becomes -y) before it is stored.
        tx.scale(1, -1);
        textShape = tx.createTransformedShape(shape.getShape(0));
    }

    protected TextHorizontalAlignment getDefaultLabelHAlign() {
        return TextHorizontalAlignment.CENTER;
    }

    protected TextVerticalAlignment getDefaultLabelVAlign() {
        return TextVerticalAlignment.ASCEND;
    }

    /**
     * Takes the larger side of each wrapped shape's bounds and halves the largest of these. Bounds
     * of 10x4 and 6x8 give 10/2 = 5, and a symbol with no shapes gives 2.0/2 = 1.
     */
    protected double getDefaultLabelFontSize() {
        return Arrays.stream(paintableAndPickable.getShapes()).
                map(Shape::getBounds2D).
                map(bounds -> Math.max(bounds.getWidth(), bounds.getHeight())).
                max(Double::compare).orElse(2.0) / 2;
    }

    @Override
    public void paint(Graphics2D g) {
        // Paints on a copy of the context, so the label color set below does not carry over to the
        // caller's context.
        g = (Graphics2D) g.create();
        paintableAndPickable.paint(g);
        paintTextShape(g);
    }

    private void paintTextShape(Graphics2D g) {
        // The label color is applied only when J2DUtil.isUseAttributes allows it; otherwise the
        // context keeps its current color.
        Optional.ofNullable(getDefaultLabelColor()).
                filter(c -> J2DUtil.isUseAttributes(g)).
                ifPresent(g::setColor);
        Optional.ofNullable(textShape).ifPresent(g::draw);
    }

    protected Color getDefaultLabelColor() {
        List<Color> colors = paintableAndPickable.getColors();
        if (colors.isEmpty()) {
            return Color.RED;
        }
        return colors.get(0);
    }

    @Override
    public Shape[] getShapes() {
        // The label outline is placed ahead of the wrapped shapes.
        return Optional.ofNullable(textShape).
                map(shape -> Stream.concat(Stream.of(shape), Arrays.stream(paintableAndPickable.getShapes())).
                toArray(Shape[]::new)).orElse(paintableAndPickable.getShapes());
    }
}
