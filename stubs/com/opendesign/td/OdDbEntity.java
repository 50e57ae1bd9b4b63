// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdCmTransparency;
import com.opendesign.core.OdError;
import com.opendesign.core.OdGeExtents3d;
import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGsCache;
import com.opendesign.core.OdRxClass;
import com.opendesign.core.OdRxObjectPtrArray;

import java.util.ArrayList;
import java.util.List;

/** An object with geometry in a block: layer, colour, linetype, line weight, visibility. */
public class OdDbEntity extends OdDbObject {

    /** Line weight taken from the layer. */
    public static final int kLnWtByLayer = -1;
    /** Line weight taken from the block reference. */
    public static final int kLnWtByBlock = -2;

    private OdDbLayerTableRecord layer;
    private OdDbLinetypeTableRecord linetype;
    private OdCmColor color = new OdCmColor();
    private double linetypeScale = 1.0;
    private int lineWeight = kLnWtByLayer;
    private Visibility visibility = Visibility.kVisible;
    private OdCmTransparency transparency;
    private OdDbDatabase defaultsDatabase;

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbEntity.class);
    }

    public static OdDbEntity cast(Object object) {
        return object instanceof OdDbEntity ? (OdDbEntity) object : null;
    }

    /** Layer 0, linetype and colour by layer, line weight by layer, scale 1, of the given database. */
    public void setDatabaseDefaults(OdDbDatabase db) {
        defaultsDatabase = db;
        layer = db.layerZero();
        linetype = db.linetype("ByLayer");
        color = new OdCmColor();
        lineWeight = kLnWtByLayer;
        linetypeScale = 1.0;
    }

    public String layer() {
        return layer == null ? "" : layer.getName();
    }

    public OdDbObjectId layerId() {
        return new OdDbObjectId(layer);
    }

    public void setLayer(OdDbObjectId layerId) {
        OdDbObject object = layerId.safeOpenObject();
        if (!(object instanceof OdDbLayerTableRecord)) {
            throw new OdError("eWrongObjectType: not a layer");
        }
        layer = (OdDbLayerTableRecord) object;
    }

    /**
     * doSubents is ignored in this stub; ODA also sets the layer of subentities.
     */
    public void setLayer(OdDbObjectId layerId, boolean doSubents) {
        setLayer(layerId);
    }

    /**
     * doSubents and allowHiddenLayer are ignored in this stub, unlike ODA, which passes the layer
     * on to subentities when doSubents is set.
     */
    public void setLayer(OdDbObjectId layerId, boolean doSubents, boolean allowHiddenLayer) {
        setLayer(layerId);
    }

    public void setLayer(String layerName) {
        OdDbSymbolTableRecord record = ownDatabase().layerTable().find(layerName);
        if (record == null) {
            throw new OdError("eKeyNotFound: layer " + layerName);
        }
        layer = (OdDbLayerTableRecord) record;
    }

    public OdDbObjectId linetypeId() {
        return new OdDbObjectId(linetype);
    }

    public String linetype() {
        return linetype == null ? "" : linetype.getName();
    }

    public void setLinetype(OdDbObjectId linetypeId) {
        OdDbObject object = linetypeId.safeOpenObject();
        if (!(object instanceof OdDbLinetypeTableRecord)) {
            throw new OdError("eWrongObjectType: not a linetype");
        }
        linetype = (OdDbLinetypeTableRecord) object;
    }

    /**
     * doSubents is ignored in this stub; ODA also sets the linetype of subentities.
     */
    public void setLinetype(OdDbObjectId linetypeId, boolean doSubents) {
        setLinetype(linetypeId);
    }

    public void setLinetype(String linetypeName) {
        OdDbLinetypeTableRecord record = ownDatabase().linetype(linetypeName);
        if (record == null) {
            throw new OdError("eKeyNotFound: linetype " + linetypeName);
        }
        linetype = record;
    }

    public double linetypeScale() {
        return linetypeScale;
    }

    public void setLinetypeScale(double scale) {
        this.linetypeScale = scale;
    }

    /**
     * doSubents is ignored in this stub; ODA also scales the linetype of subentities.
     */
    public void setLinetypeScale(double scale, boolean doSubents) {
        setLinetypeScale(scale);
    }

    public OdCmColor color() {
        return new OdCmColor(color);
    }

    public void setColor(OdCmColor color) {
        this.color = new OdCmColor(color);
    }

    /**
     * doSubents is ignored in this stub; ODA also sets the colour of subentities.
     */
    public void setColor(OdCmColor color, boolean doSubents) {
        setColor(color);
    }

    public int colorIndex() {
        return color.colorIndex();
    }

    public void setColorIndex(int colorIndex) {
        color = new OdCmColor();
        color.setColorIndex(colorIndex);
    }

    /** Line weight in 1/100 mm, or kLnWtByLayer / kLnWtByBlock. */
    public int lineWeight() {
        return lineWeight;
    }

    public void setLineWeight(int lineWeight) {
        this.lineWeight = lineWeight;
    }

    public Visibility visibility() {
        return visibility;
    }

    public void setVisibility(Visibility visibility) {
        this.visibility = visibility;
    }

    /** The transparency, or null when it follows the layer. */
    public OdCmTransparency transparency() {
        return transparency;
    }

    public void setTransparency(OdCmTransparency transparency) {
        this.transparency = transparency;
    }

    public OdGsCache gsNode() {
        return database == null ? null : database.gsNode();
    }

    /** The extents of the geometry (empty for an entity without geometry). */
    @Override
    public void getGeomExtents(OdGeExtents3d extents) {
        extents.reset();
        outline().forEach(extents::addPoint);
    }

    /** Moves, turns or scales the geometry. Entities without geometry stay as they are. */
    public void transformBy(OdGeMatrix3d matrix) {
        // no geometry
    }

    /** Adds the simpler entities this one falls apart into; simple entities give nothing. */
    public void explode(OdRxObjectPtrArray entities) {
        // not explodable
    }

    public void explodeGeometry(OdRxObjectPtrArray entities) {
        explode(entities);
    }

    /** Points on the geometry (curves sampled), for extents and hatch boundaries. */
    List<OdGePoint3d> outline() {
        return new ArrayList<>();
    }

    /** Gives another entity this one's layer, colour, linetype, line weight and visibility. */
    void copyPropertiesTo(OdDbEntity entity) {
        entity.layer = layer;
        entity.linetype = linetype;
        entity.color = new OdCmColor(color);
        entity.linetypeScale = linetypeScale;
        entity.lineWeight = lineWeight;
        entity.visibility = visibility;
        entity.transparency = transparency;
    }

    /** Sets layer and linetype defaults if they are still unset, when added to a block. */
    void defaultsOnAppend(OdDbDatabase db) {
        if (layer == null) {
            layer = db.layerZero();
        }
        if (linetype == null) {
            linetype = db.linetype("ByLayer");
        }
    }

    @Override
    void copyFields() {
        color = new OdCmColor(color);
    }

    @Override
    void remap(OdDbCloner cloner) {
        layer = cloner.map(layer);
        linetype = cloner.map(linetype);
        defaultsDatabase = null;
    }

    private OdDbDatabase ownDatabase() {
        OdDbDatabase db = database != null ? database : defaultsDatabase;
        if (db == null) {
            throw new OdError("eNoDatabase: entity is not in a database");
        }
        return db;
    }
}
