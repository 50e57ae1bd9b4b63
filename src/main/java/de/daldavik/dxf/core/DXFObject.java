package de.daldavik.dxf.core;

/**
 * Base of every object read from a DXF document: entities, block entries and table entries.
 */
public abstract class DXFObject {

    private final DXFDocument dxfDocument;

    protected DXFObject(DXFDocument dxfDocument) {
        this.dxfDocument = dxfDocument;
    }

    /**
     * @return the document this object was read from, {@code null} for objects without a document.
     */
    public DXFDocument getDXFDocument() {
        return dxfDocument;
    }
}
