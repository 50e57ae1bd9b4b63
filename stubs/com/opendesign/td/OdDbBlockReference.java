// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdError;
import com.opendesign.core.OdGeExtents3d;
import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGeScale3d;
import com.opendesign.core.OdGeVector3d;
import com.opendesign.core.OdRxClass;
import com.opendesign.core.OdRxObjectPtrArray;

/** An insert of a block: position, scale factors and rotation about z. */
public class OdDbBlockReference extends OdDbEntity {

    private OdDbBlockTableRecord block;
    private OdGePoint3d position = new OdGePoint3d();
    private OdGeScale3d scale = new OdGeScale3d();
    private double rotation;

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDbBlockReference.class);
    }

    public static OdDbBlockReference cast(Object object) {
        return object instanceof OdDbBlockReference ? (OdDbBlockReference) object : null;
    }

    public static OdDbBlockReference createObject() {
        return new OdDbBlockReference();
    }

    public OdDbObjectId blockTableRecord() {
        return new OdDbObjectId(block);
    }

    public void setBlockTableRecord(OdDbObjectId blockId) {
        OdDbObject object = blockId.safeOpenObject();
        if (!(object instanceof OdDbBlockTableRecord)) {
            throw new OdError("eWrongObjectType: not a block");
        }
        if (block != null) {
            block.references().remove(this);
        }
        block = (OdDbBlockTableRecord) object;
        if (database != null) {
            block.references().add(this);
        }
    }

    public OdGePoint3d position() {
        return new OdGePoint3d(position);
    }

    public void setPosition(OdGePoint3d position) {
        this.position = new OdGePoint3d(position);
    }

    public OdGeScale3d scaleFactors() {
        return new OdGeScale3d(scale.getSx(), scale.getSy(), scale.getSz());
    }

    public void setScaleFactors(OdGeScale3d scale) {
        this.scale = new OdGeScale3d(scale.getSx(), scale.getSy(), scale.getSz());
    }

    public double rotation() {
        return rotation;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
    }

    /** Block to world: move the base point to the origin, scale, rotate, move to the position. */
    public OdGeMatrix3d blockTransform() {
        // With no normal in this stub, the rotation is always about the world z axis. The real
        // OdDbBlockReference also carries a normal that sets the plane of the insert.
        OdGePoint3d origin = block == null ? new OdGePoint3d() : block.origin();
        OdGeMatrix3d matrix = OdGeMatrix3d.translation(position.asVector());
        matrix.postMultBy(new OdGeMatrix3d().setToRotation(rotation, OdGeVector3d.getKZAxis()));
        matrix.postMultBy(new OdGeMatrix3d().setToScaling(scale, new OdGePoint3d()));
        return matrix.postMultBy(OdGeMatrix3d.translation(origin.asVector().negate()));
    }

    /** Applies the matrix to position, rotation and scale factors (mirroring gives a negative y scale). */
    @Override
    public void transformBy(OdGeMatrix3d matrix) {
        // A matrix that tilts the insert out of the xy plane changes only the scale factors here,
        // because this stub has no normal to receive the tilt. The real class turns the normal
        // instead.
        OdGeVector3d xAxis = new OdGeVector3d(Math.cos(rotation), Math.sin(rotation), 0.0).multiply(scale.getSx()).transformBy(matrix);
        OdGeVector3d yAxis = new OdGeVector3d(-Math.sin(rotation), Math.cos(rotation), 0.0).multiply(scale.getSy()).transformBy(matrix);
        OdGeVector3d zAxis = new OdGeVector3d(0.0, 0.0, scale.getSz()).transformBy(matrix);
        position.transformBy(matrix);
        rotation = Math.atan2(xAxis.getY(), xAxis.getX());
        double mirror = xAxis.crossProduct(yAxis).getZ() < 0.0 ? -1.0 : 1.0;
        scale = new OdGeScale3d(xAxis.length(), mirror * yAxis.length(), zAxis.getZ() < 0.0 ? -zAxis.length() : zAxis.length());
    }

    /** The extents of the block's entities placed by the block transform. */
    @Override
    public void getGeomExtents(OdGeExtents3d extents) {
        extents.reset();
        if (block == null) {
            return;
        }
        OdGeMatrix3d transform = blockTransform();
        OdDbObjectIterator iterator = block.newIterator();
        for (; !iterator.done(); iterator.step()) {
            OdGeExtents3d entityExtents = new OdGeExtents3d();
            iterator.entity().getGeomExtents(entityExtents);
            entityExtents.transformBy(transform);
            extents.addExt(entityExtents);
        }
    }

    /** Copies of the block's entities, placed by the block transform (not in any database). */
    @Override
    public void explode(OdRxObjectPtrArray entities) {
        if (block == null) {
            return;
        }
        OdGeMatrix3d transform = blockTransform();
        OdDbObjectIterator iterator = block.newIterator();
        for (; !iterator.done(); iterator.step()) {
            OdDbEntity copy = (OdDbEntity) iterator.entity().clone();
            copy.transformBy(transform);
            entities.add(copy);
        }
    }

    OdDbBlockTableRecord block() {
        return block;
    }

    @Override
    void addedToDatabase() {
        if (block != null && !block.references().contains(this)) {
            block.references().add(this);
        }
    }

    @Override
    void copyFields() {
        super.copyFields();
        position = new OdGePoint3d(position);
        scale = scaleFactors();
    }

    @Override
    void remap(OdDbCloner cloner) {
        super.remap(cloner);
        block = cloner.map(block);
    }
}
