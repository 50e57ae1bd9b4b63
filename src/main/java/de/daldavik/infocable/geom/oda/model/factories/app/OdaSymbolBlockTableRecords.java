/*
 * Shared behaviour for factories that place symbols for elements of type T. It resolves an
 * element's layer and switches that layer on or off to match the net visualization options. It
 * resolves symbol block definitions in three steps: look in the destination drawing, else load the
 * symbol drawing through getDatabase and getOdaMemoryTransaction and clone its block across, else
 * put a placeholder in its place. setSubEntityLayer moves a whole block, nested blocks included,
 * onto one layer. Implementers supply getOdaLayer and getOdaMemoryTransaction.
 */
package de.daldavik.infocable.geom.oda.model.factories.app;

import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTable;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbLayerTableRecord;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OdDbObjectIterator;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.database.methods.geom.oda.OdaDXFCellsDatabaseMethods;
import de.daldavik.infocable.database.methods.geom.oda.OdaSymbolNameUtil;
import de.daldavik.infocable.geom.app.model.symbol.MissingSymbolSize;
import de.daldavik.infocable.geom.app.options.database.net.VisualizeNetOptions;
import de.daldavik.infocable.model.records.PointOfView;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public interface OdaSymbolBlockTableRecords<T> extends IfcaDatabaseCompound {
  /**
   * Built once when the interface is initialised, so the extra handler is attached a single time.
   */
  Logger LOG = getLogger();

  static Logger getLogger() {
    Logger logger = Logger.getLogger(OdaSymbolBlockTableRecords.class.getName());
    logger.addHandler(LoggingHandler.getInstance());
    return logger;
  }
  
  /**
   * May return null when the element's layer id cannot be obtained.
   */
  default OdDbObjectId getObjectLayerId(OdDbDatabase odDbDatabase, T t) {
    return getOdaLayerId(odDbDatabase, getOdaLayer(t));
  }
  
  /**
   * Creates the layer if needed and returns null, with a warning, when its id is null. Otherwise
   * it opens the record for write and changes its on/off state only when that differs from the
   * options.
   */
  default OdDbObjectId getOdaLayerId(OdDbDatabase odDbDatabase, OdaLayer odaLayer) {
    OdDbObjectId layerObjectId = OdaLayerUtil.createLayerIdIfNeeded(odDbDatabase, odaLayer.name());
    if (layerObjectId.isNull()) {
      LOG.log(Level.WARNING, "{0}: layerObjectId.isNull()", odaLayer);
      return null;
    }

    final OdDbObject odDbObject = layerObjectId.safeOpenObject(OpenMode.kForWrite);
    final OdDbLayerTableRecord odDbLayerTableRecord = OdDbLayerTableRecord.cast(odDbObject);

    final boolean isOff = isOff(odaLayer);

    if (odDbLayerTableRecord.isOff() != isOff) {
      OdaLayerUtil.setIsOff(odDbDatabase, odDbLayerTableRecord.getName(), isOff);
    }

    return layerObjectId;
  }

  OdaLayer getOdaLayer(T t);

  /**
   * Only four layers follow a visualization option; every other layer is kept on. For example,
   * PathWaySymbolLayer with PathWaySymbols unselected gives true, so the layer is switched off.
   */
  default boolean isOff(OdaLayer odaLayer) {
    if (odaLayer == OdaLayer.PropertyPointLayer) {
      return !VisualizeNetOptions.PropertyPoint.isSelected();
    } else if (odaLayer == OdaLayer.PathWaySymbolLayer) {
      return !VisualizeNetOptions.PathWaySymbols.isSelected();
    } else if (odaLayer == OdaLayer.SupportNodeLayer) {
      return !VisualizeNetOptions.SupportNode.isSelected();
    } else if (odaLayer == OdaLayer.VirtualPathWayLayer) {
      return !VisualizeNetOptions.VirtualPathWay.isSelected();
    }

    return false;
  }

  /**
   * Default says no symbol name; implementers with DXF symbols override it.
   */
  default String getDXFSymbolName(PointOfView pointOfView, T t) throws SQLException {
    return null;
  }

  /**
   * An existing block in the destination wins. Otherwise the symbol drawing is cloned in, and if
   * that yields null a substitute symbol at net-view size is returned.
   */
  default OdDbBlockTableRecord getDXFSymbolBlockTableRecord(OdDbDatabase destOdaDatabase, PointOfView pointOfView, String symbolName, MissingSymbolSize missingSymbolSize) throws SQLException, IOException {
    OdDbBlockTableRecord dxfSymbolBlockTableRecord = getOdDbBlockTableRecordByName(destOdaDatabase, symbolName, OpenMode.kForRead);
    if (Objects.isNull(dxfSymbolBlockTableRecord)) {
      dxfSymbolBlockTableRecord = createDXFSymbolBlockTableRecord(destOdaDatabase, pointOfView, symbolName);

      if (Objects.isNull(dxfSymbolBlockTableRecord)) {
        dxfSymbolBlockTableRecord = OdaMissingSymbol.substituteSymbol(destOdaDatabase, symbolName, MissingSymbolSize.NetViewSize);
      }
    }

    return dxfSymbolBlockTableRecord;
  }

  /**
   * Lookup order is the base name, then the exact name, then the upper-cased name; the first hit
   * is returned in the given open mode, and null when none match.
   */
  default OdDbBlockTableRecord getOdDbBlockTableRecordByName(OdDbDatabase odDbDatabase, String symbolName, OpenMode openMode) {
    final OdDbBlockTable odDbBlockTable = OdDbBlockTableRecordUtil.getOdDbBlockTable(odDbDatabase, openMode);
    String baseName = OdaSymbolNameUtil.getBaseName(symbolName);

    if (odDbBlockTable.has(baseName)) {
      return OdDbBlockTableRecord.cast(odDbBlockTable.getAt(baseName, openMode));
    } else if (odDbBlockTable.has(symbolName)) {
      return OdDbBlockTableRecord.cast(odDbBlockTable.getAt(symbolName, openMode));
    } else if (odDbBlockTable.has(symbolName.toUpperCase())) {
      return OdDbBlockTableRecord.cast(odDbBlockTable.getAt(symbolName.toUpperCase(), openMode));
    }

    return null;
  }

  default OdDbBlockTableRecord createDXFSymbolBlockTableRecord(OdDbDatabase destOdaDatabase, PointOfView pointOfView, String symbolName) throws SQLException, IOException {
    // A null result means the symbol drawing is unknown, and the method returns null so the caller
    // can substitute.
    final OdDbDatabase sourceOdDbDatabase = loadSymbolOdDbDatabase(pointOfView, symbolName);

    if (Objects.nonNull(sourceOdDbDatabase)) {
      final WblockCloneObjects wblockCloneObjects = new WblockCloneObjects(symbolName);
      OdDbBlockTableRecord seedBlockTableRecord = wblockCloneObjects.getOdDbBlockTableRecord(sourceOdDbDatabase);

      // When no block in the source matches the base name, the whole source drawing is inserted as
      // a new block under the base name, and that record is opened read-only.
      if (Objects.isNull(seedBlockTableRecord)) {
        OdDbObjectId odDbObjectId = destOdaDatabase.insert(wblockCloneObjects.getBlockTableRecordName(), sourceOdDbDatabase, false);
        return OdDbBlockTableRecord.cast(odDbObjectId.safeOpenObject(OpenMode.kForRead));
      }

      return wblockCloneObjects.cloneBlockTableRecord(sourceOdDbDatabase, seedBlockTableRecord, destOdaDatabase);
    }

    return null;
  }

  /**
   * An unknown symbol is logged at INFO level and returned as null instead of raising an error.
   */
  default OdDbDatabase loadSymbolOdDbDatabase(PointOfView pointOfView, String symbolName) throws SQLException, IOException {
    final OdaDXFCellsDatabaseMethods odaDXFCellsDatabaseMethods = OdaDXFCellsDatabaseMethods.getInstance(getDatabase());

    OdDbDatabase odaDatabase = odaDXFCellsDatabaseMethods.loadOdaDatabase(getOdaMemoryTransaction(), pointOfView, symbolName);

    if (Objects.isNull(odaDatabase)) {
      String message = "Unknown symbol name: " + symbolName;
      LOG.log(Level.INFO, message);
    }

    return odaDatabase;
  }

  /**
   * Sets the layer of all entities of the block table record,
   * including the entities in nested block table records.
   * @param odDbBlockTableRecord
   * @param layerOdDbObjectId LayerId
   */
  default void setSubEntityLayer(OdDbBlockTableRecord odDbBlockTableRecord, OdDbObjectId layerOdDbObjectId) {
    final OdDbObjectIterator odDbObjectIterator = odDbBlockTableRecord.newIterator();
    odDbObjectIterator.start();

    while (!odDbObjectIterator.done()) {
      final OdDbEntity odDbEntity = OdDbEntity.cast(odDbObjectIterator.objectId().safeOpenObject(OpenMode.kForWrite));

      if (odDbEntity.isKindOf(OdDbBlockReference.desc())) {
        final OdDbBlockReference reference = OdDbBlockReference.cast(odDbEntity);
        final OdDbBlockTableRecord subRecord = OdDbBlockTableRecord.cast(reference.blockTableRecord()
                .safeOpenObject(OpenMode.kForWrite));

        setSubEntityLayer(subRecord, layerOdDbObjectId);
      }

      odDbEntity.setLayer(layerOdDbObjectId);
      // Advances only after the current entity and any nested block have been updated.
      odDbObjectIterator.step();
    }
  }
  
  /**
   * Transaction passed to the symbol-drawing loader in loadSymbolOdDbDatabase.
   */
  OdaMemoryTransaction getOdaMemoryTransaction();
}
