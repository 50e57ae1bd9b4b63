package de.daldavik.dxf.core.section.blocks;

import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.dxf.core.DXFGroupCodes;
import de.daldavik.dxf.core.section.entities.DXFEntities;

import java.awt.geom.AffineTransform;
import java.util.Objects;

import javax.vecmath.Point3d;

/**
 * A BLOCK of the BLOCKS section: name (2), flags (70), base point (10/20/30) and its entities. A
 * block with flag bit 4 is an external reference (xref) to another drawing, whose path is given
 * by group code 1; that drawing is held as a document of its own, loaded by the
 * {@link de.daldavik.dxf.core.DXFReferenceLoader}.
 */
public class DXFBlockEntry extends DXFEntities {

    private static final int FLAG_XREF = 4;

    private final String name;

    private final int flags;

    private final Point3d basePoint;

    private final String xrefPath;

    private DXFDocument dxfDocumentReference;

    public DXFBlockEntry(DXFDocument dxfDocument, DXFGroupCodes codes) {
        super(dxfDocument);
        // A block without group code 2 takes its name from code 3; with neither, the name is
        // empty.
        this.name = codes.getString(2, codes.getString(3, ""));
        this.flags = codes.getInt(70, 0);
        this.basePoint = codes.getPoint(10);
        this.xrefPath = codes.getString(1, "");
    }

    public String getName() {
        return name;
    }

    /**
     * @return true if the block refers to another drawing
     */
    public boolean isDXFDocumentReference() {
        // Only bit 4 counts; other flag bits, such as 1 or 2, alone do not make the block a
        // reference.
        return (flags & FLAG_XREF) != 0;
    }

    /**
     * @return the referenced drawing, an empty document named after the reference path until it
     *         is read; {@code null} for a block that is no reference
     */
    public synchronized DXFDocument getDXFDocumentReference() {
        // The document is made lazily and under the lock, so concurrent callers get the same
        // object. It shares the loader of the owning document, so nested references are loaded the
        // same way.
        if (isDXFDocumentReference() && Objects.isNull(dxfDocumentReference)) {
            dxfDocumentReference = new DXFDocument();
            dxfDocumentReference.setName(xrefPath.isEmpty() ? name : xrefPath);
            dxfDocumentReference.setReferenceLoader(getDXFDocument().getReferenceLoader());
        }
        return dxfDocumentReference;
    }

    /**
     * Appends the move of the base point to the origin to the given transform.
     *
     * @param tx the transform to append to
     * @param scale factor applied to the drawing coordinates
     * @return {@code tx}
     */
    public AffineTransform transform(AffineTransform tx, double scale) {
        // Works in scaled units: base point (10, 5) at scale 2 shifts by (-20, -10).
        tx.translate(-basePoint.x * scale, -basePoint.y * scale);
        return tx;
    }

    @Override
    public String toString() {
        return name;
    }
}
