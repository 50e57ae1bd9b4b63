/*
 * Keeps a process-wide registry of DXF drawing references keyed by drawing id. Child references
 * are nested in their parents' child lists. One instance is created through a holder class; on
 * first access it registers itself with the CAFM drawing reference factory and clears the registry
 * whenever the database disconnects. Lookups walk the reference tree breadth first by appending
 * children to a working copy of the list. Layer visibility changes and graphics invalidation act
 * on the references of the view's locality and recurse into their children.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.reference;

import com.opendesign.core.OdGsModel;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObjectIdArray;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.oda.view.event.transform.reference.CafmDrawingReferenceFactory;
import de.daldavik.cafm.geom.oda.view.event.transform.reference.ReferenceFactoryObject;
import de.daldavik.core.app.Application;
import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseListener;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.database.methods.infrastructure.InfraStructureMethods;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewModel;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfRefLayername;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.factory.DrawingReferenceFactory;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.db.util.OdaLayerUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OdaDxfReferenceFactory extends ReferenceFactoryObject {

    /**
     * Created on first use. It holds only references put through putDrawingReference or
     * createDrawingReference; children live in their parents' lists.
     */
    private Map<Long, DxfReference> dxfReferenceMap;

    /**
     * Private, so the listener is registered exactly once, when the holder class initialises the
     * single instance.
     */
    private OdaDxfReferenceFactory() {
        addDatabaseListener();
    }

    public static OdaDxfReferenceFactory getInstance() {
        return OdaDxfReferenceFactoryHolder.INSTANCE;
    }

    private static class OdaDxfReferenceFactoryHolder {

        private static final OdaDxfReferenceFactory INSTANCE = new OdaDxfReferenceFactory();

        static {
            // Runs after INSTANCE is assigned, so the CAFM factory receives the finished instance
            // as soon as getInstance is first called.
            CafmDrawingReferenceFactory.getInstance().setFactoryObject(INSTANCE);
        }

    }

    private void addDatabaseListener() {
        getDatabase().addDatabaseListener(new DatabaseListener() {

            @Override
            public void databaseDisconnect(Database database) {
                // The map may never have been created; Optional skips clearing in that case.
                Optional.ofNullable(OdaDxfReferenceFactory.this.dxfReferenceMap).ifPresent(Map::clear);
            }
        });
    }

    public DxfReference createDrawingReference(
            long drId, long cpfId, long etgId, String name, String logName) {
        // An id found anywhere in the tree is returned as is, ignoring the name and locality
        // arguments. Otherwise a new reference is created and stored as a top-level entry.
        return Optional.ofNullable(getDxfReference(drId)).orElseGet(() -> {
            DxfReference dxfReference = new DxfReference(drId, name, logName, getLocality(cpfId, etgId));
            putDrawingReference(dxfReference);
            return dxfReference;
        });
    }

    public DxfReference createSubDrawingReference(long drId,
            long cpfId, long etgId, String name, String logName, DxfReference parent) {
        // A child of the parent with the same name wins regardless of its id. If there is none, an
        // existing reference with this id is returned, or a new one is created. A new one is put
        // neither in the map nor in the parent's child list.
        if (parent.getChildOdaDxfReferences().stream().noneMatch((child) -> (child.getDrName().equals(name)))) {
            return Optional.ofNullable(getDxfReference(drId)).orElseGet(() -> {
                return new DxfReference(drId, name, logName, getLocality(cpfId, etgId));
            });
        } else {
            // get() cannot be empty here because noneMatch above found at least one child with
            // this name.
            return parent.getChildOdaDxfReferences().stream().filter(child -> child.getDrName().equals(name)).findAny().get();
        }
    }

    public DxfReference getDxfReference(final long drId) {
        // getDxfReferences returns a fresh list, so appending children during the search leaves
        // the map untouched.
        List<DxfReference> odaDrawingReferences = getDxfReferences();
        // children are appended while iterating, so nested references are searched too
        for (int i = 0; i < odaDrawingReferences.size(); i++) {
            // Example: top-level A (id 1) has child B (id 2). Searching for 2: at i=0 A does not
            // match and B is appended; at i=1 B matches. If no id matches, the result is null.
            if (odaDrawingReferences.get(i).getDrId() == drId) {
                return odaDrawingReferences.get(i);
            } else {
                odaDrawingReferences.addAll(odaDrawingReferences.get(i).getChildOdaDxfReferences());
            }
        }
        return null;
    }

    public List<DxfRefLayername> getDxfRefLayernames() {
        List<DxfReference> dxfReferences = new ArrayList<>(getDxfReferences());
        List<DxfRefLayername> dxfRefLayernames = new ArrayList<>(2);
        // children are appended while iterating, so nested references are collected too
        for (int i = 0; i < dxfReferences.size(); i++) {
            dxfRefLayernames.addAll(dxfReferences.get(i).getDxfRefLayernames());
            dxfReferences.addAll(dxfReferences.get(i).getChildOdaDxfReferences());
        }
        return dxfRefLayernames;
    }

    /**
     * A snapshot copy of the top-level values; changing it does not change the registry.
     */
    public List<DxfReference> getDxfReferences() {
        return new ArrayList<>(getDxfReferenceMap().values());
    }

    public void putDrawingReference(DxfReference dxfReference) {
        getDxfReferenceMap().put(dxfReference.getDrId(), dxfReference);
    }

    public DxfReference removeDrawingReference(long drId) {
        // Removes only top-level entries; a child is not found here, and null is returned for an
        // unknown id.
        return getDxfReferenceMap().remove(drId);
    }

    public void removeChildDrawing(DxfReference child) {
        // The parent is found by id anywhere in the tree and must be registered. The child is
        // removed from the parent's list by equality.
        DxfReference parent = getDxfReference(child.getParentDxfReference().getDrId());
        parent.getChildOdaDxfReferences().remove(child);
    }

    private Map<Long, DxfReference> getDxfReferenceMap() {
        if (Objects.isNull(this.dxfReferenceMap)) {
            this.dxfReferenceMap = new HashMap<>(2);
        }
        return dxfReferenceMap;
    }

    public void clearDrawingsBeforeLoad(
            OdaNetViewModel odaNetViewModel, boolean clearDrawingReferences) {
        // The locality comes from the view model's scene root and is compared by its cpf and etg
        // ids.
        Locality locality = odaNetViewModel.getSceneRoot().getInstance();
        if (clearDrawingReferences) {
            // Streams over a copy, so removing entries from the map during the loop does not
            // disturb iteration. Children go with their removed parents.
            getDxfReferences().stream()
                    .filter(odaReference -> odaReference.getCpfId() == locality.getCpfId()
                    && odaReference.getEtgId() == locality.getEtgId()).forEach(odaReference -> {
                        removeDrawingReference(odaReference.getDrId());
                    });
        }
    }

    /**
     * Returns null after logging when the database query fails, and the new reference then carries
     * a null locality.
     */
    public Locality getLocality(long cpfId, long etgId) {
        try {
            IfcaDatabase db = getDatabase();
            InfraStructureMethods infraStructureMethods = InfraStructureMethods.getInstance(db);
            return infraStructureMethods.getLocality(cpfId, etgId);
        } catch (SQLException ex) {
            Logger.getLogger(DrawingReferenceFactory.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
        return null;
    }

    private static IfcaDatabase getDatabase() {
        // The running application must be an IfcaDatabaseCompound, or the cast fails.
        return ((IfcaDatabaseCompound) Application.getInstance()).getDatabase();
    }

    public void disableLayers(OdDbDatabase odDbDatabase, JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel) {
        Locality locality = LocalityUtil.getViewLocality(jOdaSceneViewPanel);
        getDxfReferences().stream()
                .filter(dxfReference
                        -> dxfReference.getCpfId() == locality.getCpfId()
                && dxfReference.getEtgId() == locality.getEtgId()).forEach(dxfReference -> {
                    if (Objects.nonNull(dxfReference)) {
                        setLayerEntryVisiblitity(odDbDatabase, false, dxfReference);
                        // Children are switched here again because setLayerEntryVisiblitity
                        // reaches them only through a parent's visible layers. This also hides the
                        // children of a parent that has no visible layer.
                        toggleChilds(odDbDatabase, dxfReference, false);
                    }
                });
    }

    public void enableLayers(OdDbDatabase odDbDatabase, JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel
    ) {
        Locality locality = LocalityUtil.getViewLocality(jOdaSceneViewPanel);
        // With an empty registry there is nothing to enable.
        if (getDxfReferences().isEmpty()) {
            return;
        }
        getDxfReferences().stream().filter(
                odaReference
                -> odaReference.getCpfId() == locality.getCpfId()
                && odaReference.getEtgId() == locality.getEtgId())
                .forEach(reference -> setLayerEntryVisiblitity(odDbDatabase, true, reference));
    }

    private void setLayerEntryVisiblitity(
            OdDbDatabase db, boolean visible, DxfReference reference) {
        // Only layers recorded as visible in the source file are switched; layers that were off or
        // frozen there stay as they are.
        reference.getDxfRefLayernames().stream().filter(
                dxfRefLayername -> dxfRefLayername.isVisible())
                .forEach(dxfRefLayername -> {
                    setLayerVisiblity(db, dxfRefLayername.getUniqueOdDbLayerTableRecordName(), visible);
                    // Children are switched once per visible parent layer. A parent with three
                    // visible layers switches its children three times, with the same result each
                    // time.
                    toggleChilds(db, reference, visible);
                });
    }

    private void toggleChilds(OdDbDatabase db,
            DxfReference reference, boolean visible) {
        reference.getChildOdaDxfReferences().stream().forEach(child -> {
            setLayerEntryVisiblitity(db, visible, child);
        });
    }

    private void setLayerVisiblity(OdDbDatabase db, String odaLayer, boolean visible) {
        // Visibility is set through the layer's off flag. A layer name missing from the database
        // is ignored.
        OdaLayerUtil.getOdDbLayerTableRecord(db, odaLayer, OpenMode.kForWrite)
                .ifPresent((odDbLayerTableRecord) -> odDbLayerTableRecord.setIsOff(!visible));
    }

    public void invalidateReferences(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel) {
        Locality locality = LocalityUtil.getViewLocality(jOdaSceneViewPanel);
        // Matches on Locality equality, unlike the layer methods, which compare cpf and etg ids.
        getDxfReferences().stream().filter(reference -> reference.getLocality().equals(locality))
                .forEach(reference -> invalidate(jOdaSceneViewPanel.getOdDbDatabase(), reference));
    }

    private void invalidate(OdDbDatabase odDbDatabase,
            DxfReference dxfReference) {
        // The block record is found by a name built from the drawing id. For example, drId 42
        // gives "REFERENCE_ID_42".
        String referenceName = "REFERENCE_ID_" + Long.toString(dxfReference.getDrId());
        OdDbBlockTableRecord record = OdDbBlockTableRecordUtil.getOdDbBlockTableRecordByName(
                odDbDatabase, referenceName, OpenMode.kForWrite);
        if (Objects.nonNull(record)) {
            OdDbObjectIdArray referenceIds = new OdDbObjectIdArray();
            record.getBlockReferenceIds(referenceIds);
            // Only the first block reference of the record has its graphics model invalidated,
            // with the materials hint.
            if (referenceIds.size() > 0L) {
                OdDbBlockReference reference = OdDbBlockReference.cast(referenceIds.get(0).safeOpenObject(OpenMode.kForWrite));
                reference.gsNode().model().invalidate(OdGsModel.InvalidationHint.kInvalidateMaterials);
            }
        }
        // Children are invalidated even when no block record was found for the parent.
        List<DxfReference> childDrawingReferences = dxfReference.getChildOdaDxfReferences();
        if (!childDrawingReferences.isEmpty()) {
            childDrawingReferences.forEach(child -> {
                invalidate(odDbDatabase, child);
            });
        }
    }

}
