/*
 * Reads the external base paths whose purpose bit 1024 is set and returns each row as an
 * ExternalBasePath; getInstance keeps one instance per database.
 */
package de.daldavik.infocable.database.methods.document;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.document.ExternalBasePath;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class PatchAssistantBasepathMethods extends IfcaDatabaseMethods{
    public static PatchAssistantBasepathMethods getInstance(Database database) {
        // The lambda runs only when no instance is cached yet; it builds one and returns whatever
        // addDatabaseMethods returns.
        return Optional.ofNullable(database.getDatabaseMethods(PatchAssistantBasepathMethods.class))
                .orElseGet(() -> database.addDatabaseMethods(new PatchAssistantBasepathMethods(database)));
    }

    private PatchAssistantBasepathMethods(Database database) {
        super(database);
    }

    public List<ExternalBasePath> getPatchAssistentBasePaths() throws SQLException {
        // BITAND tests a single bit: EXB_PURPOSE 1025 matches, while 1 or 2048 do not.
        String sql = "select EXB_ID, EXB_PATH, EXB_NAME from EX_BASEPATH WHERE BITAND(EXB_PURPOSE, 1024) = 1024";
        IfcaDatabase db = getDatabase();
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getBasePaths", db.prepareSql(sql));
        List<ExternalBasePath> paths = new ArrayList<>(2);
        // The statement is fetched by name from the database, so callers can share it; locking it
        // keeps executions from overlapping.
        synchronized (ps) {
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ExternalBasePath basePath = new ExternalBasePath(rs.getLong(1),
                                            rs.getString(2), rs.getString(3));
                    paths.add(basePath);
                }
            }
        }
        // Empty when no row matches.
        return paths;
    }
}
