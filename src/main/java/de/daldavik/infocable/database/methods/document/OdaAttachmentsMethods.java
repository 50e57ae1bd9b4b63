package de.daldavik.infocable.database.methods.document;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbObjectId;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneSymbol;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.geom.oda.model.factories.attachments.OdaAttachmentsHandleFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.attachments.OdaAttachments;
import de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaNetObject;
import de.daldavik.infocable.geom.util.OdaWizard;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.document.Attachments;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Database methods to read {@link Attachments} for {@link NetObject}s and to create and to paint the corresponding
 * {@link OdaAttachments}
 *
 */
public class OdaAttachmentsMethods extends IfcaDatabaseMethods {

    /**
     * Initialize the {@code OdaAttachmentsMethods} with {@code database}
     *
     * @param database The {@link Database database} with which the {@code OdaAttachmentsMethods} are initialized
     */
    private OdaAttachmentsMethods(Database database) {
        super(database);
    }

    /**
     * Return cached instance of {@code OdaAttachmentsMethods} belonging to {@code database}, if not present create a
     * new instance and cache it
     *
     * @param db the database which is searched for a {@code OdaAttachmentsMethods} instance and added to if not yet
     * present
     *
     * @return the found or new added instance of {@code OdaAttachmentsMethods}
     */
    public static OdaAttachmentsMethods getInstance(Database db) {
        OdaAttachmentsMethods odaAttachmentsMethods = db.getDatabaseMethods(OdaAttachmentsMethods.class);
        if (Objects.isNull(odaAttachmentsMethods)) {
            odaAttachmentsMethods = new OdaAttachmentsMethods(db);
            db.addDatabaseMethods(odaAttachmentsMethods);
        }
        return odaAttachmentsMethods;
    }

    /**
     * Create {@code OdaAttachments} for the {@code Instance} and the {@code CatalogObject} bounded by this
     * {@code abstractOdaNetObject}
     *
     * @param abstractOdaNetObject the {@code AbstractOdaNetObject<?>} for which the {@code OdaSceneSymbols} are
     * created, they are attached to the {@code Oda-Objects} of this {@code AbstractOdaNetObject}
     *
     * @see
     * de.daldavik.infocable.database.methods.document.OdaAttachmentsMethods#addOdaInstanceAttachments(de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaNetObject)
     * @see
     * de.daldavik.infocable.database.methods.document.OdaAttachmentsMethods#addOdaCatalogAttachments(de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaNetObject)
     *
     * @throws Exception thrown from
     * {@link de.daldavik.infocable.database.methods.document.OdaAttachmentsMethods#addOdaInstanceAttachments(de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaNetObject)}
     * and
     * {@link de.daldavik.infocable.database.methods.document.OdaAttachmentsMethods#addOdaCatalogAttachments(de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaNetObject)}
     */
    public void addAllOdaAttachments(AbstractOdaNetObject<?> abstractOdaNetObject) throws Exception {
        // Only objects whose model object is an Instance get attachments; for any other object
        // this method does nothing.
        if (abstractOdaNetObject.getInstance() instanceof Instance) {
            // Instance attachments are added before catalog attachments, each in its own lock and
            // transaction.
            this.addOdaInstanceAttachments(abstractOdaNetObject);
            this.addOdaCatalogAttachments(abstractOdaNetObject);
        }
    }

    /**
     * Create {@code OdaAttachments} for the {@code Instance} bounded by this {@code abstractOdaNetObject}
     *
     * @param abstractOdaNetObject Specifying the {@code Instance} for which the {@code OdaAttachments} are created,
     * bounded to the {@code AbstractOdaNetObject}
     *
     * @see
     * de.daldavik.infocable.database.methods.document.OdaAttachmentsMethods#addOdaCatalogAttachments(de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaNetObject)
     *
     * @throws Exception thrown from {@link AttachmentsDatabaseMethods#selectInstanceAttachments(java.util.Map)}
     */
    public void addOdaInstanceAttachments(AbstractOdaNetObject<?> abstractOdaNetObject) throws Exception {
        AttachmentsDatabaseMethods attachmentsDatabaseMethods = AttachmentsDatabaseMethods.getInstance(getDatabase());
        // A map with a single entry, keyed by the instance id, fits the batch query API; the id
        // must be the same key the query returns as KTI_ID.
        Map<Long, AbstractOdaNetObject<?>> abstractOdaNetObjects = //collection ID = ID of Instance in Map
                Stream.of(abstractOdaNetObject).collect(Collectors.toMap(odaNetObject -> odaNetObject.getInstance().getId(),
                        Function.identity()));
        // The loop runs at most once, because the map holds one object; when there are no
        // attachment rows it does not run at all, so there is no lock and no repaint.
        for (Attachments attachments : attachmentsDatabaseMethods.selectInstanceAttachments(abstractOdaNetObjects)
                .values()) {
            // The drawing database is write-locked around the transaction, and the transaction is
            // closed before the lock is released.
            try (AutoCloseable autoCloseableLock = OdaLock.writeLock(abstractOdaNetObject.getOdDbDatabase())) {
                try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
                    OdaIfcaSceneRootObject<?> odaIfcaRootObject = (OdaIfcaSceneRootObject<?>) abstractOdaNetObject
                            .getSceneModel().getSceneRoot();
                    createOdaAttachments(odaMemoryTransaction, odaIfcaRootObject, abstractOdaNetObject, attachments);
                }
            } finally {
                // The repaint is in finally, so the display is refreshed even when creating the
                // symbol fails; the exception then still reaches the caller.
                OpenGLPainted.display(abstractOdaNetObject.getOdDbDatabase());
            }
        }
    }

    /**
     * Create {@code OdaAttachments} for the {@code CatalogObject} bounded by this {@code abstractOdaNetObject}
     *
     * @param abstractOdaNetObject Specifying the {@code CatalogObject} for which the {@code OdaSceneSymbols} are
     * created, bounded to the {@code AbstractOdaNetObject}
     *
     * @see
     * de.daldavik.infocable.database.methods.document.OdaAttachmentsMethods#addOdaInstanceAttachments(de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaNetObject)
     *
     * @throws Exception thrown from
     * {@link AttachmentsDatabaseMethods#selectCatalogObjectAttachments(java.util.Map)}
     */
    public void addOdaCatalogAttachments(AbstractOdaNetObject<?> abstractOdaNetObject) throws Exception {
        AttachmentsDatabaseMethods attachmentsDatabaseMethods = AttachmentsDatabaseMethods.getInstance(getDatabase());
        // The key is the instance id, not the KT_ID, because the catalog query filters on KTI_ID.
        Map<Long, AbstractOdaNetObject<?>> abstractOdaNetObjects
                = Stream.of(abstractOdaNetObject).collect(Collectors.toMap(
                        odaNetObject -> odaNetObject.getInstance().getId(), //collection ID = ID of Instance in Map
                        Function.identity()));
        // Like the instance variant, this runs at most once, and only when the catalog object has
        // files.
        for (Attachments attachments : attachmentsDatabaseMethods.selectCatalogObjectAttachments(abstractOdaNetObjects)
                .values()) {
            try (
                AutoCloseable autoCloseableLock = OdaLock.writeLock(abstractOdaNetObject.getOdDbDatabase())) {
                try (
                    OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
                    OdaIfcaSceneRootObject<?> odaIfcaRootObject = (OdaIfcaSceneRootObject<?>) abstractOdaNetObject
                            .getSceneModel().getSceneRoot();
                    createOdaAttachments(odaMemoryTransaction, odaIfcaRootObject, abstractOdaNetObject, attachments);
                }
            } finally {
                OpenGLPainted.display(abstractOdaNetObject.getOdDbDatabase());
            }
        }
    }

    /**
     * Add {@code Attachments} of the {@code Instance} or the {@code CatalogObject} (determined by {@code attachments})
     * as {@code OdaAttachments} to the {@code AbstractOdaNetObject}
     *
     * @param abstractOdaNetObject The {@code Instance} or the {@code CatalogObject} from which the
     * {@code Attachments} are taken in order to create {@code OdaAttachments}
     * @param attachments The {@code attachments} of the {@code Instance} or the {@code CatalogObject} to paint the
     * {@code OdaAttachments}
     *
     */
    public void addOdaAttachments(AbstractOdaNetObject<?> abstractOdaNetObject, Attachments attachments) {
        // A symbol is created only if none is registered yet for these attachments; calling this
        // again with the same Attachments adds no second symbol.
        OdaSceneSymbol<?> attachmentsSymbol = OdaWizard.getOdaSceneSymbol(attachments);
        if (Objects.isNull(attachmentsSymbol)) {
            try {
                try (
                    AutoCloseable autoCloseableLock = OdaLock.writeLock(abstractOdaNetObject.getOdDbDatabase())) {
                    try (
                        OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
                        OdaIfcaSceneRootObject<?> odaIfcaRootObject = (OdaIfcaSceneRootObject<?>) abstractOdaNetObject
                                .getSceneModel().getSceneRoot();
                        createOdaAttachments(odaMemoryTransaction, odaIfcaRootObject, abstractOdaNetObject, attachments);
                    }
                }
            } catch (Exception ex) {
                OdErrorLogger.logThrowable(ex);
            } finally {
                // The display is refreshed even after a failure.
                OpenGLPainted.display(abstractOdaNetObject.getOdDbDatabase());
            }
        }
    }

    /**
     * Create a new {@code OdaAttachments} and add it to its {@code OdaSceneCategory}
     *
     * @param odaMemoryTransaction The {@code OdaMemoryTransaction} for {@code OdDb-Objects} creation
     * @param odaIfcaRootObject the scene root in which the {@code OdaAttachments} are created
     * @param ownerOdaNetObject the NetObject to which the {@code OdaAttachments} (painted NetObject) is bounded to
     * @param attachments the {@code Attachments} to be painted
     *
     * @return new {@code OdaAttachments} (painted {@code Attachments})
     *
     * @throws SQLException occurs while creating the {@code OdaAttachments}
     * @throws IOException occurs while creating the {@code OdaAttachments}
     */
    public OdaAttachments createOdaAttachments(OdaMemoryTransaction odaMemoryTransaction,
            OdaIfcaSceneRootObject<?> odaIfcaRootObject, AbstractOdaNetObject<?> ownerOdaNetObject,
            Attachments attachments) throws SQLException, IOException {
        // The handle factory works inside the caller's transaction; the caller has to hold the
        // write lock on the drawing database.
        OdaAttachmentsHandleFactory odaAttachmentsHandleFactory = new OdaAttachmentsHandleFactory(odaMemoryTransaction);

        // The layer is named after the layer that the factory picks for these attachments, and it
        // is created the first time it is needed.
        OdDbObjectId layerOdDbObjectId = OdaLayerUtil.createLayerIdIfNeeded(odaIfcaRootObject.getOdDbDatabase(),
                odaAttachmentsHandleFactory.getOdaLayer(attachments).name());

        OdDbHandle odDbHandle = odaAttachmentsHandleFactory.createOdDbHandle(odaIfcaRootObject, ownerOdaNetObject,
                attachments, layerOdDbObjectId);
        OdaSceneCategory odaSceneCategory = odaAttachmentsHandleFactory.getOdaSceneCategory(odaIfcaRootObject);
        // The symbol is registered in its category only after its handle exists, so the category
        // never holds a symbol without a handle.
        OdaAttachments odaAttachments = new OdaAttachments(odaSceneCategory, ownerOdaNetObject, odDbHandle, attachments);
        odaSceneCategory.addOdaSceneSymbol(odaAttachments);
        return odaAttachments;
    }
}
