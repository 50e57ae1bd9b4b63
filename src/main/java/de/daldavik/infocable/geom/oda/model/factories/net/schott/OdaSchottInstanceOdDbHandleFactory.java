/*
 * Places a SCHOTT-type DoWi instance in the drawing database as a block reference, and hands every
 * other instance to the general net-instance handling. The block definition is looked up by a name
 * built from the symbol base name, the instance's state and its opening width. Only when no
 * definition by that name exists is a new one created and filled with copies of the top-view DXF
 * symbol's entities, with the layer and the state colour applied. Later instances that produce the
 * same name reuse that definition. The reference is then inserted with the instance's scale,
 * location and angle.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.schott;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OpenMode;

import de.daldavik.infocable.database.methods.geom.oda.OdaSymbolNameUtil;
import de.daldavik.infocable.geom.app.model.symbol.MissingSymbolSize;
import de.daldavik.infocable.geom.oda.model.factories.net.instance.OdaNetInstanceOdDbHandleFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.instance.DoWi;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.records.PointOfView;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

public class OdaSchottInstanceOdDbHandleFactory extends OdaNetInstanceOdDbHandleFactory {

    public OdaSchottInstanceOdDbHandleFactory(OdaMemoryTransaction odaMemoryTransaction) {
        super(odaMemoryTransaction);
    }

    @Override
    public OdDbHandle createOdDbHandle(OdaIfcaSceneRootObject<?> odaIfcaRootObject, OdDbObjectId layerOdDbObjectId, PointOfView pointOfView, Instance instance, Point3d scale, Point3d locationPoint3d) throws SQLException, IOException {
        // Both conditions must hold: the instance must be a DoWi and must pass the SCHOTT test.
        // The SCHOTT path ignores pointOfView and always draws the top-view symbol; only the
        // fallback passes it on.
        if (instance instanceof DoWi doWi && StructureConstants.testInstance(instance, "SCHOTT")) {
            return createSchottOdDbHandle(odaIfcaRootObject, layerOdDbObjectId, doWi, scale, locationPoint3d);
        }
        return super.createOdDbHandle(odaIfcaRootObject, layerOdDbObjectId, pointOfView, instance, scale, locationPoint3d);
    }

    private OdDbHandle createSchottOdDbHandle(OdaIfcaSceneRootObject<?> odaIfcaRootObject, OdDbObjectId layerOdDbObjectId, DoWi doWi, Point3d scale, Point3d locationPoint3d) throws SQLException, IOException {
        OdDbBlockTableRecord schottBlockTableRecord = getSchottBlockTableRecord(odaIfcaRootObject.getOdDbDatabase(), layerOdDbObjectId, doWi);
        // The angle is stored in degrees and converted here, so 90 becomes about 1.5708 radians
        // for the insert transform.
        return OdDbBlockReferenceUtil.addBlockTableRecordAndTransform(
                odaIfcaRootObject.getOdDbDatabase(),
                schottBlockTableRecord,
                layerOdDbObjectId,
                doWi.isVisible(),
                scale,
                locationPoint3d,
                Math.toRadians(doWi.getAngle())
        );
    }

    private OdDbBlockTableRecord getSchottBlockTableRecord(OdDbDatabase odDbDatabase, OdDbObjectId layerOdDbObjectId, DoWi doWi) throws SQLException, IOException {
        String blockTableRecordName = getExtendedBlockTableRecordName(doWi);
        // Opened for read only, since an existing definition is reused as it is and not changed.
        OdDbBlockTableRecord schottBlockTableRecord = OdDbBlockTableRecordUtil.getOdDbBlockTableRecordByName(odDbDatabase, blockTableRecordName, OpenMode.kForRead);
        // Entities are cloned only into a freshly created record, so a shared definition is never
        // filled twice.
        if (Objects.isNull(schottBlockTableRecord)) {
            schottBlockTableRecord = OdDbBlockTableRecordUtil.createOdDbBlockTableRecord(odDbDatabase, blockTableRecordName);
            cloneDxfSymbolOdDbEntities(odDbDatabase, schottBlockTableRecord, layerOdDbObjectId, doWi);
        }
        return schottBlockTableRecord;
    }

    private String getExtendedBlockTableRecordName(DoWi doWi) throws SQLException {
        // For example, base name "sym", state OPEN and width 812.7 give "sym#OPEN[812]". The int
        // cast truncates, so widths that differ only in their fraction share one definition.
        return String.format(
                "%s#%s[%d]",
                OdaSymbolNameUtil.getBaseName(getDXFSymbolName(PointOfView.TOP, doWi)),
                doWi.getZustand().name(),
                (int) doWi.getOpeningWidthMM()
        );
    }

    /**
     * Copies each entity of the top-view DXF symbol into the target record. NetViewSize is the
     * size passed for a symbol that cannot be found.
     */
    private void cloneDxfSymbolOdDbEntities(OdDbDatabase odDbDatabase, OdDbBlockTableRecord schottBlockTableRecord, OdDbObjectId layerOdDbObjectId, DoWi doWi) throws SQLException, IOException {
        String dxfSymbolName = getDXFSymbolName(PointOfView.TOP, doWi);
        OdDbBlockTableRecord dxfSymbolBlockTableRecord = getDXFSymbolBlockTableRecord(odDbDatabase, PointOfView.TOP, dxfSymbolName, MissingSymbolSize.NetViewSize);
        OdDbObjectIterator odDbObjectIterator = dxfSymbolBlockTableRecord.newIterator();

        // The source entities are only read; each clone, not the original, is modified and
        // appended.
        for (odDbObjectIterator.start(); !odDbObjectIterator.done(); odDbObjectIterator.step()) {
            OdDbObjectId odDbObjectIdOrigin = odDbObjectIterator.objectId();
            OdDbObject odDbObjectOrigin = odDbObjectIdOrigin.openObject(OpenMode.kForRead);
            OdDbObject odDbObjectClone = OdDbBlockTableRecordUtil.cloneOdDbObject(odDbObjectOrigin, layerOdDbObjectId);
            OdDbEntity odDbEntity = OdDbEntity.cast(odDbObjectClone);
            // With a null layer id, the clone keeps whatever layer cloneOdDbObject gave it.
            if (Objects.nonNull(layerOdDbObjectId)) {
                odDbEntity.setLayer(layerOdDbObjectId, true);
            }
            // A state without a colour leaves the symbol's own colour on the clone.
            Optional.ofNullable(doWi.getZustand().getOdCmColor())
                    .ifPresent(odCmColor -> odDbEntity.setColor(odCmColor, true));
            schottBlockTableRecord.appendOdDbEntity(odDbEntity);
        }
    }

}
