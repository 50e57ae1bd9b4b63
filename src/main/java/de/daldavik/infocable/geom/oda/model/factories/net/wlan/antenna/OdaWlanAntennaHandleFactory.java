/*
 * Builds the drawing representation of a WLAN antenna: a named block definition, plus a block
 * reference to it inserted at the origin of the drawing database. The block definition is looked
 * up by a name derived from the antenna, and only when it does not exist yet is it created and
 * given a range circle. The reference is then put on the WLAN antenna layer, whose on/off state is
 * first synced with the diagram option, and moved to the bottom of the model space draw order. Its
 * handle is returned, or null if anything fails along the way.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.wlan.antenna;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTable;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbCircle;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbLayerTableRecord;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OdDbObjectIdArray;
import com.opendesign.td.OdDbSortentsTable;
import com.opendesign.td.OpenMode;
import com.opendesign.td.Visibility;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.infocable.geom.app.options.database.net.wlan.DiagramScaleOption;
import de.daldavik.infocable.geom.app.options.database.net.wlan.WLANOptions;
import de.daldavik.infocable.geom.oda.model.factories.app.AbstractOdDbHandleFactory;
import de.daldavik.infocable.geom.oda.model.factories.app.OdDbBlockTableRecords;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.model.wlan.WlanAntenna;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.db.util.OdGsModelNotification;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

/**
 * Die Klasse {@code OdaWlanAntennaHandleFactory} ist die Implementierung einer
 * {@link AbstractOdDbHandleFactory} für {@link WlanAntenna}s als {@link OdDbBlockReference}n auf
 * {@link OdDbBlockTableRecord}s von Antennendiagrammen.
 *
 */
public class OdaWlanAntennaHandleFactory extends AbstractOdDbHandleFactory<WlanAntenna, Object> implements
        OdDbBlockTableRecords, OdaWlanAntennaRecordName {

    public OdaWlanAntennaHandleFactory(OdaMemoryTransaction odaMemoryTransaction) {
        super(odaMemoryTransaction);
    }

    /**
     * Steps run in a fixed order: get or create the block definition, insert a reference at
     * (0,0,0), open it for write to set the layer, reorder it, then read its handle. Any
     * SQLException or RuntimeException is logged and turned into a null handle, so callers must
     * handle null.
     */
    @Override
    public OdDbHandle createTknLocationOdDbHandle(OdaIfcaSceneRootObject<?> odaIfcaRootObject,
            WlanAntenna wlanAntenna, Object sceneRoot) {
        try {
            OdDbDatabase odDbDatabase = odaIfcaRootObject.getOdDbDatabase();
            OdDbBlockTableRecord antennaBlockTableRecord = getAntennaOdDbBlockTableRecord(odDbDatabase, wlanAntenna);
            OdDbObjectId odDbObjectId =
                    OdDbBlockReferenceUtil.addOdDbBlockReference(odDbDatabase, antennaBlockTableRecord, new Point3d());
            OdDbBlockReference odDbBlockReference =
                    OdDbBlockReference.cast(odDbObjectId.safeOpenObject(OpenMode.kForWrite));
            // When no layer id comes back, the reference stays on the layer it received when it
            // was inserted.
            Optional.ofNullable(getLayerObjectId(odDbDatabase))
                    .ifPresent(layerObjectId -> odDbBlockReference.setLayer(layerObjectId, true, true));
            moveToBottom(odDbDatabase, odDbObjectId);
            return odDbBlockReference.getDbHandle();
        } catch (SQLException | RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
            return null;
        }
    }

    /**
     * Antennas whose record name is equal share one block definition. The circle is drawn only
     * when that definition is first created, so later changes to range or channel do not reach an
     * existing definition through this method.
     */
    private OdDbBlockTableRecord getAntennaOdDbBlockTableRecord(OdDbDatabase odDbDatabase, WlanAntenna wlanAntenna)
            throws SQLException {
        String blockTableRecordName = getBlockTableRecordName(wlanAntenna);
        OdDbBlockTableRecord antennaBlockTableRecord = OdDbBlockTableRecordUtil.getOdDbBlockTableRecordByName(odDbDatabase,
                blockTableRecordName, OpenMode.kForWrite);
        if (Objects.isNull(antennaBlockTableRecord)) {
            antennaBlockTableRecord = addBlockTableRecord(odDbDatabase, blockTableRecordName);
            appendOdDbCircle(antennaBlockTableRecord, wlanAntenna);
        }
        return antennaBlockTableRecord;
    }

    /**
     * Creates an empty, named block definition in the block table and notifies the graphics model
     * so it is known to the display; the caller adds the geometry.
     */
    public static OdDbBlockTableRecord addBlockTableRecord(OdDbDatabase odDbdatabase, String blockTableRecordName) {
        OdDbBlockTable blockTable = OdDbBlockTableRecordUtil.getOdDbBlockTable(odDbdatabase, OpenMode.kForWrite);
        OdDbBlockTableRecord blockTableRecord = OdDbBlockTableRecord.createObject();
        blockTableRecord.setName(blockTableRecordName);
        blockTable.add(blockTableRecord);
        OdGsModelNotification.onAdded(blockTableRecord.database().gsNode(), blockTableRecord);
        return blockTableRecord;
    }

    /**
     * The radius is the antenna range times the diagram scale; for example, a range of 10 and a
     * scale of 2.0 give a radius of 20. A result of zero or less adds no circle, which leaves the
     * block definition empty.
     */
    private static void appendOdDbCircle(OdDbBlockTableRecord antennaBlockTableRecord, WlanAntenna wlanAntenna) {
        double atRangein = wlanAntenna.getAtRangein() * DiagramScaleOption.getInstance().getValue();
        if (atRangein > 0.0) {
            OdDbCircle odDbCircle = OdDbCircle.createObject();
            odDbCircle.setDatabaseDefaults(antennaBlockTableRecord.database());
            odDbCircle.setRadius(atRangein);
            odDbCircle.setCenter(wlanAntenna.getCenter());
            // Without a channel colour, the circle keeps the colour set by the database defaults
            // above.
            Optional.ofNullable(wlanAntenna.getWpoChannel().getOdCmColor()).ifPresent(odDbCircle::setColor);
            // The circle is visible only for a positive channel number; channel 0 or less hides it
            // but still stores it.
            if (wlanAntenna.getWpoChannel().getWpoChannelNumber() > 0) {
                odDbCircle.setVisibility(Visibility.kVisible);
            } else {
                odDbCircle.setVisibility(Visibility.kInvisible);
            }
            // Appending comes before the notification so that the circle already belongs to the
            // block definition when the graphics model is told about it.
            antennaBlockTableRecord.appendOdDbEntity(odDbCircle);
            OdGsModelNotification.onAdded(antennaBlockTableRecord.database(), odDbCircle, antennaBlockTableRecord);
        }
    }

    /**
     * Creates the WLAN antenna layer on first use and makes its off flag the inverse of the
     * show-diagram option. The flag is written only when it disagrees: with showDiagram true and
     * the layer off, isOff() == true matches, so the layer is switched on.
     */
    private OdDbObjectId getLayerObjectId(OdDbDatabase odDbDatabase) {
        OdDbObjectId layerObjectId = OdaLayerUtil.createLayerIdIfNeeded(odDbDatabase, OdaLayer.WlanAntennaLayer.name());
        OdDbObject odDbObject = layerObjectId.safeOpenObject(OpenMode.kForWrite);
        OdDbLayerTableRecord odDbLayerTableRecord = OdDbLayerTableRecord.cast(odDbObject);
        if (odDbLayerTableRecord.isOff() == WLANOptions.getInstance().showDiagram()) {
            OdaLayerUtil.setIsOff(odDbLayerTableRecord, !WLANOptions.getInstance().showDiagram());
        }
        return layerObjectId;
    }

    /**
     * The model space sort table is created if missing (argument true). Moving the new reference
     * to the bottom makes it draw beneath the other model space entities, so the range diagram
     * does not cover them.
     */
    private void moveToBottom(OdDbDatabase odDbDatabase, OdDbObjectId antennaOdDbObjectId) {
        OdDbBlockTableRecord modelSpaceTableRecord =
                OdDbBlockTableRecordUtil.getModelSpaceBlockTableRecord(odDbDatabase, OpenMode.kForWrite);
        OdDbSortentsTable odDbSortentsTable = modelSpaceTableRecord.getSortentsTable(true);
        OdDbObjectIdArray odDbObjectIdArray = new OdDbObjectIdArray();
        odDbObjectIdArray.add(antennaOdDbObjectId);
        odDbSortentsTable.moveToBottom(odDbObjectIdArray);
    }
}
