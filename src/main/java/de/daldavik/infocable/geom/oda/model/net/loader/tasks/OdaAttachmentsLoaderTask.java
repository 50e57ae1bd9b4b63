/*
 * Loads the document attachments of the objects already shown in the instance and path-way scene
 * categories, and adds one attachments symbol per owner to the documents category. perform first
 * gathers those owners into a map keyed by the id of the net object each one wraps. It then loads
 * catalog-object attachments and after that instance attachments, passing the same map to both.
 * Each of the two steps sets its layer's visibility from the view options, asks the database for
 * owner-to-attachments pairs and, only when there are any, creates the drawing handles and symbols
 * inside one memory transaction.
 */
package de.daldavik.infocable.geom.oda.model.net.loader.tasks;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbObjectId;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.document.AttachmentsDatabaseMethods;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.app.options.database.net.NetViewOptions;
import de.daldavik.infocable.geom.oda.model.factories.attachments.OdaAttachmentsHandleFactory;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewRoot;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.attachments.OdaAttachments;
import de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaNetObject;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.document.Attachments;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class OdaAttachmentsLoaderTask extends AbstractOdaLocalityLoaderTask {

    static final String IDENTIFIER = OdaAttachmentsLoaderTask.class.getSimpleName();

    /**
     * Stays null until the first non-empty load; getOdaAttachmentsHandleFactory replaces it when a
     * new transaction is passed in.
     */
    private OdaAttachmentsHandleFactory odaAttachmentsHandleFactory;

    public OdaAttachmentsLoaderTask(IfcaDatabase database, OdaNetViewRoot odaNetViewRoot) {
        super(IDENTIFIER, database, odaNetViewRoot);
    }

    @Override
    public void perform() throws Throwable {
        // If two owners wrap net objects with the same id, the later one overwrites the earlier;
        // the capacity of 2 is only a starting size.
        Map<Long, AbstractOdaNetObject<?>> abstractOdaNetObjects = new HashMap<>(2);
        // The cast requires every owner's instance to be a NetObject; any other type raises a
        // ClassCastException here.
        getAttachmentOwners().forEach(odaNetObject -> abstractOdaNetObjects.put(((NetObject) odaNetObject.getInstance()).getId(), odaNetObject));

        loadCatalogObjectAttachments(abstractOdaNetObjects);
        loadInstanceAttachments(abstractOdaNetObjects);
    }

    private Collection<AbstractOdaNetObject<?>> getAttachmentOwners() {
        // A category that does not exist on the scene root yields null and is filtered out. Every
        // symbol in the two categories is cast to AbstractOdaNetObject, and instances come before
        // path ways in the result.
        return Stream.of(NetCategory.INSTANCES, NetCategory.PATH_WAYS).map(netCategory -> ((OdaIfcaSceneRootObject<?>) getSceneRootObject()).getOdaSceneCategory(netCategory))
                .filter(Objects::nonNull)
                .flatMap(odaSceneCategory -> odaSceneCategory.getOdaSceneSymbols().stream())
                .map(odaSceneSymbol -> (AbstractOdaNetObject<?>) odaSceneSymbol)
                .collect(Collectors.toList());
    }

    private void loadInstanceAttachments(Map<Long, AbstractOdaNetObject<?>> loaded) throws SQLException, IOException {
        final AttachmentsDatabaseMethods db = AttachmentsDatabaseMethods.getInstance(getDatabase());
        // The layer is switched off whenever the option is false, even if no attachments are found
        // afterwards.
        setIsOff(OdaLayer.InstanceDocumentLayer, !NetViewOptions.getInstance().isAttachmentShowInstancesOption());

        // The selection returns each owner mapped to its attachments, and these are placed on the
        // instance document layer.
        loadOdaAttachments(db.selectInstanceAttachments(loaded), OdaLayer.InstanceDocumentLayer);
    }

    private void loadCatalogObjectAttachments(Map<Long, AbstractOdaNetObject<?>> loaded) throws SQLException, IOException {
        final AttachmentsDatabaseMethods db = AttachmentsDatabaseMethods.getInstance(getDatabase());
        setIsOff(OdaLayer.CatalogDocumentLayer, !NetViewOptions.getInstance().isAttachmentShowCatalogOption());

        // The same owner map is used here, but the result goes to the catalog document layer.
        loadOdaAttachments(db.selectCatalogObjectAttachments(loaded), OdaLayer.CatalogDocumentLayer);
    }

    private void setIsOff(OdaLayer layer, boolean isOff) {
        // The layer is addressed by the enum constant's name in the scene's drawing database.
        OdaLayerUtil.setIsOff(getSceneRootObject().getOdDbDatabase(), layer.name(), isOff);
    }

    private void loadOdaAttachments(Map<AbstractOdaNetObject<?>, Attachments> attachments, OdaLayer layer) throws SQLException, IOException {
        // An empty result skips creating the documents category and opening a transaction.
        if (!attachments.isEmpty()) {
            OdaSceneCategory odaSceneCategory = OdaSceneCategoryFactory.getOdaSceneCategory((OdaIfcaSceneRootObject<?>) getSceneRootObject(), NetCategory.DOCUMENTS, true);

            // try-with-resources closes the transaction after all handles are created, and also
            // when a handle creation throws.
            try (final OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
                // The layer is resolved once per call, and the same id is used for every owner in
                // the loop.
                OdDbObjectId layerId = OdaLayerUtil.createLayerIdIfNeeded(getSceneRootObject().getOdDbDatabase(), layer.name());
                OdaAttachmentsHandleFactory attachmentsHandleFactory = getOdaAttachmentsHandleFactory(odaMemoryTransaction);


                for (AbstractOdaNetObject<?> owner : attachments.keySet()) {
                    Attachments attachment = attachments.get(owner);
                    // The drawing handle is built from the owner, its attachments and the layer,
                    // and is then wrapped in a scene symbol below.
                    OdDbHandle odDbHandle = attachmentsHandleFactory.createOdDbHandle((OdaIfcaSceneRootObject<?>) getSceneRootObject(), owner, attachment, layerId);
                    OdaAttachments odaAttachments = new OdaAttachments(odaSceneCategory, owner, odDbHandle, attachment);
                    odaSceneCategory.addOdaSceneSymbol(odaAttachments);
                }
            }
        }
    }

    /**
     * The factory is built anew whenever the transaction differs from the one it was built with,
     * so it is never bound to an already closed transaction.
     */
    private OdaAttachmentsHandleFactory getOdaAttachmentsHandleFactory(OdaMemoryTransaction odaMemoryTransaction) {
        // Identity comparison, so a new transaction object always gets a new factory, even if an
        // earlier one was equivalent.
        if (Objects.isNull(odaAttachmentsHandleFactory)
                || odaAttachmentsHandleFactory.getOdaMemoryTransaction() != odaMemoryTransaction) {
            odaAttachmentsHandleFactory = new OdaAttachmentsHandleFactory(odaMemoryTransaction);
        }

        return odaAttachmentsHandleFactory;
    }

}
