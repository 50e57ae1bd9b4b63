/*
 * Loads zones from Oracle tables, resolving parent chains, children and localities, and inserts,
 * deletes and spatially queries zone rows through anonymous PL/SQL blocks. Most read methods first
 * ask the ZoneFactory for a zone by ID and build one only when it returns null. Zone type,
 * Raumnutzungsart, line style, locality and parent zone are filled in through other methods here
 * and through sibling Methods classes. Parent links are resolved by getZoneById, which recurses up
 * the ZON_ID_VG chain until it meets a non-positive ID, a missing row or a zone already in the
 * factory. Statements obtained by key from the database object are locked while they are bound and
 * run, since the same object can serve later calls.
 */
package de.daldavik.infocable.database.methods.infrastructure;

import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.geom.GeometryAttributeMethods;
import de.daldavik.infocable.database.methods.geom.LineStyleMethods;
import de.daldavik.infocable.model.Planning;
import de.daldavik.infocable.model.Project;
import de.daldavik.infocable.model.factory.ZoneFactory;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.CompFile;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.infrastructure.zone.Raumnutzungsart;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.infrastructure.zone.ZoneClass;
import de.daldavik.infocable.model.infrastructure.zone.ZoneType;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.records.ZonAttr;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

public class ZoneMethods extends IfcaDatabaseMethods
{
    public ZoneMethods(Database database)
    {
        super(database);
    }

    /**
     * Returns the ZoneMethods registered on the given database, creating and registering one on
     * first use so that later calls share it.
     */
    public static ZoneMethods getInstance(Database database)
    {
        ZoneMethods zoneMethods = database.getDatabaseMethods(ZoneMethods.class);
        if (zoneMethods == null)
        {
            zoneMethods = new ZoneMethods(database);
            database.addDatabaseMethods(zoneMethods);
        }
        return zoneMethods;
    }

    /**
     * Returns the ancestors of a zone ordered from the root down to the direct parent, without the
     * zone itself.
     */
    public List<Zone> getParentZones(Zone childZone) throws SQLException
    {
        List<Zone> zones = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        ZoneFactory zoneFactory = ZoneFactory.getFactory(db, ZoneFactory.class);
        // Oracle hierarchical query: it starts at the child row and follows ZON_ID_VG upward, so
        // each row is the parent of the one before, and LEVEL > 1 drops the child itself. For a
        // chain 1 ← 5 ← 9 and child 9 the rows arrive as 5, then 1.
        String sql = "select z.ZON_ID, z.ZON_ID_VG, z.ZON_NAME, z.ZON_BESCHR, z.ZON_ALIAS, z.ZOT_ID, " +
                "z.RN_ID, z.ZON_ATTR " +
                " from ZONEN~ z " +
                " where LEVEL > 1 start with ZON_ID=? connect by prior ZON_ID_VG=ZON_ID";
        PreparedStatement ps = db.getPreparedStatement(ZoneMethods.class.getName() + ".getParentZones",
                db.prepareSql(sql));
        // The statement is fetched by key and can be reused by other calls, so binding the ID and
        // executing happen together under its lock.
        synchronized (ps)
        {
            ps.setLong(1, childZone.getId());
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    long zonId = rs.getLong(1);
                    Zone zone = zoneFactory.getZone(zonId);
                    // Only zones the factory does not yet hold are built from the row; cached
                    // zones are added exactly as they are.
                    if (zone == null)
                    {
                        long zotId = rs.getLong(6);
                        long rnId = rs.getLong(7);
                        Raumnutzungsart rna =
                                RaumnutzungsartMethods.getInstance(db).getRaumnutzungsartById(rnId);
                        ZoneType zoneType = ZoneTypeMethods.getInstance(db).getZoneTypeById(zotId);
                        // Ancestors inherit the child's locality; only when the child has none is
                        // a locality looked up for each ancestor through its node links.
                        Locality locality = childZone.getLocality();
                        if (locality == null)
                        {
                            locality = getZoneLocality(zonId);
                        }
                        // The ZON_ATTR text is converted with ZonAttr.valueOf, so the stored value
                        // must be one that valueOf accepts or building the zone throws.
                        zone = zoneFactory.createZone(zonId, locality, rs.getString(3), rs.getString(4),
                                rs.getString(5), ZonAttr.valueOf(rs.getString(8)), zoneType, rna,
                                getZoneTypeLineStyle(zoneType));
                        // getZoneById resolves the parent recursively up the chain; a NULL or zero
                        // ZON_ID_VG reads as 0 and yields no parent.
                        zone.setParentZone(getZoneById(rs.getLong(2)));
                    }
                    zones.add(zone);
                }
            }
        }
        // Rows arrive nearest parent first; reversing puts the root first, so the example above
        // returns [1, 5].
        Collections.reverse(zones);
        return zones;
    }

    /**
     * Returns the locality of a zone: the one already on its cached Zone, otherwise one derived
     * from the first row of its node links, or null when neither exists.
     */
    public Locality getZoneLocality(long zonId) throws SQLException
    {
        ZoneFactory factory = ZoneFactory.getFactory(getDatabase(), ZoneFactory.class);
        Zone zone = factory.getZone(zonId);
        Locality locality = Optional.ofNullable(zone).map(Zone::getLocality).orElse(null);
        if (locality == null)
        {
            IfcaDatabase db = getDatabase();
            // A zone's nodes can point to a floor through ETG_ID or to a CPF_ID; distinct removes
            // repeated pairs, but only the first row is used.
            String sql = "select distinct ETG_ID, CPF_ID from INFOCABLE.TKN_CPF~ tc, INFOCABLE.ZON_TKN~ zt " +
                    "where zt.ZON_ID=? and zt.TKN_ID=tc.TKN_ID";
            PreparedStatement ps = db.getPreparedStatement(ZoneMethods.class.getName() + ".getZoneLocality",
                    db.prepareSql(sql));
            synchronized (ps)
            {
                ps.setObject(1, zonId);
                try (ResultSet rs = ps.executeQuery())
                {
                    if (rs.next())
                    {
                        InfraStructureMethods infraStructureMethods = InfraStructureMethods.getInstance(db);
                        long etgId = rs.getLong(1);
                        long cpfId = rs.getLong(2);
                        // A floor takes precedence over a CPF_ID, and SQL NULL reads as 0, so a
                        // missing ID fails the > 0 test. With ETG_ID 0 and CPF_ID 7, an Area is
                        // built from the ID, name and UOR of comp file 7.
                        if (etgId > 0)
                        {
                            locality = infraStructureMethods.getFloor(etgId);
                        } else if (cpfId > 0)
                        {
                            CompFile compFile = infraStructureMethods.getCompFile(cpfId);
                            locality = infraStructureMethods.createArea(compFile.getId(), compFile.getName(),
                                    compFile.getUor());
                        }
                    }
                }
            }
            // The result is stored on the cached zone so that the next call skips the query. A
            // zone that is not in the factory gets nothing stored, and a null result is stored as
            // null.
            if (zone != null)
            {
                zone.setLocality(locality);
            }
        }
        return locality;
    }

    /**
     * Returns the zones with parent ID zonIdVg that have a node linked to the area's CPF_ID,
     * ordered by parent ID and then by name.
     */
    public Collection<Zone> getAreaZones(Area area, long zonIdVg) throws SQLException
    {
        Collection<Zone> areaZones = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        ZoneFactory zoneFactory = ZoneFactory.getFactory(db, ZoneFactory.class);
        String sql = "select distinct z.ZON_ID, z.ZON_ID_VG, z.ZON_NAME, z.ZON_BESCHR, z.ZON_ALIAS, z" +
                ".ZOT_ID, z.RN_ID, z.ZON_ATTR " +
                "  from ZONEN~ z, ZON_TKN~ zt, TKN_CPF~ tc " +
                "  where tc.CPF_ID=?" +
                "    and tc.TKN_ID=zt.TKN_ID" +
                "    and z.ZON_ID=zt.ZON_ID" +
                "    and z.ZON_ID_VG = ? " +
                " order by 2, 3";
        PreparedStatement ps = db.getPreparedStatement(ZoneMethods.class.getName() + ".getAreaZones",
                db.prepareSql(sql));
        synchronized (ps)
        {
            ps.setLong(1, area.getId());
            ps.setLong(2, zonIdVg);
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    long zonId = rs.getLong(1);
                    Zone zone = zoneFactory.getZone(zonId);
                    if (zone == null)
                    {
                        long zotId = rs.getLong(6);
                        long rnId = rs.getLong(7);
                        Raumnutzungsart rna =
                                RaumnutzungsartMethods.getInstance(db).getRaumnutzungsartById(rnId);
                        ZoneType zoneType = ZoneTypeMethods.getInstance(db).getZoneTypeById(zotId);
                        // New zones are built as area zones bound to the given area rather than to
                        // a looked-up locality.
                        zone = zoneFactory.createAreaZone(zonId,
                                area,
                                rs.getString(3),
                                rs.getString(4),
                                rs.getString(5),
                                ZonAttr.valueOf(rs.getString(8)),
                                zoneType,
                                rna,
                                getZoneTypeLineStyle(zoneType));
                        // The parent is resolved from ZON_ID_VG even though the query already
                        // fixes it to zonIdVg, so every new zone receives the same parent object.
                        zone.setParentZone(getZoneById(rs.getLong(2)));

                    } else if (zone.getArea() == null)
                    {
                        zone.setLocality(area);
                    }
                    areaZones.add(zone);
                }
            }
        }
        return areaZones;
    }

    /**
     * Returns the zone with the given ID from the factory or, on a miss, from the ZONEN table. IDs
     * of zero or less, and IDs without a row, give null.
     */
    public Zone getZoneById(long zonId) throws SQLException
    {
        Zone zone = null;
        if (zonId > 0)
        {
            IfcaDatabase db = getDatabase();
            ZoneFactory zoneFactory = ZoneFactory.getFactory(db, ZoneFactory.class);
            zone = zoneFactory.getZone(zonId);
            if (zone == null)
            {
                String sql = "select ZON_ID, ZON_ID_VG, ZON_NAME, ZON_BESCHR, ZON_ALIAS, ZOT_ID, " +
                        "RN_ID, ZON_ATTR" +
                        " from INFOCABLE.ZONEN~ where ?=ZON_ID";
                PreparedStatement ps = db.getPreparedStatement(ZoneMethods.class.getName() + ".getZone",
                        db.prepareSql(sql));
                synchronized (ps)
                {
                    ps.setObject(1, zonId);
                    try (ResultSet rs = ps.executeQuery())
                    {
                        if (rs.next())
                        {
                            // Zone type, Raumnutzungsart and locality are each resolved by their
                            // own queries before the zone is built.
                            ZoneType zoneType = ZoneTypeMethods.getInstance(db).getZoneTypeById(rs.getLong(6));
                            Raumnutzungsart rna =
                                    RaumnutzungsartMethods.getInstance(db).getRaumnutzungsartById(rs.getLong(7));
                            zone = zoneFactory.createZone(rs.getLong(1),
                                    getZoneLocality(zonId),
                                    rs.getString(3),
                                    rs.getString(4),
                                    rs.getString(5),
                                    ZonAttr.valueOf(rs.getString(8)),
                                    zoneType,
                                    rna,
                                    getZoneTypeLineStyle(zoneType));
                            // All columns of the row are read before this recursive call. That
                            // order matters: the call can re-enter the same statement under the
                            // same lock, which Java permits because locks are reentrant, and
                            // re-executing a JDBC statement closes the result set it had open.
                            zone.setParentZone(getZoneById(rs.getLong(2)));
                        }
                    }
                }
            }
        }
        return zone;
    }

    /**
     * Returns the zones linked through their nodes to the floor, optionally limited to the parent
     * ID in the first element of zonIdVg; any further elements are ignored.
     */
    public Collection<Zone> getFloorZones(Floor floor, long... zonIdVg) throws SQLException
    {
        Collection<Zone> floorZones = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        ZoneFactory zoneFactory = ZoneFactory.getFactory(db, ZoneFactory.class);
        // The parent filter appears in the SQL text only when a parent ID is passed. In the other
        // case the statement key gets a NoVg suffix, which keeps the two SQL shapes under separate
        // keys.
        String sql = "select distinct z.ZON_ID, z.ZON_ID_VG, z.ZON_NAME, z.ZON_BESCHR, z.ZON_ALIAS, z" +
                ".ZOT_ID, " +
                "       z.RN_ID, z.ZON_ATTR" +
                " from ZONEN~ z, ZON_TKN~ zt, TKN_CPF~ tc " +
                " where tc.ETG_ID=? and tc.TKN_ID=zt.TKN_ID and z.ZON_ID=zt.ZON_ID " +
                (zonIdVg.length > 0 ? "and z.ZON_ID_VG=? " : "") +
                "order by 2, 3";
        PreparedStatement ps = db.getPreparedStatement(ZoneMethods.class.getName() + ".getZonesByEtgAndVg" +
                (zonIdVg.length > 0 ? "" : "NoVg"), db.prepareSql(sql));
        synchronized (ps)
        {
            ps.setLong(1, floor.getId());
            if (zonIdVg.length > 0)
            {
                ps.setLong(2, zonIdVg[0]);
            }
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    long zonId = rs.getLong(1);
                    Zone zone = zoneFactory.getZone(zonId);
                    if (zone == null)
                    {
                        long zotId = rs.getLong(6);
                        long rnId = rs.getLong(7);
                        Raumnutzungsart rna =
                                RaumnutzungsartMethods.getInstance(db).getRaumnutzungsartById(rnId);
                        // Unlike the other loaders, a ZOT_ID of zero or less falls back to the
                        // default zone type here.
                        ZoneType zoneType = getZoneType(zotId);
                        zone = zoneFactory.createZone(zonId,
                                floor, rs.getString(3), rs.getString(4), rs.getString(5),
                                ZonAttr.valueOf(rs.getString(8)),
                                zoneType,
                                rna,
                                getZoneTypeLineStyle(zoneType));
                        zone.setParentZone(getZoneById(rs.getLong(2)));
                    } else if (zone.getFloor() == null)
                    {
                        zone.setLocality(floor);
                    }
                    if (Objects.nonNull(zone))
                    {
                        floorZones.add(zone);
                    }
                }
            }
        }
        return floorZones;
    }

    /**
     * Looks up a zone type by ID, or returns the default zone type when zotId is zero or negative.
     */
    public ZoneType getZoneType(long zotId) throws SQLException
    {
        ZoneTypeMethods zoneTypeMethods = ZoneTypeMethods.getInstance(getDatabase());
        if (zotId > 0)
        {
            return zoneTypeMethods.getZoneTypeById(zotId);
        } else
        {
            return zoneTypeMethods.getDefaultZoneType();
        }
    }

    /**
     * Builds lightweight Zone objects carrying only ID, name and description for zones that have a
     * TKC_ZON link under the planning's PLV_ID. These bypass the factory, so each call returns new
     * objects without type, locality or style.
     */
    public List<Zone> getZoneDummies(Planning planning) throws SQLException
    {
        List<Zone> zoneDummies = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        // NLSSORT with BINARY_CI orders the names case-insensitively.
        String sql = "select * from INFOCABLE.ZONEN~ z where exists " +
                " (select TKN_ID from INFOCABLE.TKC_ZON~ tz " +
                "   where tz.PLV_ID=? and tz.ZON_ID=z.ZON_ID) order by NLSSORT(ZON_NAME, 'NLS_SORT=BINARY_CI')";
        PreparedStatement ps = db.getPreparedStatement(ZoneMethods.class + ".getZoneDummies",
                db.prepareSql(sql));
        synchronized (ps)
        {
            ps.setObject(1, planning.getPlvId());
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    zoneDummies.add(new Zone(rs.getLong("ZON_ID"),
                            null,
                            rs.getString("ZON_NAME"),
                            rs.getString("ZON_BESCHR"),
                            null,
                            null,
                            null));
                }
            }
        }
        return zoneDummies;
    }

    /**
     * Returns the full zones owned by the planning, keeping the case-insensitive name order; IDs
     * that getZoneById cannot resolve are skipped.
     */
    public List<Zone> getPlanningZones(Planning planning) throws SQLException
    {
        List<Zone> zones = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String sql = "select ZON_ID, ZON_NAME from INFOCABLE.ZONEN~ where PLV_ID=? order by NLSSORT(ZON_NAME," +
                " 'NLS_SORT=BINARY_CI')";
        PreparedStatement ps = db.getPreparedStatement(ZoneMethods.class + ".getPlanningZones",
                db.prepareSql(sql));
        synchronized (ps)
        {
            ps.setObject(1, planning.getPlvId());
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    Zone zone = getZoneById(rs.getLong(1));
                    if (Objects.nonNull(zone))
                    {
                        zones.add(zone);
                    }
                }
            }
        }
        return zones;
    }

    /**
     * Collects the zones of every planning variant in PVARIANT that has the project's PRO_ID,
     * loading each one through getZoneById.
     */
    public Collection<Zone> getProjectZones(Project project) throws SQLException
    {
        Collection<Zone> zones = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String sql = "select ZON_ID from INFOCABLE.ZONEN~ where PLV_ID in (select PLV_ID " +
                "from PVARIANT where PRO_ID=?)";
        PreparedStatement ps = db.getPreparedStatement(ZoneMethods.class.getName() + ".getProjectZones",
                db.prepareSql(sql));
        synchronized (ps)
        {
            ps.setObject(1, project.getId());
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    zones.add(getZoneById(rs.getLong(1)));
                }
            }
        }
        return zones;
    }

    /**
     * Returns the OBJ_ID of the zone's row when that row has OBJ_TAB 'GEBAEUDE', and 0 when no
     * such row exists or OBJ_ID is NULL.
     */
    public long getZoneBuildingId(long zonId) throws SQLException
    {
        IfcaDatabase db = getDatabase();
        String sql = "select OBJ_ID from INFOCABLE.ZONEN~ where OBJ_TAB='GEBAEUDE' and ZON_ID=?";
        PreparedStatement ps = db.getPreparedStatement(ZoneMethods.class + "#getZoneBuildingId",
                db.prepareSql(sql));
        synchronized (ps)
        {
            ps.setLong(1, zonId);
            try (ResultSet rs = ps.executeQuery())
            {
                if (!rs.next())
                {
                    return 0;
                }
                return rs.getLong(1);
            }
        }
    }

    /**
     * Loads the zones whose TKC_ZON nodes match the NETZKN nodes with the instance's KTI_ID. A
     * zone linked through several such nodes is added once per link, because the query has no
     * distinct.
     */
    public Collection<Zone> getZonesByInstance(Instance instance) throws SQLException
    {
        Collection<Zone> zones = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String sql = "select ZON_ID from INFOCABLE.TKC_ZON~ tz, INFOCABLE.NETZKN~ n " +
                "where n.KTI_ID=? and n.TKN_ID=tz.TKN_ID";
        PreparedStatement ps = db.getPreparedStatement(ZoneMethods.class.getName() + ".getZonesByInstance",
                db.prepareSql(sql));
        synchronized (ps)
        {
            ps.setLong(1, instance.getId());
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    zones.add(getZoneById(rs.getLong(1)));
                }
            }
        }
        return zones;
    }

    /**
     * Queries the children of a zone only while the parent's isChildZonesAdded flag is false, then
     * returns the parent's own child collection rather than the query rows.
     */
    public Collection<Zone> getChildZones(Zone parentZone) throws SQLException
    {
        if (!parentZone.isChildZonesAdded())
        {
            IfcaDatabase db = getDatabase();
            ZoneFactory zoneFactory = ZoneFactory.getFactory(db, ZoneFactory.class);
            String sql = "select distinct z.ZON_ID, z.ZON_ID_VG, z.ZON_NAME, z.ZON_BESCHR, z.ZON_ALIAS," +
                    " z.ZOT_ID, " +
                    "       z.RN_ID, z.ZON_ATTR" +
                    " from INFOCABLE.ZONEN~ z " +
                    " where z.ZON_ID_VG=? order by 2, 3";
            PreparedStatement ps = db.getPreparedStatement(ZoneMethods.class.getName() + ".getChildZones",
                    db.prepareSql(sql));
            synchronized (ps)
            {
                ps.setLong(1, parentZone.getId());
                try (ResultSet rs = ps.executeQuery())
                {
                    while (rs.next())
                    {
                        long zonId = rs.getLong(1);
                        Zone zone = zoneFactory.getZone(zonId);
                        if (zone == null)
                        {
                            long zotId = rs.getLong(6);
                            long rnId = rs.getLong(7);
                            Raumnutzungsart rna =
                                    RaumnutzungsartMethods.getInstance(db).getRaumnutzungsartById(rnId);
                            ZoneType zoneType = ZoneTypeMethods.getInstance(db).getZoneTypeById(zotId);
                            // A child inherits the parent's locality; only when the parent has
                            // none is a locality looked up for the child.
                            Locality locality = parentZone.getLocality();
                            if (locality == null)
                            {
                                locality = getZoneLocality(zonId);
                            }
                            zone = zoneFactory.createZone(zonId, locality, rs.getString(3), rs.getString(4),
                                    rs.getString(5), ZonAttr.valueOf(rs.getString(8)), zoneType, rna,
                                    getZoneTypeLineStyle(zoneType));
                            // The known parent object is linked directly, with no lookup of
                            // ZON_ID_VG. Rows already held by the factory are not relinked here.
                            zone.setParentZone(parentZone);
                        }
                    }
                }
            }
        }
        return parentZone.getAllChildZones();
    }

    /**
     * Returns the zones reached from the instance in two ways: through its network nodes in
     * TKC_ZON, and through either endpoint node of LOCHKN rows whose KTI_ID is paired with the
     * instance as KTI_ID_CH in KTI_KTI.
     */
    public Collection<Zone> getZonesFromInstance(Instance instance) throws SQLException
    {
        Collection<Zone> zones = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        ZoneFactory zoneFactory = ZoneFactory.getFactory(db, ZoneFactory.class);
        // distinct applies within each branch while union all keeps the rows of both, so a zone
        // found both ways appears twice. The whole result is ordered by parent ID, then by zone
        // ID.
        String sql = "select distinct z.ZON_ID, z.ZON_ID_VG, z.ZON_NAME, z.ZON_BESCHR, z.ZON_ALIAS, z" +
                ".ZOT_ID, z.RN_ID, z.ZON_ATTR " +
                " from TKC_ZON~ tz, NETZKN~ n, ZONEN~ z " +
                " where tz.ZON_ID=z.ZON_ID and tz.TKN_ID=n.TKN_ID and n.KTI_ID=? " +
                "union all " +
                " select distinct z.ZON_ID, z.ZON_ID_VG, z.ZON_NAME, z.ZON_BESCHR, z.ZON_ALIAS, z" +
                ".ZOT_ID, z.RN_ID, z.ZON_ATTR " +
                " from KTI_KTI~ ii, ZON_TKN~ zt, LOCHKN~ l, ZONEN~ z " +
                " where zt.ZON_ID=z.ZON_ID and zt.TKN_ID in (l.TKN_ID_1, l.TKN_ID_2) " +
                " and l.KTI_ID=ii.KTI_ID and ii.KTI_ID_CH=? " +
                "order by 2, 1";
        PreparedStatement ps = db.getPreparedStatement(ZoneMethods.class.getName() + ".getZonesFromInstance",
                db.prepareSql(sql));
        synchronized (ps)
        {
            // Both placeholders take the instance ID, one for each branch of the union.
            ps.setLong(1, instance.getId());
            ps.setLong(2, instance.getId());
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    long zonId = rs.getLong(1);
                    Zone zone = zoneFactory.getZone(zonId);
                    if (zone == null)
                    {
                        long zotId = rs.getLong(6);
                        long rnId = rs.getLong(7);
                        Raumnutzungsart rna =
                                RaumnutzungsartMethods.getInstance(db).getRaumnutzungsartById(rnId);
                        ZoneType zoneType = ZoneTypeMethods.getInstance(db).getZoneTypeById(zotId);
                        // There is no context locality here, so each new zone's locality is looked
                        // up by its ID.
                        Locality locality = getZoneLocality(zonId);
                        zone = zoneFactory.createZone(zonId,
                                locality, rs.getString(3), rs.getString(4), rs.getString(5),
                                ZonAttr.valueOf(rs.getString(8)), zoneType,
                                rna, getZoneTypeLineStyle(zoneType));
                        zone.setParentZone(getZoneById(rs.getLong(2)));
                    }
                    zones.add(zone);
                }
            }
        }
        return zones;
    }

    /**
     * Picks the zone line style by the zone type's STY_ID when the line-style configuration says
     * STY_ID lines are used, and otherwise by the zone type's symbol. Every zone built through the
     * factory in this class gets its style from here.
     */
    public LineStyle getZoneTypeLineStyle(ZoneType zoneType) throws SQLException
    {
        if (!LineStyleMethods.getInstance(getDatabase()).isStyIdLinesCfg())
        {
            return getZoneTypeLineStyleNoStyId(zoneType);
        }
        long styId = zoneType.getSty_id();
        GeometryAttributeMethods attributeMethods = GeometryAttributeMethods.getInstance(getDatabase());
        return attributeMethods.getZoneLineStyle(styId);
    }

    @Deprecated
    private LineStyle getZoneTypeLineStyleNoStyId(ZoneType zoneType) throws SQLException
    {
        String symbol = zoneType.getSymbol();
        GeometryAttributeMethods attributeMethods = GeometryAttributeMethods.getInstance(getDatabase());
        return attributeMethods.getZoneLineStyleNoStyId(symbol);
    }

    public ZoneClass getDefaultZoneClass() throws SQLException
    {
        IfcaDatabase db = getDatabase();
        ZoneClassMethods zoneClassMethods = ZoneClassMethods.getInstance(db);
        return zoneClassMethods.getDefaultZoneClass();
    }

    public ZoneType getDefaultZoneType() throws SQLException
    {
        IfcaDatabase db = getDatabase();
        ZoneTypeMethods zoneTypeMethods = ZoneTypeMethods.getInstance(db);
        return zoneTypeMethods.getDefaultZoneType();
    }

    /**
     * Returns the first Raumnutzungsart whose RN number is exactly the text "0.0", or null when
     * none has it.
     */
    public Raumnutzungsart getDefaultRaumnutzungsart() throws SQLException
    {
        IfcaDatabase db = getDatabase();
        RaumnutzungsartMethods raumnutzungsartMethods = RaumnutzungsartMethods.getInstance(db);
        return raumnutzungsartMethods.getRaumnutzungsarten().stream().filter(rna -> Objects.equals(rna.getRnNr()
                        , "0.0"))
                .findFirst()
                .orElse(null);

    }

    /**
     * Inserts one ZONEN row for each CPF_UOR row of the zone's CPF_ID, stores the new ZON_ID on
     * the zone and adds the zone to the factory. The zone needs a locality, zone type,
     * Raumnutzungsart, ZonAttr and text location, or a NullPointerException is thrown before
     * anything runs.
     */
    public void insertZone(Zone zone) throws SQLException
    {
        IfcaDatabase db = getDatabase();
        // Each bind is first assigned to a PL/SQL variable, so a name over 20 characters or a
        // description over 50 makes that assignment fail and the call throw. Text position and
        // height are multiplied by the file's UOR, while area and rotation are stored as given:
        // with UOR 1000, a text X of 2.5 is stored as 2500. The new ID is taken from S_ZONEN and
        // returned through the last placeholder.
        String sql = "declare " +
                "  zonIdVg NUMBER := ?; " +
                "  zonName VARCHAR2(20) := ?; " +
                "  zonBeschr VARCHAR2(50) := ?; " +
                "  zonArea FLOAT(126) := ?; " +
                "  zonTx FLOAT(126) := ?; " +
                "  zonTy FLOAT(126) := ?; " +
                "  zonTrot FLOAT(126) := ?; " +
                "  zonThoeheMM FLOAT(126) := ?; " +
                "  zonAttr varchar2(20) := ?; " +
                "  cpfId NUMBER := ?; " +
                "  zotId NUMBER :=?; " +
                "  rnId NUMBER := ?;" +
                "begin " +
                "  for i in (select S_ZONEN.nextval ZON_ID, UOR from INFOCABLE.CPF_UOR where cpfId=CPF_ID) loop " +
                "    insert into INFOCABLE.ZONEN~ (ZON_ID, ZON_ID_VG, ZON_NAME, ZON_BESCHR, " +
                "                                  ZON_AREA, ZON_TX, ZON_TY, ZON_TROT, ZON_THOEHE, " +
                "                                  ZON_ATTR, CPF_ID, ZOT_ID, OBJ_ID, RN_ID) " +
                "    values (i.ZON_ID, zonIdVg, zonName, zonBeschr," +
                "            zonArea, zonTx*i.UOR, zonTy*i.UOR, zonTrot, zonThoeheMM*i.UOR," +
                "            zonAttr, cpfId, zotId, 0, rnId); " +
                "    ?:=i.ZON_ID; " +
                " end loop;" +
                "end;";
        sql = db.prepareSql(sql);
        // A fresh CallableStatement is taken from the raw connection and closed by
        // try-with-resources; it is not shared, so no lock is needed.
        try (CallableStatement cs = db.getDatabaseConnection().getConnection().prepareCall(sql))
        {
            // A zone without a parent is stored with ZON_ID_VG 0, the value that getZoneById
            // treats as no parent.
            cs.setLong(1, Optional.ofNullable(zone.getParentZone()).map(parentZone -> parentZone.getId()).orElse(0L));
            cs.setObject(2, zone.getName());
            cs.setObject(3, zone.getDescription());
            cs.setDouble(4, zone.getZoneAreaM2());
            cs.setDouble(5, zone.getTextLocation().getX());
            cs.setDouble(6, zone.getTextLocation().getY());
            cs.setDouble(7, zone.getTextAngle());
            cs.setDouble(8, zone.getTextHeightMM());
            cs.setString(9, zone.getZonAttr().name());
            cs.setLong(10, zone.getLocality().getCpfId());
            cs.setLong(11, zone.getZoneType().getZotId());
            cs.setLong(12, zone.getRaumNutzungsArt().getRnId());
            // Placeholder 13 is the ?:= target inside the loop. It is registered as INTEGER but
            // read back as a long.
            cs.registerOutParameter(13, Types.INTEGER);
            cs.execute();
            // When no CPF_UOR row matches, the loop inserts nothing and the OUT value stays NULL,
            // which getLong reads as 0.
            zone.setId(cs.getLong(13));
            // The zone is added to the factory only after it has received its database ID.
            ZoneFactory zoneFactory = ZoneFactory.getFactory(db, ZoneFactory.class);
            zoneFactory.addZone(zone);
        }
    }

    /**
     * Deletes zone zonId and moves its direct children under zonIdVg. For zones 1 ← 5 ← 9,
     * deleteZone(5, 1) sets zone 9's ZON_ID_VG to 1 and removes row 5.
     */
    public void deleteZone(long zonId, long zonIdVg) throws SQLException
    {
        IfcaDatabase db = getDatabase();
        // Child rows and the target row are selected with the clause from forUpdateNowait() before
        // they change. Children are re-parented first, so no direct child is left pointing at the
        // removed ID. Only database rows change here; the ZoneFactory and in-memory Zone objects
        // are not updated.
        String sql = "declare " +
                "  zonId NUMBER := ?; " +
                "  zonIdVg NUMBER := ?; " +
                "  childZonIds P_TYPE.typNumList;" +
                "begin " +
                "  select ZON_ID BULK COLLECT into childZonIds " +
                " from INFOCABLE.ZONEN~ where zonId=ZON_ID_VG " + forUpdateNowait() + "; " +
                "  if childZonIds.COUNT > 0 then " +
                "    forall i in childZonIds.first..childZonIds.last " +
                "      update INFOCABLE.ZONEN~ set ZON_ID_VG=zonIdVg where childZonIds(i)=ZON_ID; " +
                "  end if; " +
                "  for d in (select ZON_ID from INFOCABLE.ZONEN~ where zonId=ZON_ID " + forUpdateNowait() + ") " +
                "loop " +
                "    delete INFOCABLE.ZONEN~ where d.ZON_ID=ZON_ID; " +
                "  end loop;" +
                "end;";
        PreparedStatement ps = db.getPreparedStatement(ZoneMethods.class.getName() + "#deleteZone", db.prepareSql
                (sql));
        // The delete block is fetched by key and can be reused, so binding and executing happen
        // together under its lock.
        synchronized (ps)
        {
            ps.setLong(1, zonId);
            ps.setLong(2, zonIdVg);
            ps.execute();
        }
    }

    /**
     * Returns the zones that the database function p_zone.containsFlat yields for a point given in
     * millimetres, restricted by locality, zkId and the current planning.
     */
    public Collection<Zone> containsFlat(double xMM, double yMM, Locality locality, long zkId) throws SQLException
    {
        Collection<Zone> zones = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        // The coordinates are scaled by the UOR of the locality's CPF_ID and then spliced as text
        // into a dynamic query whose ref cursor is returned through the last placeholder. With UOR
        // 1000, the point (1.5, 2) is passed as 1500 and 2000.
        String sql = "declare " +
                "  cID SYS_REFCURSOR; " +
                "  xMM FLOAT := ?; " +
                "  yMM FLOAT := ?; " +
                "  cpfId NUMBER := ?; " +
                "  etgId NUMBER := ?; " +
                "  zkId NUMBER := ?; " +
                "  plvId NUMBER := ?;" +
                "begin " +
                "  for i in (select xMM*UOR X, yMM*UOR Y from INFOCABLE.CPF_UOR where cpfId=CPF_ID) loop " +
                "    open cID for " +
                "      'select column_value ' || " +
                "      'from TABLE(p_zone.containsFlat(' || i.X || ',' || i.Y || ',' || cpfId || ',' || etgId || ','" +
                " || zkId || ',' || plvId ||'))'; " +
                "    ? := cID; " +
                "  end loop;" +
                "end;";
        // The call is fetched by key and may be shared, so binding, execution and reading the
        // cursor all happen under its lock.
        CallableStatement cs = db.prepareCall(ZoneMethods.class + "#containsFlat", sql);
        synchronized (cs)
        {
            cs.setDouble(1, xMM);
            cs.setDouble(2, yMM);
            cs.setLong(3, locality.getCpfId());
            cs.setLong(4, locality.getEtgId());
            cs.setLong(5, zkId);
            // The planning comes from the database object, not from a parameter of this method.
            cs.setLong(6, db.getPlanning().getPlvId());
            cs.registerOutParameter(7, OracleTypes.CURSOR);
            cs.execute();
            // A REF CURSOR out parameter is read as a ResultSet through the Oracle driver's
            // getCursor, which needs the cast to OracleCallableStatement.
            try (ResultSet rs = ((OracleCallableStatement) cs).getCursor(7))
            {
                while (rs.next())
                {
                    // Each returned ID is resolved into a full zone through getZoneById.
                    zones.add(getZoneById(rs.getLong(1)));
                }
            }
        }
        return zones;
    }
}
