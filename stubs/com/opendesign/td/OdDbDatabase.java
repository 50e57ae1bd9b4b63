// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.DwgVersion;
import com.opendesign.core.MultiThreadedMode;
import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdError;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGsCache;
import com.opendesign.core.OdGsModel;
import com.opendesign.core.OdRxClass;
import com.opendesign.core.OdRxObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A drawing in memory: objects by handle, the block, layer, linetype and text style tables,
 * model and paper space, a few header variables.
 */
public class OdDbDatabase extends OdRxObject {

    private final OdDbHostAppServices appServices;
    private final Map<Long, OdDbObject> objects = new HashMap<>();
    private long handseed = 1L;
    private final OdDbBlockTable blockTable;
    private final OdDbLayerTable layerTable;
    private final OdDbLinetypeTable linetypeTable;
    private final OdDbTextStyleTable textStyleTable;
    private final OdDbDictionary namedObjects;
    private final OdDbBlockTableRecord modelSpace;
    private final OdDbBlockTableRecord paperSpace;
    private final OdDbViewportTableRecord activeViewport;
    private final OdDbLayerTableRecord layerZero;
    private final OdGsCache gsNode = new OdGsCache(new OdGsModel());
    private String filename = "";
    private OdGePoint3d insbase = new OdGePoint3d();
    private double userr1;
    private double facetres = 0.5;
    private boolean fillmode = true;
    private boolean lwdisplay;
    private boolean tilemode = true;
    private MultiThreadedMode multiThreadedMode = MultiThreadedMode.kSTMode;

    /**
     * Makes only the block, layer, linetype and text style tables and the named objects
     * dictionary; the library's new drawing also holds viewport, view, UCS, dimension style and
     * registered application tables, which this stub does not have.
     */
    OdDbDatabase(OdDbHostAppServices appServices) {
        this.appServices = appServices;
        blockTable = addObject(new OdDbBlockTable(), null);
        layerTable = addObject(new OdDbLayerTable(), null);
        linetypeTable = addObject(new OdDbLinetypeTable(), null);
        textStyleTable = addObject(new OdDbTextStyleTable(), null);
        namedObjects = addObject(new OdDbDictionary(), null);
        for (String name : new String[] { "ByBlock", "ByLayer", "Continuous" }) {
            OdDbLinetypeTableRecord linetype = new OdDbLinetypeTableRecord();
            linetype.setName(name);
            linetypeTable.add(linetype);
        }
        linetype("Continuous").setComments("Solid line");
        layerZero = new OdDbLayerTableRecord();
        layerZero.setName("0");
        layerZero.setLinetypeObjectId(linetype("Continuous").objectId());
        layerTable.add(layerZero);
        OdDbTextStyleTableRecord standard = new OdDbTextStyleTableRecord();
        standard.setName("Standard");
        textStyleTable.add(standard);
        modelSpace = addLayoutBlock("*Model_Space", "Model");
        paperSpace = addLayoutBlock("*Paper_Space", "Layout1");
        // The *Active record is added with no owner and sits in no viewport table, while in the
        // library it is a record of the viewport table.
        activeViewport = new OdDbViewportTableRecord();
        activeViewport.setName("*Active");
        addObject(activeViewport, null);
    }

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbDatabase.class);
    }

    public static OdDbDatabase cast(Object object) {
        return object instanceof OdDbDatabase ? (OdDbDatabase) object : null;
    }

    public OdDbHostAppServices appServices() {
        return appServices;
    }

    public OdDbObjectId getBlockTableId() {
        return blockTable.objectId();
    }

    public OdDbObjectId getLayerTableId() {
        return layerTable.objectId();
    }

    public OdDbObjectId getLinetypeTableId() {
        return linetypeTable.objectId();
    }

    public OdDbObjectId getTextStyleTableId() {
        return textStyleTable.objectId();
    }

    public OdDbObjectId getNamedObjectsDictionaryId() {
        return namedObjects.objectId();
    }

    public OdDbObjectId getModelSpaceId() {
        return modelSpace.objectId();
    }

    public OdDbObjectId getPaperSpaceId() {
        return paperSpace.objectId();
    }

    /** Model space while TILEMODE is on, else paper space. */
    public OdDbObjectId getActiveLayoutBTRId() {
        return tilemode ? getModelSpaceId() : getPaperSpaceId();
    }

    public OdDbObjectId activeViewportId() {
        return activeViewport.objectId();
    }

    /** The id of the object with the handle; a null id if there is none. */
    public OdDbObjectId getOdDbObjectId(OdDbHandle handle) {
        return new OdDbObjectId(handle == null ? null : objects.get(handle.ToUInt64()));
    }

    public OdGsCache gsNode() {
        return gsNode;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename == null ? "" : filename;
    }

    public OdGePoint3d getINSBASE() {
        return new OdGePoint3d(insbase);
    }

    public void setINSBASE(OdGePoint3d insbase) {
        this.insbase = new OdGePoint3d(insbase);
    }

    public double getUSERR1() {
        return userr1;
    }

    public void setUSERR1(double userr1) {
        this.userr1 = userr1;
    }

    public double getFACETRES() {
        return facetres;
    }

    public void setFACETRES(double facetres) {
        this.facetres = facetres;
    }

    public boolean getFILLMODE() {
        return fillmode;
    }

    public void setFILLMODE(boolean fillmode) {
        this.fillmode = fillmode;
    }

    public boolean getLWDISPLAY() {
        return lwdisplay;
    }

    public void setLWDISPLAY(boolean lwdisplay) {
        this.lwdisplay = lwdisplay;
    }

    public boolean getTILEMODE() {
        return tilemode;
    }

    public void setTILEMODE(boolean tilemode) {
        this.tilemode = tilemode;
    }

    public MultiThreadedMode multiThreadedMode() {
        return multiThreadedMode;
    }

    public void setMultiThreadedMode(MultiThreadedMode multiThreadedMode) {
        this.multiThreadedMode = multiThreadedMode;
    }

    /** Discards the drawing: every object is erased and the database forgets them. */
    public void erase() {
        for (OdDbObject object : new ArrayList<>(objects.values())) {
            object.erase(true);
        }
        objects.clear();
    }

    /** A new database with a deep copy of this whole drawing (handles kept). */
    public OdDbDatabase wblock() {
        OdDbDatabase target = new OdDbDatabase(appServices);
        target.copyHeader(this);
        OdDbCloner cloner = new OdDbCloner(this, target, null, DuplicateRecordCloning.kDrcIgnore, true);
        cloner.cloneAll();
        return target;
    }

    /** Copies model space of the source into a new block of this database and returns its id. */
    public OdDbObjectId insert(String blockName, OdDbDatabase source) {
        return insert(blockName, source, true);
    }

    /**
     * preserveSourceDatabase is ignored and the source is always copied; in the library a false
     * value lets the insert take objects out of the source instead of copying them.
     */
    public OdDbObjectId insert(String blockName, OdDbDatabase source, boolean preserveSourceDatabase) {
        if (blockTable.has(blockName)) {
            throw new OdError("eDuplicateRecordName: " + blockName);
        }
        OdDbBlockTableRecord block = new OdDbBlockTableRecord();
        block.setName(blockName);
        block.setOrigin(source.getINSBASE());
        blockTable.add(block);
        OdDbCloner cloner = new OdDbCloner(source, this, null, DuplicateRecordCloning.kDrcIgnore, false);
        cloner.cloneEntities(source.modelSpace(), block);
        return block.objectId();
    }

    /**
     * Copies the objects into this database's counterpart owner (a block table for blocks, a block
     * for entities) of the destination database of the mapping; dependent blocks, layers,
     * linetypes and styles come along. The mapping gets every source/clone pair.
     */
    public void wblockCloneObjects(OdDbObjectIdArray ids, OdDbObjectId ownerId, OdDbIdMapping mapping,
            DuplicateRecordCloning cloning, boolean deferTranslation) {
        // deferTranslation is ignored and references are translated at once, while the library
        // leaves them untranslated when it is true.
        OdDbObject owner = ownerId.safeOpenObject();
        OdDbDatabase target = owner.database();
        mapping.setDestDb(target);
        OdDbCloner cloner = new OdDbCloner(this, target, mapping, cloning, false);
        for (OdDbObjectId id : ids) {
            OdDbObject object = id.safeOpenObject();
            if (object instanceof OdDbEntity && owner instanceof OdDbBlockTableRecord) {
                cloner.cloneEntity((OdDbEntity) object, (OdDbBlockTableRecord) owner);
            } else {
                cloner.map(object);
            }
        }
    }

    /** Writes the drawing as ASCII DXF; the stand-in writes DXF also when DWG is asked for. */
    public void writeFile(String fileName, SaveType saveType, DwgVersion version, boolean saveThumbnailImage) {
        // version and saveThumbnailImage are ignored as well; the library writes the requested
        // version and can store a preview image.
        try {
            File file = new File(fileName);
            Files.write(file.toPath(), new OdDbDxfFiler(this).write().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new OdError("eFileWriteError: " + e.getMessage());
        }
    }

    OdDbBlockTable blockTable() {
        return blockTable;
    }

    OdDbLayerTable layerTable() {
        return layerTable;
    }

    OdDbLinetypeTable linetypeTable() {
        return linetypeTable;
    }

    OdDbTextStyleTable textStyleTable() {
        return textStyleTable;
    }

    OdDbDictionary namedObjects() {
        return namedObjects;
    }

    OdDbBlockTableRecord modelSpace() {
        return modelSpace;
    }

    OdDbBlockTableRecord paperSpace() {
        return paperSpace;
    }

    OdDbLayerTableRecord layerZero() {
        return layerZero;
    }

    OdDbLinetypeTableRecord linetype(String name) {
        return (OdDbLinetypeTableRecord) linetypeTable.find(name);
    }

    OdDbSymbolTable tableFor(OdDbSymbolTableRecord record) {
        if (record instanceof OdDbBlockTableRecord) {
            return blockTable;
        }
        if (record instanceof OdDbLayerTableRecord) {
            return layerTable;
        }
        if (record instanceof OdDbLinetypeTableRecord) {
            return linetypeTable;
        }
        return record instanceof OdDbTextStyleTableRecord ? textStyleTable : null;
    }

    /** Gives the object a handle (its own one if that is still free) and makes it resident. */
    <T extends OdDbObject> T addObject(T object, OdDbObject owner) {
        long handle = object.handle;
        if (handle <= 0 || objects.containsKey(handle)) {
            handle = handseed;
        }
        handseed = Math.max(handseed, handle + 1);
        object.handle = handle;
        object.database = this;
        object.owner = owner;
        objects.put(handle, object);
        object.addedToDatabase();
        return object;
    }

    List<OdDbObject> objects() {
        return new ArrayList<>(objects.values());
    }

    void copyHeader(OdDbDatabase source) {
        filename = source.filename;
        insbase = new OdGePoint3d(source.insbase);
        userr1 = source.userr1;
        facetres = source.facetres;
        fillmode = source.fillmode;
        lwdisplay = source.lwdisplay;
        tilemode = source.tilemode;
    }

    private OdDbBlockTableRecord addLayoutBlock(String blockName, String layoutName) {
        OdDbBlockTableRecord block = new OdDbBlockTableRecord();
        block.setName(blockName);
        blockTable.add(block);
        OdDbLayout layout = new OdDbLayout(layoutName, block);
        addObject(layout, namedObjects);
        block.setLayout(layout);
        return block;
    }
}
