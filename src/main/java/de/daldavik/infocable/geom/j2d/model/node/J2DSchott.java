package de.daldavik.infocable.geom.j2d.model.node;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.model.instance.DoWi;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.j2d.J2DDXFDocument;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.util.Objects;

public class J2DSchott extends J2DInstance {

    /**
     * A stroke of 25 scene units is used for the opening outline.
     */
    private static final BasicStroke BASIC_STROKE = new BasicStroke(25.0f);

    /**
     * Additional shape to represent the hole in a wall.
     */
    private Shape schottOpeningShape;

    public J2DSchott(DoWi doWi, J2DDXFDocument j2DDXFDocument) {
        super(doWi, j2DDXFDocument);
    }


    /**
     * Get the shapes of the reactangle and the additional shape representing the schott opening.
     *
     * @return shapes describing a schott
     */
    @Override
    public Shape[] getShapes() {
        Shape[] tmp = super.getShapes();

        // The base shapes are copied and the opening shape is appended as the last element.
        Shape[] shapes = new Shape[tmp.length + 1];
        System.arraycopy(tmp, 0, shapes, 0, tmp.length);
        shapes[tmp.length] = getSchottOpeningShape();

        return shapes;
    }

    /**
     * Add a paint method to paint the shape of the schott opening.
     *
     * @param graphics2D graphics to paint with
     */
    @Override
    public void paint(Graphics2D graphics2D) {
        super.paint(graphics2D);
        if(isVisible()){
            paintOpening(graphics2D);
        }
    }

    /**
     * Paint the shape of the opening on the schott.
     *
     * @param graphics2D graphics to use when painting
     */
    private void paintOpening(Graphics2D graphics2D) {
        Graphics2D clonedGraphics2D = (Graphics2D) graphics2D.create();
        boolean isUseAttributes = J2DUtil.isUseAttributes(graphics2D);
        if (isUseAttributes) {
            clonedGraphics2D.setColor(Opening.DEFAULT_COLOR);
            clonedGraphics2D.setStroke(BASIC_STROKE);
            // Use-attributes is switched off after setting the colour and stroke, so the drawing
            // below keeps them.
            J2DUtil.setUseAttributes(clonedGraphics2D, false);
        }

        // The shape is in local coordinates, so the node transform is applied before drawing.
        clonedGraphics2D.transform(getTransform());
        J2DUtil.graphicsSubstitution(this, clonedGraphics2D);
        clonedGraphics2D.draw(getSchottOpeningShape());
    }

    @Override
    public void invalidate() {
        super.invalidate();
        schottOpeningShape = null;
    }

    /**
     * @return the cached shape or create a new one.
     */
    private Shape getSchottOpeningShape() {
        if (Objects.isNull(schottOpeningShape)) {
            schottOpeningShape = createSchottOpeningShape();
        }

        return schottOpeningShape;
    }

    /**
     * create the schott opening shape.
     * @return the shape of the opening.
     */
    private Shape createSchottOpeningShape() {
        Path2D path2D = new Path2D.Double();

        // Half the opening width is used, scaled by 100. For example, a width of 80 gives a
        // rectangle from -4000 to 4000 in x and from 0 to -10000 in y.
        double dX = ((DoWi) getInstance()).getOpeningWidthMM() /2;
        double dY = 100;

        path2D.moveTo(-dX*100, 0);
        path2D.lineTo(dX*100, 0);
        path2D.lineTo(dX*100, -dY*100);
        path2D.lineTo(-dX*100, -dY*100);
        path2D.closePath();

        return path2D;
    }

    @Override
    public J2DNode clone() throws CloneNotSupportedException {
        // The clone is a fresh node, so the cached shapes are not shared.
        return new J2DSchott((DoWi) getInstance(), getJ2DDXFDocument());
    }

}
