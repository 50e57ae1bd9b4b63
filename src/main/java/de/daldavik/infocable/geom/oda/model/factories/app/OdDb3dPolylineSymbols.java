package de.daldavik.infocable.geom.oda.model.factories.app;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTable;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OdDbObjectIdArray;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.geom.oda.model.factories.layer.OdaInstanceLayers;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaLineSymbol;
import de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaPolylineSymbol;
import de.daldavik.infocable.model.constants.PredefinedPathWayTypes;
import de.daldavik.infocable.model.core.NetLineObjects;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.tkn.TknLocationSupport;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.db.util.OdGsModelNotification;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;

import javax.vecmath.Point3d;

/**
 * Builds each net object's symbol as a named block table record holding a 3D polyline, placed in
 * the drawing through a block reference on a layer that depends on the object type.
 */
public interface OdDb3dPolylineSymbols extends OdDb3dPolylineFactory, OdaInstanceLayers {

    /**
     * The symbol polyline is realized as block reference with a blocktablerecord named after the net object.
     *
     * @param odaIfcaRootObject document root
     * @param layerOdDbObjectId object id of the output layer
     * @param tknLocationSupport location support used to evaluate the line path
     * @param netObject net object instance
     * @param lineStyle to use for the oda symbol rendering
     * @return the handle of the oda block reference representing the symbol of the network object.
     */
    default OdDbHandle createOdDb3dPolylineSymbol(
            OdaIfcaSceneRootObject<?> odaIfcaRootObject, OdDbObjectId layerOdDbObjectId,
            TknLocationSupport tknLocationSupport, NetObject netObject,
            LineStyle lineStyle) {

        OdDbDatabase odDbDatabase = odaIfcaRootObject.getOdDbDatabase();
        // The block table is opened for write because a new record may be added to it when the net
        // object has no block yet.
        OdDbBlockTable odDbBlockTable = OdDbBlockTableRecordUtil.getOdDbBlockTable(odDbDatabase, OpenMode.kForWrite);
        // This method only opens the table; locking the database and opening a memory transaction
        // are left to the caller.
        return createOdDb3dPolylineSymbolHandle(
                odDbBlockTable, layerOdDbObjectId, netObject, tknLocationSupport, lineStyle);
    }


    /**
     * The record is created or refreshed first, and the reference is added after it, because the
     * reference must point to an existing record.
     */
    default OdDbHandle createOdDb3dPolylineSymbolHandle(
            OdDbBlockTable odDbBlockTable, OdDbObjectId layerOdDbObjectId,
            NetObject netObject, TknLocationSupport tknLocationSupport,
            LineStyle lineStyle) {

        //- 3d polyline record

        OdDbBlockTableRecord odDbBlockTableRecord = createOdDbBlockTableRecord(
                odDbBlockTable, netObject, tknLocationSupport, lineStyle);

        //- add block reference

        return OdDbBlockReferenceUtil.addOdDbBlockReference(
                odDbBlockTable.database(),
                odDbBlockTableRecord,
                layerOdDbObjectId,
                netObject.isVisible(),
                new Point3d(1, 1, 1));
    }


    /**
     * Gets or creates the record for the net object and then always rewrites its polyline, so
     * calling it again for the same object reuses the block instead of adding a duplicate.
     */
    default OdDbBlockTableRecord createOdDbBlockTableRecord(
            OdDbBlockTable odDbBlockTable, NetObject netObject,
            TknLocationSupport tknLocationSupport,LineStyle lineStyle) {

        // The name is the block's identity, so two objects that share a class simple name and an
        // id would land in the same record.
        String blockName = getUniqueBlockTableName(netObject);
        OdDbBlockTableRecord odDbBlockTableRecord = getBlockTableRecord(odDbBlockTable, blockName);

        // getAt is taken to give null when no record has this name; only in that case is an empty
        // record added.
        if(Objects.isNull(odDbBlockTableRecord)) {
            odDbBlockTableRecord = addEmptyBlockTableRecord(odDbBlockTable, blockName);
        }

        updateOdDb3dPolyline(odDbBlockTable.database(), odDbBlockTableRecord, netObject, tknLocationSupport, lineStyle);
        return odDbBlockTableRecord;
    }


    /**
     * Builds the name as simple class name, "#", id, for example "PathWay#42".
     * OdDbBlockTableRecords.getBlockTableRecordName builds the same form, so its "any" prefix
     * predicates recognise these records.
     */
    static String getUniqueBlockTableName(NetObject netObject) {
        return netObject.getClass().getSimpleName() + "#" + netObject.getId();
    }


    default OdDbBlockTableRecord getBlockTableRecord(OdDbBlockTable table, String blockName) {
        return (OdDbBlockTableRecord)table.getAt(blockName, OpenMode.kForWrite);
    }


    /**
     * The record is added to the table before the graphics system node is notified, since the
     * notification reads the database from the record.
     */
    default OdDbBlockTableRecord addEmptyBlockTableRecord(OdDbBlockTable table, String blockTableName) {

        OdDbBlockTableRecord blockTableRecord = OdDbBlockTableRecord.createObject();
        blockTableRecord.setName(blockTableName);
        table.add(blockTableRecord);
        // Lets the graphics system know about the new record so that views see it.
        OdGsModelNotification.onAdded(blockTableRecord.database().gsNode(), blockTableRecord);
        return blockTableRecord;
    }


    /**
     * Regenerates the polyline of an existing symbol from the current state of its net object.
     */
    default void invalidate(AbstractOdaPolylineSymbol<?> odaPolylineSymbol) {
        OdDbDatabase odDbDatabase = odaPolylineSymbol.getOdDbDatabase();
        updateOdDb3dPolylineSymbol(odDbDatabase, odaPolylineSymbol);
    }


    /**
     * Runs under the database write lock and inside a memory transaction. The handle must lead to
     * a block table record; when it leads to nothing, nothing is updated. Any failure is logged
     * and not rethrown, so callers never see an exception from here.
     */
    default void updateOdDb3dPolylineSymbol(OdDbDatabase odDbDatabase, AbstractOdaPolylineSymbol<?> odaPolylineSymbol) {

        try (AutoCloseable locked = OdaLock.writeLock(odDbDatabase)) {
            try (OdaMemoryTransaction transaction = new OdaMemoryTransaction()) {

                // The symbol's stored handle is resolved as a block table record handle, not as a
                // block reference handle.
                OdDbHandle odDbHandle = odaPolylineSymbol.getOdDbHandle();
                OdDbBlockTableRecord odDbBlockTableRecord = OdDbBlockTableRecordUtil.getBlockTableRecord(
                        odDbDatabase, odDbHandle, OpenMode.kForWrite);

                if (Objects.nonNull(odDbBlockTableRecord)) {
                    // The instance is cast to NetObject, so a symbol whose instance is not a
                    // NetObject fails here and is only logged.
                    updateOdDb3dPolyline(
                            odDbDatabase, odDbBlockTableRecord, (NetObject) odaPolylineSymbol.getInstance(),
                            odaPolylineSymbol.getTknLocationSupport(), odaPolylineSymbol.getLineStyle());
                }
            }
        } catch(Throwable throwable) {
            // This also catches errors and failures raised while closing the lock or the
            // transaction.
            OdErrorLogger.logThrowable(throwable);
        }
    }

    /**
     * regenerates the 3D polyline symbol representing a network object.
     *
     * @param odDbdatabase containing the network geometry objects.
     * @param odDbBlockTableRecord rendering output. The geometry of the contained 3D polyline will be updated.
     * @param netObject provides the network geometry path of the symbol.
     * @param tknLocationSupport  used to evaluate the geometry path.
     * @param lineStyle rendering style of the 3D polyline symbol
     */
    default void updateOdDb3dPolyline(
            OdDbDatabase odDbdatabase, OdDbBlockTableRecord odDbBlockTableRecord,
            NetObject netObject, TknLocationSupport tknLocationSupport, LineStyle lineStyle) {

        //- set polyline path
        Point3d[] linePath = NetLineObjects.getLinePathMeter(netObject, tknLocationSupport);
        // Path points are in metres, as the name getLinePathMeter states.
        setOdDb3dPolylinePath(odDbdatabase, odDbBlockTableRecord, lineStyle, linePath);
    }


    /**
     * Gives only the first reference that points to the record, opened for write; any further
     * references are ignored. Returns null when the record has no references.
     */
    default OdDbBlockReference getOdDbBlockReference(OdDbBlockTableRecord odDbBlockTableRecord) {

        OdDbObjectIdArray odDbObjectIdArray = new OdDbObjectIdArray();
        odDbBlockTableRecord.getBlockReferenceIds(odDbObjectIdArray);

        if(odDbObjectIdArray.size() > 0) {
            OdDbObjectId odDbObjectId = odDbObjectIdArray.get(0);
            OdDbObject odDbObject = odDbObjectId.safeOpenObject(OpenMode.kForWrite);

            return OdDbBlockReference.cast(odDbObject);
        }

        return null;
    }

    /**
     * The layer is dependent on the type of the net object.
     *
     * @param odDbDatabase database containing the layers
     * @param odaLineSymbol rendering polyline symbol
     * @return object id of the layer.
     */
    default OdDbObjectId getLayerId(OdDbDatabase odDbDatabase, AbstractOdaLineSymbol<?> odaLineSymbol) {
        // The cast fails for any instance that is not a NetObject.
        NetObject netObject = (NetObject)odaLineSymbol.getInstance();

        // Order matters: pathways are checked first and split further by catalog type, and
        // anything that matches no branch goes to the default layer. A layer is created only when
        // it does not exist yet.
        if(netObject instanceof PathWay) {

            // Radio pathways are recognised by comparing their catalog object id with the
            // predefined radio type id.
            if (((PathWay) netObject).getCatalogObject().getId() == PredefinedPathWayTypes.RADIO_PATH_WAY.getKtId()) {
                return OdaLayerUtil.createLayerIdIfNeeded(odDbDatabase, OdaLayer.WlanPathWayLayer.name());

            } else {
                return OdaLayerUtil.createLayerIdIfNeeded(odDbDatabase, OdaLayer.PathWayLayer.name());
            }

        } else if (netObject instanceof Zone) {
            return OdaLayerUtil.createLayerIdIfNeeded(odDbDatabase, OdaLayer.ZoneLayer.name());

        } else if (netObject instanceof Opening) {
            return OdaLayerUtil.createLayerIdIfNeeded(odDbDatabase, OdaLayer.OpeningLayer.name());

        } else { // all other net objects use the default layer
            return OdaLayerUtil.createLayerIdIfNeeded(odDbDatabase, OdaLayer.DefaultLayer.name());
        }
    }
}
