/*
 * Builds the selection and highlight copies of scene symbols in the ODA drawing for front views.
 * OdaPpv symbols are handled here: their line is cloned into model space with the target layer,
 * colour and width, and the clone's handle is stored on the symbol. All other symbols go to the
 * inherited logic. Block records are cloned once per origin and layer and then reused by name.
 * Removal goes through erease, and errors are logged rather than thrown.
 */
package de.daldavik.infocable.geom.oda.model.front;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdCmColor;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbEntity;
import com.opendesign.td.OdDbLine;
import com.opendesign.td.OdDbObjectId;
import com.opendesign.td.OpenMode;
import com.opendesign.td.Visibility;

import de.daldavik.cafm.geom.oda.core.constants.OdCmColorFactory;
import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.oda.selection.OdaSelectionFactory;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.infocable.geom.oda.model.factories.app.OdDbReferenceEreaser;
import de.daldavik.infocable.geom.oda.model.object.ppv.OdaPpv;
import de.daldavik.oda.core.db.constants.OdaLineWidth;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;
import de.daldavik.oda.core.db.util.OdDbBlockTableRecordUtil;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.Color;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

public class OdaFrontSelectionFactory extends OdaSelectionFactory implements OdDbReferenceEreaser{

  @Override
  public void remove(OdDbDatabase odDbDatabase, OdaLayer layer, Collection<SceneObject> sceneObjects) {
    // Failures while erasing are logged and swallowed, so a removal problem does not stop the
    // caller.
    try {
      this.erease(odDbDatabase, layer, sceneObjects);
    } catch (Exception e) {
      OdErrorLogger.logThrowable(e);
    }
  }
  
  @Override
  protected void setSelectionOrHighlightHandle(OdaSceneSymbol<?> odaSceneSymbol, OdaLayer layer , Color color, int linewidth) {
    if (odaSceneSymbol instanceof OdaPpv) {
      this.setOdaPpvSelectionOrHighlightHandle((OdaPpv) odaSceneSymbol, layer, color, linewidth);
    } else {
      super.setSelectionOrHighlightHandle(odaSceneSymbol, layer, color, linewidth);
    }
  }

  private void setOdaPpvSelectionOrHighlightHandle(OdaPpv odaPpv, OdaLayer odaLayer , Color color, int lineWidth) {
    OdDbHandle clonedPpvOdDbHandle = this.cloneOdaPpvHandle(odaPpv, odaLayer, color, lineWidth);
    // A null handle means the symbol had no line, and its handles stay as they were; a layer other
    // than the selection or highlight layer also leaves them unchanged.
    if(Objects.nonNull(clonedPpvOdDbHandle)) {
      if(odaLayer == OdaLayer.SelectionLayer) {
        odaPpv.setSelectionOdDbHandle(clonedPpvOdDbHandle);
      } else if(odaLayer == OdaLayer.HighlightLayer) {
        odaPpv.setHighlightOdDbHandle(clonedPpvOdDbHandle);
      }
    }
  }

  private OdDbHandle cloneOdaPpvHandle(OdaPpv odaPpv, OdaLayer odaLayer , Color color, int lineWidth) {
    // Returns null when the symbol has no line. Otherwise the line is cloned, given the database
    // defaults and then the layer, colour and width, and appended to model space, which is opened
    // for write for that.
    OdDbLine odDbLine = odaPpv.getOdDbLine(OpenMode.kForRead);
    if (Objects.nonNull(odDbLine)) {
      OdDbDatabase odDbDatabase = odaPpv.getOdDbDatabase();
      OdDbBlockTableRecord modelSpaceRecord = OdDbBlockTableRecordUtil.getModelSpaceBlockTableRecord(odDbDatabase, OpenMode.kForWrite);
      OdDbEntity clonedOdDbEntity = OdDbEntity.cast(odDbLine.clone());
      // Defaults are set before the attributes so the explicit layer, colour and width override
      // them.
      clonedOdDbEntity.setDatabaseDefaults(odDbDatabase);
      setOdaPpvOdDbEntityAttributes(clonedOdDbEntity, odaLayer, color, lineWidth);
      modelSpaceRecord.appendOdDbEntity(clonedOdDbEntity);
      return clonedOdDbEntity.getDbHandle();
    } else {
      return null;
    }
  }

  private static void setOdaPpvOdDbEntityAttributes(OdDbEntity odDbEntity, OdaLayer layerName , Color color, int lineWidth) {
    // lineWidth is a primitive int, so the Optional is never empty and the converted ODA line
    // weight is always passed.
    OdDbBlockReferenceUtil.setOdDbEntityAttributes(
        odDbEntity,
        OdaLayerUtil.getLayerObjectId(odDbEntity.database(), layerName.name()),
        OdCmColorFactory.createOdCmColor(color),
        Optional.ofNullable(lineWidth).map(OdaLineWidth::cnvToOdaLineWeight).orElse(null)
      );
    // The clone is made visible explicitly, whatever the visibility of the copied line was.
    odDbEntity.setVisibility(Visibility.kVisible);
  }


  /**
   * Clone OdDbBlockTableRecord
   *
   * @param odDbBlockTableRecordOrigin, Referenz auf OdDbBlockTableRecord
   */
  protected OdDbBlockTableRecord cloneOdDbBlockTableRecord(OdDbBlockTableRecord odDbBlockTableRecordOrigin, OdDbObjectId layerId, OdCmColor color, int lineWidth) {
    // A null origin yields null, and so does any exception inside the memory transaction;
    // exceptions are logged.
    if (Objects.nonNull(odDbBlockTableRecordOrigin)) {
      try(
        @SuppressWarnings("unused")
        AutoCloseable autoCloseableTransaction = OdaMemoryTransaction.validateOdaMemoryTransaction()) {
        return this.createCloneIfNeeded(odDbBlockTableRecordOrigin, layerId, color, lineWidth);
      } catch (Exception e) {
        OdErrorLogger.logThrowable(e);
        return null;
      }
    }
    return null;
  }
  

  private OdDbBlockTableRecord createCloneIfNeeded(OdDbBlockTableRecord odDbBlockTableRecordOrigin, OdDbObjectId layerId, OdCmColor color, int lineWidth) {
    OdDbDatabase odDbDatabase = odDbBlockTableRecordOrigin.database();
    // The name is derived from the origin and the layer only, so an existing clone for that pair
    // is reused even if its colour or width differ from the current request.
    String clonedBlockTableRecordName = OdDbBlockTableRecordUtil.createClonedBlockTableRecordName(odDbBlockTableRecordOrigin, layerId);
    OdDbBlockTableRecord clonedBlockTableRecord = OdDbBlockTableRecordUtil.getOdDbBlockTableRecordByName(odDbDatabase, clonedBlockTableRecordName, OpenMode.kForRead);
    if (Objects.isNull(clonedBlockTableRecord)) {
      clonedBlockTableRecord = cloneSymbolOrigin(odDbBlockTableRecordOrigin, clonedBlockTableRecordName, layerId, color, lineWidth);
    }
    return clonedBlockTableRecord;
  }
  

  private OdDbBlockTableRecord cloneSymbolOrigin(OdDbBlockTableRecord odDbBlockTableRecordOrigin, String clonedBlockTableRecordName, OdDbObjectId layerId, OdCmColor color, int lineWidth) {
    OdDbDatabase odDbDatabase = odDbBlockTableRecordOrigin.database();
    OdDbBlockTableRecord clonedOdDbBlockTableRecord = OdDbBlockTableRecordUtil.createOdDbBlockTableRecord(odDbDatabase, clonedBlockTableRecordName);
    Integer odaLineWidth = Optional.ofNullable(lineWidth).map(OdaLineWidth::cnvToOdaLineWeight).orElse(null);
    // Entities are copied onto the layer first, and then all of them get the layer, colour and
    // converted line weight.
    OdDbBlockTableRecordUtil.cloneOdDbEntities(odDbBlockTableRecordOrigin, clonedOdDbBlockTableRecord, layerId);
    OdDbBlockReferenceUtil.setOdaEntitiesAttributes(clonedOdDbBlockTableRecord, layerId, color, odaLineWidth);
    return clonedOdDbBlockTableRecord;
  }
}
