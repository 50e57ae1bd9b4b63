/*
 * Keeps the stored occupation (POI_BELEGT) of ports in line with their patch connections and with
 * the ports they pass through. The public updatePoiBelegt turns a missing or free value into
 * CONN_CONN when either connection table lists the port, reloads the port's stored value, and then
 * branches on visibility: a visible port is weighed against its hidden transit ports, while a
 * hidden port is written first and its visible transit ports are then re-evaluated, partly through
 * updateVisPort again. Every change goes through the private updatePoiBelegt, which writes the
 * row, updates the in-memory port and collects it in the caller's list.
 */
package de.daldavik.infocable.database.methods.instance.port;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.PortOccupy;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Methods to handle port occupation.
 */
public class PortOccupyMethods extends IfcaDatabaseMethods {

    private PortOccupyMethods(final Database database) {
        super(database);
    }

    /**
     * Returns the instance registered on this database, creating and registering one on first use
     * so later calls share it.
     */
    public static PortOccupyMethods getInstance(final IfcaDatabase db) {
        return Optional.ofNullable(db.getDatabaseMethods(PortOccupyMethods.class))
                .orElseGet(() -> {
                    PortOccupyMethods methods = new PortOccupyMethods(db);
                    db.addDatabaseMethods(methods);
                    return methods;
                });
    }

    /**
     * Aktualisiert die Belegung eines Ports. Eine freie (oder fehlende)
     * Belegung wird zu CONN_CONN, wenn der Port Patchverbindungen hat.
     *
     * @param poi - der Port
     * @param belegt - die neue Belegung oder null
     * @param poiIds - sammelt die geänderten Ports, darf null sein
     * @throws SQLException
     */
    public void updatePoiBelegt(final PortInstance poi, PortOccupy belegt, final Collection<PortInstance> poiIds)
            throws SQLException {
        // A null value is treated as free and then raised below if connections exist; immer
        // records that it was null and is passed down the chain.
        boolean immer = (belegt == null);
        if (immer) {
            belegt = PortOccupy.FREE_FREE;
        }
        boolean isFrei = Objects.equals(belegt, PortOccupy.FREE_FREE);
        if (isFrei) {
            int count;
            // The PPV_KTI table is queried only while the port is still free, so a hit in the PPV
            // table skips the second query; a count of 0 in both leaves FREE_FREE, and a failed
            // count query also yields 0.
            for (int i = 0; isFrei && i < 2; i++) {
                if (i == 0) {
                    count = getCountPpvFromPoi("INFOCABLE.PPV~", poi.getId());
                } else {
                    count = getCountPpvFromPoi("INFOCABLE.PPV_KTI~", poi.getId());
                }
                if (count > 0) {
                    belegt = PortOccupy.CONN_CONN;
                    isFrei = false;
                }
            }
        }
        // Reloads the stored occupation into the object, because the private updatePoiBelegt
        // compares against poi.getPortOccupy() to decide whether to write, and a stale value could
        // skip a needed write.
        getPoiBelegt(poi);

        if (poi.isVisible()) {
            updateVisPort(poi, belegt, immer, poiIds);
        } else {
            updateHidePort(poi, belegt, immer, poiIds);
        }
    }

    /**
     *
     * @param poi - der sichtbare Port
     * @param belegt - belegt PPVs des Ports
     * @throws SQLException
     */
    private void updateVisPort(final PortInstance poi, PortOccupy belegt,
            final boolean immer, final Collection<PortInstance> poiIds) throws SQLException {
        // Occupation of the hidden transit ports, or null when the port has none.
        PortOccupy poiBelegt = checkHideTransitPorts(poi.getId());

        // CONN_CONN becomes CONN_FREE when the hidden side is FREE_FREE, and FREE_FREE becomes
        // FREE_CONN when there is no hidden transit port or the hidden side is CONN_CONN; every
        // other combination is stored as given.
        if (belegt.equals(PortOccupy.CONN_CONN)) {
            if (poiBelegt != null && poiBelegt.equals(PortOccupy.FREE_FREE)) {
                belegt = PortOccupy.CONN_FREE;
            }
        } else {
            if (belegt.equals(PortOccupy.FREE_FREE) && (poiBelegt == null
                    || poiBelegt.equals(PortOccupy.CONN_CONN))) {
                belegt = PortOccupy.FREE_CONN;
            }
        }
        updatePoiBelegt(poi, belegt, immer, poiIds);
    }

    /**
     * Ermittelt, ob ausgeblendete Transitports vorhanden sind, die den Port
     * belegen.
     */
    private PortOccupy checkHideTransitPorts(final long poi_id) throws SQLException {
        IfcaDatabase db = this.getDatabase();
        String sql = getTransportQuery("POI_BELEGT,POI_EINBAU", poi_id,
                0, "");
        PortOccupy occupy = null;
        try (Statement s = db.createStatement();
                ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
            if (rs != null) {
                while (rs.next()) {
                    String poiEinbau = rs.getString("POI_EINBAU");
                    // Only rows whose POI_EINBAU does not start with j or J count as hidden. The
                    // result is the last hidden row's value, except that the loop stops at the
                    // first CONN_CONN: hidden rows FREE_FREE then CONN_FREE give CONN_FREE, while
                    // CONN_CONN then FREE_FREE give CONN_CONN.
                    if (poiEinbau.toLowerCase().charAt(0) != 'j') {// nicht sichtbar
                        occupy = PortOccupy.getOccupied(rs.getString("POI_BELEGT").charAt(0));
                        if (occupy.equals(PortOccupy.CONN_CONN)) {
                            break;// sicher belegt
                        }
                    }
                }
            }
        }
        return occupy;
    }

    /**
     *
     * @param poi - der auszublendende zu speichernde Port
     * @param belegt - der zu speichernde Wert
     * @throws SQLException
     */
    private void updateHidePort(PortInstance poi,
            final PortOccupy belegt, final boolean immer, final Collection<PortInstance> poiIds)
            throws SQLException {
        // The hidden port is written first, so checkHideTransitPorts in the updateVisPort calls
        // below already reads its new value from the database.
        updatePoiBelegt(poi, belegt, immer, poiIds);
        List<PortInstance> poiList = getVisTransitPorts(poi.getId());

        for (int i = 0; i < poiList.size(); i++) {
            poi = poiList.get(i);
            // When the hidden port becomes FREE_FREE, a visible CONN_CONN or FREE_CONN port is
            // recomputed through updateVisPort; when it becomes CONN_CONN, a visible FREE_FREE
            // turns into FREE_CONN and CONN_FREE into CONN_CONN directly. Other pairs leave the
            // visible port untouched.
            switch (poi.getPortOccupy()) {
                case CONN_CONN:
                    if (belegt.equals(PortOccupy.FREE_FREE)) {
                        updateVisPort(poi, PortOccupy.CONN_CONN, immer, poiIds);
                    }
                    break;
                case FREE_FREE:
                    if (belegt.equals(PortOccupy.CONN_CONN)) {
                        updatePoiBelegt(poi, PortOccupy.FREE_CONN, immer, poiIds);
                    }
                    break;
                case CONN_FREE:
                    if (belegt.equals(PortOccupy.CONN_CONN)) {
                        updatePoiBelegt(poi, PortOccupy.CONN_CONN, immer, poiIds);
                    }
                    break;
                case FREE_CONN:
                    if (belegt.equals(PortOccupy.FREE_FREE)) {
                        updateVisPort(poi, PortOccupy.FREE_FREE, immer, poiIds);
                    }
                    break;
            }
        }
    }

    private void updatePoiBelegt(PortInstance poi, PortOccupy belegt, boolean immer,
            final Collection<PortInstance> poiIds) throws SQLException {
        // Writes only when the value differs from the object's current one, and adds the port to
        // poiIds only if contains does not already find it.
        if (!poi.getPortOccupy().equals(belegt)) {
            updatePoiBelegt(poi.getId(), belegt);
            poi.setPortOccupy(belegt);
            if (poiIds != null && !poiIds.contains(poi)) {
                poiIds.add(poi);
            }
        }
    }

    /**
     * Counts rows of the given table with the port on either end. An SQLException is logged and
     * reported as 0, which the caller reads as no connections.
     */
    private int getCountPpvFromPoi(final String table, final long poi_id) {
        int count = 0;
        IfcaDatabase db = this.getDatabase();
        String sql = String.format("select count(PPV_ID) from %s where %d in (POI_ID_1, POI_ID_2)", table, poi_id);
        try (Statement s = db.createStatement();
                ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
            if (rs != null && rs.next()) {
                count = rs.getInt(1);
            }
        } catch (SQLException ex) {
            Logger.getLogger(PortOccupyMethods.class.getName()).log(Level.SEVERE,
                    null, ex);
        }
        return count;
    }

    private void getPoiBelegt(final PortInstance poi) throws SQLException {
        IfcaDatabase db = this.getDatabase();
        String sql = String.format("select POI_BELEGT from INFOCABLE.POI~ where POI_ID=%d", poi.getId());
        try (Statement s = db.createStatement();
                ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
            // With no matching row the object keeps its value; only the first character of
            // POI_BELEGT is decoded.
            if (rs.next()) {
                poi.setPortOccupy(PortOccupy.getOccupied(rs.getString(1).charAt(0)));
            }
        }
    }

    /**
     * Baut die Abfrage über die Transitports eines Ports.
     *
     * @param selection - die abgefragten Spalten
     * @param poi_id - pk Port
     * @param poi_lage - Lage des Ports
     * @param additionalCondition - angehängte Bedingung, z.B. eine where-Klausel
     * @return die SQL-Abfrage
     */
    public String getTransportQuery(final String selection,
            final long poi_id, final int poi_lage, final String additionalCondition) {
        // For example ("POI_ID", 42, 0, "where POI_EINBAU='j'") yields select POI_ID from
        // TABLE(p_poi.getTransitPorts(42, 0)) where POI_EINBAU='j'.
        return String.format("select %s from TABLE(p_poi.getTransitPorts(%d, %d)) %s",
                selection, poi_id, poi_lage, additionalCondition);
    }

    /**
     * Collects the visible transit ports (POI_EINBAU='j') as PortInstance objects loaded through
     * PortInstanceMethods.
     */
    private List<PortInstance> getVisTransitPorts(final long poi_id) throws SQLException {
        List<PortInstance> poiList = new ArrayList<>(2);
        IfcaDatabase db = this.getDatabase();
        PortInstanceMethods pm = PortInstanceMethods.getInstance(db);
        String sql = getTransportQuery("POI_ID", poi_id, 0,
                "where POI_EINBAU='j'");
        try (Statement s = db.createStatement();
                ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
            if (rs != null) {
                while (rs.next()) {
                    PortInstance poi = pm.getPortInstance(rs.getLong("POI_ID"));
                    poiList.add(poi);
                }
            }
        }
        return poiList;
    }

    public void updatePoiBelegt(final long poi_id, final PortOccupy poiBelegt)
            throws SQLException {
        IfcaDatabase db = this.getDatabase();
        // Writes only the database row; the in-memory PortInstance and any collected list are left
        // as they are, so callers holding the object must set it themselves, as the private
        // overload does.
        String sql = String.format("update INFOCABLE.POI~ set POI_BELEGT='%c'"
                + " where POI_ID=%d", poiBelegt.getSymbol(), poi_id);
        db.execute(db.prepareSql(sql));

    }

}
