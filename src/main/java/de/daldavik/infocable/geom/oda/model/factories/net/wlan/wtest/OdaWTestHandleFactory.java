/*
 * Creates the drawing object for a WTest and returns its handle. It looks up a block table record
 * by the name computed for the WTest. Only when no such record exists does it create one and fill
 * it with a circle, a solid associative hatch bound to that circle, and two crossing lines. It
 * then inserts a block reference to that record at the origin, puts it on the WLAN test layer, and
 * moves it to the bottom of the model space draw order. A record that already exists is reused as
 * it is. Any SQLException or RuntimeException is logged and yields a null handle.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.wlan.wtest;

import com.opendesign.core.OdCmTransparency;
import com.opendesign.core.OdDbHandle;
import com.opendesign.core.OdGePoint3d;
import com.opendesign.td.OdCmColor;
import com.opendesign.td.OdDbBlockReference;
import com.opendesign.td.OdDbBlockTable;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbCircle;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbHatch;
import com.opendesign.td.OdDbLayerTableRecord;
import com.opendesign.td.OdDbLine;
import com.opendesign.td.OdDbObject;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OdDbObjectIdArray;
import com.opendesign.td.OdDbSortentsTable;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.infocable.geom.app.options.database.net.wlan.MsgSignalEvaluation;
import de.daldavik.infocable.geom.app.options.database.net.wlan.WLANOptions;
import de.daldavik.infocable.geom.app.options.database.net.wlan.WTestDiameterOption;
import de.daldavik.infocable.geom.app.options.database.net.wlan.WTestShowHatchOption;
import de.daldavik.infocable.geom.oda.model.factories.app.AbstractOdDbHandleFactory;
import de.daldavik.infocable.geom.oda.model.factories.app.OdDbBlockTableRecords;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.model.wlan.WTest;
import de.daldavik.oda.core.db.constants.OdaLineWidth;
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

public class OdaWTestHandleFactory
  extends AbstractOdDbHandleFactory<WTest, Object>
  implements OdDbBlockTableRecords, OdaWTestRecordName {

  /**
   * Every hatch this factory creates uses this one transparency value. Circles and lines never get
   * it.
   */
  private static final OdCmTransparency HATCH_TRANSPARENCY = new OdCmTransparency(0.4);

  public OdaWTestHandleFactory(final OdaMemoryTransaction odaMemoryTransaction) {
    super(odaMemoryTransaction);
  }

  @Override
  public OdDbHandle createTknLocationOdDbHandle(final OdaIfcaSceneRootObject<?> odaIfcaRootObject,
                                                final WTest wtest,
                                                final Object placeHolder) {
    // The handle stays null if any step below throws, so callers must handle null.
    OdDbHandle odDbHandle = null;
    try {
      OdDbDatabase odDbDatabase = odaIfcaRootObject.getOdDbDatabase();
      OdDbBlockTableRecord messWertBlockTableRecord = getMessWertOdDbBlockTableRecord(odDbDatabase, wtest);
      // The reference is inserted at the origin, while the circle itself is placed at
      // wtest.getCenter() inside the block.
      OdDbObjectId odDbObjectId = OdDbBlockReferenceUtil.addOdDbBlockReference(odDbDatabase, messWertBlockTableRecord, new Point3d());
      OdDbBlockReference odDbBlockReference = OdDbBlockReference.cast(odDbObjectId.safeOpenObject(OpenMode.kForWrite));
      // The layer is set only when a layer id is returned.
      Optional.ofNullable(getLayerObjectId(odDbDatabase))
        .ifPresent(layerObjectId -> odDbBlockReference.setLayer(layerObjectId, true, true));
      // Ordering happens only after the reference exists in the database, because the sort table
      // works with its object id.
      moveToBottom(odDbDatabase, odDbObjectId);
      odDbHandle = odDbBlockReference.getDbHandle();
    } catch (SQLException | RuntimeException ex) {
      OdErrorLogger.logThrowable(ex);
    }
    return odDbHandle;
  }

  //Einen Verweis auf den neuen odDbBlockTableRecord bzw. auf den existierenden zurückgeben
  private OdDbBlockTableRecord getMessWertOdDbBlockTableRecord(final OdDbDatabase odDbDatabase, final WTest wtest)
    throws SQLException {
    String blockTableRecordName = getBlockTableRecordName(wtest);
    OdDbBlockTableRecord messWertBlockTableRecord = OdDbBlockTableRecordUtil.getOdDbBlockTableRecordByName(odDbDatabase, blockTableRecordName, OpenMode.kForWrite);
    // Geometry is appended only to a newly created record, so a reused record keeps its existing
    // parts.
    if (Objects.isNull(messWertBlockTableRecord)) {
      messWertBlockTableRecord = addBlockTableRecord(odDbDatabase, blockTableRecordName);
      appendOdDbCircle(messWertBlockTableRecord, wtest);
    }
    return messWertBlockTableRecord;
  }

  //Neuen odDbBlockTableRecord anlegen
  public static OdDbBlockTableRecord addBlockTableRecord(final OdDbDatabase odDbdatabase, final String blockTableRecordName) {
    // The block table is opened for write because the new record is added to it.
    OdDbBlockTable blockTable = OdDbBlockTableRecordUtil.getOdDbBlockTable(odDbdatabase, OpenMode.kForWrite);
    OdDbBlockTableRecord blockTableRecord = OdDbBlockTableRecord.createObject();
    blockTableRecord.setName(blockTableRecordName);
    blockTable.add(blockTableRecord);
    // This runs after add, since the record has a database only once it has been added.
    OdGsModelNotification.onAdded(blockTableRecord.database().gsNode(), blockTableRecord);
    return blockTableRecord;
  }

  //Gesamte Geometrie wird diesem odDbBlockTableRecord hinzugefügt
  private static void appendOdDbCircle(OdDbBlockTableRecord messWertBlockTableRecord, final WTest wtest) {
    OdDbCircle odDbCircle = OdDbCircle.createObject();
    // The arm half length is 0.8 times the configured radius. For example, radius 0.5 gives 0.4.
    double dl = WTestDiameterOption.getInstance().getRadiusM() * 0.8;
    // Defaults are applied first, so the radius, center and color set below override them.
    odDbCircle.setDatabaseDefaults(messWertBlockTableRecord.database());
    odDbCircle.setRadius(WTestDiameterOption.getInstance().getRadiusM());
    odDbCircle.setCenter(wtest.getCenter());
    // The circle keeps its default color when the evaluation returns no color.
    Optional.ofNullable(MsgSignalEvaluation.getOdCmColor(wtest))
      .ifPresent(odDbCircle::setColor);
    // The circle must be in the record before the hatch is built, because the hatch loop refers to
    // the circle's object id.
    messWertBlockTableRecord.appendOdDbEntity(odDbCircle);
    OdGsModelNotification.onAdded(messWertBlockTableRecord.database(), odDbCircle, messWertBlockTableRecord);
    appendOdDbHatch(messWertBlockTableRecord, odDbCircle);
    // Both lines take the circle's final color and center. The horizontal arm is appended first,
    // then the vertical one.
    appendOdDbLine(messWertBlockTableRecord, odDbCircle.color(), odDbCircle.center(), dl, 0);
    appendOdDbLine(messWertBlockTableRecord, odDbCircle.color(), odDbCircle.center(), 0, dl);
  }

  private static void appendOdDbHatch(OdDbBlockTableRecord messWertBlockTableRecord, final OdDbCircle odDbCircle) {
    OdDbHatch odDbHatch = OdDbHatch.createObject();
    OdDbObjectIdArray loopObjectIdArray = new OdDbObjectIdArray();
    odDbHatch.setDatabaseDefaults(messWertBlockTableRecord.database());
    // Being associative, the hatch boundary is the circle referenced in the loop, not a copy of
    // its outline.
    odDbHatch.setAssociative(true);
    odDbHatch.setPattern(OdDbHatch.HatchPatternType.kPreDefined, "SOLID");
    odDbHatch.setHatchStyle(OdDbHatch.HatchStyle.kNormal);
    odDbHatch.setColor(odDbCircle.color(), true);
    odDbHatch.setTransparency(HATCH_TRANSPARENCY);
    loopObjectIdArray.add(odDbCircle.objectId());
    odDbHatch.appendLoop(OdDbHatch.HatchLoopType.kDefault.swigValue(), loopObjectIdArray);
    // Hatch visibility is taken from the option only when the hatch is created.
    odDbHatch.setVisibility(WTestShowHatchOption.getInstance().getVisibility());
    messWertBlockTableRecord.appendOdDbEntity(odDbHatch);
    OdGsModelNotification.onAdded(messWertBlockTableRecord.database(), odDbHatch, messWertBlockTableRecord);
  }

  private static void appendOdDbLine(OdDbBlockTableRecord messWertBlockTableRecord, final OdCmColor odCmColor, final OdGePoint3d center, double dX, double dY) {
    OdDbLine odDbLine = OdDbLine.createObject();
    odDbLine.setDatabaseDefaults(messWertBlockTableRecord.database());
    odDbLine.setStartPoint(new OdGePoint3d(center.getX() - dX, center.getY() - dY, center.getZ()));
    odDbLine.setEndPoint(new OdGePoint3d(center.getX() + dX, center.getY() + dY, center.getZ()));
    odDbLine.setColor(odCmColor);
    odDbLine.setLineWeight(OdaLineWidth.JAVA_LINE_WIDTH_3.getOdaLineWidth());
    messWertBlockTableRecord.appendOdDbEntity(odDbLine);
    OdGsModelNotification.onAdded(messWertBlockTableRecord.database(), odDbLine, messWertBlockTableRecord);
  }

  //Layer des blockReferences festlegen
  private OdDbObjectId getLayerObjectId(OdDbDatabase odDbDatabase) {
    OdDbObjectId layerObjectId = OdaLayerUtil.createLayerIdIfNeeded(odDbDatabase, OdaLayer.WlanTestLayer.name());
    OdDbObject odDbObject = layerObjectId.safeOpenObject(OpenMode.kForWrite);
    OdDbLayerTableRecord odDbLayerTableRecord = OdDbLayerTableRecord.cast(odDbObject);
    // Equal values mean the layer's state disagrees with the option. For example, showMessWerte
    // true with the layer off turns the layer on. When the state already matches, nothing is
    // written.
    if (odDbLayerTableRecord.isOff() == WLANOptions.getInstance().showMessWerte()) {
      OdaLayerUtil.setIsOff(odDbLayerTableRecord, !WLANOptions.getInstance().showMessWerte());
    }
    return layerObjectId;
  }

  //Neue Messwerte im Hintergrund platzieren
  private void moveToBottom(final OdDbDatabase odDbDatabase, final OdDbObjectId messWertOdDbObjectId) {
    // The model space is opened for write, since the sort table is requested with creation enabled
    // so it exists before use.
    OdDbBlockTableRecord modelSpaceTableRecord = OdDbBlockTableRecordUtil.getModelSpaceBlockTableRecord(odDbDatabase, OpenMode.kForWrite);
    // Passing true makes the sort table get created when the model space has none yet.
    OdDbSortentsTable odDbSortentsTable = modelSpaceTableRecord.getSortentsTable(true);
    OdDbObjectIdArray odDbObjectIdArray = new OdDbObjectIdArray();
    odDbObjectIdArray.add(messWertOdDbObjectId);
    // At the bottom of the draw order, other model space content is drawn over the new symbol.
    odDbSortentsTable.moveToBottom(odDbObjectIdArray);
  }

}
