/*
 * Reads and writes the temporary signal path table, whose rows are tagged with the Oracle session
 * id so that each database session deletes and inserts only its own rows. getInstance caches one
 * instance per IfcaDatabase. The delete and insert methods without a session id argument look it
 * up with a query on every call; the overloads that take a session id skip that query. Statements
 * are fetched by key from the database and are bound and run under a lock on the statement.
 */
package de.daldavik.infocable.modules.signalpath.list.db;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

class TmpSignalwegListeDatabaseMethods extends IfcaDatabaseMethods {

    private TmpSignalwegListeDatabaseMethods(Database database) {
        super(database);
    }

    /**
     * Returns the instance registered on the database, creating and registering one on first use.
     */
    static TmpSignalwegListeDatabaseMethods getInstance(IfcaDatabase database) {
        TmpSignalwegListeDatabaseMethods tmpSignalwegListeDatabaseMethods
                = database.getDatabaseMethods(TmpSignalwegListeDatabaseMethods.class);
        if (tmpSignalwegListeDatabaseMethods == null) {
            tmpSignalwegListeDatabaseMethods
                    = new TmpSignalwegListeDatabaseMethods(database);
            database.addDatabaseMethods(tmpSignalwegListeDatabaseMethods);
        }
        return tmpSignalwegListeDatabaseMethods;
    }

    /**
     * Returns 0 if the query yields no row.
     */
    long getSessionId() throws SQLException {
        long sessId = 0;
        Database db = getDatabase();
        String sql = "select TO_NUMBER(userenv('sessionid')) from dual";
        try (Statement s = db.createStatement();
                ResultSet rs = s.executeQuery(sql)) {
            if (rs.next()) {
                sessId = rs.getLong(1);
            }
        }
        return sessId;
    }

    void delete() throws SQLException {
        this.delete(this.getSessionId());
    }

    void delete(long sessid) throws SQLException {
        Database db = getDatabase();
        String sql = "delete INFOCABLE.TMP_SIGNALWEG_LISTE where SESS_ID=?";
        PreparedStatement ps
                = db.getPreparedStatement("TmpSignalwegListDatabaseMethods.delete", sql);
        // Binding and executing happen under the statement's lock so that two threads holding the
        // same keyed statement cannot mix their parameters.
        synchronized (ps) {
            ps.setObject(1, sessid);
            ps.executeUpdate();
        }
    }

    void insert(TmpSignalwegListeData data) throws SQLException {
        this.insert(data, this.getSessionId());
    }

    /**
     * Bind order follows the column list, not the data constructor: port 1 then root 1, then port
     * 2 then root 2, with the cable last.
     */
    void insert(TmpSignalwegListeData data, long sessId) throws SQLException {
        Database db = getDatabase();
        String sql
                = "insert into INFOCABLE.TMP_SIGNALWEG_LISTE (SESS_ID, SWG_ID, PPV_ID, RFOLGE, ZWEIG, POI_ID_1, KTI_ID_ROOT1, POI_ID_2, KTI_ID_ROOT2, KTI_ID_KABEL)"
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        PreparedStatement ps
                = db.getPreparedStatement("TmpSignalwegListDatabaseMethods.insert", sql);
        synchronized (ps) {
            ps.setObject(1, sessId);
            ps.setObject(2, data.getSwgId());
            ps.setObject(3, data.getPpvId());
            ps.setObject(4, data.getrFolge());
            ps.setObject(5, data.getZweig());
            ps.setObject(6, data.getPoiId1());
            ps.setObject(7, data.getKtiRoot1());
            ps.setObject(8, data.getPoiId2());
            ps.setObject(9, data.getKtiRoot2());
            ps.setObject(10, data.getCable());
            ps.executeUpdate();
        }
    }
}
