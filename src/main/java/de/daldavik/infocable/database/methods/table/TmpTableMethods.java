/*
 * Base for method classes that keep temporary tables in the user's Oracle schema. Subclasses
 * supply the table names through getTmpTableNames and the DDL through createTmpTable.
 * prepareTmpTable either empties an existing table or creates a missing one, so either way the
 * caller gets an empty table. A listener registered at construction clears the cached Session and
 * drops each named table when the database disconnects. The Session is fetched lazily from
 * LogonMethods and cached until that disconnect.
 */
package de.daldavik.infocable.database.methods.table;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseListener;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.LogonMethods;
import de.daldavik.infocable.model.Session;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class TmpTableMethods extends IfcaDatabaseMethods {

  /**
   * Cached logon session: it is null until getSession first runs, and the disconnect listener
   * resets it to null.
   */
  private Session session;

  protected TmpTableMethods(Database database) {
    super(database);
    // The listener calls getTmpTableNames only at disconnect time, so the subclass does not need
    // its table names ready during construction.
    initTmpTableMethods();
  }

  private void initTmpTableMethods() {
    getDatabase().addDatabaseListener(new DatabaseListener() {
      @Override
      public void databaseDisconnect(de.daldavik.core.database.Database database) {
        // Clearing the session here makes the first getSession after a reconnect fetch a fresh
        // one.
        session = null;
        dropTmpTables();
      }
    });
  }

  private void dropTmpTables() {
    // Each table is dropped separately. An SQLException for one table is logged at SEVERE, and the
    // remaining tables are still processed.
    getTmpTableNames().forEach(tmpPreselectTable
            -> {
      try {
        dropTmpTable(tmpPreselectTable);
      } catch (SQLException ex) {
        Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
      }
    });
  }

  public abstract Iterable<String> getTmpTableNames();

  /**
   * The block looks the name up in USER_TABLES, so a name with no matching table is skipped
   * silently. The comparison is exact, so the name must be given in the case Oracle stores it.
   */
  protected final void dropTmpTable(String tmpTableName) throws SQLException {
    IfcaDatabase db = getDatabase();
    // ORA-14452 (temporary table still in use) is ignored
    String sql = "declare "
            + " ORA_14452 EXCEPTION; "
            + " PRAGMA EXCEPTION_INIT(ORA_14452, -14452);"
            + "begin "
            + " for t in (select TABLE_NAME from USER_TABLES where TABLE_NAME=?) loop"
            + "    execute immediate 'truncate table ' || t.TABLE_NAME;"
            + "    execute immediate 'drop table ' || t.TABLE_NAME;"
            + "  end loop;"
            + "  exception"
            + "    when ORA_14452 then"
            + "      null;"
            + "end;";
    PreparedStatement ps = db.getPreparedStatement(TmpTableMethods.class.getSimpleName() + ".dropTmpTable", sql);
    synchronized (ps) {
      ps.setString(1, tmpTableName);
      ps.execute();
    }
  }

  public final void prepareTmpTable(String tmpTableName, Object... argv) throws SQLException {
    // An existing table is emptied through deleteTmpTable, which subclasses may override to use
    // argv; the base implementation ignores argv.
    if (existsUserTmpTable(tmpTableName)) {
      deleteTmpTable(tmpTableName, argv);
    } else {
      createTmpTable(tmpTableName);
    }
  }

  public boolean existsUserTmpTable(String tmpTableName) throws SQLException {
    IfcaDatabase db = getDatabase();
    String sql = "select TABLE_NAME from USER_TABLES where TABLE_NAME=?";
    PreparedStatement ps = db.getPreparedStatement(TmpTableMethods.class.getSimpleName() + ".prepareTmpTable", sql);
    synchronized (ps) {
      ps.setString(1, tmpTableName);
      try (ResultSet rs = ps.executeQuery()) {
        // True as soon as USER_TABLES returns at least one row for the exact name.
        return rs.next();
      }
    }
  }

  protected void deleteTmpTable(String tmpTableName, Object... argv) throws SQLException {
    try (Statement s = getDatabase().createStatement()) {
      // The name is concatenated into the SQL text rather than bound, so it must be a plain table
      // identifier; the unconditional delete removes every row.
      s.execute("delete " + tmpTableName);
    }
  }

  protected abstract void createTmpTable(String tmpTableName) throws SQLException;

  /**
   * Creates one index for every NUMBER column of the table, named I_ plus the last seven
   * characters of the table name plus _ plus the column name. For example, TMP_KGS_POI has length
   * 11, substr from position 5 gives KGS_POI, and column POI_NUM gives I_KGS_POI_POI_NUM. Oracle
   * DDL commits implicitly, and the autonomous transaction confines that commit so it does not
   * affect the caller's transaction.
   */
  protected final void createIndicesForTmpTable(String tmpTableName) throws SQLException {
    IfcaDatabase db = getDatabase();
    //  create index I_KGS_POI_POI_NUM on TMP_KGS_POI (POI_NUM)
    String sql = "declare "
            + " PRAGMA AUTONOMOUS_TRANSACTION;"
            + "begin "
            + " for t in (select 'create index I_' || substr(TABLE_NAME, length(TABLE_NAME)-6) || '_' || COLUMN_NAME || "
            + "            ' on ' || TABLE_NAME || ' (' || COLUMN_NAME || ')' CREATE_INDEX"
            + "            from USER_TAB_COLUMNS"
            + "            where TABLE_NAME=? and DATA_TYPE='NUMBER') loop"
            + "    execute immediate t.CREATE_INDEX;"
            + "  end loop;"
            + "end;";
    PreparedStatement ps = db.getPreparedStatement(TmpTableMethods.class.getSimpleName() + ".createIndicesForTmpTable", sql);
    synchronized (ps) {
      ps.setString(1, tmpTableName);
      ps.execute();
    }
  }

  public final Session getSession() throws SQLException {
    // The session is fetched from LogonMethods on first use only; later calls reuse the cached one
    // until a disconnect clears it.
    if (Objects.isNull(session)) {
      LogonMethods logonMethods = LogonMethods.getInstance(getDatabase());
      session = logonMethods.getSession();
    }
    return session;
  }
}
