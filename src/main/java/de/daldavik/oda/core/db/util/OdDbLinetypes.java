/*
 * Fills the line type table of a database with one record for each OdaDefaultDashes constant whose
 * style name is missing. Names that already exist are left unchanged, so repeated calls add
 * nothing. Each new record takes the constant's name as its comment, along with its dash lengths
 * and pattern length.
 */
package de.daldavik.oda.core.db.util;

import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbLinetypeTable;
import com.opendesign.td.OdDbLinetypeTableRecord;
import com.opendesign.td.OpenMode;

import de.daldavik.oda.core.db.constants.OdaDefaultDashes;

/**
 * The line types of the program's line styles.
 */
public final class OdDbLinetypes {

    private OdDbLinetypes() {
    }

    /**
     * Adds the line types of {@link OdaDefaultDashes} the line type table does not have yet.
     */
    public static void initOdDbLinetypeTable(OdDbDatabase odDbDatabase) {
        // The table is opened for write because records are added to it below.
        OdDbLinetypeTable odDbLinetypeTable =
                OdDbLinetypeTable.cast(odDbDatabase.getLinetypeTableId().safeOpenObject(OpenMode.kForWrite));
        for (OdaDefaultDashes dashes : OdaDefaultDashes.values()) {
            if (!odDbLinetypeTable.has(dashes.getLineStyleName())) {
                OdDbLinetypeTableRecord record = OdDbLinetypeTableRecord.createObject();
                record.setName(dashes.getLineStyleName());
                record.setComments(dashes.name());
                double[] pattern = dashes.getDashes();
                // The dash count is set before the lengths, so that each index from 0 to length-1
                // written below exists.
                record.setNumDashes(pattern.length);
                for (int i = 0; i < pattern.length; i++) {
                    record.setDashLengthAt(i, pattern[i]);
                }
                record.setPatternLength(dashes.getPatternLength());
                odDbLinetypeTable.add(record);
            }
        }
    }
}
