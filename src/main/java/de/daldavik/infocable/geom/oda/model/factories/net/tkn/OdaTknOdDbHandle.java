/*
 * Provides the two node symbols for Tkn objects as block definitions named after the enum
 * constant. Each is a small cross in the constant's colour. getOdDbBlockTableRecord returns the
 * record with that name if the block table already has one. Otherwise it adds a new record and
 * draws the cross into it, so the drawing happens once per database and name.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.tkn;

import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OdCmColor;
import com.opendesign.td.OdDbBlockTable;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbLine;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.core.constants.OdCmColorFactory;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;

import java.awt.Color;

public enum OdaTknOdDbHandle {

    END_NODE(Color.CYAN),
    INTERMEDIATE_NODE(Color.LIGHT_GRAY);

    /**
     * Used only when a new definition is drawn; changing it does not recolour records already in a
     * database.
     */
    private final java.awt.Color color;

    OdaTknOdDbHandle(Color color) {
        this.color = color;
    }

    public boolean isEndNode() {
        return this == END_NODE;
    }

    public OdDbBlockTableRecord getOdDbBlockTableRecord(OdDbDatabase odaNetDatabase) {
        // Opened for write because a record may have to be added.
        OdDbBlockTable odDbBlockTable = OdDbBlockTableRecordUtil.getOdDbBlockTable(odaNetDatabase, OpenMode.kForWrite);
        if (odDbBlockTable.has(name())) {
            // An existing record is returned as found, without redrawing its lines.
            return OdDbBlockTableRecord.cast(odDbBlockTable.getAt(name(), OpenMode.kForWrite));
        }
        else {
            return addOdDbBlockTableRecord(odDbBlockTable);
        }
    }

    private OdDbBlockTableRecord addOdDbBlockTableRecord(OdDbBlockTable odDbBlockTable) {
        OdDbBlockTableRecord blockTableRecord = OdDbBlockTableRecord.createObject();
        blockTableRecord.setName(name());
        // The record is added before its lines are drawn, because addSymbol reads
        // blockTableRecord.database() for the line defaults.
        odDbBlockTable.add(blockTableRecord);
        addSymbol(blockTableRecord);
        return blockTableRecord;
    }

    // Draws a small cross out of two diagonal lines.
    private void addSymbol(OdDbBlockTableRecord blockTableRecord) {
        OdDbLine odDbLine1 = OdDbLine.createObject();
        OdDbLine odDbLine2 = OdDbLine.createObject();
        OdCmColor odcmColor = OdCmColorFactory.createOdCmColor(color);

        odDbLine1.setDatabaseDefaults(blockTableRecord.database());
        // Each diagonal spans 0.09 units in x and y, from -0.045 to 0.045, and is centred on the
        // origin. The insertion point therefore falls on the centre of the cross.
        odDbLine1.setStartPoint(new OdGePoint3d(-0.045, -0.045, 0.0));
        odDbLine1.setEndPoint(new OdGePoint3d(0.045, 0.045, 0.0));
        odDbLine1.setColor(odcmColor);
        odDbLine1.setLineWeight((short) 1);
        blockTableRecord.appendOdDbEntity(odDbLine1);

        odDbLine2.setDatabaseDefaults(blockTableRecord.database());
        odDbLine2.setStartPoint(new OdGePoint3d(-0.045, 0.045, 0.0));
        odDbLine2.setEndPoint(new OdGePoint3d(0.045, -0.045, 0.0));
        odDbLine2.setColor(odcmColor);
        odDbLine2.setLineWeight((short) 1);
        blockTableRecord.appendOdDbEntity(odDbLine2);
    }

}
