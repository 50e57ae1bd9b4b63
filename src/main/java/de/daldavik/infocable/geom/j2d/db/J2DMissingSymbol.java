/*
 * Draws a placeholder outline where a real DXF symbol could not be loaded. It hands a null
 * document to the J2DDXFDocument parent and keeps its own Shape and line attributes instead. Both
 * getShape and paint return or draw that shape scaled uniformly by getScale(), and paint does so
 * only while the symbol is visible.
 */
package de.daldavik.infocable.geom.j2d.db;

import de.daldavik.cafm.geom.j2d.model.J2DAttributes;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.j2d.J2DDXFDocument;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

class J2DMissingSymbol extends J2DDXFDocument
{
    private final Shape missingSymbolShape;
    private final J2DAttributes j2DAttributes;

    J2DMissingSymbol(Shape missingSymbolShape, J2DAttributes j2DAttributes, double scale)
    {
        super(null, scale);
        this.missingSymbolShape = missingSymbolShape;
        this.j2DAttributes = j2DAttributes;

    }

    @Override
    public Shape getShape()
    {
        // Scaling is about the origin: with scale 100000, a line from (0,0) to (1,0) becomes one
        // from (0,0) to (100000,0), and the stored shape itself stays unchanged.
        AffineTransform scaleTransform = new AffineTransform();
        scaleTransform.scale(getScale(), getScale());
        return scaleTransform.createTransformedShape(missingSymbolShape);
    }
    @Override
    public void paint(Graphics2D g)
    {
        if(isVisible())
        {
            // Attributes are set on a copy from create(), so the caller's Graphics2D keeps its own
            // stroke and colour.
            g = (Graphics2D) g.create();
            j2DAttributes.assignAttributes(g);
            J2DUtil.graphicsSubstitution(this, g);
            // draw
            g.draw(createTransformShape());
        }
    }

    // ========================================================================
    //
    //                            Private methods
    //
    // ========================================================================
    private Shape createTransformShape()
    {
        AffineTransform scaleTransform = new AffineTransform();
        scaleTransform.scale(getScale(), getScale());
        return scaleTransform.createTransformedShape(missingSymbolShape);
    }
}
