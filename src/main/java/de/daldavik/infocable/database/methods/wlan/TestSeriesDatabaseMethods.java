/*
 * Reads, creates, updates and deletes rows of INFOCABLE.TESTSERIES~ and turns them into TestSeries
 * objects tied to a WirelessPortInstance. getInstance caches one object per IfcaDatabase, and
 * every SQL string is passed through db.prepareSql before use. Statements are fetched from the
 * database under a key made of the class and method name, and each one is used inside a block
 * synchronized on that statement. The three lookups (by port, by locality, or over the whole
 * table) read the same leading columns; the two broader ones resolve each POI_ID to a port through
 * PortInstanceMethods. Deleting a series also removes its WTEST rows and the TRASSENKN rows those
 * rows reference.
 */
package de.daldavik.infocable.database.methods.wlan;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.database.methods.instance.tkn.TknMethods;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.model.wlan.TestSeries;
import de.daldavik.infocable.model.wlan.WirelessPortInstance;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class TestSeriesDatabaseMethods extends IfcaDatabaseMethods {

    /**
     * Private, so instances come only from getInstance, which registers them with the database.
     */
    private TestSeriesDatabaseMethods(Database database) {
        super(database);
    }

    /**
     * Returns the object already registered with db, or creates one and registers it on first use,
     * so later calls share it.
     */
    public static TestSeriesDatabaseMethods getInstance(IfcaDatabase db) {
        TestSeriesDatabaseMethods testSeriesDatabaseMethods = db.getDatabaseMethods(TestSeriesDatabaseMethods.class);
        if (Objects.isNull(testSeriesDatabaseMethods)) {
            testSeriesDatabaseMethods = new TestSeriesDatabaseMethods(db);
            db.addDatabaseMethods(testSeriesDatabaseMethods);
        }
        return testSeriesDatabaseMethods;
    }

    /**
     * Loads every series stored under the port's id as POI_ID. Each result reuses the passed port
     * object instead of loading the port again, and the list is empty when no row matches.
     */
    public List<TestSeries> getWirelessPortInstanceTestSeries(WirelessPortInstance wirelessPortInstance) throws SQLException {
        List<TestSeries>testSerieses = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String sql = "select MSR_ID, MSR_NAME, MSR_DESC, MSR_DATE from INFOCABLE.TESTSERIES~ " +
                     "where POI_ID=?";
        PreparedStatement ps = db.getPreparedStatement(getClass()+"#getWirelessPortInstanceTestSeries", db.prepareSql(sql));
        // Locking on the statement keeps setting the parameters and running the query together, so
        // another thread using the same statement cannot change the parameters in between.
        synchronized (ps) {
            ps.setObject(1, wirelessPortInstance.getId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    TestSeries testSeries =  new TestSeries(rs.getLong(1), rs.getString(2), rs.getString(3),
                            rs.getDate(4), wirelessPortInstance);
                    testSerieses.add(testSeries);
                }
            }
        }
        return testSerieses;
    }

    /**
     * Finds the series whose port lies at the given locality. The subquery maps the port's KTI_ID
     * to a TKN with INFOCABLE.p_get.getTknFromKtiId, using the current planning's PLV id. It keeps
     * a series when that TKN has a TKN_CPF~ row with the locality's CPF_ID and ETG_ID.
     */
    public List<TestSeries> getLocalityTestSeries(Locality locality) throws SQLException {
        List<TestSeries>testSerieses = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String sql = "select MSR_ID, MSR_NAME, MSR_DESC, MSR_DATE, POI_ID "+
          "from INFOCABLE.TESTSERIES~ t where exists "+
        "(select tc.TKN_ID   "+
         "from INFOCABLE.TKN_CPF~ tc, INFOCABLE.POI~ p   "+
          "where t.POI_ID=p.POI_ID and INFOCABLE.p_get.getTknFromKtiId(p.KTI_ID, plvId=>?)=tc.TKN_ID   "+
           "and tc.CPF_ID=? and tc.ETG_ID=?)";
        PreparedStatement ps = db.getPreparedStatement(getClass()+"#getLocalityTestSeries", db.prepareSql(sql));
        synchronized (ps) {
            // Binding order follows the placeholders: first the plvId argument of the function,
            // then CPF_ID, then ETG_ID.
            ps.setLong(1, db.getPlanning().getPlvId());
            ps.setLong(2, locality.getCpfId());
            ps.setLong(3, locality.getEtgId());
            try (ResultSet rs = ps.executeQuery()) {
                PortInstanceMethods portInstanceMethods = PortInstanceMethods.getInstance(db);
                while (rs.next()) {
                    // The POI_ID in column 5 is resolved to a port. The cast fails with
                    // ClassCastException if getPortInstance returns anything other than a
                    // WirelessPortInstance.
                    WirelessPortInstance wirelessPortInstance =
                            (WirelessPortInstance)portInstanceMethods.getPortInstance(rs.getLong(5));
                    TestSeries testSeries =  new TestSeries(rs.getLong(1), rs.getString(2), rs.getString(3),
                            rs.getDate(4), wirelessPortInstance);
                    testSerieses.add(testSeries);
                }
            }
        }
        return testSerieses;
    }

    /**
     * Reads the whole table without parameters through a fresh Statement, which the try block
     * closes together with its ResultSet.
     */
    public List<TestSeries> getAllTestSeries() throws SQLException {
        List<TestSeries>testSerieses = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String sql = db.prepareSql(
                "select MSR_ID, MSR_NAME, MSR_DESC, MSR_DATE, POI_ID "+
                " from INFOCABLE.TESTSERIES~");
        try (Statement s = db.createStatement();
             ResultSet rs = s.executeQuery(sql)) {
            PortInstanceMethods portInstanceMethods = PortInstanceMethods.getInstance(db);
            while (rs.next()) {
                WirelessPortInstance wirelessPortInstance =
                        (WirelessPortInstance)portInstanceMethods.getPortInstance(rs.getLong(5));
                TestSeries testSeries =  new TestSeries(rs.getLong(1), rs.getString(2), rs.getString(3),
                        rs.getDate(4), wirelessPortInstance);
                testSerieses.add(testSeries);
            }
        }
        return testSerieses;
    }

    /**
     * Inserts the row in one PL/SQL block. The key comes from S_TESTSERIES.nextval and is read
     * back through currval into out parameter 5 in the same block, so the returned TestSeries
     * carries the stored id. msrDate is converted with getTime() into a java.sql.Date.
     */
    public TestSeries insertIntoTestSeries(WirelessPortInstance wirelessPortInstance,
                                           String msrName, String msrDesc, Date msrDate) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = "begin" +
                "  insert into INFOCABLE.TESTSERIES~ (MSR_ID, POI_ID, MSR_NAME, MSR_DESC, MSR_DATE) "+
                " select S_TESTSERIES.nextval, ?, ?, ?, ? from dual; " +
                " ? := S_TESTSERIES.currval;"+
                "end;";
        CallableStatement cs = db.prepareCall(getClass()+"#insertIntoTestSeries", db.prepareSql(sql));
        synchronized (cs) {
            cs.setLong(1, wirelessPortInstance.getId());
            cs.setString(2, msrName);
            cs.setString(3, msrDesc);
            cs.setDate(4, new java.sql.Date(msrDate.getTime()));
            cs.registerOutParameter(5, Types.INTEGER);
            cs.execute();
            // Reading the out parameter inside the synchronized block makes sure no other thread
            // has run the statement again before the id is read.
            return new TestSeries(cs.getLong(5), msrName, msrDesc, msrDate, wirelessPortInstance);
        }
    }

    /**
     * Removes a series and its dependent rows in one anonymous block bound to msrId. It first
     * collects the TKN ids that the series' WTEST~ rows point to and deletes those TRASSENKN~
     * rows, then deletes the WTEST~ rows, then the TESTSERIES~ row. The TKN ids are gathered
     * before the WTEST~ rows are gone because those rows are the only link. FOR UPDATE NOWAIT
     * makes the block fail with an SQLException, without waiting, if another session holds one of
     * these rows. The COUNT checks skip a FORALL when its collection is empty.
     */
    public void deleteTestSeries(long msrId) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql =  "declare " +
          " msrId NUMBER := ?;"+
          "  tknIds p_type.typNumList;"+
          "  msgIds p_type.typNumList;"+
        "begin "+
                 " select t.TKN_ID BULK COLLECT into tknIds "+
                  " from INFOCABLE.TRASSENKN~ t "+
                  "  where exists "+
                  "   (select w.MSG_ID from INFOCABLE.WTEST~ w "+
                "    where msrId=w.MSR_ID and w.TKN_ID=t.TKN_ID) FOR UPDATE NOWAIT ; " +
                // Lösche Trassen TKN
                " if tknIds.COUNT > 0 then " +
                "   forall i in tknIds.first..tknIds.last "+
                 "     delete INFOCABLE.TRASSENKN~ where tknIds(i)=TKN_ID; "+
                " end if; "+
                " select MSG_ID BULK COLLECT into msgIds "+
                 " from INFOCABLE.WTEST~ where msrId=MSR_ID FOR UPDATE NOWAIT ; " +
                // lösche die Einzelmesswerte
                " if msgIds.COUNT > 0 then " +
                    "   forall i in msgIds.first..msgIds.last "+
                "     delete INFOCABLE.WTEST~ where msgIds(i)=MSG_ID; "+
                " end if; "+
                " for d in (select MSR_ID from INFOCABLE.TESTSERIES~ "+
                           "           where msrId=MSR_ID FOR UPDATE NOWAIT ) loop "+
                // lösche die Messserie
                "   delete from INFOCABLE.TESTSERIES~ where d.MSR_ID=MSR_ID; "+
                " end loop;"+
                "end;";
         // The block has a single placeholder, the initializer of msrId, and it runs through a
         // PreparedStatement.
         PreparedStatement ps =
                 db.getPreparedStatement(getClass()+"#deleteTestSeries", db.prepareSql(sql));
         synchronized (ps) {
            ps.setLong(1, msrId);
            ps.execute();
         }
     }

    /**
     * Writes the new description to the row with the series' id and only then sets it on the
     * passed object, so if execute throws, the object keeps its old description.
     */
    public void updateMsrDesc(TestSeries testSeries, String msrDesc) throws SQLException {
            IfcaDatabase db = getDatabase();
            String sql = "update INFOCABLE.TESTSERIES~ set MSR_DESC=? where MSR_ID=?";
            PreparedStatement ps = db.getPreparedStatement(getClass()+"#updateMsrDesc", db.prepareSql(sql));
            synchronized (ps) {
                ps.setString(1, msrDesc);
                ps.setLong(2, testSeries.getId());
                ps.execute();
                testSeries.setMsrDesc(msrDesc);
            }
    }

    /**
     * Returns the CPF id of the root TKN of the parent instance of the series' port. The Optional
     * chain returns 0 when getRootInstanceTkn returns null, or when the TKN has no location or its
     * location has no CPF id.
     */
    public long getCpfId(TestSeries testSeries) throws SQLException {
        IfcaDatabase db = getDatabase();
        TknMethods tknMethods = TknMethods.getInstance(db);
        Tkn tkn = tknMethods.getRootInstanceTkn(testSeries.getWirelessPortInstance().getParentInstance());
        return Optional.ofNullable(tkn).map(Tkn::getTknLocation).map(TknLocation::getCpfId).orElse(0L);
    }
}
