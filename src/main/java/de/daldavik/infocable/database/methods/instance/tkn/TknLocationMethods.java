/*
 * Finds the localities, meaning floors or areas, where a node or an instance's node is placed. It
 * also loads the distinct area and floor pairs used in the current project. Node locations are
 * loaded through TknMethods and localities through InfraStructureMethods. SQL errors in the
 * locality methods are logged and turned into an empty list or null instead of being thrown.
 * Project locations are cached in the database's RouteFactory until its clear() resets them to
 * null.
 */
package de.daldavik.infocable.database.methods.instance.tkn;

import de.daldavik.core.database.Database;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.infrastructure.InfraStructureMethods;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;

public class TknLocationMethods extends IfcaDatabaseMethods {

    private static final Logger LOG = Logger.getLogger(TknLocationMethods.class.getName());

    static {

        // Runs once when the class is loaded, so the shared handler is attached to this logger a
        // single time.
        LOG.addHandler(LoggingHandler.getInstance());
    }

    private TknLocationMethods(Database database) {
        super(database);
    }

    /**
     * Returns the registered instance for this database, creating and registering it on first
     * call.
     */
    public static TknLocationMethods getInstance(Database database) {

        TknLocationMethods tknLocationMethods = database.getDatabaseMethods(TknLocationMethods.class);
        if (Objects.isNull(tknLocationMethods)) {

            tknLocationMethods = new TknLocationMethods(database);
            database.addDatabaseMethods(tknLocationMethods);
        }
        return tknLocationMethods;
    }

    /**
     * A failure while attaching the node to the instance is only logged. The method still
     * continues and returns an empty list if the instance ends up without a node.
     */
    public Collection<Locality> getInstanceLocalities(Instance instance) {

        try {
            TknMethods tknMethods = TknMethods.getInstance(getDatabase());
            tknMethods.addTknInstance(instance);
        } catch (SQLException ex) {

            LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }

        return Optional.ofNullable(instance.getTkn()).map(this::getTknLocalities).orElseGet(() -> new ArrayList<>(2));
    }

    /**
     * Loads the node's locations and maps each one to a floor or area, dropping those that give
     * null. The rest are sorted by name, ignoring case.
     */
    public Collection<Locality> getTknLocalities(Tkn tkn) {

        try {
            TknMethods tknMethods = TknMethods.getInstance(getDatabase());
            tknMethods.addTknLocations(tkn);
            return tkn.getTknLocations().stream()
                    .map(this::getTknLocationLocality)
                    .filter(Objects::nonNull)
                    .sorted((l1, l2) -> {
                        return Objects.compare(l1.getName(), l2.getName(), String.CASE_INSENSITIVE_ORDER);
                    })
                    .collect(Collectors.toList());
        } catch (SQLException ex) {

            LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            return new ArrayList<>(2);
        }
    }

    /**
     * A floor id greater than 0 wins over the area. Example: floor 0 and area 12 give area 12,
     * while floor 0 and area 0 give null. On a SQL error the method logs and returns null.
     */
    public Locality getTknLocationLocality(TknLocation tknLocatation) {

        try {

            if (tknLocatation.getEtgId() > 0) {
                return getFloor(tknLocatation.getEtgId());
            }
            if (tknLocatation.getCpfId() <= 0) {
                return null;
            }
            return getArea(tknLocatation.getCpfId());
        } catch (SQLException ex) {
            Logger.getLogger(TknLocationMethods.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
        return null;
    }

    public Floor getFloor(long etgId) throws SQLException {

        InfraStructureMethods infraStructureMethods = InfraStructureMethods.getInstance(this.getDatabase());
        return infraStructureMethods.getFloor(etgId);
    }

    public Area getArea(long cpfId) throws SQLException {

        InfraStructureMethods infraStructureMethods = InfraStructureMethods.getInstance(this.getDatabase());
        return infraStructureMethods.getArea(cpfId);
    }

    /**
     * Liefert alle dem aktuellen Projekt zugeordneten {@link TknLocation}-Objekte.
     *
     * @return alle dem aktuellen Projekt zugeordneten {@link TknLocation}-Objekte.
     * @throws java.sql.SQLException
     */
    public Collection<TknLocation> getProjectTknLocations() throws SQLException {

        // A null list from the factory means not loaded yet. An empty list loaded once is cached
        // too, so it is not queried again.
        IfcaDatabase db = this.getDatabase();
        RouteFactory routeFactory = RouteFactory.getFactory(db, RouteFactory.class);
        Collection<TknLocation> tknLocations = routeFactory.getTknLocations();

        if (Objects.isNull(tknLocations)) {

            // Selects each distinct area and floor pair of network nodes in any variant of the
            // current project, ordered by area id.
            String sql = new StringBuilder("select distinct CPF_ID, ETG_ID")
                    .append(" from INFOCABLE.TKN_CPF~ tc, INFOCABLE.NETZKN~ n")
                    .append(" where n.TKN_ID=tc.TKN_ID and tc.PLV_ID ")
                    .append("in (select PLV_ID from PVARIANT where PRO_ID=?)")
                    .append(" order by CPF_ID").toString();

            PreparedStatement ps = db.getPreparedStatement(TknLocationMethods.class + "#getTknLocations", db.prepareSql(sql));
            synchronized (ps) {

                tknLocations = new ArrayList<>(2);
                ps.setLong(1, db.getProject().getId());
                try (ResultSet rs = ps.executeQuery()) {

                    while (rs.next()) {

                        // Only the area and floor ids are read; the point stays at the origin.
                        TknLocation tknLocation = new TknLocation(new Point3d(), rs.getLong(1), rs.getLong(2));
                        tknLocations.add(tknLocation);
                    }
                }
                // Stored inside the synchronized block, so the next call is served from the cache.
                routeFactory.setTknLocations(tknLocations);
            }
        }
        return tknLocations;
    }

}
