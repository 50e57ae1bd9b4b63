/*
 * Manages scratch tables for subclasses. createTable empties a table that exists, or else creates
 * it through the subclass hook, records it and indexes its numeric columns. A listener added at
 * construction drops every recorded table when the database disconnects. Existence is checked
 * against the current user's tables.
 */
package de.daldavik.infocable.database.methods;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseListener;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTemporaryTableMethods extends IfcaDatabaseMethods {
    /**
     * The list of the temporary-tables, which are created from me.
     */
    private final List<String> temporaryTables = new ArrayList<>(2);

    protected AbstractTemporaryTableMethods(Database database) {
        super(database);
        addDatabaseListener();
    }
    /**
     * Adds the {@link DatabaseListener} which drops the temporary tables on disconnect.
     */
    private void addDatabaseListener() {
        getDatabase().addDatabaseListener(new DatabaseListener() {
            @Override
            public void databaseDisconnect(Database database) {
                // Each name is removed before its drop, so a failing drop does not stop the loop;
                // drop errors are ignored.
                while(temporaryTables.size() > 0) {
                    try {
                        drop(temporaryTables.remove(0));
                    } catch (SQLException ex) {
                        
                    }
                }
            }
        });
    }
    /**
     * Deletes the content of the given <code>tableName</code> if it already exists, calls
     * {@link #createTemporaryTable(String)} otherwise.
     * @param tableName     the name of the temporary-table to create.
     * @param indexPrefix   the created indices have the name prefix followed by the column name.
     * @throws SQLException 
     */
    protected void createTable(String tableName, String indexPrefix)
    throws SQLException {
        // A table that already exists is only emptied and is not recorded again, so it is dropped
        // on disconnect only if it was recorded when it was created.
        if(exists(tableName)) {
            delete(tableName);
        }
        else {
            createTemporaryTable(tableName);
            // Recorded before indexing, so the table is still dropped on disconnect if index
            // creation fails.
            temporaryTables.add(tableName);
            createIndices(tableName, indexPrefix);
        }
    }
    /**
     * Creates a temporary-table with the given <code>tableName</code>.
     * @param tableName the name of the temporary-table to create.
     */
    protected abstract void createTemporaryTable(String tableName)
    throws SQLException;
    
    protected boolean exists(String tableName)
    throws SQLException {
        IfcaDatabase    db = getDatabase();
        String          sql = "select TABLE_NAME from USER_TABLES where ?=TABLE_NAME";
        PreparedStatement ps = db.getPreparedStatement("AbstractTemporaryTableMethods.existsTable", sql);
        // The prepared statement is shared through its cache key, so setting the parameter and
        // executing are serialized on it.
        synchronized(ps) {
            ps.setString(1, tableName);
            try(
                    ResultSet rs = ps.executeQuery();
            ) {
                // The comparison is exact, so tableName must be spelled as the data dictionary
                // stores it, which is upper case for unquoted names.
                return rs.next();
            } 
        }
    }
    
    protected void delete(String tableName)
    throws SQLException {
        String sql = "delete " + tableName;
        try(Statement statement = getDatabase().createStatement();) {
            statement.execute(sql);
        }
    }
    
    protected void drop(String tableName)
    throws SQLException {
        if(exists(tableName)) {
            try(Statement s = getDatabase().createStatement();) {
                s.execute("begin "
                        + " execute immediate 'truncate table " + tableName + "';"
                        + "  execute immediate 'drop table " + tableName + "';"
                        + "end;"
                );
            }
        }
    }
    
    protected void createIndices(String tableName, String indexPrefix)
    throws SQLException {
        IfcaDatabase db = getDatabase();
        // The autonomous transaction keeps the DDL's implicit commit away from the caller's
        // transaction. For each NUMBER column an index named prefix plus column is built; for
        // example, prefix TMP_IX_ and column ID give index TMP_IX_ID.
        String sql =  "declare"
                + "  PRAGMA AUTONOMOUS_TRANSACTION;"
                + "begin"
                + "  for t in (select 'create index %s' || COLUMN_NAME ||"
                + "             ' on ' || TABLE_NAME || ' (' || COLUMN_NAME || ')' CREATE_INDEX"
                + "            from USER_TAB_COLUMNS"
                + "            where '%s'=TABLE_NAME and DATA_TYPE='NUMBER') loop"
                + "    execute immediate t.CREATE_INDEX;"
                + "  end loop;"
                + "end;";

        // The first %s is the index prefix and the second the table name, in that order.
        sql = String.format(sql, indexPrefix, tableName);
        try(Statement statement = db.createStatement();) {
            statement.execute(sql);
        }
    }

}
