package de.daldavik.infocable.database.methods.instance.cable;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.WireTypeMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.model.catalog.WireType;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.factory.InstanceFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.Wire;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Methoden zum Zugriff der Richt-Leiter-Beziehung zwischen einem Wire und ihrem
 * jeweiligen Bezug.
 */
public class WireInstanceMethods extends IfcaDatabaseMethods {

    /**
     * Returns the one WireInstanceMethods registered with this database, creating and registering
     * it on first use. Two threads racing here could each add an instance, since the lookup and
     * the add are not atomic.
     */
    public static WireInstanceMethods getInstance(Database database) {
        return Optional.ofNullable(database.
                getDatabaseMethods(WireInstanceMethods.class))
                .orElseGet(() -> database.
                addDatabaseMethods(new WireInstanceMethods(database)));
    }

    private WireInstanceMethods(Database database) {
        super(database);
    }

    /**
     * Erzeugt eine neue Ader mit einem bestimmten Typ und dem Namen, das es in
     * der Datenbank persistent macht.
     *
     * @param wireName der Name der Ader.
     * @param wireType der Typ, der sein muss.
     * @return eine aktivierte und persistente Ader, die es nicht mal gab.
     * @throws SQLException
     */
    public Wire createWire(String wireName, WireType wireType) throws SQLException {
        IfcaDatabase db = getDatabase();
        // The anonymous block inserts and reads S_LTI.CURRVAL in the same session, so the out
        // parameter is the LTI_ID just drawn by NEXTVAL. The "~" suffix on table names is resolved
        // by prepareSql.
        String sql = "begin" + "  insert into INFOCABLE.LTI~ " + "(LTI_ID,"
                + " LT_ID, LTI_NAME)" + "  select S_LTI.NEXTVAL, ?, ?"
                + " from dual; " + " ? := S_LTI.CURRVAL;" + "end;";
        CallableStatement cs = db.prepareCall(getClass().getSimpleName()+".createWire", db.prepareSql(sql));
        Wire wire;
        // The statement is cached and shared under its key, so binding, executing and reading the
        // out parameter must happen under one lock, or another thread could overwrite the
        // parameters in between.
        synchronized (cs) {
            cs.setLong(1, wireType.getId());
            cs.setString(2, wireName);
            cs.registerOutParameter(3, Types.INTEGER);
            cs.execute();
            // The new id is read as a long, although it is registered as INTEGER. The factory
            // builds the Wire object from that id without reading the row back.
            wire = InstanceFactory.getFactory(db, InstanceFactory.class).createWire(cs.getLong(3), wireName, wireType);
            // The wire receives the database's active state only when one is set; with no active
            // state it carries no status.
            Optional.ofNullable(db.getActiveState()).ifPresent((status) -> {
                wire.addStatus(status);
            });
        }
        return wire;
    }

    /**
     * Gibt einer Ader zurück, der die übergebene ID hat.
     *
     * @param ltiId die Ader-Id
     * @return die Ader mit der Id oder null, wenn es keine gibt.
     * @throws SQLException
     */
    public Wire getWireFromId(long ltiId) throws SQLException {
        // Looks in the factory cache first and queries LTI only on a miss. A row that is found is
        // put into the cache, so later calls for the same id return the same object. An unknown id
        // returns null and caches nothing.
        IfcaDatabase db = getDatabase();
        Wire wire;
        InstanceFactory factory = InstanceFactory.
                getFactory(db, InstanceFactory.class);

        wire = factory.getWire(ltiId);
        if (wire == null) {
            String sql = "select LTI_ID, LT_ID, LTI_NAME from INFOCABLE.LTI~ where ?=LTI_ID";
            PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName()+".getWireFromId", db.prepareSql(sql));
            synchronized (ps) {
                ps.setObject(1, ltiId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        /* ************************************************ */
                        /* ************ Wiretype *********************** */
                        /* ************************************************ */
                        WireTypeMethods wireTypeMethods = WireTypeMethods.
                                getInstance(db);
                        // Column order matches the select: 1 is LTI_ID, 2 is LT_ID (the wire type
                        // id), 3 is LTI_NAME.
                        wire = new Wire(rs.getLong(1), rs.getString(3),
                                wireTypeMethods.getWireType(rs.getLong(2)));
                        factory.putWire(wire);
                    }
                }
            }
        }
        return wire;
    }

    /**
     * Gibt die mit der Instanz verbundenen Wire-Instanzen aus. Ergänzt wird
     * auch deren Kontakt.
     *
     * @param cable die Instanz, dessen Adern bzw. Kontakte verbunden sind.
     * @return die Adern der Instanz.
     * @throws java.sql.SQLException
     */
    public Collection<Wire> getWires(NetObject cable) throws SQLException {
      IfcaDatabase db = getDatabase();
        /* ************************************************ */
        /* ************ Wire with corresponding cores ***** */
        /* ************************************************ */
        CoreInstanceMethods cim = CoreInstanceMethods.getInstance(db);
        // The cast assumes every NetObject passed in is an Instance; any other kind throws
        // ClassCastException.
        Instance instance = (Instance) cable;
        // Loads only while the instance reports that its wires are not yet added. Otherwise the
        // wires already held by the instance are returned without a query.
        if (!instance.isWiresAdded()) {
            // Only occupied contacts (AEI_BELEGT='j') count, and distinct keeps a wire reached
            // through several contacts from being added twice.
            String sql = "select distinct LTI_ID from INFOCABLE.LTI_AEI~ la, INFOCABLE.AEI~ a where ?=KTI_ID and AEI_BELEGT='j' and a.AEI_ID=la.AEI_ID";
            PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName()+".getWires", db.prepareSql(sql));
            synchronized (ps) {
                ps.setObject(1, instance.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        Wire wire = getWireFromId(rs.getLong(1));
                        instance.addWire(wire);
                        // Called for its effect of loading the core instances of each wire; its
                        // result is not used here.
                        cim.getCoreInstancesFromWire(wire);
                    }
                }
            }
        }
        return instance.getWires();
    }

    /**
     * Liefert die Kabel, die entsprechende Adern bzw. Kerne enthalten. Hier
     * werden nicht die Adern bzw kerne Instanzen ausgegeben, da diese
     * logischerweise schon kennt, wenn sie nach Kabelinstanzen sucht.
     *
     * @param wires die Kerninstanz bzw. entsprechende Ader, nach denen gesucht
     * wird.
     * @return die Kabelinstanzen, in denen die Adern bzw. Kerne mitgespeichert
     * sind. User des Codes muss erstmal nach entsprechende Kerninstanzen
     * Zuordnung schauen.
     * @throws java.sql.SQLException
     */
    public Collection<Instance> getCables(Wire... wires) throws SQLException {
        IfcaDatabase db = getDatabase();
        Collection<Instance> cables = new ArrayList<>(2);
        // IdIterator hands out the ids in batches. Each batch goes into its own IN list, so a long
        // varargs array becomes several queries rather than one oversized IN clause.
        IdIterator<Long> wireIds = new IdIterator(Arrays.stream(wires).
                map(Wire::getId));
        String format = "select distinct KTI_ID from "
                + "INFOCABLE.AEI~ a, INFOCABLE.LTI_AEI~ la "
                + "where la.LTI_ID in (%s) and la.AEI_ID=a.AEI_ID";
        while (wireIds.hasNext()) {
            // The ids are formatted straight into the SQL text and not bound. That is why a fresh
            // Statement is used here instead of a cached PreparedStatement.
            String sql = String.format(format, wireIds.nextIds());
            try (Statement s = db.createStatement();
                    ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
                while (rs.next()) {
                    Instance cable
                            = instanceMethods.getInstanceById(rs.getLong(1));
                    // A cable found in more than one batch is added once per batch, so the result
                    // can hold duplicates when the ids span several batches.
                    cables.add(cable);
                    // Loads the wires of each cable found, so callers can go from the cable to its
                    // wires without another query.
                    getWires(cable);
                }
            }
        }
        // cables is never null at this point, so an empty input gives an empty ArrayList.
        return Optional.ofNullable(cables).orElse(Collections.emptyList());
    }

    /**
     * Speichert geänderte Eigenschaften einer Ader.
     *
     * @param wire die Ader, dessen geänderte Eigenschaften gespeichert werden
     * sollen. Die AD Id ist der Zeiger auf dem Datensatz, der aktualisiert
     * wird.
     * @return true, wenn die Veränderungen vorgenommen wurden; sonst Fehler.
     */
    public boolean updateWire(Wire wire) {
        // Returns false and logs the SQLException instead of throwing it. Only LTI_NAME is
        // written; the wire type is not updated.
        boolean success = true;
        try {

            IfcaDatabase db = getDatabase();
            String sql = "update INFOCABLE.LTI~ set LTI_NAME=? where LTI_ID=?";
            sql = db.prepareSql(sql);
            PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName()+".updateWire", sql);
            synchronized (ps) {
                ps.setString(1, wire.getName());
                ps.setLong(2, wire.getId());
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            success = false;
            Logger.getLogger(getClass().getName()).
                    log(Level.SEVERE, null, e);
        }
        return success;
    }

}
