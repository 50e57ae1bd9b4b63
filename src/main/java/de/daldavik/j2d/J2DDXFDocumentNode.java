package de.daldavik.j2d;

import de.daldavik.dxf.core.DXFDocument;

import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * A scene node that draws a {@link J2DDXFDocument}.
 */
public interface J2DDXFDocumentNode {

    /**
     * @return the drawn document, {@code null} if there is none
     */
    DXFDocument getDXFDocument();

    /**
     * @return the outlines of the drawn document
     */
    Shape[] getShapes();

    /**
     * Draws the document returned by getDXFDocument into g.
     */
    void paint(Graphics2D g);
}
