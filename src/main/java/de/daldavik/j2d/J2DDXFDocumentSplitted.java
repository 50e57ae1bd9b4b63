package de.daldavik.j2d;

import de.daldavik.dxf.core.DXFDocumentSplitted;

/**
 * Draws one part of a split document, e.g. the front or the back view of a symbol.
 */
public class J2DDXFDocumentSplitted extends J2DDXFDocument {

    public J2DDXFDocumentSplitted(DXFDocumentSplitted dxfDocumentSplitted, double scale) {
        // Accepts only a split document; the scale applies as in J2DDXFDocument.
        super(dxfDocumentSplitted, scale);
    }
}
