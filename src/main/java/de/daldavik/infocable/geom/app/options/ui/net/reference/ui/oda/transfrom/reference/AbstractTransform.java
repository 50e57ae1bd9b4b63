package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.transfrom.reference;

import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OpenMode;

import de.daldavik.infocable.geom.oda.model.factories.net.reference.OdaReferenceFactory;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;

import java.util.List;
import java.util.function.BiConsumer;

/**
 * Base for the reference transforms: locates the ODA block reference drawn for a DxfReference and
 * walks it and its child references depth-first.
 */
public abstract class AbstractTransform {


    /**
     * Get the BlockTableRecord associated with the DXF object.
     */
    protected OdDbBlockTableRecord getOdDbBlockTableRecord(final DxfReference dxfReference, final OdDbDatabase odaDatabase) {
        // Block table records are named by the DxfReference id, e.g. id 42 gives
        // "REFERENCE_ID_42"; getReference matches the same name, so both must stay in step.
        final String blockTableRecordName = "REFERENCE_ID_" + Long.toString(dxfReference.getDrId());
        return OdDbBlockTableRecordUtil.getOdDbBlockTableRecordByName(odaDatabase, blockTableRecordName, OpenMode.kForWrite);
    }

    /**
     *
     * Deletes the associated BlockRecord in the ODA database
     */
    protected void deleteReference(final DxfReference dxfReference, final OdDbDatabase odaDatabase) {
        // The trailing false is passed through to the factory unchanged.
        final OdaReferenceFactory referenceFactory = new OdaReferenceFactory();       
        referenceFactory.deleteDxfReference(odaDatabase, dxfReference, false);
    }

    /**
     * redraws the HostDrawing and it's child references.
     */
    protected void redrawReference(final DxfReference dxfReference, final OdDbDatabase odaDatabase, final BiConsumer<OdDbBlockReference, DxfReference> biconsumer) {
        // draw the HostDrawing reference
        // first get the blockReference from the ModelSpace of the current database.
        OdDbBlockReference reference = getReference(dxfReference, odaDatabase);
        // apply the transformation.
        if (reference != null) {
            biconsumer.accept(reference, dxfReference);
        }
        // now redraw the child references.
        List<DxfReference> childDrawingReferences = dxfReference.getChildOdaDxfReferences();
        // The parent is transformed before its children, so each child sees the already updated
        // parent.
        if (!childDrawingReferences.isEmpty()) {
            childDrawingReferences.forEach(child -> redrawReference(child, odaDatabase, biconsumer));
        }
    }

    /**
     * get the BlockReference of the DXF reference from the model space.
     *
     * @return the block reference, or null if none is found
     */
    private OdDbBlockReference getReference(final DxfReference dxfReference, final OdDbDatabase odaDatabase) {
        // Only model space is searched; a block reference placed in another layout is never found.
        OdDbBlockTableRecord block = OdDbBlockTableRecordUtil.getOdDbBlockTableRecordByName(odaDatabase, "*Model_Space", OpenMode.kForWrite);
        // Each entity is opened for write because the caller's transform modifies the found block
        // reference directly.
        OdDbObjectIterator entityIter = OdDbObjectIterator.cast(block.newIterator());  
        // our hostDrawing references have a name that references the objectId of the DXF references
        final String blockReferenceString = "REFERENCE_ID_" + Long.toString(dxfReference.getDrId());
        // iterate through the database looking for the hostDrawing reference
        for (entityIter.start(); !entityIter.done(); entityIter.step()) {
            OdDbEntity entity = entityIter.entity(OpenMode.kForWrite);
            if (entity.isKindOf(OdDbBlockReference.desc())) {
                OdDbBlockReference reference = (OdDbBlockReference) entity;
                // safeOpenObject is used so that a record which cannot be opened raises an error
                // rather than giving back a null.
                OdDbBlockTableRecord record = (OdDbBlockTableRecord) reference.blockTableRecord().safeOpenObject(OpenMode.kForWrite);
                // check the name of the blockTableRecord
                if (record.getName().equals(blockReferenceString)) {
                    // The first match wins; any later block reference to the same record is left
                    // unchanged.
                    return reference;
                }
            }
        }
        // The caller skips the transform callback when this is null.
        return null;
    }

}
