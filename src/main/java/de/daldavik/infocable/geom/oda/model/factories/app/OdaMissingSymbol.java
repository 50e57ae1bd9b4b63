/*
 * Supplies placeholder blocks, each made of two lines, for symbols that cannot be drawn.
 * substituteSymbol returns the block with a given name and creates it when absent, while
 * createMissingSymbol does the same under a name derived from the symbol size. A new block is
 * added to the block table before its two lines are appended, and all points are flattened to z =
 * 0.
 */
package de.daldavik.infocable.geom.oda.model.factories.app;

import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OdDbBlockTable;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbLine;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.geom.app.model.symbol.MissingSymbol;
import de.daldavik.infocable.geom.app.model.symbol.MissingSymbolSize;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;

import java.util.Objects;

import javax.vecmath.Point3d;

public class OdaMissingSymbol implements MissingSymbol<OdDbBlockTableRecord> {
    
  public static final String SYMBOL_NAME = "ODA_MISSING_SYMBOL";

  private final OdDbDatabase odDbDatabase;
 
  /**
   * Private, so instances come only from the static entry points; a null database fails here with
   * NullPointerException.
   */
  private OdaMissingSymbol(OdDbDatabase odDbDatabase) {
    this.odDbDatabase = Objects.requireNonNull(odDbDatabase);
  }
  
  
  public static OdDbBlockTableRecord substituteSymbol(OdDbDatabase odDbDatabase, String blockTableRecordName, MissingSymbolSize missingSymbolSize) {
    OdDbBlockTable odDbBlockTable = OdDbBlockTable.cast(odDbDatabase.getBlockTableId().safeOpenObject(OpenMode.kForWrite));
    // An existing record is reused unchanged whatever size is requested, since only the name is
    // checked.
    if (odDbBlockTable.has(blockTableRecordName)) {
      return OdDbBlockTableRecord.cast(odDbBlockTable.getAt(blockTableRecordName).safeOpenObject(OpenMode.kForRead));
    } else {
      OdaMissingSymbol odaMissingSymbol = new OdaMissingSymbol(odDbDatabase);
      return odaMissingSymbol.addOdDbBlockTableRecord(odDbBlockTable, blockTableRecordName, odaMissingSymbol.getSymbolPathPointsInMeter(missingSymbolSize), odaMissingSymbol.getLineStyle());
    }
  }

  public static OdDbBlockTableRecord getMissingSymbolBlockTableRecord(OdDbDatabase odDbDatabase, MissingSymbolSize missingSymbolSize) {
		OdaMissingSymbol odaMissingSymbol = new OdaMissingSymbol(odDbDatabase);
		// Passes a scaling of 1.0 and the symbol's own line style.
		return odaMissingSymbol.createMissingSymbol(missingSymbolSize, 1.0, odaMissingSymbol.getLineStyle());
	}

  /**
   * Erschafft Fehlersymbol, falls nicht vorhanden.
   * @param missingSymbolSize
   */
  @Override
  public OdDbBlockTableRecord createMissingSymbol(MissingSymbolSize missingSymbolSize, double scaling, LineStyle lineStyle) {
    OdDbBlockTable odDbBlockTable = OdDbBlockTable.cast(OdDbBlockTableRecordUtil.getOdDbBlockTable(odDbDatabase, OpenMode.kForWrite));
    String symbolName = getMissingSymbolName(missingSymbolSize);
		// Opens an existing record read-only; size-specific names give each size its own block.
		if (odDbBlockTable.has(symbolName)) {
			return OdDbBlockTableRecord.cast(odDbBlockTable.getAt(symbolName, OpenMode.kForRead));
		}
    return addOdDbBlockTableRecord(odDbBlockTable, symbolName, getSymbolPathPointsInMeter(missingSymbolSize), lineStyle);
  }


  public static String getMissingSymbolName(MissingSymbolSize missingSymbolSize) {
    // A size constant named X gives "ODA_MISSING_SYMBOL#X".
    return SYMBOL_NAME + "#" + missingSymbolSize.name();
  }

  /**
   * The record is named and added to the table before its lines are built.
   */
  private OdDbBlockTableRecord addOdDbBlockTableRecord(OdDbBlockTable odDbBlockTable, String symbolName, Point3d[][] symbolPathPoints, LineStyle lineStyle) {
    OdDbBlockTableRecord blockTableRecord = OdDbBlockTableRecord.createObject();
    blockTableRecord.setName(symbolName);
    odDbBlockTable.add(blockTableRecord);
    addSymbol(blockTableRecord, symbolPathPoints, lineStyle);
    return blockTableRecord;
	}


  /**
   * Expects at least two paths of at least two points each. Only the first two points of the first
   * two paths are used, so extra points are ignored and fewer throw
   * ArrayIndexOutOfBoundsException.
   */
  private void addSymbol(OdDbBlockTableRecord blockTableRecord, Point3d[][] symbolPathPoints, LineStyle lineSytle) {
    OdDbLine odDbLine = OdDbLine.createObject();
    odDbLine.setDatabaseDefaults(blockTableRecord.database());
		// Each line is appended to the block right after its defaults are applied; its points,
		// colour and weight are set afterwards.
		blockTableRecord.appendOdDbEntity(odDbLine);
    odDbLine.setStartPoint(cnvToOdGePoint3d(symbolPathPoints[0][0]));
    odDbLine.setEndPoint(cnvToOdGePoint3d(symbolPathPoints[0][1]));
    odDbLine.setColor(lineSytle.getOdCmColor());
    odDbLine.setLineWeight(lineSytle.getOdaLineWidth());
    odDbLine = OdDbLine.createObject();
    odDbLine.setDatabaseDefaults(blockTableRecord.database());
		blockTableRecord.appendOdDbEntity(odDbLine);
    odDbLine.setStartPoint(cnvToOdGePoint3d(symbolPathPoints[1][0]));
    odDbLine.setEndPoint(cnvToOdGePoint3d(symbolPathPoints[1][1]));
    odDbLine.setColor(lineSytle.getOdCmColor());
    odDbLine.setLineWeight(lineSytle.getOdaLineWidth());
  }

  private OdGePoint3d cnvToOdGePoint3d(Point3d point3d) {
    // The z coordinate is dropped and set to 0.0, so the symbol lies flat in the XY plane.
    return new OdGePoint3d(point3d.getX(), point3d.getY(), 0.0);
	}

}
