/*
 * Builds and reads a per-session search over catalog instances, using the shared table TMP_SEARCHX
 * as a staging area. getPlSqlBlock returns an anonymous PL/SQL block, filled from the XInstance
 * and XCatalog filters, that inserts the matching KTI_ID, KT_ID and ST_ID rows tagged with the
 * current session id. The caller must run that block before getResult, which counts the distinct
 * instances, reads them back with a localized structure label and hands them to a callback. Rows
 * of different sessions share the table and are kept apart only by SESS_ID.
 */
package de.daldavik.infocable.modules.searchx.database;

import de.daldavik.core.database.Database;
import de.daldavik.core.ui.progress.Progress;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.modules.searchx.ui.parameter.catalog.XCatalog;
import de.daldavik.infocable.modules.searchx.ui.parameter.instance.XInstance;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

public class SearchXDatabaseMethods extends IfcaDatabaseMethods {

  /**
   * Template with thirteen placeholders, filled in order by getPlSqlParameters. Each %% becomes a
   * single %, so a LIKE pattern equal to a lone % skips its condition. Structure filters are
   * exclusive: a subclass id wins over a class id, which wins over a category id; e.g. subclass 0
   * and class 12 keep every active ST_ID in the tree started at 12. A zero for apId, usId or gwId
   * drops that EXISTS filter.
   */
  private static final String PL_SQL_FORMAT =
      """
      declare\
        sessId NUMBER:=%d;\
        deleteTmpTab BOOLEAN:=%s;\
        ktiName VARCHAR2(256):='%s';\
        ktiAlias VARCHAR2(256):='%s';\
        apId NUMBER:=%d;\
        usId NUMBER:=%d;\
        gwId NUMBER:=%d;\
        stCategoryId NUMBER:=%d;\
        stClassId NUMBER:=%d;\
        stSubClassId NUMBER:=%d;\
        ktKurzbez VARCHAR2(256):='%s';\
        ktQuery VARCHAR(2048);\
        ktiQuery VARCHAR(2048);\
      begin\
        if deleteTmpTab then\
          delete %s where SESS_ID=sessId;\
        end if;\
        ktQuery := 'select k.KT_ID, ks.ST_ID ' ||\
                   'from INFOCABLE.KT_ST ks, INFOCABLE.KATALOGOBJEKT k ' ||\
                   'where k.KT_ID=ks.KT_ID';\
        if ktKurzbez != '%%' then\
          ktQuery := ktQuery || ' and KT_KURZBEZ like ''' || ktKurzbez || ''' ESCAPE ''\\''';\
        end if;\
        if stSubClassId != 0 then\
          ktQuery := ktQuery || ' and ST_ID=' || stSubClassId;\
        elsif stClassId != 0 then\
          ktQuery := ktQuery || ' and ST_ID in' ||\
                                ' (select ST_ID from INFOCABLE.STRUKTUR' ||\
                                '  where AKTIV!=0' ||\
                                '  start with ST_ID=' || stClassId || ' connect by prior CHILD=PARENT) ';\
        elsif stCategoryId != 0 then\
          ktQuery := ktQuery || ' and ST_ID in' ||\
                                ' (select ST_ID from INFOCABLE.STRUKTUR' ||\
                                '  where AKTIV!=0' ||\
                                '  start with ST_ID=' || stCategoryId || ' connect by prior CHILD=PARENT) ';\
        end if;\
        ktiQuery := 'select i.KTI_ID, i.KT_ID, kt.ST_ID from (' || ktQuery || ') kt, INFOCABLE.KTI~ i ' ||\
                    'where i.KT_ID=kt.KT_ID';\
        if ktiName != '%%' then\
          ktiQuery := ktiQuery || ' and KTI_NAME like ''' || ktiName || ''' ESCAPE ''\\''';\
        end if;\
        if ktiAlias != '%%' then\
          ktiQuery := ktiQuery || ' and KTI_ALIAS like ''' || ktiAlias || ''' ESCAPE ''\\''';\
        end if;\
        if usId != 0 then\
          ktiQuery := ktiQuery || ' and exists ' ||\
                                  '  (select US_ID from INFOCABLE.KTI_US~ ku' ||\
                                  '   where ku.US_ID=' || usId || ' and ku.KTI_ID=i.KTI_ID)';\
        end if;\
        if gwId != 0 then\
          ktiQuery := ktiQuery || ' and exists ' ||\
                                  '  (select GW_ID from INFOCABLE.KTI_GW~ kg' ||\
                                  '   where kg.GW_ID=' || gwId || ' and kg.KTI_ID=i.KTI_ID)';\
        end if;\
        if apId != 0 then\
          ktiQuery := ktiQuery || ' and exists ' ||\
                                  '   (select AP_ID from INFOCABLE.KTI_AP~ ka' ||\
                                  '    where AP_ID=' || apId || ' and ka.KTI_ID=i.KTI_ID)';\
        end if;\
        execute immediate 'insert into %s (SESS_ID, KTI_ID, KT_ID, ST_ID) ' ||\
                          'select ' || sessId || ', KTI_ID, KT_ID, ST_ID ' ||\
                          'from (' || ktiQuery || ')';\
      end;""";

  /**
   * Helper registered on the same database; supplies the session id and the checks and preparation
   * for the staging table.
   */
  private final SearchXTmpTableMethods searchXTmpTableMethods;

  private SearchXDatabaseMethods(Database database) {
    super(database);
    searchXTmpTableMethods = SearchXTmpTableMethods.getInstance(database);
  }

  /**
   * Returns the one instance registered on the given database, creating and registering it on the
   * first call so later calls share it.
   */
  public static SearchXDatabaseMethods getInstance(Database database) {
    SearchXDatabaseMethods searchXDatabaseMethods =
        database.getDatabaseMethods(SearchXDatabaseMethods.class);
    if (Objects.isNull(searchXDatabaseMethods)) {
      searchXDatabaseMethods = new SearchXDatabaseMethods(database);
      database.addDatabaseMethods(searchXDatabaseMethods);
    }
    return searchXDatabaseMethods;
  }

  /**
   * Returns the prepared SQL text of the block without running it; the caller executes it to fill
   * the staging table.
   */
  public String getPlSqlBlock(XInstance xInstance, XCatalog xCatalog) throws SQLException {
    IfcaDatabase db = getDatabase();

    // Read before prepareTmpTable can run, so it tells whether the table already existed; it sets
    // deleteTmpTable in the block, which then clears this session's old rows, and decides whether
    // the table is prepared here.
    boolean delete = searchXTmpTableMethods.existsUserTmpTable(SearchXTmpTableMethods.TMP_SEARCHX);

    String sql = String.format(
        PL_SQL_FORMAT,
        getPlSqlParameters(
            delete,
            xInstance,
            xCatalog
        )
    );

    if (!delete) {
      searchXTmpTableMethods.prepareTmpTable(SearchXTmpTableMethods.TMP_SEARCHX);
    }

    return db.prepareSql(sql);
  }

  /**
   * The order must match the placeholders of PL_SQL_FORMAT: session id, delete flag, name and
   * alias patterns, ap, us and gw ids, category, class and subclass ids, short-name pattern, then
   * the table name twice for the delete and the insert. Boolean.toString yields true or false,
   * which PL/SQL reads as BOOLEAN literals.
   */
  private Object[] getPlSqlParameters(boolean delete, XInstance xInstance, XCatalog xCatalog) throws SQLException {
    return new Object[]{
        searchXTmpTableMethods.getSession().getId(),
        Boolean.toString(delete),
        xInstance.getNameOracleLikeExpression(),
        xInstance.getAliasOracleLikeExpression(),
        xInstance.getApId(),
        xInstance.getUsId(),
        xInstance.getGwId(),
        xCatalog.getStructureCategoryId(),
        xCatalog.getStructureClassId(),
        xCatalog.getStructureSubclassId(),
        xCatalog.getOracleLikeExpression(),
        SearchXTmpTableMethods.TMP_SEARCHX,
        SearchXTmpTableMethods.TMP_SEARCHX
    };
  }

  /**
   * Gets the result from tmp table.
   *
   * <p> 1st step: gets the temporary table contents</p>
   *
   * <p> 2nd step: passes them to the given callback</p>
   *
   * @param resultSetConsumer the 2nd step
   * @param progress the progress to show the progress state
   * @throws SQLException if executing the query fails
   */
  public void getResult(Consumer<Object[][]> resultSetConsumer, Progress progress) throws SQLException {
    // The count of distinct KTI_ID values sizes the array, and the loop below fills at most one
    // row per distinct KTI_ID.
    int count = getResultCount();
    Object[][] resultSet = new Object[count][3];

    IfcaDatabase db = getDatabase();

    // The label column l.%s is chosen by the default locale's language code, e.g. "de" selects
    // l.de; rows are ordered by instance name without regard to case through the BINARY_CI sort.
    final String format = """
        select distinct i.KTI_ID, i.KTI_NAME, kt.KT_KURZBEZ, l.%s from \
        INFOCABLE.LABEL l, INFOCABLE.STRUKTUR s, \
             INFOCABLE.KATALOGOBJEKT kt, INFOCABLE.KTI~ i, %s tmp \
        where ?=tmp.SESS_ID and tmp.KTI_ID=i.KTI_ID and tmp.KT_ID=kt.KT_ID and tmp.ST_ID=s.ST_ID \
        and s.LABEL_ID=l.LABEL_ID \
        order by NLSSORT(i.KTI_NAME, 'NLS_SORT=BINARY_CI')""";

    String language = Locale.getDefault().getLanguage();
    String sql = String.format(format, language, SearchXTmpTableMethods.TMP_SEARCHX);
    // The cache key includes the language, so each language keeps its own prepared statement.
    PreparedStatement ps = db.getPreparedStatement(SearchXDatabaseMethods.class + "#getResult." + language,
        db.prepareSql(sql));

    // The statement is shared through the cache, so binding the session id and executing happen
    // under its lock.
    synchronized (ps) {
      ps.setLong(1, searchXTmpTableMethods.getSession().getId());
      try (ResultSet rs = ps.executeQuery()) {
        int index = 0;
        Set<Long> seenIds = new HashSet<>();
        while (rs.next()) {
          // One instance can occur in several staging rows with different structures and so
          // different labels; only its first row in name order is kept.
          if (!seenIds.add(rs.getLong(1))) {
            continue;
          }

          resultSet[index][0] = resultSet[index][1] = resultSet[index][2] =
              new XResult(
                  rs.getLong(1),
                  rs.getString(2),
                  rs.getString(3),
                  rs.getString(4)
              );

          // Percent of rows read so far, shown on multiples of five; e.g. count 40 and index 2
          // give 5 and are shown, index 3 gives 7 and is not.
          int percent = (int) ((double) index / count * 100);
          if (percent % 5 == 0) {
            progress.show(percent);
          }
          index++;
        }
      }
      finally {
        // Runs whether reading succeeds or throws, so the progress display is closed in both
        // cases.
        progress.cancel();
      }
    }

    // Reached only when the query completed without an exception.
    resultSetConsumer.accept(resultSet);
  }

  /**
   * Counts the distinct KTI_ID values stored for this session, with the session id written into
   * the SQL text rather than bound; returns 0 when the query yields no row.
   */
  private int getResultCount() throws SQLException {
    IfcaDatabase db = getDatabase();
    String sql = String.format(
        "select count(distinct KTI_ID) from %s where %d=SESS_ID",
        SearchXTmpTableMethods.TMP_SEARCHX, searchXTmpTableMethods.getSession().getId()
    );

    try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(sql)) {
      if (rs.next()) {
        return rs.getInt(1);
      }
    }

    return 0;
  }
}
