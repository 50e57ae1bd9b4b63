/*
 * Draws a WlanPpv as a reference to a named block whose only geometry is one line between the
 * locations of its two wireless port instances. createTknLocationOdDbHandle resolves the block
 * record by name, creating it on first use, then inserts a block reference and returns that
 * reference's handle. The line is drawn only when the record is created, so later WlanPpvs that
 * map to the same record name reuse the first line. Each endpoint is the root Tkn location, in
 * meters, of a port instance's parent. Line weight follows the 2D selection line width and color
 * follows WLAN_PPV_COLOR.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.wlan.ppv;

import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGePoint3dArray;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTable;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbLine;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.app.view.selection.config.GraphicOptions;
import de.daldavik.infocable.database.methods.instance.tkn.TknMethods;
import de.daldavik.infocable.geom.app.options.database.net.wlan.WlanPpvColorOption;
import de.daldavik.infocable.geom.oda.model.factories.app.AbstractOdDbHandleFactory;
import de.daldavik.infocable.geom.oda.model.factories.app.OdDbBlockTableRecords;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.wlan.WirelessPortInstance;
import de.daldavik.infocable.model.wlan.WlanPpv;
import de.daldavik.oda.core.db.constants.OdaLineWidth;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.db.util.OdGsModelNotification;
import de.daldavik.oda.core.db.util.OdaConverter;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;

public class OdaWlanPpvHandleFactory
        extends AbstractOdDbHandleFactory<WlanPpv, Object>
        implements OdDbBlockTableRecords, WlanPpvColorOption, OdaConverter {

    public OdaWlanPpvHandleFactory(OdaMemoryTransaction odaMemoryTransaction) {
        super(odaMemoryTransaction);
    }

    /**
     * Passes null as the unused third argument.
     */
    public OdDbHandle createOdDbHandle(OdaIfcaSceneRootObject<?> odaIfcaRootObject, WlanPpv wlanPpv) {
        return createTknLocationOdDbHandle(odaIfcaRootObject, wlanPpv, null);
    }

    /**
     * The third argument is ignored. The returned handle identifies the new block reference, not
     * the block record it points to.
     */
    @Override
    public OdDbHandle createTknLocationOdDbHandle(OdaIfcaSceneRootObject<?> odaIfcaRootObject, WlanPpv wlanPpv, Object any) {

        OdDbDatabase odDbDatabase = odaIfcaRootObject.getOdDbDatabase();
        OdDbBlockTableRecord odDbBlockTableRecord = getWlanPpvBlockTableRecord(odDbDatabase, wlanPpv);

        OdDbBlockReference odDbBlockReference = OdDbBlockReferenceUtil.createOdDbBlockReference(odDbBlockTableRecord);
        return odDbBlockReference.handle();
    }

    /**
     * Opens the record for write by name. A null result means the name is not yet in the block
     * table, and only then is a new record built together with its line.
     */
    private OdDbBlockTableRecord getWlanPpvBlockTableRecord(OdDbDatabase odDbDatabase, WlanPpv wlanPpv) {
        String blockTableRecordName = getBlockTableRecordName(wlanPpv);

        OdDbBlockTableRecord odDbBlockTableRecord =
                OdDbBlockTableRecordUtil.getOdDbBlockTableRecordByName(odDbDatabase, blockTableRecordName, OpenMode.kForWrite);

        if (Objects.isNull(odDbBlockTableRecord)) {
            odDbBlockTableRecord = addBlockTableRecord(odDbDatabase, blockTableRecordName, wlanPpv);
        }
        return odDbBlockTableRecord;
    }

    private OdDbBlockTableRecord addBlockTableRecord(OdDbDatabase odDbdatabase,
                                                     String blockTableRecordName,
                                                     WlanPpv wlanPpv) {

        // The record is named and added to the block table before the line is appended, and both
        // later steps reach the database through the record itself. The graphics model is told of
        // the new record right after it is added.
        OdDbBlockTable odDbBlockTable = OdDbBlockTableRecordUtil.getOdDbBlockTable(odDbdatabase, OpenMode.kForWrite);
        OdDbBlockTableRecord odDbBlockTableRecord = OdDbBlockTableRecord.createObject();

        odDbBlockTableRecord.setName(blockTableRecordName);
        odDbBlockTable.add(odDbBlockTableRecord);
        OdGsModelNotification.onAdded(odDbBlockTableRecord.database().gsNode(), odDbBlockTableRecord);

        appendOdDbLine(odDbBlockTableRecord, wlanPpv);

        return odDbBlockTableRecord;
    }

    /**
     * Point 0 becomes the start and point 1 the end. A SQLException from the point lookup or any
     * RuntimeException is logged and swallowed. In that case the record stays in the table without
     * a line, and later lookups by that name return it as it is.
     */
    private void appendOdDbLine(OdDbBlockTableRecord odDbBlockTableRecord, WlanPpv wlanPpv) {
        try {
            OdDbLine odDbline = OdDbLine.createObject();

            OdGePoint3dArray odGePoint3dArray = getOdGePoint3dArray(wlanPpv);
            odDbline.setDatabaseDefaults(odDbBlockTableRecord.database());
            odDbline.setStartPoint(odGePoint3dArray.get(0));
            odDbline.setEndPoint(odGePoint3dArray.get(1));
            odDbline.setLineWeight(getLineWeight());
            odDbline.setColor(WLAN_PPV_COLOR.getOdCmColor());

            odDbBlockTableRecord.appendOdDbEntity(odDbline);
            // Tells the graphics model about the appended line so views redraw it.
            odDbBlockTableRecord.database().gsNode().model().onAdded(odDbline, odDbBlockTableRecord);

        } catch (SQLException | RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }

    /**
     * Order matters: port instance 1 gives the start point and port instance 2 the end point.
     */
    private OdGePoint3dArray getOdGePoint3dArray(WlanPpv wlanPpv) throws SQLException {
        OdGePoint3dArray odGePoint3dArray = new OdGePoint3dArray();

        odGePoint3dArray.add(getOdGePoint3d(wlanPpv.getPortInstance1()));
        odGePoint3dArray.add(getOdGePoint3d(wlanPpv.getPortInstance2()));

        return odGePoint3dArray;
    }

    /**
     * Looks up the root Tkn of the port instance's parent and converts its location, given in
     * meters, to a drawing point. A database error propagates as SQLException to appendOdDbLine.
     */
    private OdGePoint3d getOdGePoint3d(WirelessPortInstance wpoi) throws SQLException {
        TknMethods tknMethods = TknMethods.getInstance(getDatabase());
        Tkn tkn = tknMethods.getRootInstanceTkn(wpoi.getParentInstance());
        return cnvToOdGePoint3d(tkn.getTknLocation().getLocationInMeter());
    }

    /**
     * The selection width is cast to int before conversion, so if it is fractional it is
     * truncated; for example 2.7 becomes 2.
     */
    private static int getLineWeight() {
        return Optional.ofNullable((int) GraphicOptions.getSelectionAttributes2D().getLineAttributes().getWidth())
                .map(OdaLineWidth::cnvToOdaLineWeight).orElse(null);
    }

}
