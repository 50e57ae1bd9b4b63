/*
 * Writes a point path into a 3D polyline held by a block table record, reusing existing vertices
 * where it can. setOdDb3dPolylinePath drives the flow: it finds or creates the polyline, erases
 * surplus trailing vertices, overwrites the positions of the remaining ones and appends vertices
 * for any extra points. Each addition, modification and erasure is reported to the database's
 * graphics model so displayed views can follow the change. Points are converted to OdGePoint3d
 * through OdaConverter.
 */
package de.daldavik.infocable.geom.oda.model.factories.app;

import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OdDb3dPolyline;
import com.opendesign.td.OdDb3dPolylineVertex;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbLinetypeTable;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.model.object.core.OdDbObjectEreaser;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.oda.core.db.constants.OdaDefaultDashes;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.db.util.OdGsModelNotification;
import de.daldavik.oda.core.db.util.OdaConverter;

import java.util.Objects;

import javax.vecmath.Point3d;

/**
 *
 * @see #setOdDb3dPolylinePath(com.opendesign.td.OdDbDatabase, com.opendesign.td.OdDbBlockTableRecord, de.daldavik.cafm.geom.scene.properties.LineStyle, javax.vecmath.Point3d[])
 *
 */
public interface OdDb3dPolylineFactory  extends OdDbObjectEreaser, OdaConverter  {

    default void setOdDb3dPolylinePath(final OdDbDatabase odDbdatabase, final OdDbBlockTableRecord odDbBlockTableRecord, final LineStyle lineStyle, final Point3d... linePath) {
        OdDb3dPolyline odDb3dPolyline = OdDbBlockTableRecordUtil.getOdDb3dPolyline(odDbdatabase, odDbBlockTableRecord.getDbHandle(), OpenMode.kForWrite);
        // The count is taken before the null check because numVerts returns 0 for a missing
        // polyline. As a result, a newly created polyline receives every point as an appended
        // vertex.
        int numVerts = numVerts(odDb3dPolyline);
        if (Objects.isNull(odDb3dPolyline)) {
            odDb3dPolyline = createOdDb3dPolyline(odDbdatabase, odDbBlockTableRecord, lineStyle);
        } else if (numVerts > linePath.length) {
            eraseOdDb3dPolylineVertices(odDb3dPolyline, linePath.length, numVerts);
            numVerts = linePath.length;
        }
        updateOdDb3dPolylinePath(odDb3dPolyline, numVerts, linePath);
    }

    default void eraseOdDb3dPolylineVertices(final OdDb3dPolyline odDb3dPolyline, final int startInclusive, final int endExclusive) {
        final OdDbDatabase odDbDatabase = odDb3dPolyline.database();
        final OdDbObjectIterator odDbObjectIterator = odDb3dPolyline.vertexIterator();
        // Positions are counted in iteration order. Vertices before startInclusive are stepped
        // over untouched, and a vertex already erased is not erased or reported again.
        int index = 0;
        odDbObjectIterator.start();
        while (index < endExclusive && !odDbObjectIterator.done()) {
            if (index >= startInclusive) {
                final OdDb3dPolylineVertex odDb3dPolylineVertex = odDb3dPolyline.openVertex(odDbObjectIterator.objectId(), OpenMode.kForWrite);
                if (!odDb3dPolylineVertex.isErased()) {
                    odDb3dPolylineVertex.erase();
                    odDbDatabase.gsNode().model().onErased(odDb3dPolylineVertex, odDb3dPolyline);
                }
            }
            index++;
            odDbObjectIterator.step();
        }
    }

    default int numVerts(final OdDb3dPolyline odDb3dPolyline) {
        int num = 0;
        // A null polyline counts as having no vertices. Otherwise, every vertex the iterator
        // yields is counted.
        if (Objects.nonNull(odDb3dPolyline)) {
            final OdDbObjectIterator odDbObjectIterator = odDb3dPolyline.vertexIterator();
            for (odDbObjectIterator.start(); !odDbObjectIterator.done(); odDbObjectIterator.step()) {
                num++;
            }
        }
        return num;
    }

    default void updateOdDb3dPolylinePath(final OdDb3dPolyline odDb3dPolyline, final int numVerts, final Point3d... linePath) {

        int index = 0;
        // Positions are overwritten only when at least one vertex exists and there are no more
        // vertices than points. With numVerts 3 and 5 points, vertices 0 to 2 take points 0 to 2,
        // and points 3 and 4 are appended starting at index 3.
        if (index < numVerts && numVerts <= linePath.length) {
            updateOdDb3dPolylineVertices(odDb3dPolyline, linePath);
            index = numVerts;
        }
        if (index < linePath.length) {
            appendOdDb3dPolylineVertices(odDb3dPolyline, index, linePath);
        }
    }

    default void updateOdDb3dPolylineVertices(final OdDb3dPolyline odDb3dPolyline, final Point3d... linePath) {

        int index = 0;
        final OdDbObjectIterator odDbObjectIterator = odDb3dPolyline.vertexIterator();
        // walk through all vertices and set values while ignore ereased ones...
        for (odDbObjectIterator.start(); index < linePath.length && !odDbObjectIterator.done(); ++index, odDbObjectIterator.step()) {
            final OdDb3dPolylineVertex odDb3dPolylineVertex = odDb3dPolyline.openVertex(odDbObjectIterator.objectId(), OpenMode.kForWrite);
            if (!odDb3dPolylineVertex.isErased()) {
                final OdGePoint3d odGePoint3d = cnvToOdGePoint3d(linePath[index]);
                // A vertex already at the target point is neither set nor reported, so an
                // unchanged path sends no modification notifications.
                if (odDb3dPolylineVertex.position().isNotEqual(odGePoint3d)) {
                    odDb3dPolylineVertex.setPosition(odGePoint3d);
                    OdGsModelNotification.onModified(odDb3dPolylineVertex, odDb3dPolyline);
                }
            }
        }
    }

    default void appendOdDb3dPolylineVertices(final OdDb3dPolyline odDb3dPolyline, final int startInclusive, final Point3d... linePath) {
        final OdDbDatabase odDbDatabase = odDb3dPolyline.database();
        // Each new vertex takes the point at its index, continuing directly after the last reused
        // vertex.
        for (int index = startInclusive; index < linePath.length; index++) {
            final OdDb3dPolylineVertex odDb3dPolylineVertex = OdDb3dPolylineVertex.createObject();
            odDb3dPolylineVertex.setPosition(cnvToOdGePoint3d(linePath[index]));
            odDb3dPolyline.appendVertex(odDb3dPolylineVertex);
            odDbDatabase.gsNode().model().onAdded(odDb3dPolylineVertex, odDb3dPolyline);
        }
    }

    /**
     *
     * @param odDbdatabase an instance of {@link OdDbDatabase}
     * @param odDbBlockTableRecord an instance of {@link OdDbBlockTableRecord}
     * @return a reference to created {@link OdDb3dPolyline}
     */
    default OdDb3dPolyline createOdDb3dPolyline(final OdDbDatabase odDbdatabase, final OdDbBlockTableRecord odDbBlockTableRecord, final LineStyle lineStyle) {
        // The new polyline takes the database defaults and is appended to the record and announced
        // to the graphics model before its line style is applied.
        final OdDb3dPolyline odDb3dPolyline = OdDb3dPolyline.createObject();
        odDb3dPolyline.setDatabaseDefaults(odDbdatabase);
        odDbBlockTableRecord.appendOdDbEntity(odDb3dPolyline);
        odDbdatabase.gsNode().model().onAdded(odDb3dPolyline, odDbBlockTableRecord);
        setLineStyle(odDbBlockTableRecord, odDb3dPolyline, lineStyle);
        return odDb3dPolyline;
    }

    default void setLineStyle(final OdDbBlockTableRecord blockTableRecord, final OdDb3dPolyline odDb3dPolyline, final LineStyle lineStyle) {
        final OdDbLinetypeTable odDbLinetypeTable = OdDbLinetypeTable.cast(blockTableRecord.database().getLinetypeTableId().safeOpenObject(OpenMode.kForRead));
        // The linetype is looked up in a read-only linetype table, by the name OdaDefaultDashes
        // gives for the style's number.
        final OdDbObjectId lineTypeOdDbObjectId = odDbLinetypeTable.getAt(OdaDefaultDashes.getLineStyleName(lineStyle.getLineStyleNumber()));
        if (odDb3dPolyline.linetypeId().isNotEqual(lineTypeOdDbObjectId)) {
            odDb3dPolyline.setLinetype(lineTypeOdDbObjectId);
        }
        // The linetype scale is reset to 1 on every call, whatever it was before.
        odDb3dPolyline.setLinetypeScale(1d);
        // The line weight is set only when getLineWidth differs from getWidth, and then as ten
        // times getLineWidth; for example, 5 becomes 50. Otherwise the current weight stays.
        if (lineStyle.getLineWidth() != lineStyle.getWidth()) {
            odDb3dPolyline.setLineWeight(lineStyle.getLineWidth() * 10);
        }
        odDb3dPolyline.setColor(lineStyle.getOdCmColor());
    }
}
