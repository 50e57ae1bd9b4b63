/*
 * Places attachment symbols for front instances that are already loaded. Catalog object
 * attachments come first, then instance attachments, each on its own layer whose visibility
 * follows the rack view options. The constructor reads the loaded instances from a supplier once,
 * keyed by instance id, so the supplier must already be filled when this loader is built. For each
 * layer the attachments are selected from the database. When any exist, a document scene category
 * is fetched and one OdaAttachments symbol per owner object is added to it inside a memory
 * transaction.
 */
package de.daldavik.infocable.geom.oda.model.front.loader.tasks;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbObjectId;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.document.AttachmentsDatabaseMethods;
import de.daldavik.infocable.geom.app.db.front.FrontCategory;
import de.daldavik.infocable.geom.app.options.database.rack.RackViewOptions;
import de.daldavik.infocable.geom.oda.model.factories.attachments.OdaAttachmentsHandleFactory;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontRoot;
import de.daldavik.infocable.geom.oda.model.front.loader.core.AbstractOdaFrontLoader;
import de.daldavik.infocable.geom.oda.model.front.loader.res.FrontLoaderResourceUtil;
import de.daldavik.infocable.geom.oda.model.object.attachments.OdaAttachments;
import de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaNetObject;
import de.daldavik.infocable.geom.oda.model.object.instance.OdaFrontInstance;
import de.daldavik.infocable.model.document.Attachments;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class OdaFrontAttachmentsLoader extends AbstractOdaFrontLoader {

    /**
     * Loaded instances keyed by instance id; built once in the constructor and passed to both
     * attachment passes.
     */
    private final Map<Long, AbstractOdaNetObject<?>> abstractOdaNetObjects;
    /**
     * Cached handle factory; replaced whenever the current transaction differs from the one it was
     * made with.
     */
    private OdaAttachmentsHandleFactory odaAttachmentsHandleFactory;

    public OdaFrontAttachmentsLoader(final IfcaDatabase ifcaDatabase, final OdaFrontRoot odaFrontRoot, final Supplier<Collection<OdaFrontInstance>> loadedOdaInstallationsSupplier) {
        super(FrontLoaderResourceUtil.getString("352dd11c-eb78-491e-afb6-9eedcc8c6821"), ifcaDatabase, odaFrontRoot);
        // Collectors.toMap throws IllegalStateException if two instances share an id. The map is a
        // snapshot, so instances added to the supplier later are not seen.
        this.abstractOdaNetObjects = loadedOdaInstallationsSupplier.get().stream().collect(Collectors.toMap(o -> o.getInstance().getId(), Function.identity()));
    }

    @Override
    public void perform() throws Throwable {
        // Catalog attachments are loaded before instance attachments, and each pass opens its own
        // transaction.
        loadCatalogObjectAttachments(abstractOdaNetObjects);
        loadInstanceAttachments(abstractOdaNetObjects);
    }

    private void loadInstanceAttachments(final Map<Long, AbstractOdaNetObject<?>> abstractOdaNetObjects) throws SQLException, IOException {
        final AttachmentsDatabaseMethods attachmentsDatabaseMethods = AttachmentsDatabaseMethods.getInstance(getDatabase());
        // Layer visibility is set before the query and is applied even when no attachments are
        // found.
        setIsOff(OdaLayer.InstanceDocumentLayer, !RackViewOptions.getInstance().isAttachmentShowInstanceOption());
        loadOdaAttachments(attachmentsDatabaseMethods.selectInstanceAttachments(abstractOdaNetObjects), OdaLayer.InstanceDocumentLayer);
    }

    private void loadCatalogObjectAttachments(final Map<Long, AbstractOdaNetObject<?>> abstractOdaNetObjects) throws SQLException, IOException {
        final AttachmentsDatabaseMethods attachmentsDatabaseMethods = AttachmentsDatabaseMethods.getInstance(getDatabase());
        setIsOff(OdaLayer.CatalogDocumentLayer, !RackViewOptions.getInstance().isAttachmentShowCatalogOption());
        loadOdaAttachments(attachmentsDatabaseMethods.selectCatalogObjectAttachments(abstractOdaNetObjects), OdaLayer.CatalogDocumentLayer);
    }

    private void setIsOff(final OdaLayer odaLayer, final boolean setIsOff) {
        OdaLayerUtil.setIsOff(getInstance().getOdDbDatabase(), odaLayer.name(), setIsOff);
    }

    private void loadOdaAttachments(final Map<AbstractOdaNetObject<?>, Attachments> attachmentsMap, final OdaLayer odaLayer) throws SQLException, IOException {
        // With no attachments, no category is fetched and no transaction is opened.
        if (!attachmentsMap.isEmpty()) {
            final OdaSceneCategory odaSceneCategory = OdaSceneCategoryFactory.getOdaSceneCategory(getInstance(), FrontCategory.DocumentCategory, true);

            try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
                // The layer id is resolved once per pass and shared by every handle created in the
                // loop.
                final OdDbObjectId layerOdDbObjectId = OdaLayerUtil.createLayerIdIfNeeded(getInstance().getOdDbDatabase(), odaLayer.name());
                final OdaAttachmentsHandleFactory attachmentsHandleFactory = getOdaAttachmentsHandleFactory(odaMemoryTransaction);

                for (AbstractOdaNetObject<?> ownerObject : attachmentsMap.keySet()) {
                    final Attachments attachments = attachmentsMap.get(ownerObject);
                    // Each owner object gets one handle on that layer, and the symbol wrapping it
                    // is registered in the document category.
                    final OdDbHandle odDbHandle = attachmentsHandleFactory.createOdDbHandle(getInstance(), ownerObject, attachments, layerOdDbObjectId);
                    final OdaAttachments odaAttachments = new OdaAttachments(odaSceneCategory, ownerObject, odDbHandle, attachments);
                    odaSceneCategory.addOdaSceneSymbol(odaAttachments);
                }
            }
        }
    }

    /**
     * The factory is created anew whenever the transaction differs from the one it was made with,
     * so it is never bound to an already closed transaction.
     */
    private OdaAttachmentsHandleFactory getOdaAttachmentsHandleFactory(final OdaMemoryTransaction odaMemoryTransaction) {
        // Transactions are compared by identity. Both passes open a new transaction, so the second
        // pass always gets a fresh factory.
        if (Objects.isNull(odaAttachmentsHandleFactory)
                || odaAttachmentsHandleFactory.getOdaMemoryTransaction() != odaMemoryTransaction) {
            odaAttachmentsHandleFactory = new OdaAttachmentsHandleFactory(odaMemoryTransaction);
        }

        return odaAttachmentsHandleFactory;
    }
}
