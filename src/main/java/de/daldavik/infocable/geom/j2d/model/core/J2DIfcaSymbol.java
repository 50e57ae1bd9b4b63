/*
 * Base for net-object symbols drawn from a DXF document held in a wrapper that points back to this
 * symbol. Shapes come from the wrapper. Painting draws the document on a transformed copy of the
 * Graphics2D and then runs the inherited paint on the original.
 */
package de.daldavik.infocable.geom.j2d.model.core;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.j2d.J2DDXFDocument;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.Optional;

public abstract class J2DIfcaSymbol<T extends NetObject> extends J2DIfca<T> {

    private final J2DDXFDocumentWrapper<T> documentWrapper;

    public J2DIfcaSymbol(J2DDXFDocument j2DDXFDocument) {
        super();
        // Passing this lets the wrapper report its owning symbol, which the export substitution
        // reads.
        this.documentWrapper = new J2DDXFDocumentWrapper<>(j2DDXFDocument, this);
    }

    /**
     * Get the j2DDXFDocument of this symbol.
     *
     * @return the {@link J2DDXFDocument}, {@code null} if undefined.
     */
    public J2DDXFDocument getJ2DDXFDocument() {
        return this.documentWrapper.getJ2DDXFDocument();
    }

    @Override
    public Shape[] getShapes() {
        return this.documentWrapper.getShapes();
    }

    public void build() {

    }

    @Override
    public void paint(Graphics2D g2) {
        Graphics2D graphics2D = (Graphics2D) g2.create();
        boolean isUseAttributes = J2DUtil.isUseAttributes(g2);
        // A non-null symbol colour overrides the DXF colours: it becomes the colour of the copy,
        // and attribute use is switched off on the copy only.
        if (isUseAttributes) {
            Optional.ofNullable(getSymbolColor()).ifPresent(color -> {
                graphics2D.setColor(color);
                J2DUtil.setUseAttributes(graphics2D, false);
            });
        }
        graphics2D.transform(getTransform());
        paintSymbol(graphics2D);
        // The inherited paint receives the original g2, untouched by the colour and transform
        // applied above.
        super.paint(g2);
    }

    /**
     * Paint the {@link J2DDXFDocument} on a substituted {@link Graphics2D}.
     *
     * @param g2 Graphics2D must not be {@code null};
     */
    public void paintSymbol(Graphics2D g2) {

        if (isVisible()) {
            documentWrapper.paint(g2);
        }
    }

    /**
     * Null by default, so the document's own attributes are used.
     */
    protected Color getSymbolColor() {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public J2DNode clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
