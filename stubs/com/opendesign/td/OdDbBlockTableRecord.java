// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdError;
import com.opendesign.core.OdGeExtents3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdRxClass;

import java.util.ArrayList;
import java.util.List;

/**
 * A block: its entities in drawing order, its base point, the references to it and, for an
 * external reference, the path of the referenced drawing.
 */
public class OdDbBlockTableRecord extends OdDbSymbolTableRecord {

    private List<OdDbEntity> entities = new ArrayList<>();
    private List<OdDbBlockReference> references = new ArrayList<>();
    private OdGePoint3d origin = new OdGePoint3d();
    private String pathName = "";
    private boolean unloaded;
    private OdDbLayout layout;
    private OdDbSortentsTable sortentsTable;

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbBlockTableRecord.class);
    }

    public static OdDbBlockTableRecord cast(Object object) {
        return object instanceof OdDbBlockTableRecord ? (OdDbBlockTableRecord) object : null;
    }

    public static OdDbBlockTableRecord createObject() {
        return new OdDbBlockTableRecord();
    }

    /** Adds an entity that is in no database yet to the end of this block and returns its id. */
    public OdDbObjectId appendOdDbEntity(OdDbEntity entity) {
        if (database == null) {
            throw new OdError("eNoDatabase: block is not in a database");
        }
        if (entity.database() != null) {
            throw new OdError("eAlreadyInDb: " + entity.handle());
        }
        entity.defaultsOnAppend(database);
        database.addObject(entity, this);
        entities.add(entity);
        return entity.objectId();
    }

    public OdDbObjectIterator newIterator() {
        OdDbObjectIterator iterator = new OdDbObjectIterator(entities);
        iterator.start();
        return iterator;
    }

    /** Adds the ids of the references to this block that are in the database and not erased. */
    public void getBlockReferenceIds(OdDbObjectIdArray ids) {
        for (OdDbBlockReference reference : references) {
            if (!reference.isErased() && reference.database() != null && reference.block() == this) {
                ids.add(reference.objectId());
            }
        }
    }

    /**
     * Both flags are ignored in this stub, so only direct references are listed. The ODA kernel
     * with directOnly false also lists references reached through nested blocks.
     */
    public void getBlockReferenceIds(OdDbObjectIdArray ids, boolean directOnly, boolean forceValidity) {
        getBlockReferenceIds(ids);
    }

    public OdGePoint3d origin() {
        return new OdGePoint3d(origin);
    }

    public void setOrigin(OdGePoint3d origin) {
        this.origin = new OdGePoint3d(origin);
    }

    /** The path of the referenced drawing; empty unless this block is an external reference. */
    public String pathName() {
        return pathName;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName == null ? "" : pathName;
    }

    public boolean isFromExternalReference() {
        return !pathName.isEmpty();
    }

    public boolean isUnloaded() {
        return unloaded;
    }

    public void setIsUnloaded(boolean unloaded) {
        this.unloaded = unloaded;
    }

    public boolean isLayout() {
        return layout != null;
    }

    public OdDbObjectId getLayoutId() {
        return new OdDbObjectId(layout);
    }

    /** The draw order table of this block; made on first use when create is true. */
    public OdDbSortentsTable getSortentsTable(boolean create) {
        if (sortentsTable == null && create) {
            if (database == null) {
                throw new OdError("eNoDatabase: block is not in a database");
            }
            sortentsTable = new OdDbSortentsTable();
            database.addObject(sortentsTable, this);
        }
        return sortentsTable;
    }

    /** The extents of the entities, in block coordinates. */
    @Override
    public void getGeomExtents(OdGeExtents3d extents) {
        extents.reset();
        OdDbObjectIterator iterator = newIterator();
        for (; !iterator.done(); iterator.step()) {
            OdGeExtents3d entityExtents = new OdGeExtents3d();
            iterator.entity().getGeomExtents(entityExtents);
            extents.addExt(entityExtents);
        }
    }

    /** Erases the block with its entities; model and paper space cannot be erased. */
    @Override
    public void erase(boolean erasing) {
        super.erase(erasing);
        if (isErased() == erasing) {
            entities.forEach(entity -> entity.erase(erasing));
        }
    }

    List<OdDbEntity> entities() {
        return entities;
    }

    List<OdDbBlockReference> references() {
        return references;
    }

    void setLayout(OdDbLayout layout) {
        this.layout = layout;
    }

    @Override
    boolean canBeErased() {
        return layout == null;
    }

    @Override
    void copyFields() {
        entities = new ArrayList<>();
        references = new ArrayList<>();
        origin = new OdGePoint3d(origin);
        layout = null;
        sortentsTable = null;
    }
}
