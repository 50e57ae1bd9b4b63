// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdError;
import com.opendesign.core.OdGeMatrix3d;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdRxClass;
import com.opendesign.core.OdRxObjectPtrArray;

import java.util.ArrayList;
import java.util.List;

/** A 3D polyline; its vertices are database objects of their own. */
public class OdDb3dPolyline extends OdDbEntity {

    private List<OdDb3dPolylineVertex> vertices = new ArrayList<>();
    private boolean closed;

    public static OdRxClass desc() {
        return OdRxClass.forClass(OdDb3dPolyline.class);
    }

    public static OdDb3dPolyline cast(Object object) {
        return object instanceof OdDb3dPolyline ? (OdDb3dPolyline) object : null;
    }

    public static OdDb3dPolyline createObject() {
        return new OdDb3dPolyline();
    }

    /** Adds a vertex that is in no database yet at the end; returns its id. */
    public OdDbObjectId appendVertex(OdDb3dPolylineVertex vertex) {
        if (vertex.database() != null) {
            throw new OdError("eAlreadyInDb: " + vertex.handle());
        }
        vertex.owner = this;
        vertices.add(vertex);
        if (database != null) {
            database.addObject(vertex, this);
        }
        return vertex.objectId();
    }

    public OdDbObjectIterator vertexIterator() {
        OdDbObjectIterator iterator = new OdDbObjectIterator(vertices);
        iterator.start();
        return iterator;
    }

    public OdDb3dPolylineVertex openVertex(OdDbObjectId vertexId, OpenMode mode) {
        OdDbObject vertex = vertexId.safeOpenObject(mode);
        if (vertex.owner != this || !(vertex instanceof OdDb3dPolylineVertex)) {
            throw new OdError("eWrongObjectType: not a vertex of this polyline");
        }
        return (OdDb3dPolylineVertex) vertex;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    /** One line per segment. */
    @Override
    public void explode(OdRxObjectPtrArray entities) {
        List<OdGePoint3d> points = outline();
        if (closed && points.size() > 2) {
            points.add(points.get(0));
        }
        for (int i = 0; i + 1 < points.size(); i++) {
            OdDbLine line = new OdDbLine();
            line.setStartPoint(points.get(i));
            line.setEndPoint(points.get(i + 1));
            copyPropertiesTo(line);
            entities.add(line);
        }
    }

    @Override
    public void transformBy(OdGeMatrix3d matrix) {
        vertices.forEach(vertex -> vertex.transformBy(matrix));
    }

    @Override
    List<OdGePoint3d> outline() {
        List<OdGePoint3d> points = new ArrayList<>();
        for (OdDb3dPolylineVertex vertex : vertices) {
            if (!vertex.isErased()) {
                points.add(vertex.position());
            }
        }
        return points;
    }

    List<OdDb3dPolylineVertex> vertices() {
        return vertices;
    }

    @Override
    public void erase(boolean erasing) {
        super.erase(erasing);
        vertices.forEach(vertex -> vertex.erase(erasing));
    }

    @Override
    void addedToDatabase() {
        for (OdDb3dPolylineVertex vertex : vertices) {
            if (vertex.database() == null) {
                database.addObject(vertex, this);
            }
        }
    }

    @Override
    void copyFields() {
        super.copyFields();
        List<OdDb3dPolylineVertex> copy = new ArrayList<>();
        for (OdDb3dPolylineVertex vertex : vertices) {
            if (!vertex.isErased()) {
                OdDb3dPolylineVertex vertexCopy = (OdDb3dPolylineVertex) vertex.clone();
                vertexCopy.owner = this;
                copy.add(vertexCopy);
            }
        }
        vertices = copy;
    }

    @Override
    void remap(OdDbCloner cloner) {
        super.remap(cloner);
        vertices.forEach(vertex -> vertex.remap(cloner));
    }
}
