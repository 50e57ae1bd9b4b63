package de.daldavik.infocable.database.methods.document;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseListener;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Database methods to prepare, delete and create temporary tables for the purpose of reading document attachments
 *
 */
final class TmpDocumentTableMethods extends IfcaDatabaseMethods {

    /**
     * List of temporary tables
     */
    enum TmpDocumentTable {
        TMP_DOCUMENT
    }

    /**
     * Create new methods associated to the database. Creates additionally a {@code DatabaseListener} to the database
     * calling {@link #dropTmpDocumentTables()} if the database disconnects
     *
     * @param database the database associated to the methods
     */
    private TmpDocumentTableMethods(Database database) {
        super(database);
        // The listener is registered once per instance, and getInstance caches one instance per
        // database, so the drop runs once on disconnect.
        initTmpDocumentTableMethods();
    }

    private void initTmpDocumentTableMethods() {
        getDatabase().addDatabaseListener(new DatabaseListener() {

            @Override
            public void databaseDisconnect(Database database) {
                dropTmpDocumentTables();
            }
        });
    }

    /**
     * Drop and delete all tables contained in {@code TmpDocumentTable} from the database
     */
    private void dropTmpDocumentTables() {
        // Each table is dropped on its own, so a failure is logged and the remaining tables are
        // still dropped.
        Arrays.stream(TmpDocumentTable.values()).forEach(tmpDocumentTable -> {
            try {
                dropTmpDocumentTable(tmpDocumentTable);
            } catch (SQLException ex) {
                Logger.getLogger(TmpDocumentTableMethods.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(),
                        ex);
            }
        });
    }

    /**
     * Delete and drop the temporary table {@code documentTable}
     *
     * @param documentTable table to drop
     *
     * @throws SQLException during deletion of {@code documentTable}
     */
    private void dropTmpDocumentTable(TmpDocumentTable documentTable) throws SQLException {
        IfcaDatabase db = getDatabase();
        // The loop runs only when the table exists, so dropping a table that is not there does
        // nothing. The table is truncated before it is dropped.
        String sql = "begin "
                + " for t in (select TABLE_NAME from USER_TABLES where TABLE_NAME=?) loop "
                + "   execute immediate 'truncate table ' || t.TABLE_NAME;"
                + "    execute immediate 'drop table ' || t.TABLE_NAME; "
                + " end loop;"
                + "end;";
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".dropTmpDocumentTable", sql);
        // The cached statement is shared, so setting its parameter and running it must happen
        // together under one lock.
        synchronized (ps) {
            ps.setString(1, documentTable.name());
            ps.execute();
        }
    }

    /**
     * Retrieves cached instance of {@code TmpDocumentTableMethods} belonging to {@code database}, if not present create
     * a new instance and cache it
     *
     * @param database the database which is searched for a {@code TmpDocumentTableMethods} instance and added to if
     * not yet present
     *
     * @return the found or new added instance of {@code TmpDocumentTableMethods}
     */
    static TmpDocumentTableMethods getInstance(Database database) {
        TmpDocumentTableMethods tmpDocumentTableMethods = database.getDatabaseMethods(TmpDocumentTableMethods.class);
        if (Objects.isNull(tmpDocumentTableMethods)) {
            tmpDocumentTableMethods = new TmpDocumentTableMethods(database);
            database.addDatabaseMethods(tmpDocumentTableMethods);
        }
        return tmpDocumentTableMethods;
    }

    /**
     * Prepares a temporary table for document reading either by deleting existing wrong values before reading new
     * documents, or creating a new one if none existing can be used The type of temporary table to be prepared must be
     * present in {@link TmpDocumentTable}
     *
     * @param tmpDocumentTable
     *
     * @throws SQLException during prepartion of
     * {@code TmpDocumentTableMethods.TmpDocumentTable.tmpDocumentTable}
     */
    void prepareTmpDocumentTable(TmpDocumentTable tmpDocumentTable) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = "select TABLE_NAME from USER_TABLES where TABLE_NAME=?";
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".prepareTmpDocumentTable", sql);
        synchronized (ps) {
            ps.setString(1, tmpDocumentTable.name());
            try (ResultSet rs = ps.executeQuery()) {
                // An existing table is emptied and reused; a missing one is created, but only for
                // TMP_DOCUMENT, and any other value is left missing.
                if (rs.next()) {
                    deleteTmpDocumentTable(tmpDocumentTable);
                } else if (tmpDocumentTable == TmpDocumentTable.TMP_DOCUMENT) {
                    createTmpDocumentInstance();
                }
            }
        }
    }

    /**
     * Delete all {@code tmpDocumentTable}
     *
     * @param tmpDocumentTable must be present in {@code TmpDocumentTableMethods.TmpDocumentTable}
     *
     * @throws SQLException during deletion of {@code tmpDocumentTable}
     */
    private void deleteTmpDocumentTable(TmpDocumentTable tmpDocumentTable) throws SQLException {
        try (Statement s = getDatabase().createStatement();) {
            // The table name comes from the enum constant only, so it cannot take arbitrary text.
            s.execute("delete " + tmpDocumentTable.name());
        }
    }

    /**
     * Creates the temporary table TMP_DOCUMENT used to read the instance ID and its document atachments
     *
     * @throws SQLException during creation of TMP_DOCUMENT
     */
    private void createTmpDocumentInstance() throws SQLException {
        IfcaDatabase db = getDatabase();
        // The DDL runs in an autonomous transaction so it does not commit the caller's
        // transaction. "on commit preserve rows" keeps the inserted ids until the session ends.
        String sql = "declare "
                + " PRAGMA AUTONOMOUS_TRANSACTION; "
                + " tableName VARCHAR2(128) := ?;"
                + "begin "
                + " execute immediate "
                + "   'create global temporary table ' || tableName || "
                + "   ' (KTI_ID_ROOT NUMBER,' || "
                + "   '  KTI_ID NUMBER,' || "
                + "   '  KT_ID NUMBER)' || "
                + "   'on commit preserve rows';"
                + "end;";
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".createTmpDocument", sql);
        synchronized (ps) {
            ps.setString(1, TmpDocumentTable.TMP_DOCUMENT.name());
            ps.execute();
        }
        // Indexes are built only right after the table is created, so a reused table keeps the
        // indexes it already has.
        createIndicesForTmpDocumentTable(TmpDocumentTable.TMP_DOCUMENT);
    }

    /**
     * Create index for {@code tmpDocumentTable}
     *
     * @param tmpDocumentTable for which the indexes are created
     *
     * @throws SQLException during creation of
     * {@code TmpDocumentTableMethods.TmpDocumentTable.tmpDocumentTable}
     */
    private void createIndicesForTmpDocumentTable(TmpDocumentTable tmpDocumentTable) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = "declare "
                + " PRAGMA AUTONOMOUS_TRANSACTION;"
                + "begin "
                + " for t in (select 'create index I_' || substr(TABLE_NAME, length(TABLE_NAME)-6) || '_' || COLUMN_NAME ||"
                + "             ' on ' || TABLE_NAME || ' (' || COLUMN_NAME || ')' CREATE_INDEX "
                + "           from USER_TAB_COLUMNS "
                + "           where TABLE_NAME=? and DATA_TYPE='NUMBER') loop "
                + "   execute immediate t.CREATE_INDEX; "
                + " end loop;"
                + "end;";
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".createIndicesForTmpDocumentTable",
                sql);
        synchronized (ps) {
            ps.setString(1, tmpDocumentTable.name());
            ps.execute();
        }
    }

    /**
     * Inserts all Instance IDs contained in {@code instanceIds} and their corresponding Attachment IDs in the
     * temporary table TMP_DOCUMENT
     *
     * @param instanceIds Instance IDs to insert into TMP_DOCUMENT
     *
     * @throws SQLException during insertion of {@code instanceIds}
     */
    public void insertInstanceDocumentHolderIds(Collection<Long> instanceIds) throws SQLException {
        IfcaDatabase db = getDatabase();
        IdIterator<Long> iterator = new IdIterator<>(instanceIds.stream());
        // Each batch of ids becomes a PL/SQL collection. For each root id, the hierarchy rows for
        // the current planning id are inserted, but only those that have instance or catalog
        // document links.
        String format = "declare "
                + " ktiIds p_type.typNumList := p_type.typNumList(%s);"
                + "begin "
                + " forall i in ktiIds.first..ktiIds.last "
                + "   insert into %s (KTI_ID_ROOT, KTI_ID, KT_ID) "
                + "   select ktiIds(i), i.KTI_ID, i.KT_ID "
                + "   from INFOCABLE.KTI~ i, TABLE(p_get.getHierarchy(ktiIds(i), %d)) "
                + "   where column_value=i.KTI_ID"
                + "    and exists "
                + "     (select dzu.KTI_ID from INFOCABLE.KTI_DZU~ dzu "
                + "      where i.KTI_ID=dzu.KTI_ID "
                + "      union all "
                + "      select ex.KT_ID from INFOCABLE.EX_DATEI_KT ex "
                + "      where i.KT_ID=ex.KT_ID);"
                + "end;";
        while (iterator.hasNext()) {
            // Placeholders in order: the id list, the table name, then the planning id from
            // getPlvId.
            String sql = String.format(format, iterator.nextIds(), TmpDocumentTable.TMP_DOCUMENT.name(),
                    db.getPlanning().getPlvId());

            try (Statement s = db.createStatement()) {
                s.execute(db.prepareSql(sql));
            }
        }
    }
}
