package de.daldavik.dxf.core;

import de.daldavik.dxf.core.section.blocks.DXFBlockEntry;
import de.daldavik.dxf.core.section.entities.model.DXFInsertEntity;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;
import de.daldavik.infocable.model.infrastructure.DrawingReference;

import java.util.Collection;

import javax.vecmath.Point3d;

/**
 * Loads the drawings that a {@link DXFDocument} refers to as external references (xrefs).
 * A document calls {@link #loadReference(DXFBlockEntry)} for each of its xref blocks once it has
 * been read.
 */
public interface DXFReferenceLoader {

    IfcaDatabase getDatabase();

    long getCpfId();

    long getEtgId();

    /**
     * Called by the document after reading for every block that refers to another drawing.
     *
     * @param dxfBlockEntry the xref block
     */
    void loadReference(DXFBlockEntry dxfBlockEntry);

    /**
     * Collects the drawing references behind the given insert and its nested references.
     */
    void collectDXFInsertEntities(DXFInsertEntity dxfInsertEntity, Collection<DrawingReference> drawingReferences);

    /**
     * Resolves a nested reference drawing by name; loaders without nested drawings have none.
     *
     * @return the nested reference or {@code null}
     */
    default DxfReference getSubReferenceDrawing(String parentDocName, String docName, DxfReference reference) {
        // Loaders that read references straight from their inserts need no override. Callers must
        // take null to mean there is no nested drawing for this name.
        return null;
    }

    /**
     * Loads a nested reference drawing when it is marked visible; loaders that read the
     * references directly from their inserts need no such step.
     */
    default void loadReferenceIfNeeded(boolean loadChildren, String parentDocName, String docName,
            DxfReference reference, Point3d translation) {
    }
}
