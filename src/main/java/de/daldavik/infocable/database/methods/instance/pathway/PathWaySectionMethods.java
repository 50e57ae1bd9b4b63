/*
 * Reads and changes sections, the TRASSENABS rows that link two nodes to a path way and carry a
 * length and a description. Sections are built through PathWayFactory and kept on their PathWay,
 * which loads its list once through getPathWaySections; the other lookups go through that method
 * and so fill the same cache. Cached statements are shared and locked for each use.
 */
package de.daldavik.infocable.database.methods.instance.pathway;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.tkn.TknMethods;
import de.daldavik.infocable.model.factory.PathWayFactory;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.pathway.PathWaySection;
import de.daldavik.infocable.model.instance.tkn.Tkn;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

public class PathWaySectionMethods extends IfcaDatabaseMethods {

    private PathWaySectionMethods(Database database) {
        super(database);
    }

    /**
     * Returns the one PathWaySectionMethods registered on the database, creating and registering
     * it on the first call.
     */
    public static PathWaySectionMethods getInstance(Database database) {
        return Optional.ofNullable(database.getDatabaseMethods(PathWaySectionMethods.class))
                .orElseGet(() -> database.addDatabaseMethods(new PathWaySectionMethods(database)));
    }

    public double getPathWaySectionLengthMeter(PathWaySection pathWaySection) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = "select TRA_LAE_M from INFOCABLE.TRASSENABS~ where TRA_ID=?";
        PreparedStatement ps = db.getPreparedStatement(PathWaySectionMethods.class + "#getTraySectionLengthMeter", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, pathWaySection.getId());
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    // NaN marks a section id with no row; a row with a NULL length reads as 0.0.
                    return Double.NaN;
                }
                return rs.getDouble(1);
            }
        }
    }

    public PathWaySection insertPathWaySection(PathWay pathWay, Tkn tkn1, Tkn tkn2, double traLaeM) throws SQLException {
        IfcaDatabase db = getDatabase();
        // The block inserts the row with the next sequence value, sets TRA_FUELL to 0, and hands
        // the same value back through the fifth parameter.
        String sql =
                "begin " +
                " insert into INFOCABLE.TRASSENABS~ (TRA_ID, TKN_ID_1, TKN_ID_2, TRA_LAE_M, TRA_FUELL, KTI_ID) " +
                " select S_TRASSENABS.NEXTVAL, ?, ?, ?, 0, ? " +
                " from dual; " +
                " ? := S_TRASSENABS.CURRVAL;" +
                "end;";
        CallableStatement cs = db.prepareCall(PathWaySectionMethods.class + "#insertTraySection", db.prepareSql(sql));
        PathWaySection section;
        // The out parameter must be read before the lock is released, or another caller could run
        // the shared call and overwrite the returned id.
        synchronized (cs) {
            cs.setLong(1, tkn1.getId());
            cs.setLong(2, tkn2.getId());
            cs.setDouble(3, traLaeM);
            cs.setLong(4, pathWay.getId());
            cs.registerOutParameter(5, Types.INTEGER);
            cs.execute();
            PathWayFactory cableTrayFactory = PathWayFactory.getFactory(db, PathWayFactory.class);
            // The new section is created with the given path way and nodes but is not added to the
            // path way's section list here.
            section = cableTrayFactory.createPathWaySection(cs.getLong(5), pathWay, tkn1, tkn2);
        }
        return section;
    }

    public void deletePathWaySection(PathWaySection pathWaySection) throws SQLException {
        IfcaDatabase db = getDatabase();
        // Only the table row is removed; any section already cached on its PathWay stays there.
        String sql = "delete INFOCABLE.TRASSENABS~ where TRA_ID=?";
        PreparedStatement ps = db.getPreparedStatement(PathWaySectionMethods.class + "#deleteTraySection", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, pathWaySection.getId());
            ps.execute();
        }
    }

    /**
     * Writes only the name into TRA_BESCHR; a database error is logged and returned as false
     * instead of being thrown.
     */
    public boolean updatePathWaySection(PathWaySection pathWaySection) {
        try {
            IfcaDatabase db = getDatabase();
            String sql = "update INFOCABLE.TRASSENABS~ set TRA_BESCHR=? where TRA_ID=?";
            PreparedStatement ps = db.getPreparedStatement(PathWaySectionMethods.class + "#updateTraySection", db.prepareSql(sql));
            synchronized (ps) {
                ps.setString(1, pathWaySection.getName());
                ps.setLong(2, pathWaySection.getId());
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
            return false;
        }
        return true;
    }

    public PathWaySection getPathWaySection(long ktiId, long traId) throws SQLException {
        PathWay pathWay;
        // A ktiId of 0 means the path way is not known, so it is looked up from the section id
        // instead.
        if (ktiId != 0) {
            IfcaDatabase db = getDatabase();
            InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
            pathWay = (PathWay) instanceMethods.getInstanceById(ktiId);
        } else {
            pathWay = getPathWay(traId);
        }
        if (Objects.nonNull(pathWay)) {
            // Loads the path way's sections if needed and picks the one with this id, giving null
            // if none matches.
            return getPathWaySections(pathWay).stream().filter(pathWaySection -> pathWaySection.getId() == traId).findFirst().orElse(null);
        } else {
            return null;
        }
    }

    public PathWay getPathWay(long traId) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = "select KTI_ID from INFOCABLE.TRASSENABS~ where TRA_ID=?";
        PreparedStatement ps = db.getPreparedStatement(PathWaySectionMethods.class + "#getPathWay", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, traId);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
                    PathWay pathWay = (PathWay) instanceMethods.getInstanceById(rs.getLong(1));
                    // Called only for its side effect: it fills the path way's section list before
                    // the path way is returned.
                    getPathWaySections(pathWay);
                    return pathWay;
                } else {
                    return null;
                }
            }
        }
    }

    public Collection<PathWaySection> getPathWaySections(PathWay pathWay) throws SQLException {
        // Sections are loaded only once per PathWay object; later calls return the cached list
        // without a query.
        if (!pathWay.hasPathWaySectionsAdded()) {
            IfcaDatabase db = getDatabase();
            // Sections are found through the HTR row of this path way, so they are the TRASSENABS
            // rows of its KTI_ID_ROOT.
            String sql = "select TRA_ID, TKN_ID_1, TKN_ID_2, TRA_BESCHR from INFOCABLE.TRASSENABS~ t, INFOCABLE.HTR~ h where h.KTI_ID_HTR=? and h.KTI_ID_ROOT=t.KTI_ID";
            PreparedStatement ps = db.getPreparedStatement(PathWaySectionMethods.class + "#getPathWaySections", db.prepareSql(sql));
            synchronized (ps) {
                ps.setLong(1, pathWay.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    TknMethods tknMethods = TknMethods.getInstance(db);
                    PathWayFactory pathWayFactory = PathWayFactory.getFactory(db, PathWayFactory.class);
                    while (rs.next()) {
                        // Both node ids are turned into Tkn objects and the description column
                        // becomes the section name.
                        PathWaySection pathWaySection = pathWayFactory.createPathWaySection(rs.getLong(1), pathWay, tknMethods.getTknById(rs.getLong(2)), tknMethods.getTknById(rs.getLong(3)));
                        pathWaySection.setName(rs.getString(4));
                        pathWay.addPathWaySection(pathWaySection);
                    }
                }
            }
        }
        return pathWay.getPathWaySections();
    }

    public Collection<PathWaySection> getPathWaySectionsStartEndWithTkn(Tkn tkn) throws SQLException {
        Collection<PathWaySection> pathWaySections = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        // distinct keeps a path way from being processed twice when several of its sections touch
        // the node.
        String sql = "select distinct KTI_ID from INFOCABLE.TRASSENABS~ where ? in (TKN_ID_1, TKN_ID_2)";
        PreparedStatement ps = db.getPreparedStatement(PathWaySectionMethods.class + "#getPathWaySectionsWithTkn", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, tkn.getId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
                    PathWay pathWay = (PathWay) instanceMethods.getInstanceById(rs.getLong(1));
                    // Keeps the sections whose first or second node equals the given node, so a
                    // path way with sections A–B and B–C yields both for node B.
                    getPathWaySections(pathWay).stream()
                            .filter(section -> Stream.of(section.getTkn1(), section.getTkn2()).anyMatch(sectionTkn -> Objects.equals(sectionTkn, tkn)))
                            .forEach(pathWaySections::add);
                }
            }
        }
        return pathWaySections;
    }
}
