// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdError;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Deep copy of objects from one database into another. Records of a name the target already
 * has are taken over as they are, or overwritten with kDrcReplace; blocks, layers, linetypes,
 * styles and dictionary entries an object refers to are copied along.
 */
final class OdDbCloner {

    private final OdDbDatabase source;
    private final OdDbDatabase target;
    private final OdDbIdMapping mapping;
    private final DuplicateRecordCloning cloning;
    private final boolean wholeDatabase;
    private final Map<OdDbObject, OdDbObject> clones = new IdentityHashMap<>();

    OdDbCloner(OdDbDatabase source, OdDbDatabase target, OdDbIdMapping mapping, DuplicateRecordCloning cloning,
            boolean wholeDatabase) {
        this.source = source;
        this.target = target;
        this.mapping = mapping;
        this.cloning = cloning;
        this.wholeDatabase = wholeDatabase;
        pair(source.blockTable(), target.blockTable());
        pair(source.layerTable(), target.layerTable());
        pair(source.linetypeTable(), target.linetypeTable());
        pair(source.textStyleTable(), target.textStyleTable());
        pair(source.namedObjects(), target.namedObjects());
        pair(source.modelSpace(), target.modelSpace());
        pair(source.paperSpace(), target.paperSpace());
    }

    /** Copies every record and all entities of model and paper space. */
    void cloneAll() {
        for (OdDbSymbolTable table : new OdDbSymbolTable[] { source.linetypeTable(), source.textStyleTable(),
                source.layerTable(), source.blockTable() }) {
            for (OdDbSymbolTableRecord record : new ArrayList<>(table.records())) {
                if (!record.isErased()) {
                    map(record);
                }
            }
        }
        overwrite((OdDbSymbolTableRecord) target.activeViewportId().object(),
                (OdDbSymbolTableRecord) source.activeViewportId().object());
        cloneEntities(source.modelSpace(), target.modelSpace());
        cloneEntities(source.paperSpace(), target.paperSpace());
    }

    void cloneEntities(OdDbBlockTableRecord from, OdDbBlockTableRecord to) {
        for (OdDbEntity entity : new ArrayList<>(from.entities())) {
            if (!entity.isErased()) {
                cloneEntity(entity, to);
            }
        }
    }

    OdDbEntity cloneEntity(OdDbEntity entity, OdDbBlockTableRecord owner) {
        OdDbEntity copy = (OdDbEntity) entity.clone();
        copy.handle = wholeDatabase ? entity.handle : 0L;
        pair(entity, copy);
        copy.remap(this);
        owner.appendOdDbEntity(copy);
        return copy;
    }

    /** The counterpart of the object in the target database, copied there if needed. */
    @SuppressWarnings("unchecked")
    <T extends OdDbObject> T map(T object) {
        if (object == null || object.database() != source || source == target) {
            return object;
        }
        OdDbObject done = clones.get(object);
        if (done != null) {
            return (T) done;
        }
        if (object instanceof OdDbSymbolTableRecord && object.owner instanceof OdDbSymbolTable) {
            return (T) mapRecord((OdDbSymbolTableRecord) object);
        }
        if (object instanceof OdDbEntity) {
            throw new OdError("eNotApplicable: entity outside a block");
        }
        OdDbObject copy = object.clone();
        copy.handle = wholeDatabase ? object.handle : 0L;
        pair(object, copy);
        copy.remap(this);
        if (object.owner instanceof OdDbDictionary) {
            OdDbDictionary dictionary = map((OdDbDictionary) object.owner);
            String key = ((OdDbDictionary) object.owner).keyOf(object);
            OdDbObject existing = dictionary.getAt(key, OpenMode.kForRead);
            if (existing instanceof OdDbDictionary && copy instanceof OdDbDictionary) {
                pair(object, existing);
                return (T) existing;
            }
            dictionary.setAt(key, copy);
        } else {
            target.addObject(copy, map(object.owner));
        }
        return (T) copy;
    }

    private OdDbSymbolTableRecord mapRecord(OdDbSymbolTableRecord record) {
        OdDbSymbolTable table = target.tableFor(record);
        OdDbSymbolTableRecord existing = table.find(record.getName());
        boolean replace = wholeDatabase || cloning == DuplicateRecordCloning.kDrcReplace;
        if (existing != null) {
            pair(record, existing);
            if (replace && existing instanceof OdDbBlockTableRecord) {
                OdDbBlockTableRecord block = (OdDbBlockTableRecord) existing;
                OdDbBlockTableRecord from = (OdDbBlockTableRecord) record;
                block.entities().forEach(OdDbObject::erase);
                block.setOrigin(from.origin());
                block.setPathName(from.pathName());
                cloneEntities(from, block);
            } else if (replace) {
                overwrite(existing, record);
            }
            return existing;
        }
        OdDbSymbolTableRecord copy = (OdDbSymbolTableRecord) record.clone();
        copy.handle = wholeDatabase ? record.handle : 0L;
        pair(record, copy);
        copy.remap(this);
        table.add(copy);
        if (copy instanceof OdDbBlockTableRecord) {
            cloneEntities((OdDbBlockTableRecord) record, (OdDbBlockTableRecord) copy);
        }
        return copy;
    }

    /** Gives an existing record the properties of the source record (name and identity stay). */
    private void overwrite(OdDbSymbolTableRecord existing, OdDbSymbolTableRecord record) {
        OdDbSymbolTableRecord copy = (OdDbSymbolTableRecord) record.clone();
        copy.remap(this);
        try {
            for (Class<?> type = copy.getClass(); type != OdDbSymbolTableRecord.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(existing, field.get(copy));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new OdError("eNotApplicable: " + e.getMessage());
        }
    }

    private void pair(OdDbObject from, OdDbObject to) {
        clones.put(from, to);
        if (mapping != null) {
            mapping.assign(new OdDbIdPair(new OdDbObjectId(from), new OdDbObjectId(to)));
        }
    }
}
