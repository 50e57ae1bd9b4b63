/*
 * Inserts into model space a reference that draws an HtrTr as one line between the centers of the
 * Schacht symbols of its two cable entries. Each HtrTr maps to a named block record. The first
 * call creates the record and draws the line into it; later calls with the same name reuse the
 * record and only add another reference. The HtrTrLayer layer is created if needed and set on both
 * the line and the reference. The line style comes from OdaWizard when a database is available,
 * and a pink default is used otherwise.
 */
package de.daldavik.infocable.geom.oda.model.factories.front.htr;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGeExtents3d;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTable;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbLine;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.geom.oda.model.factories.app.OdDbBlockTableRecords;
import de.daldavik.infocable.geom.oda.model.factories.app.OdDbLineFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.instance.OdaNetInstance;
import de.daldavik.infocable.geom.util.OdaCollectorUtil;
import de.daldavik.infocable.geom.util.OdaWizard;
import de.daldavik.infocable.model.instance.pathway.HtrTr;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.db.util.OdaConverter;
import de.daldavik.oda.core.db.util.OdaLayerUtil;

import java.awt.Color;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

class OdaHtrTrHandleFactory implements IfcaDatabaseCompound, OdaConverter, OdDbBlockTableRecords {

    private final OdaIfcaSceneRootObject<?> odaIfcaSceneRootObject;
    private IfcaDatabase ifcaDatabase;
    private OdDbLineFactory odDbLineFactory;

    OdaHtrTrHandleFactory(OdaIfcaSceneRootObject<?> odaIfcaSceneRootObject) {
        this.odaIfcaSceneRootObject = Objects.requireNonNull(odaIfcaSceneRootObject);
    }

    OdDbHandle createOdDbHandle(OdDbBlockTableRecord modelSpaceRecord, HtrTr htrTr) throws SQLException {
        OdDbObjectId layerObjectId = OdaLayerUtil.createLayerIdIfNeeded(getOdDbDatabase(), OdaLayer.HtrTrLayer.name());
        // Whether the record already exists must be checked before createNetObjectRecord, because
        // that call creates the record. Checking afterwards would always find it, and the line
        // would never be drawn.
        boolean shared = OdDbBlockTableRecordUtil.getOdDbBlockTable(getOdDbDatabase(), OpenMode.kForRead).has(getBlockTableRecordName(htrTr));
        OdDbBlockTableRecord netObjectRecord = createNetObjectRecord(htrTr);
        OdDbBlockReference netObjectReference = OdDbBlockReferenceUtil.createEmptyBlockReference(getOdDbDatabase());
        // A newly made record gets the line before the reference is pointed at that record; a
        // shared record already holds it.
        if (!shared) {
            addOdDbLine(netObjectRecord, layerObjectId, htrTr);
        }
        netObjectReference.setBlockTableRecord(netObjectRecord.objectId());
        Optional.ofNullable(layerObjectId).ifPresent(netObjectReference::setLayer);
        // The reference is appended to the given model space record, and the handle of its new
        // object id is returned; no null is returned on this path.
        return modelSpaceRecord.appendOdDbEntity(netObjectReference).getHandle();
    }

    /**
     * An existing record is returned opened for read. A new record is added to the block table and
     * reopened for write so that addOdDbLine can append to it.
     */
    private OdDbBlockTableRecord createNetObjectRecord(HtrTr htrTr) throws SQLException {
        OdDbBlockTable odDbBlockTable = OdDbBlockTableRecordUtil.getOdDbBlockTable(getOdDbDatabase(), OpenMode.kForWrite);
        String blockTableName = getBlockTableRecordName(htrTr);
        if (odDbBlockTable.has(blockTableName)) {
            return OdDbBlockTableRecord.cast(odDbBlockTable.getAt(blockTableName, OpenMode.kForRead));
        }
        OdDbBlockTableRecord netObjectBlockTableRecord = OdDbBlockTableRecord.createObject();
        netObjectBlockTableRecord.setName(blockTableName);
        netObjectBlockTableRecord = OdDbBlockTableRecord.cast(odDbBlockTable.add(netObjectBlockTableRecord).safeOpenObject(OpenMode.kForWrite));
        return netObjectBlockTableRecord;
    }

    private void addOdDbLine(OdDbBlockTableRecord netObjectBlockTableRecord, OdDbObjectId layerObjectId, HtrTr htrTr) {
        // A cable entry without a Schacht symbol or block reference yields the origin, so a
        // missing entry draws the line from or to (0, 0, 0).
        Point3d startPoint3d = getCenterOdGePoint3d(htrTr.getCableEntry1());
        Point3d endPoint3d = getCenterOdGePoint3d(htrTr.getCableEntry2());
        LineStyle lineStyle = getLineStyle(htrTr);
        // The line factory is built once per handle factory, bound to the drawing database at that
        // moment.
        OdDbLine odDbLine = getOdDbLineFactory().createOdDbLine(getOdDbDatabase(), lineStyle, startPoint3d, endPoint3d);
        netObjectBlockTableRecord.appendOdDbEntity(odDbLine);
        // The layer is set after the line is appended to the record, and only when a layer id
        // exists.
        Optional.ofNullable(layerObjectId).ifPresent(odDbLine::setLayer);
    }

    private OdDbLineFactory getOdDbLineFactory() {
        if (Objects.isNull(odDbLineFactory)) {
            odDbLineFactory = new OdDbLineFactory(getOdDbDatabase());
        }
        return odDbLineFactory;
    }

    // center of the geometric extents of the shaft symbol, or the origin if there is none
    private Point3d getCenterOdGePoint3d(PathWay pathWay) {
        // Takes the geometric extents of the Schacht symbol's block reference and returns their
        // center. For example, extents from (0, 0, 0) to (4, 2, 0) give (2, 1, 0). The origin is
        // returned when either the symbol or its reference is missing.
        return Optional.ofNullable((OdaNetInstance) OdaCollectorUtil.getOdaSceneSymbol(SceneType.Schacht, pathWay))
                .map(odaFrontInstance -> odaFrontInstance.getOdDbBlockReference(OpenMode.kForRead)
                        .map(odDbBlockReference -> { OdGeExtents3d geomExtents = new OdGeExtents3d();
                            odDbBlockReference.getGeomExtents(geomExtents);
                            return geomExtents;
                        })
                        .map(OdGeExtents3d::center).map(this::cnvToPoint3d).orElseGet(()-> new Point3d())
                ).orElseGet(() -> new Point3d());
    }

    LineStyle getLineStyle(HtrTr htrTr) {
        // Without an IFCA database, this falls back to a pink LineStyle built with 1f and an empty
        // float array.
        return Optional.ofNullable(getDatabase())
                .map(db -> OdaWizard.getInstance(db).getPathWayLineStyle(htrTr))
                .orElseGet(() -> new LineStyle(Color.PINK, 1f, new float[] {}));
    }

    OdaIfcaSceneRootObject<?> getOdaIfcaSceneRootObject() {
        return odaIfcaSceneRootObject;
    }

    OdDbDatabase getOdDbDatabase() {
        return odaIfcaSceneRootObject.getOdDbDatabase();
    }

    @Override
    public IfcaDatabase getDatabase() {
        if (Objects.isNull(ifcaDatabase)) {
            // The default lookup from IfcaDatabaseCompound runs at most once per instance while it
            // returns non-null.
            ifcaDatabase = IfcaDatabaseCompound.super.getDatabase();
        }
        return ifcaDatabase;
    }

}
