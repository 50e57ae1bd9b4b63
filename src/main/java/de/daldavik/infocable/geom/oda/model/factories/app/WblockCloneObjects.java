/*
 * Copies one named block definition from a source drawing database into a destination using the
 * library's wblock cloning. Names are compared by base name, ignoring case. The constructor
 * reduces the symbol name to its base name once. getOdDbBlockTableRecord scans a block table for
 * that name. cloneBlockTableRecord clones a record and then searches the resulting id mapping for
 * the copy. cloneOdDbBlockTableRecord combines them: it reuses a match already in the destination
 * and otherwise requires one in the source and clones it.
 */
package de.daldavik.infocable.geom.oda.model.factories.app;

import com.opendesign.td.DuplicateRecordCloning;
import com.opendesign.td.OdDbBlockTable;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbIdMapping;
import com.opendesign.td.OdDbIdMappingIter;
import com.opendesign.td.OdDbIdPair;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectIdArray;
import com.opendesign.td.OdDbSymbolTableIterator;
import com.opendesign.td.OdDbSymbolTableRecord;
import com.opendesign.td.OpenMode;

import de.daldavik.infocable.database.methods.geom.oda.OdaSymbolNameUtil;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;

import java.util.Objects;

public class WblockCloneObjects {
  /**
   * Base name that both table scans and the mapping scan compare against, ignoring case.
   */
  private final String blockTableRecordName;

  public WblockCloneObjects(String symbolName) {
    this.blockTableRecordName = OdaSymbolNameUtil.getBaseName(symbolName);
  }

  public String getBlockTableRecordName() {
    return blockTableRecordName;
  }

  public OdDbBlockTableRecord cloneOdDbBlockTableRecord(OdDbDatabase sourceDatabase, OdDbDatabase destOdDbDatabase) {
    OdDbBlockTableRecord destBlockTableRecord = getOdDbBlockTableRecord(destOdDbDatabase);

    if (Objects.isNull(destBlockTableRecord)) {
      // A missing source block throws NullPointerException with the message "<name> is NULL!!".
      final OdDbBlockTableRecord originBlockTableRecord = Objects.requireNonNull(getOdDbBlockTableRecord(sourceDatabase),
              String.format("%s is NULL!!", blockTableRecordName));

      destBlockTableRecord = cloneBlockTableRecord(sourceDatabase, originBlockTableRecord, destOdDbDatabase);
    }

    return destBlockTableRecord;
  }
  
  /**
   * Linear scan in table order that returns the first record whose base name matches, or null when
   * none does.
   */
  public OdDbBlockTableRecord getOdDbBlockTableRecord(OdDbDatabase odDbDatabase) {
    final OdDbBlockTable odaBlockTable = OdDbBlockTableRecordUtil.getOdDbBlockTable(odDbDatabase, OpenMode.kForRead);
    
    final OdDbSymbolTableIterator iterator = odaBlockTable.newIterator();
    iterator.start();
    
    while (!iterator.done()) {
      final OdDbSymbolTableRecord odDbSymbolTableRecord = iterator.getRecord();
      
      if (odDbSymbolTableRecord.isKindOf(OdDbBlockTableRecord.desc())) {
        final String baseName = OdaSymbolNameUtil.getBaseName(odDbSymbolTableRecord.getName());
        final OdDbBlockTableRecord odDbBlockTableRecord = OdDbBlockTableRecord.cast(odDbSymbolTableRecord);
        
        if (blockTableRecordName.equalsIgnoreCase(baseName)) {
          odDbBlockTableRecord.assertReadEnabled();
          return odDbBlockTableRecord;
        }
      }
      
      iterator.step();
    }

    return null;
  }

  public OdDbBlockTableRecord cloneBlockTableRecord(OdDbDatabase sourceDatabase, OdDbBlockTableRecord originBlockTableRecord, OdDbDatabase destOdDbDatabase) {
    final OdDbIdMapping outMapping = OdDbIdMapping.createObject();
    final OdDbObjectIdArray inIdArray = new OdDbObjectIdArray();
    
    // The destination is set on the mapping, and the destination block table owns the clone.
    // kDrcReplace makes a same-named record already in the destination give way to the copy.
    outMapping.setDestDb(destOdDbDatabase);
    inIdArray.add(originBlockTableRecord.objectId());
    sourceDatabase.wblockCloneObjects(inIdArray, destOdDbDatabase.getBlockTableId(), outMapping, DuplicateRecordCloning.kDrcReplace, false);

    return getClonedBlockTableRecord(outMapping);
  }
  
  /**
   * The mapping also lists dependent objects cloned along with the block, so entries are filtered
   * by kind and base name. Null is returned when no copied block matches.
   */
  private OdDbBlockTableRecord getClonedBlockTableRecord(OdDbIdMapping outMapping) {
    final OdDbIdMappingIter odDbIdMappingIter = outMapping.newIterator();
      odDbIdMappingIter.start();

      while (!odDbIdMappingIter.done()) {
        final OdDbObject odDbObject = getNextOdDbObject(odDbIdMappingIter);
        
        if (odDbObject.isKindOf(OdDbBlockTableRecord.desc())) {
          final OdDbBlockTableRecord odDbBlockTableRecord = OdDbBlockTableRecord.cast(odDbObject);
          final String baseName = OdaSymbolNameUtil.getBaseName(odDbBlockTableRecord.getName());

          if (blockTableRecordName.equalsIgnoreCase(baseName)) {
            return odDbBlockTableRecord;
          }
        }

        odDbIdMappingIter.next();
      }
    
    return null;
  }
  
  private OdDbObject getNextOdDbObject(OdDbIdMappingIter odDbIdMappingIter) {
    OdDbIdPair odDbIdPair = new OdDbIdPair();
      
    odDbIdMappingIter.getMap(odDbIdPair);

    // The pair's value is the destination-side id, so the object opened is the copy, read-only.
    return odDbIdPair.value().safeOpenObject(OpenMode.kForRead);
  }
}
