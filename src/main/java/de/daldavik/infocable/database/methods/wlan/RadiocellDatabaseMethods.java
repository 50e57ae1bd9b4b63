/*
 * Reads and writes radio cells in INFOCABLE.RADIOCELL and follows their links in RC_WPOI to port
 * instances and from there to component instances. Each call gets its statement from the
 * IfcaDatabase under a key built from this class and the method name. It binds parameters and
 * executes while holding the statement's monitor, so one call's binding and execution stay
 * together when the statement object is shared. Reads turn each row into a Radiocell through
 * RadioCellFactory or into an Instance through InstanceMethods. Writes wrap their single statement
 * in startTransaction and commitTransaction, and roll back and rethrow on any SQLException or
 * RuntimeException.
 */
package de.daldavik.infocable.database.methods.wlan;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.model.catalog.Radiocell;
import de.daldavik.infocable.model.factory.RadioCellFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.WpoTyp;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Database methods for radio cells.
 */
public class RadiocellDatabaseMethods extends IfcaDatabaseMethods {

    private RadiocellDatabaseMethods(Database database) {
        super(database);
    }

    /**
     * Looks up an object registered on the database under this class; only when none is found is a
     * new one created and registered, so later lookups can reuse it.
     */
    public static RadiocellDatabaseMethods getInstance(final IfcaDatabase ifcadb) {
        RadiocellDatabaseMethods radiocellDatabaseMethods = ifcadb.getDatabaseMethods(RadiocellDatabaseMethods.class);
        if (Objects.isNull(radiocellDatabaseMethods)) {
            radiocellDatabaseMethods = new RadiocellDatabaseMethods(ifcadb);
            ifcadb.addDatabaseMethods(radiocellDatabaseMethods);
        }
        return radiocellDatabaseMethods;
    }

    public Collection<Radiocell> getRadiocells() throws SQLException {
        Collection<Radiocell> radiocells = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        // Rows come sorted by RC_NAME. The column order here must match the positions read in the
        // loop (1 is the id, 4 the broadcast value, 7 RC_LINE) and the argument order of
        // createRadiocell.
        final String sql = "select RC_ID, RC_NAME, RC_DESC, RC_BROADCAST, RC_CRYPT, RC_KEY, RC_LINE from INFOCABLE.RADIOCELL order by RC_NAME";
        try (final Statement s = db.createStatement(); final ResultSet rs = s.executeQuery(sql)) {
            final RadioCellFactory radioCellFactory = RadioCellFactory.getFactory(db, RadioCellFactory.class);
            while (rs.next()) {
                // RC_BROADCAST is stored as a string and mapped to a Publicity through getType;
                // insert and update write it back through getPublicity().getType().
                radiocells.add(radioCellFactory.createRadiocell(rs.getLong(1), rs.getString(2), rs.getString(3), Radiocell.Publicity.getType(rs.getString(4)), rs.getString(5), rs.getString(6), rs.getString(7)));
            }
        }
        // An empty table yields an empty list, not null.
        return radiocells;
    }

    public List<Radiocell> getInstanceRadiocells(Instance instance) throws SQLException {
        List<Radiocell> radiocells = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        // Joins the instance's port rows in POI to the RC_WPOI link rows, giving one result row
        // per link. A cell linked to two ports of the same instance therefore appears twice in the
        // list.
        final String sql = "select rc.RC_ID, rc.RC_NAME, rc.RC_DESC, rc.RC_BROADCAST, rc.RC_CRYPT, rc.RC_KEY, rc.RC_LINE from INFOCABLE.RADIOCELL rc, INFOCABLE.RC_WPOI~ wp, INFOCABLE.POI~ p"
                + " where p.KTI_ID=? and p.POI_ID=wp.POI_ID and wp.RC_ID=rc.RC_ID";
        // SQL naming tables that end in ~ is passed through db.prepareSql before it is prepared,
        // as every statement in this class that names such tables does.
        final PreparedStatement ps = db.getPreparedStatement(RadiocellDatabaseMethods.class + "#getInstanceRadiocells", db.prepareSql(sql));
        synchronized (ps) {
            // The id is bound inside the lock because the statement may be shared; bound outside
            // it, another caller could overwrite the parameter before executeQuery runs.
            ps.setLong(1, instance.getId());
            try (final ResultSet rs = ps.executeQuery()) {
                final RadioCellFactory radioCellFactory = RadioCellFactory.getFactory(db, RadioCellFactory.class);
                while (rs.next()) {
                    radiocells.add(radioCellFactory.createRadiocell(rs.getLong(1), rs.getString(2), rs.getString(3), Radiocell.Publicity.getType(rs.getString(4)), rs.getString(5), rs.getString(6), rs.getString(7)));
                }
            }
        }
        return radiocells;
    }

    public Collection<Radiocell> getPortInstanceRadiocells(PortInstance portInstance) throws SQLException {
        Collection<Radiocell> radiocells = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        // The port instance's id is used directly as POI_ID, so no join to POI is needed; the
        // result holds the cells linked to that one port.
        final String sql = "select rc.RC_ID, rc.RC_NAME, rc.RC_DESC, rc.RC_BROADCAST, rc.RC_CRYPT, rc.RC_KEY, rc.RC_LINE from INFOCABLE.RADIOCELL rc, INFOCABLE.RC_WPOI~ wp"
                + " where wp.POI_ID=? and wp.RC_ID=rc.RC_ID";
        final PreparedStatement ps = db.getPreparedStatement(RadiocellDatabaseMethods.class + "#getPortInstanceRadiocells", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, portInstance.getId());
            try (final ResultSet rs = ps.executeQuery()) {
                final RadioCellFactory radioCellFactory = RadioCellFactory.getFactory(db, RadioCellFactory.class);
                while (rs.next()) {
                    radiocells.add(radioCellFactory.createRadiocell(rs.getLong(1), rs.getString(2), rs.getString(3), Radiocell.Publicity.getType(rs.getString(4)), rs.getString(5), rs.getString(6), rs.getString(7)));
                }
            }
        }
        return radiocells;
    }

    public int getRadioCellConnectionCount(Radiocell radiocell) throws SQLException {
        IfcaDatabase db = getDatabase();
        // Counts the RC_WPOI link rows that reference the cell.
        final String sql = "select count(POI_ID) from INFOCABLE.RC_WPOI~ where RC_ID=?";
        final PreparedStatement ps = db.getPreparedStatement(RadiocellDatabaseMethods.class + "#getRadioCellConnectionCount", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, radiocell.getId());
            try (final ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return rs.getInt(1);
                }
            }

        }
        // An aggregate count without grouping returns one row, so this is only a fallback for an
        // empty result.
        return 0;
    }

    /**
     * Prüft, ob eine Instanz PPV-Radio-Verbindungen zu einer gegebenen Radiocell hat.
     *
     * @param instance  ausgewählte Instanz-Komponente
     * @param rcId      ID der Radio Cell.
     * @return true, wenn mindestens eine PPV-Radio-Verbindung der Instanz zur Radiocell gehört.
     * @throws SQLException bei Datenbank-Verbindungsfehlern.
     */
    public boolean isPpvRadioConnected(final Instance instance, final long rcId) throws SQLException {
        IfcaDatabase db = getDatabase();
        // A port of the instance may be either end of a PPV row (POI_ID_1 or POI_ID_2). The
        // PPV_RADIO rows of those PPV rows are then filtered by rcId.
        final String sql = "select count(pr.RC_ID) from INFOCABLE.PPV_RADIO~ pr, INFOCABLE.PPV~ pv, INFOCABLE.POI~ p "
                + "where p.KTI_ID=? and p.POI_ID in (pv.POI_ID_1, pv.POI_ID_2)"
                + "and pv.PPV_ID = pr.PPV_ID and pr.RC_ID =?";
        final PreparedStatement ps = db.getPreparedStatement(RadiocellDatabaseMethods.class + "#isPpvRadioConnected", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, instance.getId());
            ps.setLong(2, rcId);
            try (final ResultSet rs = ps.executeQuery()) {
                // Any count above zero means connected; a missing row is treated as not connected.
                return rs.next() && rs.getInt(1) > 0;
            }

        }
    }

    public void insertRadioCell(Radiocell radiocell) throws SQLException {
        IfcaDatabase db = getDatabase();
        // An Oracle anonymous block inserts with the next S_RADIOCELL value and assigns its
        // CURRVAL to the sixth placeholder, so the generated id comes back in the same call
        // without a second query. The five placeholders before it are name, description,
        // broadcast, crypt and KN_ID; KN_STATUS is fixed in the SQL.
        final String sql = "begin "
                + " insert into INFOCABLE.RADIOCELL (RC_ID, RC_NAME, RC_DESC, RC_BROADCAST, RC_CRYPT, "
                + "KN_ID, KN_STATUS)"
                + "   select S_RADIOCELL.NEXTVAL, ?, ?, ?, ?, "
                + "?, '1000' from dual; "
                + " ? := S_RADIOCELL.CURRVAL;"
                + "end;";
        final CallableStatement cs = db.prepareCall(RadiocellDatabaseMethods.class + "#insertRadioCell", sql);
        synchronized (cs) {
            try {
                // The transaction starts before binding, so an exception from binding, getKnId or
                // execution all reach the rollback below.
                db.startTransaction();
                cs.setString(1, radiocell.getName());
                cs.setString(2, radiocell.getDescription());
                cs.setString(3, radiocell.getPublicity().getType());
                cs.setObject(4, radiocell.getCrypting());
                cs.setString(5, db.getKnId("RADIOCELL"));
                // The out parameter is registered as INTEGER but read with getLong, which the
                // driver converts.
                cs.registerOutParameter(6, Types.INTEGER);
                cs.execute();
                // The caller's object receives the generated id; RC_KEY and RC_LINE are not
                // written by this insert.
                radiocell.setId(cs.getLong(6));
                db.commitTransaction();
            } catch (SQLException | RuntimeException ex) {
                db.rollbackTransaction();
                // The original exception is rethrown after rollback, so callers see the real cause
                // rather than a wrapper.
                throw ex;
            }
        }
    }

    public void deleteRadioCell(Radiocell radiocell) throws SQLException {
        IfcaDatabase db = getDatabase();
        // This statement touches only RADIOCELL; link rows are removed separately through
        // RcWpoiDatabaseMethods.deleteFromRcWpoi.
        final String sql = "delete from INFOCABLE.RADIOCELL where RC_ID=?";
        final PreparedStatement ps = db.getPreparedStatement(RadiocellDatabaseMethods.class + "#deleteRadioCell", sql);
        synchronized (ps) {
            try {
                db.startTransaction();
                ps.setLong(1, radiocell.getId());
                ps.execute();
                db.commitTransaction();
            } catch (SQLException | RuntimeException ex) {
                db.rollbackTransaction();
                throw ex;
            }
        }
    }

    public void updateRadioCell(Radiocell radiocell) throws SQLException {
        IfcaDatabase db = getDatabase();
        // Only name, description, broadcast and crypt change; KN fields, RC_KEY and RC_LINE keep
        // their stored values. An RC_ID with no row updates nothing and raises no error.
        final String sql = "update INFOCABLE.RADIOCELL set RC_NAME=?, RC_DESC=?, RC_BROADCAST=?,"
                + " RC_CRYPT=? where RC_ID=?";
        final PreparedStatement ps = db.getPreparedStatement(RadiocellDatabaseMethods.class + "#updateRadioCell", sql);
        synchronized (ps) {
            try {
                db.startTransaction();
                ps.setString(1, radiocell.getName());
                ps.setString(2, radiocell.getDescription());
                ps.setString(3, radiocell.getPublicity().getType());
                ps.setString(4, radiocell.getCrypting());
                ps.setLong(5, radiocell.getId());
                ps.execute();
                db.commitTransaction();
            } catch (SQLException | RuntimeException ex) {
                db.rollbackTransaction();
                throw ex;
            }
        }
    }

    public boolean checkForUniqueName(final String rcName, long rcId) throws SQLException {
        IfcaDatabase db = getDatabase();
        // Counts other cells with the same name and excludes rcId, so a cell being edited does not
        // collide with itself. Example: if cell 5 is named "A", checkForUniqueName("A", 5) counts
        // 0 and returns true, while checkForUniqueName("A", 7) counts 1 and returns false. For a
        // new cell, pass an id that no row has.
        final String sql = "select count(RC_ID) from INFOCABLE.RADIOCELL where RC_NAME=? and not RC_ID=?";
        final PreparedStatement ps = db.getPreparedStatement(RadiocellDatabaseMethods.class + "#checkForUniqueName", sql);
        synchronized (ps) {
            ps.setString(1, rcName);
            ps.setLong(2, rcId);
            try (final ResultSet rs = ps.executeQuery()) {
                return rs.next() && rs.getInt(1) == 0;
            }
        }
    }

    /**
     * Iterates over all wlan radio cell components of a radio cell.
     *
     * @param rcId the id of the radio cell.
     * @param wpoTyp component type of the radio cell components.
     * @return radio cell components.
     *
     * @throws SQLException in case of a database connection problem.
     */
    public Collection<Instance> getComponentsOfRadiocellByWpoTyp(long rcId, WpoTyp wpoTyp) throws SQLException {
        final List<Instance> instances = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        // Gives one row per RC_WPOI link whose port has the given WPO_TYP, so a component with two
        // such ports linked to the cell appears twice in the result.
        final String sql = "select i.KTI_ID from INFOCABLE.KTI~ i,"
                + " INFOCABLE.POI~ p,"
                + " INFOCABLE.WPOI~ wp,"
                + " INFOCABLE.RC_WPOI~ rc"
                + " where rc.RC_ID=?"
                + " and rc.POI_ID=wp.POI_ID"
                + " and wp.WPO_TYP=?"
                + " and wp.POI_ID=p.POI_ID"
                + " and p.KTI_ID=i.KTI_ID ";
        final PreparedStatement ps = db.getPreparedStatement(RadiocellDatabaseMethods.class + "#getComponentsOfRadiocellByWpoTyp", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, rcId);
            // The type is matched against WPO_TYP by its toString form.
            ps.setString(2, wpoTyp.toString());
            try (final ResultSet rs = ps.executeQuery()) {
                final InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
                final PortInstanceMethods portInstanceMethods = PortInstanceMethods.getInstance(db);
                while (rs.next()) {
                    // Each id is resolved through InstanceMethods, one lookup per row; the
                    // getPortInstances call below runs only for its effect and its result is
                    // discarded.
                    Instance instance = instanceMethods.getInstanceById(rs.getLong(1));
                    instances.add(instance);
                    // preload all port instances of the component
                    portInstanceMethods.getPortInstances(instance, false);
                }
            }
        }
        return instances;
    }

    /**
     * Iterates over all wlan components of a radio cell.
     *
     * @param rcId the id of the radio cell.
     * @return radio cell components.
     *
     * @throws SQLException in case of a database connection problem.
     */
    public Collection<Instance> getComponentsOfRadiocell(long rcId) throws SQLException {
        final List<Instance> components = new ArrayList<>();
        IfcaDatabase db = getDatabase();
        // Uses the same join as the typed variant but with no WPO_TYP filter and no port loading;
        // repeated components are kept here too.
        final String sql = "select i.KTI_ID from INFOCABLE.KTI~ i,"
                + " INFOCABLE.POI~ p,"
                + " INFOCABLE.WPOI~ wp,"
                + " INFOCABLE.RC_WPOI~ rc"
                + " where rc.RC_ID=?"
                + " and rc.POI_ID=wp.POI_ID"
                + " and wp.POI_ID=p.POI_ID"
                + " and p.KTI_ID=i.KTI_ID ";
        final PreparedStatement ps = db.getPreparedStatement(RadiocellDatabaseMethods.class + "#getComponentsOfRadiocell", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, rcId);
            try (final ResultSet rs = ps.executeQuery()) {
                final InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
                while (rs.next()) {
                    Instance instance = instanceMethods.getInstanceById(rs.getLong(1));
                    components.add(instance);
                }
            }
        }
        return components;
    }

    /**
     * Iterates over all wlan components which have wireless ports.
     *
     * @return all access points.
     * @throws SQLException in case of a connection problem.
     */
    public Collection<Instance> getAllComponents() throws SQLException {
        final List<Instance> accesspoints = new ArrayList<>();
        IfcaDatabase db = getDatabase();
        // Joins every WPOI row to its port and component, so a component with several wireless
        // ports yields several rows.
        final String sql = "select i.KTI_ID from INFOCABLE.KTI~ i, "
                + "INFOCABLE.POI~ p, INFOCABLE.WPOI"
                + " where WPOI.POI_ID = p.POI_ID"
                + " and p.KTI_ID = i.KTI_ID";
        final PreparedStatement ps = db.getPreparedStatement(RadiocellDatabaseMethods.class + "#getAllComponents", db.prepareSql(sql));
        synchronized (ps) {
            try (final ResultSet rs = ps.executeQuery()) {
                final InstanceMethods isntanceMethods = InstanceMethods.getInstance(db);
                while (rs.next()) {
                    final Instance instance = isntanceMethods.getInstanceById(rs.getLong(1));
                    accesspoints.add(instance);
                }
            }
        }
        // distinct() removes repeats by Instance.equals while keeping first-seen order.
        return accesspoints.stream().distinct().collect(Collectors.toList());
    }

}
