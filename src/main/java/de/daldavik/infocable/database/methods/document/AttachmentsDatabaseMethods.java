package de.daldavik.infocable.database.methods.document;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.geom.oda.model.object.core.AbstractOdaNetObject;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.core.IfcaDatabaseObject;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.document.Attachment;
import de.daldavik.infocable.model.document.AttachmentSymbolScale;
import de.daldavik.infocable.model.document.AttachmentType;
import de.daldavik.infocable.model.document.Attachments;
import de.daldavik.infocable.model.document.ExternalBasePath;
import de.daldavik.infocable.model.factory.AttachmentFactory;
import de.daldavik.infocable.model.factory.AttachmentsFactory;
import de.daldavik.infocable.model.instance.Instance;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * Database methods to get {@link Attachments} for {@link NetObject}s
 *
 */
public class AttachmentsDatabaseMethods extends IfcaDatabaseMethods implements AttachmentSplitPath {

    private AttachmentsDatabaseMethods(Database database) {
        super(database);
    }

    /**
     * Return cached instance of {@code AttachmentsDatabaseMethods} belonging to {@code database}, if not present create
     * a new instance and cache it
     *
     * @param db the database which is searched for a {@code AttachmentsDatabaseMethods} instance and added to if not
     * yet present
     *
     * @return the found or new added instance of {@code AttachmentsDatabaseMethods}
     */
    public static AttachmentsDatabaseMethods getInstance(Database db) {
        AttachmentsDatabaseMethods attachmentsDatabaseMethods = db.getDatabaseMethods(AttachmentsDatabaseMethods.class);
        if (Objects.isNull(attachmentsDatabaseMethods)) {
            attachmentsDatabaseMethods = new AttachmentsDatabaseMethods(db);
            db.addDatabaseMethods(attachmentsDatabaseMethods);
        }
        return attachmentsDatabaseMethods;
    }

    /**
     * Map {@code Instance}s of {@code abstractOdaNetObjects} Values() to new <i>freshly</i> created {@code Attachments}
     * bound to the {@code Instance}
     *
     * @param abstractOdaNetObjects encapsulate the {@code Instance}s
     *
     * @return new Map of {@code Attachments} and their corresponding {@code Instance}s Keys()
     *
     * @throws SQLException occurs while reading attachment informations from the database
     */
    public Map<AbstractOdaNetObject<?>, Attachments> selectInstanceAttachments(
            Map<Long, AbstractOdaNetObject<?>> abstractOdaNetObjects) throws SQLException {
        Map<AbstractOdaNetObject<?>, Attachments> attachmentsMap = new HashMap<>(2);
        IfcaDatabase db = getDatabase();
        // IdIterator hands out the keys in batches, so one SQL statement is run per batch and the
        // map may be filled across several result sets.
        IdIterator<Long> ktiIds = new IdIterator<>(abstractOdaNetObjects.keySet().stream());
        // The "in (%s)" placeholder takes the comma-separated id batch from nextIds(); ordering by
        // KTI_ID keeps all rows of one instance together, which the grouping loop below depends
        // on.
        String format = "select k.KTI_ID, d.DZU_ID, DZU_NAME, e.EXB_ID, e.EXB_PATH, e.EXB_NAME "
                + "from INFOCABLE.EX_BASEPATH e, INFOCABLE.DATEIZUORDN~ d, INFOCABLE.KTI_DZU~ k "
                + "where k.KTI_ID in (%s) and "
                + " k.DZU_ID=d.DZU_ID and d.EXB_ID=e.EXB_ID order by KTI_ID";
        while (ktiIds.hasNext()) {
            String sql = String.format(format, ktiIds.nextIds());
            // prepareSql is applied to the formatted text, so the "~" table names are resolved
            // only after the ids are inserted.
            try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql));) {
                AttachmentsFactory attachmentsFactory = AttachmentsFactory.getFactory(db,
                        AttachmentsFactory.class);
                AttachmentFactory attachmentFactory = AttachmentFactory.getFactory(db,
                        AttachmentFactory.class);
                // The current object and its Attachments are reset for each batch, so a new
                // Attachments is created whenever the KTI_ID changes from one row to the next.
                AbstractOdaNetObject<?> abstractOdaNetObject = null;
                Attachments attachments = null;
                while (rs.next()) {
                    // A new Attachments is started only when the row's KTI_ID differs from the
                    // current instance id; this relies on the ORDER BY, otherwise one instance
                    // would be split into several Attachments and the last one would replace the
                    // others in the map.
                    if (abstractOdaNetObject == null
                            || abstractOdaNetObject.getInstance().getId() != rs.getLong(1)) {
                        /* abstractOdaNetObject is the Carrier of the NetObject */
                        abstractOdaNetObject = abstractOdaNetObjects.get(rs.getLong(1));
                        attachments = attachmentsFactory.createInstanceAttachments(
                                (Instance) abstractOdaNetObject.getInstance(),
                                getAttachmentSymbolScale(abstractOdaNetObject));
                        attachmentsMap.put(abstractOdaNetObject, attachments);
                    }
                    long dzuId = rs.getLong(2);
                    String path = rs.getString(3);
                    // splitPath is given an empty default; indexes 1 and 2 are then used as the
                    // two name parts of the document.
                    List<String> pathParts = splitPath(path, "");

                    ExternalBasePath externalBasePath = attachmentFactory.createExternalBasePath(
                            rs.getLong(4), rs.getString(5), rs.getString(6));
                    Attachment attachment = attachmentFactory.createDocument(
                            (IfcaDatabaseObject) abstractOdaNetObject.getInstance(), dzuId,
                            AttachmentType.INSTANCE, externalBasePath, pathParts.get(1),
                            pathParts.get(2));
                    attachments.addAttachment(attachment);
                }
            }
        }
        return attachmentsMap;
    }

    /**
     * Map {@code Instance}s of {@code abstractOdaNetObjects} Values() to their corresponding {@code CatalogObject}s and
     * new <i>freshly</i> created {@code Attachments} bound to the {@code CatalogObject}
     *
     * @param abstractOdaNetObjects encapsulate the {@code Instance}s
     *
     * @return new Map of {@code Attachments} and their corresponding {@code Instance}s Keys()
     *
     * @throws SQLException occurs while reading attachment informations from the database
     */
    public Map<AbstractOdaNetObject<?>, Attachments> selectCatalogObjectAttachments(
            Map<Long, AbstractOdaNetObject<?>> abstractOdaNetObjects) throws SQLException {
        // Instances without any attachment rows get no map entry, so an empty input or an empty
        // query result gives an empty map.
        Map<AbstractOdaNetObject<?>, Attachments> attachmentsMap = new HashMap<>(2);
        IfcaDatabase db = getDatabase();
        IdIterator<Long> ktIds = new IdIterator<>(abstractOdaNetObjects.keySet().stream());
        // The catalog files are reached through the instance's KT_ID, so every instance of the
        // same catalog object gets its own Attachments holding the same files.
        String format = "select i.KTI_ID, d.EXD_ID, d.EXD_NAME, e.EXB_ID, e.EXB_PATH, e.EXB_NAME "
                + "from INFOCABLE.EX_BASEPATH e, INFOCABLE.EX_DATEI d, INFOCABLE.EX_DATEI_KT k,"
                + "     INFOCABLE.KTI~ i "
                + "where i.KTI_ID in (%s) and"
                + " i.KT_ID=k.KT_ID and "
                + " k.EXD_ID=d.EXD_ID and d.EXB_ID=e.EXB_ID order by i.KTI_ID, i.KT_ID";

        AttachmentsFactory attachmentsFactory = AttachmentsFactory.getFactory(db,
                AttachmentsFactory.class);
        AttachmentFactory attachmentFactory = AttachmentFactory.getFactory(db,
                AttachmentFactory.class);
        // Unlike the instance query, this grouping state is kept across batches; a new group is
        // still started on each change of KTI_ID because each instance id appears in only one
        // batch.
        AbstractOdaNetObject<?> abstractOdaNetObject = null;
        Attachments attachments = null;
        CatalogObject catalogObject = null;
        while (ktIds.hasNext()) {
            String sql = String.format(format, ktIds.nextIds());
            try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql));) {
                while (rs.next()) {
                    // This depends on rows being ordered by KTI_ID; the catalog object is taken
                    // from the instance and is the owner of every document in this group.
                    if (abstractOdaNetObject == null
                            || abstractOdaNetObject.getInstance().getId() != rs.getLong(1)) {
                        /* abstractOdaNetObject is the Carrier of the NetObject */
                        abstractOdaNetObject = abstractOdaNetObjects.get(rs.getLong(1));
                        catalogObject = ((Instance) abstractOdaNetObject.getInstance())
                                .getCatalogObject();
                        attachments = attachmentsFactory.createCatalogAttachments(
                                abstractOdaNetObject, catalogObject,
                                getAttachmentSymbolScale(abstractOdaNetObject));
                        attachmentsMap.put(abstractOdaNetObject, attachments);
                    }
                    long exdId = rs.getLong(2);
                    String path = rs.getString(3);
                    List<String> pathParts = splitPath(path, "");
                    ExternalBasePath externalBasePath = attachmentFactory.createExternalBasePath(
                            rs.getLong(4), rs.getString(5), rs.getString(6));
                    Attachment attachment = attachmentFactory.createDocument(
                            catalogObject, exdId, AttachmentType.CATALOG, externalBasePath,
                            pathParts.get(1), pathParts.get(2));
                    attachments.addAttachment(attachment);
                }
            }
        }
        return attachmentsMap;
    }

    /**
     * Method is used to decide what size to use to paint AttachmentSymbol on
     * {@code Attachments} -> {@code abstractOdaNetObject.getSceneType() == Rack || Schacht}
     *
     * @param abstractOdaNetObject Embedding {@code Instance}
     *
     * @return The right {@code AttachmentSymbolScale} for {@code abstractOdaNetObject.getSceneType()}
     */
    private AttachmentSymbolScale getAttachmentSymbolScale(
            AbstractOdaNetObject<?> abstractOdaNetObject) {
        // Rack and Schacht scenes use the front scale, and every other scene type uses the net
        // scale.
        if (Stream.of(SceneType.Rack, SceneType.Schacht)
                .anyMatch(sceneType -> sceneType == abstractOdaNetObject.getSceneType())) {
            return AttachmentSymbolScale.FRONT_INSTANCE_SCALE;
        } else {
            //all other types of Instances
            return AttachmentSymbolScale.NET_INSTANCE_SCALE;
        }
    }
}
