/*
 * Finds or creates the block definitions used as slot symbols: a cyan circle of radius
 * SLOT_RADIUS_M centred at the origin, filled with a solid hatch bounded by that circle. A lookup
 * by name returns an existing record opened for writing. Otherwise a new record is added to the
 * block table and given the circle and hatch. The two symbol names share the same geometry, and
 * only the free-slot symbol gets transparency on its hatch.
 */
package de.daldavik.infocable.geom.oda.model.factories.front.slot;

import com.opendesign.core.OdCmTransparency;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OdCmColor;
import com.opendesign.td.OdDbBlockTable;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbCircle;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbHatch;
import com.opendesign.td.OdDbObjectIdArray;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.core.constants.OdCmColorFactory;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;

import java.awt.Color;
import java.util.Objects;

public class OdaSlotSymbolUtil {
    public static final String ODA_SLOT_SYMBOL = "ODA_SLOT_SYMBOL";
    public static final String ODA_OCCUPIED_SLOT_SYMBOL = "ODA_OCCUPIED_SLOT_SYMBOL";

    private static final OdCmTransparency OD_CM_TRANSPARENCY = new OdCmTransparency(0.1);
    private static final double SLOT_RADIUS_M = 0.001;
    private static final OdCmColor OD_CM_COLOR_CYAN = OdCmColorFactory.createOdCmColor(Color.CYAN);
    private static final int LINE_WEIGHT = 20;

    private OdaSlotSymbolUtil() {

    }

    public static OdDbBlockTableRecord getSlotBlockTableRecord(OdDbDatabase odDbDatabase) {
        return getSlotSymbolRecord(odDbDatabase, ODA_SLOT_SYMBOL);
    }

    public static OdDbBlockTableRecord getOccupiedSlotBlockTableRecord(OdDbDatabase odDbDatabase) {
        return getSlotSymbolRecord(odDbDatabase, ODA_OCCUPIED_SLOT_SYMBOL);
    }

    /**
     * Package-private so the slot factory can ask for either name. Existing records are returned
     * as they are, so changing the constants here does not alter symbols already stored in a
     * database.
     */
    static OdDbBlockTableRecord getSlotSymbolRecord(OdDbDatabase odDbDatabase, String blocktableRecordName) {
        OdDbBlockTable odDbBlockTable = OdDbBlockTable.cast(OdDbBlockTableRecordUtil.getOdDbBlockTable(odDbDatabase, OpenMode.kForWrite));
        if (odDbBlockTable.has(blocktableRecordName))
            return OdDbBlockTableRecord.cast(odDbBlockTable.getAt(blocktableRecordName, OpenMode.kForWrite));
        // Only reached when the name is absent, so each name is created at most once per database.
        OdDbBlockTableRecord odDbBlockTableRecord = addOdDbBlockTableRecord(odDbBlockTable, blocktableRecordName);
        // Kreis
        addOdDbCircle(odDbBlockTableRecord);
        return odDbBlockTableRecord;
    }

    private static OdDbBlockTableRecord addOdDbBlockTableRecord(OdDbBlockTable odDbBlockTable, String recordName) {
        // Der OdDbBlockTableRecord wird zwar angelegt, aber nicht geschlossen!
        OdDbBlockTableRecord blockTableRecord = OdDbBlockTableRecord.createObject();
        blockTableRecord.setName(recordName);
        // The record is added to the table before geometry is built, because the circle and hatch
        // take their defaults from the record's database().
        odDbBlockTable.add(blockTableRecord);
        return blockTableRecord;
    }

    private static OdDbCircle addOdDbCircle(OdDbBlockTableRecord blockTableRecord) {
        OdDbCircle odDbCircle = OdDbCircle.createObject();
        odDbCircle.setDatabaseDefaults(blockTableRecord.database());
        // The circle is appended before the hatch is built, since the hatch loop below needs the
        // circle's object id.
        blockTableRecord.appendOdDbEntity(odDbCircle);
        odDbCircle.setCenter(new OdGePoint3d());
        odDbCircle.setRadius(SLOT_RADIUS_M);
        // hier wird ein OdCmColor verwendet
        odDbCircle.setColor(OD_CM_COLOR_CYAN, true);
        odDbCircle.setLineWeight(LINE_WEIGHT);
        addOdDbHatch(blockTableRecord, odDbCircle);
        return odDbCircle;
    }

    /**
     * Füllt den Kreis mit einer soliden Schraffur; das freie Slot-Symbol wird dabei transparent dargestellt.
     */
    private static void addOdDbHatch(OdDbBlockTableRecord blockTableRecord, OdDbCircle odDbCircle) {
        OdDbHatch odDbHatch = OdDbHatch.createObject();
        OdDbObjectIdArray loopObjectIdArray = new OdDbObjectIdArray();
        odDbHatch.setDatabaseDefaults(blockTableRecord.database());
        odDbHatch.setAssociative(false); // nicht assoziativ
        odDbHatch.setPattern(OdDbHatch.HatchPatternType.kPreDefined, "SOLID"); // Predefined Pattern type "SOLID"
        odDbHatch.setHatchStyle(OdDbHatch.HatchStyle.kNormal); // Verschachtelung erlaubt
        odDbHatch.setColor(OD_CM_COLOR_CYAN, true); // Farbe für den Body
        // Transparency is decided by the record name, so only the free-slot symbol is see-through
        // while the occupied symbol stays opaque.
        if (Objects.equals(blockTableRecord.getName(), ODA_SLOT_SYMBOL))
            odDbHatch.setTransparency(OD_CM_TRANSPARENCY); // 90% durchsichtig

        // Fülle den Kreis
        loopObjectIdArray.add(odDbCircle.objectId());
        // The single loop is the circle itself. Because the hatch is not associative, it will not
        // follow later edits to the circle.
        odDbHatch.appendLoop(OdDbHatch.HatchLoopType.kDefault.swigValue(), loopObjectIdArray);

        blockTableRecord.appendOdDbEntity(odDbHatch);
    }


}
