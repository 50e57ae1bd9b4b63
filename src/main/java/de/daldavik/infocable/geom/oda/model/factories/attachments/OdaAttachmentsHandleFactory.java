/*
 * Inserts the block that draws an attachment marker into a scene root's drawing database. The
 * block name is read from the catalog attribute value whose id depends on the attachment type. The
 * block table record is then obtained through the OdaSymbolBlockTableRecords defaults, with a
 * fallback size chosen by the owner's scene type. The reference is placed at the owner's position
 * with the attachment's own scale, and layer and category lookups also branch on attachment type
 * and scene type.
 */
package de.daldavik.infocable.geom.oda.model.factories.attachments;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbBlockTableRecord;
import com.opendesign.td.OdDbObjectId;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.database.methods.catalog.AttributeMethods;
import de.daldavik.infocable.geom.app.db.front.FrontCategory;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.app.model.symbol.MissingSymbolSize;
import de.daldavik.infocable.geom.oda.model.factories.app.OdaSymbolBlockTableRecords;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaLineSymbol;
import de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaNetObject;
import de.daldavik.infocable.model.catalog.AttributeValue;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.document.AttachmentType;
import de.daldavik.infocable.model.document.Attachments;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.records.PointOfView;
import de.daldavik.oda.core.db.util.OdDbBlockReferenceUtil;
import de.daldavik.oda.core.db.util.OdaConverter;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

public class OdaAttachmentsHandleFactory implements OdaSymbolBlockTableRecords<Attachments>,
    OdaConverter, IfcaDatabaseCompound {

  private final OdaMemoryTransaction odaMemoryTransaction;

  public OdaAttachmentsHandleFactory(OdaMemoryTransaction odaMemoryTransaction) {
    this.odaMemoryTransaction = Objects.requireNonNull(odaMemoryTransaction, "OdaMemoryTransaction is null!");
  }

  @Override
  public OdaMemoryTransaction getOdaMemoryTransaction() {
    return odaMemoryTransaction;
  }

  /**
   * Only INSTANCE and CATALOG attachments have a layer; any other type is rejected with an
   * IllegalArgumentException carrying the attachments' string form.
   */
  @Override
  public OdaLayer getOdaLayer(Attachments attachments) {
    if (attachments.getAttachmentType() == AttachmentType.INSTANCE) {
      return OdaLayer.InstanceDocumentLayer;
    }
    if (attachments.getAttachmentType() == AttachmentType.CATALOG) {
      return OdaLayer.CatalogDocumentLayer;
    }
    throw new IllegalArgumentException(Objects.toString(attachments));
  }

  /**
   * Net scenes use the net DOCUMENTS category and every other scene type uses the front document
   * category; the flag true is passed through unchanged to the category factory.
   */
  public OdaSceneCategory getOdaSceneCategory(OdaIfcaSceneRootObject<?> odaIfcaRootObject) {
    if (odaIfcaRootObject.getSceneType() == SceneType.Net) {
      return OdaSceneCategoryFactory.getOdaSceneCategory(odaIfcaRootObject,
          NetCategory.DOCUMENTS, true);
    }
    return OdaSceneCategoryFactory.getOdaSceneCategory(odaIfcaRootObject,
        FrontCategory.DocumentCategory, true);
  }

  public OdDbHandle createOdDbHandle(OdaIfcaSceneRootObject<?> odaIfcaRootObject,
      AbstractOdaNetObject<?> ownerOdaNetObject, Attachments attachments,
      OdDbObjectId layerDbObjectId) throws SQLException, IOException {
    // The steps run in order: name lookup, block table record in top view, scale, layer on the
    // record's sub-entities, then insertion at getPosition with rotation 0.0. The layer id is null
    // when OdaAttachmentsFactory gets a type other than INSTANCE or CATALOG. For such types,
    // getWertId inside the name lookup throws before that id is used.
    String symbolName = getDXFSymbolName(attachments);
    OdDbBlockTableRecord odDbBlockTableRecord = getDXFSymbolBlockTableRecord(
        odaIfcaRootObject.getOdDbDatabase(), PointOfView.TOP, symbolName,
        getMissingSymbolSize(ownerOdaNetObject));
    Point3d scale = attachments.getAttachmentSymbolScale().getScale();
    setSubEntityLayer(odDbBlockTableRecord, layerDbObjectId);
    return OdDbBlockReferenceUtil.addBlockTableRecordAndTransform(
        odaIfcaRootObject.getOdDbDatabase(), odDbBlockTableRecord,
        layerDbObjectId, true, scale, getPosition(ownerOdaNetObject), 0.0d);
  }

  /**
   * Gives the fallback size handed to the block lookup: Net gives NetViewSize, Rack gives
   * RackViewSize, and any other scene type gives FrontViewSize.
   */
  private MissingSymbolSize getMissingSymbolSize(AbstractOdaNetObject<?> ownerOdaNetObject) {
    if (ownerOdaNetObject.getSceneType() == SceneType.Net) {
      return MissingSymbolSize.NetViewSize;
    }
    if (ownerOdaNetObject.getSceneType() == SceneType.Rack) {
      return MissingSymbolSize.RackViewSize;
    }
    return MissingSymbolSize.FrontViewSize;
  }

  private String getDXFSymbolName(Attachments attachments) throws SQLException {
    // If no attribute value is found, or its getValue is null, the Optional chain falls back to
    // the block name ODA_MISSING_SYMBOL.
    AttributeMethods attributeMethods = AttributeMethods.getInstance(getDatabase());
    AttributeValue attributeValue = 
        attributeMethods.getAttributeValueById(getWertId(attachments));
    return Optional.ofNullable(attributeValue).map(AttributeValue::getValue)
        .orElse("ODA_MISSING_SYMBOL");
  }

  /**
   * Uses a fixed attribute id per type: INSTANCE reads id 455 and CATALOG reads id 450; any other
   * type throws an IllegalArgumentException.
   */
  private long getWertId(Attachments attachments) {
    if (attachments.getAttachmentType() == AttachmentType.INSTANCE) {
      return 455L;
    }
    if (attachments.getAttachmentType() == AttachmentType.CATALOG) {
      return 450L;
    }
    throw new IllegalArgumentException(Objects.toString(attachments));
  }

  /**
   * A PathWay owner that does not pass the VTRASSE structure test is treated as a line symbol and
   * placed at the first point of its line path. Such an owner must be an AbstractOdaLineSymbol for
   * the cast to succeed. If the path is null or empty, or for any other owner, the converted
   * position() is used.
   */
  public static Point3d getPosition(AbstractOdaNetObject<?> ownerOdaNetObject) {
    NetObject netObject = (NetObject) ownerOdaNetObject.getInstance();
    if (netObject instanceof PathWay
        && !StructureConstants.testNetObject(netObject, "VTRASSE")) {
      // if the net object is a line symbol we return the first point of the linePath.
      Point3d[] linePath = ((AbstractOdaLineSymbol) ownerOdaNetObject).getLinePath();
      if (Objects.nonNull(linePath) && linePath.length > 0) {
        return linePath[0];
      }
    }
    return OdaConverter.cnvTo(ownerOdaNetObject.position());
  }

}
