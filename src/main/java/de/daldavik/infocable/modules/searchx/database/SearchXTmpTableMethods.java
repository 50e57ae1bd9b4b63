/*
 * Manages the TMP_SEARCHX table, which holds search rows of all sessions as SESS_ID, KTI_ID, KT_ID
 * and ST_ID numbers. The inherited tmp-table logic calls createTmpTable when the table must be
 * created and deleteTmpTable to clear it; for this table clearing removes only the current
 * session's rows, so other sessions' results stay in place.
 */
package de.daldavik.infocable.modules.searchx.database;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.table.TmpTableMethods;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Objects;

class SearchXTmpTableMethods extends TmpTableMethods {

  static final String TMP_SEARCHX = "TMP_SEARCHX";

  private SearchXTmpTableMethods(Database database) {
    super(database);
  }

  /**
   * Same per-database lookup as the search methods: reuses the registered instance or creates and
   * registers one.
   */
  static SearchXTmpTableMethods getInstance(Database db) {
    SearchXTmpTableMethods searchXTmpTableMethods =
        db.getDatabaseMethods(SearchXTmpTableMethods.class);
    if (Objects.isNull(searchXTmpTableMethods)) {
      searchXTmpTableMethods = new SearchXTmpTableMethods(db);
      db.addDatabaseMethods(searchXTmpTableMethods);
    }
    return searchXTmpTableMethods;
  }

  @Override
  public Iterable<String> getTmpTableNames() {
    return Arrays.asList(TMP_SEARCHX);
  }

  @Override
  protected void createTmpTable(String tmpTableName) throws SQLException {
    IfcaDatabase db = getDatabase();

    // The autonomous transaction keeps the commit issued by CREATE TABLE from committing the
    // caller's open transaction; the table name is bound as a parameter and concatenated inside
    // the block.
    final String sql = """
        declare\
          PRAGMA AUTONOMOUS_TRANSACTION;\
          tableName VARCHAR2(128) := ?;""" +
        """
        begin\
          execute immediate\
            'create table ' || tableName ||\
            ' (SESS_ID NUMBER,' ||\
            '  KTI_ID NUMBER,' ||\
            '  KT_ID NUMBER,' ||\
            '  ST_ID NUMBER)';\
        end;""";

    PreparedStatement ps = db.getPreparedStatement(SearchXTmpTableMethods.class + "#createTmpTable", sql);
    synchronized (ps) {
      ps.setString(1, tmpTableName);
      ps.execute();
    }

    // Indices are added right after the table exists, before any search rows are inserted.
    createIndicesForTmpTable(tmpTableName);
  }

  @Override
  protected void deleteTmpTable(String tmpTableName, Object... argv) throws SQLException {
    if (Objects.equals(tmpTableName, TMP_SEARCHX)) {
      IfcaDatabase db = getDatabase();

      String sql = String.format(
          "delete %s where SESS_ID=?", TMP_SEARCHX
      );

      PreparedStatement ps = db.getPreparedStatement(SearchXTmpTableMethods.class + "#deleteTmpTable", sql);
      synchronized (ps) {
        ps.setLong(1, getSession().getId());
        ps.execute();
      }
    }
    else {
      // Any other table name gets the inherited behavior unchanged.
      super.deleteTmpTable(tmpTableName, argv);
    }
  }
}
