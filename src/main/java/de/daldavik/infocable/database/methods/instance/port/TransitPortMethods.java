/*
 * Loads the transit ports of ports, that is, the ports paired with them in POI_POI under the same
 * KTI_ID, and attaches them to the source PortInstance through addTransitPort. The batch method
 * runs one IN query per id group and gives each new port the source's parent instance; the
 * single-port method uses a prepared statement and reuses ports the parent instance already holds
 * before creating new ones. Both skip the query for ports marked as already loaded and then return
 * what the ports hold, and isTransitPort builds on the single-port method.
 */
package de.daldavik.infocable.database.methods.instance.port;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.PortMethods;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.factory.InstanceFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.InstallationVisibility;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.model.records.PortOccupy;
import de.daldavik.infocable.model.records.WpoTyp;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class TransitPortMethods extends IfcaDatabaseMethods {

    /**
     * For each source port in the IN list (column 1) selects every port paired with it under the
     * same KTI_ID in either order, its fields in columns 2 to 10 and WPOI fields in 11 to 13
     * through an outer join, so ports without a WPOI row get nulls there. Sorting by source id
     * groups the rows for the loop below.
     */
    private static final String TRANSIT_PORT_QUERY =
            "select p1.POI_ID, " 
            + "       p2.POI_ID, p2.POI_NAME, p2.POI_LOGAD," 
            + "       p2.POI_PHYSAD, p2.POI_BELEGT, nvl(p2.PO_ID, 0), " 
            + "      p2.POI_LAGE, p2.POI_EINBAU, p2.POI_MAXBELEGT, "
            + "w.WPO_TYP, w.WPO_TRANSPOWER, w.WPO_CHANNEL "
            + "from INFOCABLE.POI~ p2, INFOCABLE.POI_POI~ pp, INFOCABLE.POI~ p1, " 
            + "INFOCABLE.WPOI~ w "
            + "where p1.POI_ID in (%s) "
            + "and p1.KTI_ID=pp.KTI_ID and (p1.POI_ID, p2.POI_ID) in ((POI_ID_1, POI_ID_2), (POI_ID_2, POI_ID_1)) "
            + "and p2.poi_id=w.poi_id(+)"
            + "order by p1.POI_ID";

    private TransitPortMethods(final Database database) {
        super(database);
    }

    public static TransitPortMethods getInstance(final IfcaDatabase db) {
        return Optional.ofNullable(db.getDatabaseMethods(TransitPortMethods.class))
                .orElseGet(() -> {
                    TransitPortMethods methods = new TransitPortMethods(db);
                    db.addDatabaseMethods(methods);
                    return methods;
                });
    }

    public Collection<PortInstance> getTransitPortsFromPortInstances(final Collection<PortInstance> portInstances) throws SQLException {
        final IfcaDatabase db = this.getDatabase();
        final PortMethods portMethods = PortMethods.getInstance(db);
        final InstanceFactory factory = InstanceFactory.getFactory(db, InstanceFactory.class);

        // Only ports not yet loaded contribute ids, and one query runs per nextIds() result,
        // formatted into the IN list.
        var idIterator = new IdIterator<>(portInstances.stream()
                .filter((final PortInstance poi) -> !poi.hasTransitPortsBeenAdded())
                .map(AbstractNetObject::getId));

        while (idIterator.hasNext()) {
            String transitPortQuery = String.format(TRANSIT_PORT_QUERY, idIterator.nextIds());
            transitPortQuery = db.prepareSql(transitPortQuery);
            PortInstance portInstance = null;

            try (Statement stmt = db.createStatement();
                    ResultSet rs = stmt.executeQuery(transitPortQuery)) {
                while (rs.next()) {
                    // Since rows arrive sorted by source id, the source is looked up again only
                    // when column 1 changes; a source not found yields null and its rows are
                    // skipped.
                    if (Objects.isNull(portInstance) || portInstance.getId() != rs.getLong(1)) {
                        portInstance = getPortInstanceById(portInstances, rs.getLong(1));
                    }
                    if (Objects.nonNull(portInstance)) {
                        // Column 13 is passed before column 12, so channel precedes transmit power
                        // in the call; POI_BELEGT, POI_LAGE and POI_EINBAU are decoded from their
                        // first character only.
                        PortInstance transitPortInstance = factory.createPortInstance(
                                rs.getLong(2), // POI_ID der Zielport
                                rs.getString(3), // POI_NAME
                                rs.getString(4), // POI_LOGAD
                                rs.getString(5), // POI_PHYSAD
                                PortOccupy.getOccupied(rs.getString(6).charAt(0)), // POI_BELEGT
                                portMethods.getPort(rs.getLong(7)), // Port-Objekt
                                Location.getLocation(rs.getString(8).charAt(0)), // POI_LAGE
                                InstallationVisibility.getVisibility(rs.getString(9).charAt(0)), // POI_EINBAU
                                portInstance.getParentInstance(), // Parent-Instanz ist .getParentInstance des Ursprungsports
                                rs.getInt(10), // POI_MAXBELEGT
                                WpoTyp.getWpoTyp(rs.getString(11)), // WPO_TYP
                                rs.getInt(13), // WPO_CHANNEL
                                rs.getDouble(12) // WPO_TRANSPOWER
                        );
                        portInstance.addTransitPort(transitPortInstance);
                    }
                }
            }
        }
        // Returns the transit ports of all given ports, including those loaded earlier and
        // therefore left out of the query.
        return portInstances.stream()
                .flatMap(PortInstance::streamTransitPorts)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Linear search by id; null when no port matches, the first one when several share the id.
     */
    private PortInstance getPortInstanceById(final Collection<PortInstance> portInstances, final long poiId) {
        return portInstances.stream()
                .filter((final PortInstance poi) -> poi.getId() == poiId)
                .findFirst()
                .orElse(null);
    }

    public Collection<PortInstance> getTransitPorts(final PortInstance portInstance) throws SQLException {
        if (!portInstance.hasTransitPortsBeenAdded()) {
            IfcaDatabase db = this.getDatabase();
            
            String sql = "select p.POI_ID, POI_NAME, POI_LOGAD," 
                    + "       POI_PHYSAD, POI_BELEGT, nvl(PO_ID, 0), " 
                    + "      POI_LAGE, POI_EINBAU, POI_MAXBELEGT, "
                    + "w.WPO_TYP, w.WPO_TRANSPOWER, w.WPO_CHANNEL "
                    + "from INFOCABLE.POI~ p, INFOCABLE.POI_POI~ pp, "
                    + "INFOCABLE.WPOI~ w "
                    + "where ?=pp.KTI_ID "
                    + "and (?, p.POI_ID) in ((POI_ID_1, POI_ID_2), (POI_ID_2, POI_ID_1))"
                    + "and p.poi_id=w.poi_id(+)";
            
            // The block locks on the statement so the two parameters set here cannot be replaced
            // by another thread before executeQuery reads them.
            PreparedStatement ps = db.getPreparedStatement(this.getClass().getName() + ".getTransitPorts",
                    db.prepareSql(sql));
            synchronized (ps) {
                // Parameter 1 is the parent instance id, compared with POI_POI.KTI_ID; parameter 2
                // is the port id, matched against either end of the pair.
                ps.setObject(1, portInstance.getParentInstance().getId());
                ps.setObject(2, portInstance.getId());               
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        PortMethods pm = PortMethods.getInstance(db);
                        InstanceFactory f = InstanceFactory.getFactory(db, InstanceFactory.class);
                        PortInstance transitPortInstance;
                        Instance instance = portInstance.getParentInstance();
                        Collection<PortInstance> pois = instance.getPortInstances();
                        // rs.next() has already been called once, so the do-while handles the
                        // first row before advancing. A port already held by the parent instance
                        // is reused as the same object; only unknown ids get a new PortInstance
                        // under this instance.
                        do {
                            transitPortInstance = pois.stream()
                                    .filter((final PortInstance poi) -> {
                                        // A Predicate cannot throw the checked SQLException from
                                        // rs.getLong, so it is logged here and the port counts as
                                        // not matching, which leads to a new object being created.
                                        try {
                                            return poi.getId() == rs.getLong(1);
                                        } catch (SQLException ex) {
                                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,
                                                    ex.getLocalizedMessage(), ex);
                                        }
                                        return false;
                                    }).findFirst().orElse(null);
                            if (Objects.isNull(transitPortInstance)) {
                                transitPortInstance = f.createPortInstance(
                                        rs.getLong(1), // POI_ID
                                        rs.getString(2), // POI_NAME
                                        rs.getString(3), // POI_LOGAD
                                        rs.getString(4), // POI_PHYSAD
                                        PortOccupy.getOccupied(rs.getString(5).charAt(0)), // POI_BELEGT
                                        pm.getPort(rs.getLong(6)), // Port-Objekt
                                        Location.getLocation(rs.getString(7).charAt(0)), // POI_LAGE
                                        InstallationVisibility.getVisibility(rs.getString(8).charAt(0)), // POI_EINBAU
                                        instance, // Parent-Instanz ist die aktuelle Instanz
                                        rs.getInt(9), // POI_MAXBELEGT
                                        WpoTyp.getWpoTyp(rs.getString(10)), // WPO_TYP
                                        rs.getInt(12), // WPO_CHANNEL
                                        rs.getDouble(11) // WPO_TRANSPOWER
                                );
                            }
                            portInstance.addTransitPort(transitPortInstance);

                        } while (rs.next());
                    }
                }
            }
        }
        // Returns a new list of the attached transit ports, whether just loaded or already
        // present.
        return portInstance.streamTransitPorts().collect(Collectors.toList());
    }

    /**
     * Loads the transit ports of poi1 if needed and checks for poi_id_2; a database error is
     * logged and answered with false.
     */
    public boolean isTransitPort(final PortInstance poi1, final long poi_id_2) {
        boolean isTP = false;
        try {
            final Collection<PortInstance> transitPorts = getTransitPorts(poi1);
            isTP = transitPorts.stream().anyMatch((PortInstance transitPort) -> transitPort.getId() == poi_id_2);
        } catch (SQLException ex) {
            Logger.getLogger(TransitPortMethods.class.getName()).log(Level.SEVERE, null, ex);
        }
        return isTP;
    }
}
