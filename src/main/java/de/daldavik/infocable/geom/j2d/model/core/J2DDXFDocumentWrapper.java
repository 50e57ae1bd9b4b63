/*
 * Adapts a J2DDXFDocument, and optionally the symbol that owns it, to the node and
 * paintable-and-pickable interfaces. The accessors tolerate a null document and fall back to null,
 * an empty colour list or an empty shape array. Painting runs J2DUtil.graphicsSubstitution with
 * this wrapper before the document paints. Around that step it may flip the DXF header's
 * show-line-type flag to follow the view's stroke hint, restoring the flag afterwards.
 */
package de.daldavik.infocable.geom.j2d.model.core;

import de.daldavik.cafm.geom.j2d.util.J2DUtil;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.j2d.view.rendering.StrokeRendering;
import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.dxf.core.section.header.DXFHeader;
import de.daldavik.infocable.geom.j2d.model.symbol.PaintableAndPickable2D;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.j2d.J2DDXFDocument;
import de.daldavik.j2d.J2DDXFDocumentNode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class J2DDXFDocumentWrapper<T extends NetObject> implements J2DDXFDocumentNode, PaintableAndPickable2D {
    private final J2DDXFDocument j2DDXFDocument;
    /**
     * The symbol that owns this wrapper, or null when the one-argument constructor was used;
     * export code reads it back through getJ2DSymbol.
     */
    private final J2DIfcaSymbol<T> j2dSymbol;

    public J2DDXFDocumentWrapper(J2DDXFDocument j2DDXFDocument) {
        this(j2DDXFDocument, null);
    }

    public J2DDXFDocumentWrapper(J2DDXFDocument j2DDXFDocument, J2DIfcaSymbol<T> j2dSymbol) {
        this.j2DDXFDocument = j2DDXFDocument;
        this.j2dSymbol = j2dSymbol;
    }

    /**
     * Get the j2DDXFDocument wrapped by this node.
     *
     * @return the {@link J2DDXFDocument}, {@code null} if undefined.
     */
    J2DDXFDocument getJ2DDXFDocument() {
        return j2DDXFDocument;
    }

    public J2DIfcaSymbol getJ2DSymbol() {
        return j2dSymbol;
    }

    /**
     * Get the DXF document referenced by the wrapped {@link J2DDXFDocument}.
     *
     * @return the DXF document, {@code null} if undefined.
     */
    public DXFDocument getDXFDocument() {
        return Optional.ofNullable(j2DDXFDocument).map(J2DDXFDocument::getDXFDocument).orElse(null);
    }

    @Override
    public List<Color> getColors() {
        return Optional.ofNullable(getDXFDocument()).map(DXFDocument::getColors).orElse(Collections.emptyList());
    }

    @Override
    public Shape[] getShapes() {
        // Yields a one-element array holding the document shape, or an empty array when the
        // document or its shape is null.
        return Optional.ofNullable(j2DDXFDocument)
                .map(J2DDXFDocument::getShape)
                .map(shape -> new Shape[]{shape})
                .orElse(new Shape[0]);
    }

    @Override
    public void paint(Graphics2D g) {
        if (Objects.nonNull(j2DDXFDocument)) {
            // Work-around: the DXFDocument keeps the line type display as state in its header
            // ({@link DXFHeader#isShowLineType}), so it is switched here to follow the stroke
            // rendering hint of the Graphics2D and restored after painting.
            boolean isStrokeRendering, savedStrokeRendering = isStrokeRendering();
            // Because the assignment sits inside the condition, the hint is consulted only when
            // the header already shows line types. The hint can therefore switch line types off
            // but never on, and with use-attributes off nothing changes.
            if (isStrokeRendering = savedStrokeRendering) {
                if (J2DUtil.isUseAttributes(g)) {
                    Object renderStrokHint = g.getRenderingHint(J2DView.KEY_J2DVIEW_RENDER_STROKE);
                    if (renderStrokHint instanceof StrokeRendering) {
                        isStrokeRendering = renderStrokHint == StrokeRendering.RENDER_STROKE_ON;
                    }
                    // Only a real change touches the header, and the same comparison after
                    // painting restores the saved value.
                    if (isStrokeRendering != savedStrokeRendering) {
                        setStrokeRendering(isStrokeRendering);
                    }
                }
            }
            paintJ2DDXFDocument(g);
            if (isStrokeRendering != savedStrokeRendering) {
                setStrokeRendering(savedStrokeRendering);
            }
        }
    }

    /**
     * Paints the {@link J2DDXFDocument} with substituted {@link Graphics2D}.
     *
     * @param g a {@link Graphics2D}
     */
    private void paintJ2DDXFDocument(Graphics2D g) {
        Optional.ofNullable(j2DDXFDocument)
                .ifPresent(j2DDoc -> {
                    // The substitution receives this wrapper rather than the raw document, so it
                    // can reach the owning symbol before the document paints on g.
                    J2DUtil.graphicsSubstitution(this, g);
                    j2DDoc.paint(g);
                });
    }
    private void setStrokeRendering(boolean strokeRendering) {
        // Writes the header only when its flag differs; without a document nothing happens.
        Optional.ofNullable(getDXFDocument())
                .map(DXFDocument::getHeader)
                .filter(dxfHeader -> dxfHeader.isShowLineType() != strokeRendering)
                .ifPresent(dxfHeader -> dxfHeader.setShowLineType(strokeRendering));
    }
    /**
     * Reports false when there is no document.
     */
    private boolean isStrokeRendering() {
        return Optional.ofNullable(getDXFDocument())
                .map(DXFDocument::getHeader)
                .map(DXFHeader::isShowLineType)
                .orElse(Boolean.FALSE);
    }
}
