/*
 * Builds an attachment scene symbol for a net object. It picks a document layer from the
 * attachment type and has OdaAttachmentsHandleFactory insert the symbol block into the drawing
 * database on that layer. It then wraps the resulting handle in an OdaAttachments and registers it
 * with the given scene category. The handle factory uses the memory transaction passed to this
 * constructor.
 */
package de.daldavik.infocable.geom.oda.model.factories.attachments;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbObjectId;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.attachments.OdaAttachments;
import de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaNetObject;
import de.daldavik.infocable.model.document.AttachmentType;
import de.daldavik.infocable.model.document.Attachments;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.io.IOException;
import java.sql.SQLException;

public class OdaAttachmentsFactory {

  private final OdaAttachmentsHandleFactory odaAttachmentsHandleFactory;

  public OdaAttachmentsFactory(OdaMemoryTransaction odaMemoryTransaction) {
    this.odaAttachmentsHandleFactory = new OdaAttachmentsHandleFactory(odaMemoryTransaction);
  }

  public OdaAttachments createOdaAttachments(OdaIfcaSceneRootObject<?> odaIfcaRootObject,
      OdaSceneCategory odaSceneCategory, AbstractOdaNetObject<?> ownerOdaNetObject,
      Attachments attachments) throws SQLException, IOException {
    // The layer is resolved first because the handle factory assigns it to the block's
    // sub-entities and to the inserted reference. The symbol is added to the category only after
    // insertion returns, so a thrown SQLException or IOException leaves the category unchanged.
    OdDbObjectId layerObjectId = getLayerOdDbObjectId(odaIfcaRootObject, attachments);
    OdDbHandle odDbHandle = odaAttachmentsHandleFactory.createOdDbHandle(odaIfcaRootObject,
        ownerOdaNetObject, attachments, layerObjectId);
    OdaAttachments odaAttachments = new OdaAttachments(odaSceneCategory, ownerOdaNetObject,
        odDbHandle, attachments);
    odaSceneCategory.addOdaSceneSymbol(odaAttachments);
    return odaAttachments;
  }

  private OdDbObjectId getLayerOdDbObjectId(OdaIfcaSceneRootObject<?> odaIfcaRootObject,
      Attachments attachments) {
    // INSTANCE and CATALOG each map to their own document layer, which is created on first use;
    // any other type yields null.
    if (attachments.getAttachmentType() == AttachmentType.INSTANCE) {
      return OdaLayerUtil.createLayerIdIfNeeded(odaIfcaRootObject.getOdDbDatabase(),
          OdaLayer.InstanceDocumentLayer.name());
    }
    if (attachments.getAttachmentType() == AttachmentType.CATALOG) {
      return OdaLayerUtil.createLayerIdIfNeeded(odaIfcaRootObject.getOdDbDatabase(),
          OdaLayer.CatalogDocumentLayer.name());
    }
    return null;
  }

}
