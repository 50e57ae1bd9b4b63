/*
 * Resolves model objects to the Locality objects where they are placed. localize dispatches on the
 * runtime type and hands the object, or an object derived from it, to one of the lookup methods.
 * The direct queries return CPF_ID and ETG_ID pairs, and each pair becomes a Locality through
 * InfraStructureMethods.getLocality; pairs yielding null are skipped. For cable instances a second
 * pass runs when the cable lies on a non-virtual pathway and more than one locality was found: it
 * keeps only localities holding TRASSENABS rows of the cable's hierarchy. Prepared statements are
 * cached by the database under string keys and shared, so each query binds and executes inside a
 * block synchronized on its statement.
 */
package de.daldavik.infocable.database.methods.infrastructure;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.instance.cable.WireInstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.model.constants.PredefinedPathWayTypes;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.model.wlan.WTest;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class LocalityMethods  extends IfcaDatabaseMethods{

    /**
     * Private, so instances come only from getInstance, which keeps one per Database.
     */
    private LocalityMethods(Database db) {
        super(db);
    }

    /**
     * Returns the instance already registered with the database. On the first call it creates one
     * and returns whatever addDatabaseMethods returns for it, so later calls share that instance.
     */
    public static LocalityMethods getInstance(Database db) {
        return Optional.ofNullable(db.getDatabaseMethods(LocalityMethods.class))
                .orElseGet(()->db.addDatabaseMethods(new LocalityMethods(db)));
    }

    /**
     * Tries to find the locations of the given object.
     * Entry point to database.
     * @throws SQLException
     */
    public Collection<Locality> localize(Object object) throws SQLException {
        // The checks run in this order and the first matching type wins. A Locality comes back as
        // a fixed-size single-element list and the fallback as an immutable empty list, so callers
        // must not add to these results.
        if (object instanceof Locality) {
            return Arrays.asList((Locality)object);

        } else if (object instanceof Instance) {
            return getInstanceLocations((Instance) object);

        } else if (object instanceof SlotInstance) {
            // A SlotInstance is localized through its parent instance.
            return getInstanceLocations(((SlotInstance) object).getParent());

        } else if (object instanceof Zone) {
            return getZoneLocations((Zone) object);

        } else if (object instanceof Tkn) {
            return getTknLocalities((Tkn) object);

        } else if (object instanceof TknLocation) {
            return getTknLocation((TknLocation) object);

        } else if (object instanceof Wire) {
            return getWireLocations((Wire)object);

        } else if (object instanceof PortInstance) {
            return getPortInstanceLocations((PortInstance)object);

        } else if (object instanceof WTest) {
            // A WTest is localized by the dropping point returned by its getTkn.
            return getTknLocalities(((WTest)object).getTkn());
        }
        // Any other type yields an empty list, and so does null, because instanceof is false for
        // null.
        return Collections.emptyList();
    }

    /**
     * Special treatment for prefabricated «KKABEL» with «PortInstance»s connected to devices.
     * @throws SQLException
     */
    public Collection<Locality> getPortInstanceLocations(PortInstance portInstance) throws SQLException {
        // Connected device ports are consulted only when the port's parent passes the KKABEL test;
        // any other parent is localized directly.
        if (StructureConstants.testInstance(portInstance.getParentInstance(),"KKABEL")) {
            return getPrefabricatedCableDeviePortLocations(portInstance);
        } else {
            return getInstanceLocations(portInstance.getParentInstance());
        }
    }

    /**
     * Collects the localities of the instances owning the device ports connected to the given
     * cable port. Duplicates are dropped by equals, so two device ports on devices in the same
     * locality give that locality once. When getDevicePorts returns null or an empty collection,
     * the cable's own parent is localized instead.
     */
    private Collection<Locality> getPrefabricatedCableDeviePortLocations(PortInstance portInstance) throws SQLException {
        PortInstanceMethods portInstanceMethods = PortInstanceMethods.getInstance(getDatabase());
        Collection<PortInstance> devicePorts = portInstanceMethods.getDevicePorts(portInstance);
        if (Objects.isNull(devicePorts) || devicePorts.isEmpty()) {
            return getInstanceLocations(portInstance.getParentInstance());
        }
        Collection<Locality> localityCollection = new ArrayList<>(2);
        for (PortInstance devicePortInstance :
                devicePorts) {
            // The contains check runs per element against what is already collected, so the order
            // of first appearance is kept.
            getInstanceLocations(devicePortInstance.getParentInstance()).stream()
                    .filter(locality -> !localityCollection.contains(locality))
                    .forEach(localityCollection::add);
        }
        return localityCollection;
    }

    /**
     *  Determines all locations where the cable is deposited, using P_KTI.getCAD.
     */
    public Collection<Locality> getInstanceLocations(Instance instance) throws SQLException {
        // Kept mutable because validateCableLocations may remove entries after the query.
        List<Locality> locations = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        // getCAD is used as a table function taking the instance id and the planning version id.
        // The (+) makes ETAGE an outer join, so rows without a floor still appear, and their
        // ETG_ID then reads as 0 through getLong. distinct drops repeated pairs.
        String sql = "select distinct c.CPF_ID, e.ETG_ID from ETAGE e, COMPFILE c,     "
                + "TABLE(infocable.p_kti.getCAD(?, ?)) cad where cad.CPF_ID=c.CPF_ID and cad.ETG_ID=e.ETG_ID(+)";
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName()+".getLocations.Instance",db.prepareSql(sql));
        // The statement is cached and shared. Binding both parameters and executing must happen
        // under one lock, so another thread cannot overwrite the parameters in between.
        synchronized (ps) {
            ps.setObject(1, instance.getId());
            ps.setObject(2, db.getPlanning().getPlvId());
            try (ResultSet rs = ps.executeQuery()) {
                InfraStructureMethods infraStructureMethods = InfraStructureMethods.getInstance(db);
                while (rs.next()) {
                    Locality locality = infraStructureMethods.getLocality(rs.getLong(1), rs.getLong(2));
                    Optional.ofNullable(locality).ifPresent(locations::add);
                }
            }
        }
        // Only instances passing the KABEL or KKABEL test get the pathway check.
        if (StructureConstants.testInstance(instance,"KABEL")||StructureConstants.testInstance(instance,"KKABEL")) {
            validateCableLocations(locations,instance);
        }
        return locations;
    }

    /**
     * Special treatment in case of interconnected networks of pathways.
     * @param locations where the cable is deposited according to Oracle procedure p_kti.getCad
     * @param cable instance
     * @throws SQLException
     */
    private void validateCableLocations(List<Locality> locations, Instance cable) throws SQLException {
        // Nothing is removed when at most one locality was found or the cable is not on a
        // non-virtual pathway. Otherwise every locality with no TRASSENABS rows for the cable is
        // dropped, which can leave the list empty.
        if (locations.size()>1 && isValidPathWayCable(cable)) {
            int pos = 0;
            // pos advances only when an entry is kept, because remove shifts later entries down.
            // With [A, B, C] and B counting 0, B is removed at index 1, C moves to index 1 and is
            // checked next.
            while (pos < locations.size()) {
                if (countTrassenabs(locations.get(pos),cable)>0) {
                    ++pos;
                } else {
                    locations.remove(pos);
                }
            }
        }
    }


    /**
     * Follows the cable's HTR_KTI rows to their HTR hierarchies and counts the root KTI entries
     * whose KT_ID differs from the virtual pathway type. Returns true if at least one exists.
     */
    public boolean isValidPathWayCable(Instance sourceCable) throws SQLException {
        IfcaDatabase db = getDatabase();
        //Abfrage: Kabel liegt auf einer nicht virtuellen Trasse
        String sql =
                "select count(i.KTI_ID) from INFOCABLE.KTI~ i, "
                + "INFOCABLE.HTR~ h, "
                + "INFOCABLE.HTR_KTI~ hk "
                + "where hk.KTI_ID=? and hk.KTI_ID_HTR=h.KTI_ID_HTR and h.KTI_ID_ROOT=i.KTI_ID and i.KT_ID!=?";
        // The cache key is built from Class.toString, which yields "class " plus the full class
        // name, so it does not clash with the simple-name keys used by the other queries here.
        PreparedStatement ps = db.getPreparedStatement(LocalityMethods.class+"#isVirtuell",
                db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, sourceCable.getId());
            ps.setLong(2, PredefinedPathWayTypes.VIRTUAL_PATH_WAY.getKtId());
            try (ResultSet rs = ps.executeQuery()) {
                // A count query returns one row; the next guard still yields false if no row comes
                // back.
                return rs.next() && rs.getLong(1)>0;
            }
        }
    }

    /**
     * Counts TRASSENABS rows in the cable's root hierarchy whose end points TKN_ID_1 and TKN_ID_2
     * are both dropping points attached to the locality's CPF_ID. Rows with only one end there are
     * not counted, and only the CPF_ID is compared, not the floor.
     */
    public int countTrassenabs(Locality locality, Instance sourceCable) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql=
                "select count(TRA_ID) from INFOCABLE.TKN_CPF~ tc2,     "
                + "INFOCABLE.TKN_CPF~ tc1,     "
                + "INFOCABLE.TRASSENABS~ tra,     "
                + "INFOCABLE.HTR~ h,     "
                + "INFOCABLE.HTR_KTI~ hk where hk.KTI_ID=? and hk.KTI_ID_HTR=h.KTI_ID_HTR and h.KTI_ID_ROOT=tra.KTI_ID "
                + "and tra.TKN_ID_1=tc1.TKN_ID "
                + "and tc1.CPF_ID=? "
                + "and tra.TKN_ID_2=tc2.TKN_ID "
                + "and tc2.CPF_ID=?";

        PreparedStatement ps = db.getPreparedStatement(LocalityMethods.class+"#countTrassenabs",
                db.prepareSql(sql));
        synchronized (ps) {
            // Parameters 2 and 3 carry the same CPF_ID, one for each end point of the TRASSENABS
            // row.
            ps.setLong(1,sourceCable.getId());
            ps.setLong(2,locality.getCpfId());
            ps.setLong(3,locality.getCpfId());
            try (ResultSet rs = ps.executeQuery()) {
                // No row counts as 0.
                if (!rs.next()) {
                    return 0;
                }
                return rs.getInt(1);
            }
        }
    }

    /**
     * Determines the locations of the first dropping point of the zone.
     * @return locations
     */
    public Collection<Locality> getZoneLocations(Zone zone) throws SQLException {
        Collection<Locality> locations = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        // Only the zone's dropping point with ZON_TKN_NR 1 is used, then joined to COMPFILE and
        // ETAGE as in the instance query, with the same outer join on the floor.
        String sql="select c.CPF_ID, e.ETG_ID "
                +"from INFOCABLE.ETAGE e, INFOCABLE.COMPFILE c, "
                +"    INFOCABLE.TKN_CPF~ tc, INFOCABLE.ZON_TKN~ tz "
                +"where ?=tz.ZON_ID and ZON_TKN_NR=1 and tz.TKN_ID=tc.TKN_ID and tc.CPF_ID=c.CPF_ID and tc.ETG_ID=e.ETG_ID(+)";
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName()+".getLocations.Zone",db.prepareSql(sql));
        synchronized (ps) {
            ps.setObject(1, zone.getId());
            try (ResultSet rs = ps.executeQuery()) {
                InfraStructureMethods infraStructureMethods = InfraStructureMethods.getInstance(db);
                while (rs.next()) {
                    Locality locality = infraStructureMethods.getLocality(rs.getLong(1), rs.getLong(2));
                    Optional.ofNullable(locality).ifPresent(locations::add);
                }
            }
        }
        return locations;
    }

    /**
     * Determines the locations of the given dropping point.
     * @param tkn dropping point
     * @throws SQLException
     */
    public Collection<Locality> getTknLocalities(Tkn tkn) throws SQLException {
        Collection<Locality> locations = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        // Each TKN_CPF row of the dropping point yields one pair, so a dropping point attached to
        // several CPF entries can return several localities.
        String sql="select c.CPF_ID, e.ETG_ID "
                +"from INFOCABLE.ETAGE e, INFOCABLE.COMPFILE c, "
                +"INFOCABLE.TKN_CPF~ tc "
                +"where ?=tc.TKN_ID and tc.CPF_ID=c.CPF_ID and tc.ETG_ID=e.ETG_ID(+)";
        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName()+".getLocations.Tkn",db.prepareSql(sql));
        synchronized (ps) {
            ps.setObject(1,tkn.getId());
            try (ResultSet rs = ps.executeQuery()) {
                InfraStructureMethods infraStructureMethods = InfraStructureMethods.getInstance(db);
                while (rs.next()) {
                    Locality locality = infraStructureMethods.getLocality(rs.getLong(1), rs.getLong(2));
                    Optional.ofNullable(locality).ifPresent(locations::add);
                }
            }
        }
        return locations;
    }

    public Collection<Locality> getTknLocation(TknLocation tknLocation) throws SQLException {
        IfcaDatabase db = getDatabase();
        InfraStructureMethods infraStructureMethods = InfraStructureMethods.getInstance(db);
        // No query runs here: the locality is looked up from the ids the TknLocation already
        // holds. A null result becomes an empty list, otherwise the result is a one-element list.
        Locality locality = infraStructureMethods.getLocality(tknLocation.getCpfId(), tknLocation.getEtgId());
        return (Collection<Locality>)Optional.ofNullable(locality).map(found->Arrays.asList(found)).orElse(Collections.emptyList());
    }

    public Collection<Locality> getWireLocations(Wire wire) throws SQLException {
        WireInstanceMethods wireInstanceMethods = WireInstanceMethods.getInstance(getDatabase());
        // Only the first cable returned by getCables is localized. Further cables are ignored, and
        // a wire with no cable yields an empty list.
        Iterator<?> iterator = wireInstanceMethods.getCables(wire).iterator();
        if (iterator.hasNext()) {
            Instance cable = (Instance) iterator.next();
            return getInstanceLocations(cable);
        }
        return Collections.emptyList();
    }

    /**
     * Finds the floor of building gebId lying at or below the given height. The subquery takes the
     * largest ETG_Z of that building not above zHeightMM multiplied by UOR and rounded to three
     * decimals. For example, with a scaled height of 5.0 and floors at 0, 3.5 and 7, the floor at
     * 3.5 is chosen. If no floor lies that low, the maximum is null, no row matches and null is
     * returned; if several floors share that ETG_Z, the first row returned is used.
     */
    public Floor getFloor(double zHeightMM, long gebId) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = "select ETG_ID from INFOCABLE.ETAGE where GEB_ID=? "
        + "and ETG_Z= (select max(ETG_Z)   from INFOCABLE.CPF_UOR cu, INFOCABLE.CPF_GEB gc, INFOCABLE.ETAGE e "
        + " where ?=e.GEB_ID and e.GEB_ID=gc.GEB_ID "
        + " and gc.CPF_ID=cu.CPF_ID and ETG_Z <= round(?*UOR, 3))";
        PreparedStatement ps = db.getPreparedStatement(LocalityMethods.class.getSimpleName() + ".getFloor",sql);
        synchronized (ps) {
            ps.setLong(1, gebId);
            ps.setLong(2, gebId);
            ps.setDouble(3, zHeightMM);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                InfraStructureMethods infraStructureMethods = InfraStructureMethods.getInstance(db);
                return infraStructureMethods.getFloor(rs.getLong(1));
            }
        }
    }
}
