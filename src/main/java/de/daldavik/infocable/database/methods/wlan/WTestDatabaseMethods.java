/*
 * Stores, reads and deletes WTEST rows, the single measurements of a TestSeries, each paired with
 * a TKN that records where it was taken. To insert a WTest, the code first writes a TRASSENKN~ row
 * and a TKN_CPF~ row for its Tkn and hands that Tkn to TknFactory, then writes the WTEST~ row that
 * points at the new TKN_ID. Deleting runs the other way: it removes the WTEST~ rows first, then
 * the TRASSENKN~ rows they named. Reading rebuilds each WTest with its Tkn from TknMethods. Two
 * helpers find the access point (the parent instance of the series' port) and the measurement's
 * distance from it.
 */
package de.daldavik.infocable.database.methods.wlan;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.instance.tkn.TknMethods;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.factory.TknFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.model.records.TknArt;
import de.daldavik.infocable.model.wlan.TestSeries;
import de.daldavik.infocable.model.wlan.WTest;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class WTestDatabaseMethods extends IfcaDatabaseMethods {

    private WTestDatabaseMethods(Database database) {
        super(database);
    }

    /**
     * Returns the object already registered with db, or creates and registers one on first use.
     */
    public static WTestDatabaseMethods getInstance(IfcaDatabase db) {
        WTestDatabaseMethods wtestDatabaseMethods = db.getDatabaseMethods(WTestDatabaseMethods.class);
        if (Objects.isNull(wtestDatabaseMethods)) {
            wtestDatabaseMethods = new WTestDatabaseMethods(db);
            db.addDatabaseMethods(wtestDatabaseMethods);
        }
        return wtestDatabaseMethods;
    }

    /**
     * Loads all measurements of a series. Each row's TKN_ID is resolved with its own
     * TknMethods.getTknById call, and every WTest gets the passed series object.
     */
    public List<WTest> getWTests(TestSeries testSeries) throws SQLException {
        List<WTest>wtests = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String sql = "select MSG_ID, MSG_SIGNAL, MSG_TIME, TKN_ID "+
                     "from INFOCABLE.WTEST~ where MSR_ID=?";
        PreparedStatement ps = db.getPreparedStatement(getClass()+"#getMessWerte", db.prepareSql(sql));
        synchronized (ps) {
            ps.setObject(1, testSeries.getId());
            try (ResultSet rs = ps.executeQuery()) {
                TknMethods tknMethods  = TknMethods.getInstance(db);
                while (rs.next()) {
                    Tkn tkn = tknMethods.getTknById(rs.getLong(4));
                    WTest wTest = new WTest(rs.getLong(1), rs.getLong(2),
                            rs.getTimestamp(3), testSeries, tkn);
                    wtests.add(wTest);
                }
            }
        }
        return wtests;
    }

    public void insertIntoWTest(WTest wTest) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = "begin"+
                "  insert into WTEST~ (MSG_ID, MSR_ID, MSG_SIGNAL, MSG_TIME, TKN_ID) "+
                " select S_WTEST.nextval, ?, ?, ?, ? from dual; "+
                " ? :=  S_WTEST.currval;"+
                "end;";
        CallableStatement cs = db.prepareCall(getClass()+"#insertIntoWTest", db.prepareSql(sql));
        synchronized (cs) {
            // Order matters here: insertMsgTrassenkn runs first because it gives the Tkn the new
            // id that is then bound as TKN_ID. The WTest then takes its id from S_WTEST.currval,
            // so both the WTest and its Tkn are changed in place.
            insertMsgTrassenkn(wTest.getTkn());
            cs.setLong(1, wTest.getTestSeries().getId());
            cs.setLong(2, wTest.getMsgSignal());
            // MSG_TIME is bound as a Timestamp, so the time of day is kept.
            cs.setTimestamp(3, new Timestamp(wTest.getMsgTime().getTime()));
            cs.setLong(4, wTest.getTkn().getId());
            cs.registerOutParameter(5, Types.INTEGER);
            cs.execute();
            wTest.setId(cs.getLong(5));
        }
    }

    /**
     * Creates a TRASSENKN~ row of kind TknArt.WTEST and a TKN_CPF~ row holding the Tkn's CPF id,
     * x, y, z and ETG id. Both rows share one S_TRASSENKN value, which is returned in parameter 7,
     * written into the Tkn, and the Tkn is then passed to TknFactory.putTkn.
     */
    private void insertMsgTrassenkn(Tkn tkn) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = "begin "+
                "insert into TRASSENKN~(TKN_ID, TKN_ART) "+
                " select S_TRASSENKN.nextval, ? from dual; "+
                " insert into TKN_CPF~(TKN_ID, CPF_ID, TKN_CPF_X, TKN_CPF_Y, TKN_CPF_Z, ETG_ID) "+
                "  values (S_TRASSENKN.currval, ?, ?, ?, ?, ? ); "+
                " ? := S_TRASSENKN.currval;"+
                "end;";
        CallableStatement cs = db.prepareCall(getClass()+"#insertIntoTrassenkn", db.prepareSql(sql));
        synchronized (cs) {
            cs.setString(1, TknArt.WTEST.getDbSymbol());
            cs.setLong(2, tkn.getTknLocation().getCpfId());
            cs.setDouble(3, tkn.getTknLocation().getLocation().getX());
            cs.setDouble(4, tkn.getTknLocation().getLocation().getY());
            cs.setDouble(5, tkn.getTknLocation().getLocation().getZ());
            cs.setLong(6, tkn.getTknLocation().getEtgId());
            cs.registerOutParameter(7, Types.INTEGER);
            cs.execute();
            tkn.setId(cs.getLong(7));
            TknFactory.getFactory(db, TknFactory.class).putTkn(tkn);
        }
    }

    /**
     * Deletes the given measurements in batches. For each batch, the ids from IdIterator.nextIds()
     * fill the %s inside the typNumList constructor through String.format, and the batch runs as
     * its own Statement. RETURNING collects the TKN_IDs of the deleted WTEST~ rows, so the second
     * FORALL removes exactly their TRASSENKN~ rows.
     */
    public void deleteWTests(List<WTest>wTests) throws SQLException {
        IfcaDatabase db = getDatabase();
        IdIterator<Long> msgIds = new IdIterator<>(wTests.stream().map(AbstractNetObject::getId));
        String format = "declare "+
                " msgIds p_type.typNumList := p_type.typNumList(%s); "+
                " tknIds p_type.typNumList;"+
                "begin "+
                " forall i in msgIds.first..msgIds.last " +
                "   delete INFOCABLE.WTEST~ where msgIds(i)=MSG_ID " +
                "   RETURNING TKN_ID BULK COLLECT into tknIds; " +
                " forall x in tknIds.first..tknIds.last " +
                "   delete from INFOCABLE.TRASSENKN~ where tknIds(x)=TKN_ID;"+
                "end;";
        while(msgIds.hasNext()) {
            String sql = String.format(format, msgIds.nextIds());
            try (Statement s = db.createStatement()) {
                s.execute(db.prepareSql(sql));
            }
        }
    }

    /**
     * Measures the distance in meters between the measurement's location and the access point's
     * root TKN location on the same CPF. The method returns 0 when there is no access point or
     * when that TKN has no location on the measurement's CPF.
     */
    public double getAccessPointDistanceInMeter(WTest wtest) throws SQLException {
        Instance accessPointInstance = getAccessPointInstance(wtest);
        if (Objects.nonNull(accessPointInstance)) {
            IfcaDatabase db = getDatabase();
            TknMethods tknMethods = TknMethods.getInstance(db);
            TknLocation tl1 = wtest.getTkn().getTknLocation();
            Tkn tkn2 = tknMethods.getRootInstanceTkn(accessPointInstance);
            // getCompFileLocation picks the access point's location on the measurement's own CPF,
            // so both points are compared within one CPF.
            TknLocation tl2 = tkn2.getCompFileLocation(tl1.getCpfId()).orElse(null);
            if (Objects.nonNull(tl2)) {
                return tl1.getLocationInMeter().distance(tl2.getLocationInMeter());
            }
        }
        return 0;
    }

    /**
     * Gives the parent instance of the series' port, or null when the port or its parent is null.
     */
    public Instance getAccessPointInstance(WTest wtest) {
       return Optional.ofNullable(wtest.getTestSeries().getWirelessPortInstance())
               .map(PortInstance::getParentInstance).filter(Objects::nonNull)
               .orElse(null);
    }
}
