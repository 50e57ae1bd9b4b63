package de.daldavik.infocable.modules.signalpath.db.methods;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.connect.SignalPathMethods;
import de.daldavik.infocable.database.methods.group.GroupMethods;
import de.daldavik.infocable.database.methods.infrastructure.InfraStructureMethods;
import de.daldavik.infocable.database.methods.infrastructure.ZoneMethods;
import de.daldavik.infocable.database.methods.instance.InstanceHierarchyMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.cable.WireInstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.database.methods.instance.slot.SlotInstanceMethods;
import de.daldavik.infocable.database.methods.instance.tkn.TknMethods;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.InstanceChildInstance;
import de.daldavik.infocable.model.instance.PhoneInstance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.model.instance.group.GroupType;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.pathway.PathWaySection;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.model.records.PpvType;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionMethods;
import de.daldavik.infocable.modules.signalpath.db.model.CalculateSwgOptions;
import de.daldavik.infocable.modules.signalpath.model.Cable;
import de.daldavik.infocable.modules.signalpath.model.CablePPV;
import de.daldavik.infocable.modules.signalpath.model.Localization;
import de.daldavik.infocable.modules.signalpath.model.RootInstance;
import de.daldavik.infocable.modules.signalpath.model.SelectedSignalpath;
import de.daldavik.infocable.modules.signalpath.model.SwgNode;
import de.daldavik.infocable.modules.signalpath.schema.ppv.model.PPVNode;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Lookup helpers for signal paths (SWG) and their PPV edges. Each query is run through prepareSql
 * and cached as a prepared statement under a per-method key, so every statement is used only
 * inside a synchronized block on it.
 */
public class SignalPathDatabaseMethods extends IfcaDatabaseMethods {

    /**
     * Returns the one instance registered with db, creating and registering it on first use. The
     * check and the registration are not atomic, so two threads calling this at once may each
     * create and register an instance.
     */
    public static SignalPathDatabaseMethods getInstance(Database db) {
        SignalPathDatabaseMethods m = db.getDatabaseMethods(SignalPathDatabaseMethods.class);
        if (Objects.isNull(m)) {
            m = new SignalPathDatabaseMethods(db);
            db.addDatabaseMethods(m);
        }
        return m;
    }

    private SignalPathDatabaseMethods(Database db) {
        super(db);
    }

    /**
     * Retrieves a Signalpath with Name swgBez
     * @param swgBez Name of the signalpath to retrieve
     * @return the Signalpath or null if non exists
     * @throws SQLException
     */
    public SignalPath getSignalpath(String swgBez) throws SQLException {
        SignalPath swg = null;
        IfcaDatabase ifcaDb = getDatabase();
        String query = """
                       select SWG_ID, SWG_BEZ
                       from INFOCABLE.SIGNALWEG~
                       where SWG_BEZ=?""";
        // The "~" suffix on the table names is left in the SQL text on purpose; prepareSql runs
        // before the statement is cached, so the cached key always maps to the prepared text.
        query = ifcaDb.prepareSql(query);
        PreparedStatement stmt = ifcaDb.getPreparedStatement(getClass().getName()+"#getSwgByBez", query);
        // The cached statement is shared by all callers, so setting the parameter and reading the
        // result set must stay inside this lock.
        synchronized (stmt) {
            stmt.setString(1, swgBez);
            try (ResultSet rs = stmt.executeQuery()) {
                // Only the first matching row is used, so if several signal paths share the same
                // name, which one is returned depends on the database row order.
                if ((rs != null) && rs.next()) {
                    swg = SignalPathMethods.getInstance(getDatabase()).getSignalPathFromSwgId(rs.getLong(1));
                }
            }
        }
        return swg;
    }

    /**
     * retrieves the cable for a given ppv
     * @param ppv
     * @return Cable or null if no cable could be found
     * @throws SQLException
     */
    private Instance getCableInstance(Ppv ppv) throws SQLException {
        Instance cable = null;
        IfcaDatabase ifcaDb = getDatabase();
        String query = """
                       select i.KTI_ID
                       from INFOCABLE.PPV_KTI~ pk, INFOCABLE.KTI~ i
                       where PPV_ID=? and pk.KTI_ID=i.KTI_ID""";
        query = ifcaDb.prepareSql(query);
        PreparedStatement stmt = ifcaDb.getPreparedStatement(getClass().getName()+"#getCableInstanceByPpvId", query);
        synchronized (stmt) {
            stmt.setLong(1, ppv.getId());
            try (ResultSet rs = stmt.executeQuery()) {
                // When a PPV has several cable rows, only the first row returned is used.
                if (rs.next()) {
                    cable = InstanceMethods.getInstance(ifcaDb).getInstanceById(rs.getLong(1));
                }
            }
        }
        return cable;
    }
    /**
     * retrieves the wire for a given ppv
     * @param ppv
     * @return Wire or null if no wire could be found
     * @throws SQLException
     */
    private Wire getLti(Ppv ppv) throws SQLException {
        Wire lti = null;
        IfcaDatabase db = getDatabase();
        String query = """
                       select LTI_ID
                       from INFOCABLE.PPV_LTI~
                       where PPV_ID=?""";
        query = db.prepareSql(query);
        WireInstanceMethods wim = WireInstanceMethods.getInstance(db);
        PreparedStatement stmt = db.getPreparedStatement(getClass().getName()+"#getLtiByPpvId", query);
        synchronized (stmt) {
            stmt.setLong(1, ppv.getId());
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    lti = wim.getWireFromId(rs.getLong(1));
                }
            }
        }
        return lti;
    }
    /**
     * retrieves the cable for a given wire
     * @param wire
     * @return Cable or null if no cable could be found
     * @throws SQLException
     */
    private Instance getCableInstance(Wire wire) throws SQLException {
        // Resolves the cable by going from the wire through LTI_AEI to AEI, which carries the
        // KTI_ID of the cable.
        Instance cable = null;
        IfcaDatabase ifcaDb = getDatabase();
        String query = """
                       select i.KTI_ID
                       from INFOCABLE.KTI~ i, INFOCABLE.AEI~ a, INFOCABLE.LTI_AEI~ l
                       where l.LTI_ID=? and l.AEI_ID=a.AEI_ID and a.KTI_ID=i.KTI_ID""";
        query = ifcaDb.prepareSql(query);
        PreparedStatement stmt = ifcaDb.getPreparedStatement(getClass().getName()+"#getCableInstanceByLtiId", query);
        synchronized (stmt) {
            stmt.setLong(1, wire.getId());
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    cable = InstanceMethods.getInstance(ifcaDb).getInstanceById(rs.getLong(1));
                }
            }
        }
        return cable;
    }

    /**
     * Selects the source that getPPVLength reads a PPV length from. Every query takes the PPV id
     * as its only parameter and yields the length in column 1, rounded to two decimals.
     */
    public enum LengthType {
        S_KK_LAE_M, S_MDV_LAENGE_PPV, S_FREI_LAE;
        public String getQuery() {
            String query = null;
            switch(this) {
                case S_FREI_LAE:
                    query = """
                            select ROUND(FREI_LAE, 2)
                            from INFOCABLE.KTI_LAE~ l,
                                 (select a.KTI_ID
                                  from INFOCABLE.AEI~ a, INFOCABLE.LTI_AEI~ la, INFOCABLE.PPV_LTI~ v
                                  where v.PPV_ID=? and v.LTI_ID=la.LTI_ID and la.AEI_ID=a.AEI_ID and rownum < 2) v
                            where v.KTI_ID=l.KTI_ID""";
                    break;
                case S_KK_LAE_M:
                    // Merges the free length (TYP 1) with the catalog cable length (TYP 2) and
                    // orders them by TYP. The caller reads only the first row, so FREI_LAE takes
                    // priority and KK_LAE_M is used only when no FREI_LAE row exists.
                    query = """
                            select LAE, TYP
                            from (select KTI_ID, ROUND(FREI_LAE, 2) LAE, 1 TYP
                                  from INFOCABLE.KTI_LAE~
                                  union all
                                  select KTI_ID, ROUND(KK_LAE_M, 2) LAE, 2 TYP
                                  from KKABEL kk, INFOCABLE.KTI~  i
                                  where i.KT_ID=kk.KT_ID) k, INFOCABLE.PPV_KTI~ v
                            where v.PPV_ID=? and v.KTI_ID=k.KTI_ID
                            order by 2""";
                    break;
                case S_MDV_LAENGE_PPV:
                    query = """
                            select ROUND(NVL(MDV_LAENGE,0), 2)
                            from INFOCABLE.MDV~ m, INFOCABLE.PPV_LTI~ v
                            where v.PPV_ID=? and v.LTI_ID=m.LTI_ID""";
                    break;
            }
            return query;
        }
    }

    /**
     * Returns 0 when the type has no query, when no row is found, or when column 1 is SQL NULL.
     * Any non-null value is parsed through toString, so for example a NUMBER of 12.5 becomes 12.5.
     */
    private double getPPVLength(LengthType t, Ppv ppv) throws SQLException {
        double dRet = 0D;
        String query = t.getQuery();
        if (query != null) {
            IfcaDatabase db = getDatabase();
            query = db.prepareSql(query);
            // The length type is added to the cache key because each type has its own SQL text.
            PreparedStatement stmt = db.getPreparedStatement(getClass().getName()+"#getPPVLength#"+t.toString(), query);
            synchronized (stmt) {
                stmt.setLong(1, ppv.getId());
                try (ResultSet rs = stmt.executeQuery()) {
                    if (rs.next()) {
                        Object o = rs.getObject(1);
                        if (o != null) {
                            dRet = Double.parseDouble(o.toString());
                        }
                    }
                }
            }
        }
        return dRet;
    }

    /**
     * calculates all Signalpaths starting from given portInstance
     * @param portInstance for which the signalpaths will be queried
     * @return List of SignalPaths starting from the given Port Instance, an empty list on errors
     */
    public List<SignalPath> getSignalPathsFromPortInstance(PortInstance portInstance) {
        // Convenience wrapper without a direction filter. It never throws: errors are logged and
        // an empty list is returned instead.
        try {
            return getSignalpathsFromPortInstance(portInstance, Optional.empty());
        } catch (SQLException | RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
        // The raw EMPTY_LIST is immutable, so callers must not add to the result.
        return Collections.EMPTY_LIST;
    }

    /**
     * Finds the signal paths whose PPVs touch the port, or touch the port it is paired with in
     * POI_POI inside the same parent instance. Results are sorted by name; each signal path has a
     * non-null name.
     */
    public List<SignalPath> getSignalpathsFromPortInstance(PortInstance poi, Optional<Location> poiDir) throws SQLException {
        List<SignalPath> signalpaths = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();

        String select = "select distinct SWG_ID ",
        from = "from INFOCABLE.SWG_PPV~ sv, INFOCABLE.PPV~ v, ",
        selPois = "(select ? POI_ID from DUAL union all "
                + "select decode(?,POI_ID_1,POI_ID_2,POI_ID_1) POI_ID from INFOCABLE.POI_POI~ pp where ?=pp.KTI_ID and ? in (POI_ID_1,POI_ID_2)) tpc ",
        where = "where tpc.POI_ID in (POI_ID_1,POI_ID_2) and v.PPV_ID=sv.PPV_ID";
        // The cache key depends on whether the direction filter is present, because the SQL text
        // differs between the two cases.
        String key = getClass().getName()+"getSignalpathsFromPoi";
        // optional restriction to ports of the given location
        if (poiDir.isPresent()) {
            from += "INFOCABLE.POI~ p, ";
            where += " and p.POI_ID = tpc.POI_ID and POI_LAGE=?";
            key += "WithDir";
        }
        String sql = select + from + selPois + where;
        sql = db.prepareSql(sql);
        PreparedStatement ps = db.getPreparedStatement(key, sql);
        synchronized(ps) {
            // Parameter order follows the SQL text: parameter 1 is the port id, parameter 2 the
            // port id used by decode, parameter 3 the parent instance id (KTI_ID), parameter 4 the
            // port id for the IN test, and parameter 5 (only when a direction is given) the
            // location symbol.
            ps.setLong(1, poi.getId());
            ps.setLong(2, poi.getId());
            ps.setLong(3, poi.getParentInstance().getId());
            ps.setLong(4, poi.getId());
            if (poiDir.isPresent()) {
                ps.setString(5, String.valueOf(poiDir.get().getSymbol()));
            }
            SignalPathMethods cm = SignalPathMethods.getInstance(getDatabase());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    signalpaths.add(cm.getSignalPathFromSwgId(rs.getLong(1)));
                }
            }
        }
        // The compareTo call throws if any signal path name is null.
        signalpaths.sort((SignalPath s1, SignalPath s2)->s1.getName().compareTo(s2.getName()));
        return signalpaths;
    }

    /**
     * Collects the signal paths that reach any port of netObject, then recurses into every
     * installed child instance, adding its paths into the same collection. netObject must be an
     * Instance, or the casts fail.
     */
    public void getSelectedSignalpathsFromInstance(NetObject netObject, Optional<Location> portDir, Collection<SelectedSignalpath> signalpath) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = "select distinct p.POI_ID, s.SWG_ID, POI_NAME, POI_LAGE " +
                     "from INFOCABLE.SIGNALWEG~ s, INFOCABLE.SWG_PPV~ sv, INFOCABLE.PPV~ v, INFOCABLE.POI~ p " +
                     "where ?=p.KTI_ID and p.POI_ID in (v.POI_ID_1, v.POI_ID_2) and v.PPV_ID=sv.PPV_ID and sv.SWG_ID=s.SWG_ID and p.POI_LAGE in (?,?) " +
                     "order by POI_LAGE desc, POI_NAME";
        sql = db.prepareSql(sql);
        PreparedStatement ps = db.getPreparedStatement(getClass().getName()+"#getSignalpathsFromInstance", sql);
        synchronized(ps) {
            ps.setLong(1, netObject.getId());

            // When no direction is given, the two parameters become F and B, so ports on both
            // sides are matched. When a direction is given, both parameters get the same symbol.
            ps.setString(2, String.valueOf(portDir.orElse(Location.FRONT).getSymbol())); // falls keine Richtung angegeben, dann also F und B suchen
            ps.setString(3, String.valueOf(portDir.orElse(Location.BACK).getSymbol()));

            SignalPathMethods cm = SignalPathMethods.getInstance(db);
            PortInstanceMethods im = PortInstanceMethods.getInstance(db);
            // Loads the instance's ports first so that getPortInstance can resolve the POI_IDs
            // returned by the query.
            im.getInstancePortInstances((Instance)netObject);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    SignalPath sp = cm.getSignalPathFromSwgId(rs.getLong(2));
                    addSelectedSignalpath(signalpath, sp, netObject, im.getPortInstance(rs.getLong(1)));
                }
            }
        }
        // Loads child and slot instances so that getAllChildren below can see the installations.
        InstanceMethods im = InstanceMethods.getInstance(db);
        im.getInstances((Instance)netObject);
        SlotInstanceMethods sim = SlotInstanceMethods.getInstance(db);
        sim.getSlotInstances((Instance)netObject);
        Instance i= (Instance) netObject;
        for(InstanceChildInstance child:i.getAllChildren()) { // Kind-Instanzen mit erledigen
            Instance c = child.getInstallation();
            // Empty child positions have no installation and are skipped.
            if(c!=null)
                getSelectedSignalpathsFromInstance(c, portDir, signalpath);
        }
    }
    
    /**
     * Port groups are skipped entirely. For other groups, every member must be an Instance,
     * because getSelectedSignalpathsFromInstance casts to Instance.
     */
    public void getSelectedSignalpathFromGroup(GroupInstance group, Collection<SelectedSignalpath> list, Optional<Location> portDir) throws SQLException {
        IfcaDatabase database = getDatabase();
        if(!group.getGroupType().equals(GroupType.PORT)) {
            GroupMethods gm = GroupMethods.getInstance(database);
            for(NetObject netObject:gm.getNetObjects(group)) {
                getSelectedSignalpathsFromInstance(netObject, portDir, list);
            }
        }
    }

    /**
     * calculates all Signalpaths starting from given phoneInstance and adds them to selected
     * @param phoneInstance
     * @param selected Collection of calculated SelectedSignalpaths
     * @throws SQLException
     */
    public void getSelectedSignalpathsFromPhoneInstance(PhoneInstance phoneInstance, Collection<SelectedSignalpath> selected) throws SQLException {
        IfcaDatabase db = getDatabase();
        // Phone instances are linked to signal paths directly through TAS_SWG, so no port is
        // recorded and null is passed as the port instance.
        String sql = "select SWG_ID from INFOCABLE.TAS_SWG~ where TAS_ID=?";
        PreparedStatement ps = db.getPreparedStatement(SignalPathDatabaseMethods.class.getName()+"#getSelectedSignalpathsFromPhoneInstance", db.prepareSql(sql));
        SignalPathMethods signalPathMethods = SignalPathMethods.getInstance(db);
        synchronized(ps) {
            ps.setLong(1, phoneInstance.getId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    addSelectedSignalpath(selected, signalPathMethods.getSignalPathFromSwgId(rs.getLong(1)), phoneInstance, null);
                }
            }            
        }
    }

    /**
     * calculates all Signalpaths starting from given inst and adds them to selected
     * @param inst
     * @param selected Collection of calculated SelectedSignalpaths
     * @throws SQLException
     */
    public void getSelectedSignalpathsFromKKabel(Instance inst, Collection<SelectedSignalpath> selected) throws SQLException {
        String key = getClass().getName()+"#getSwgHeadsFromKKabel";
        // POI_NAME and POI_LAGE are selected only to support the distinct and the ordering. The
        // same signal path can come back once per port, and addSelectedSignalpath merges those
        // duplicates.
        String sql = "select distinct POI_NAME, POI_LAGE, s.SWG_ID " +
                     "from INFOCABLE.SIGNALWEG~ s, INFOCABLE.SWG_PPV~ sv, INFOCABLE.PPV~ v, INFOCABLE.PPV_KTI~ pk, INFOCABLE.POI~ p " +
                     "where ?=pk.KTI_ID and p.POI_ID in (v.POI_ID_1, v.POI_ID_2) and pk.PPV_ID=v.PPV_ID and v.PPV_ID=sv.PPV_ID and sv.SWG_ID=s.SWG_ID " +
                     "order by POI_LAGE desc, POI_NAME";
        IfcaDatabase db = getDatabase();
        sql = db.prepareSql(sql);
        PreparedStatement stmt = db.getPreparedStatement(key, sql);
        synchronized(stmt) {
            stmt.setLong(1, inst.getId());
            SignalPathMethods signalPathMethods = SignalPathMethods.getInstance(db);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    addSelectedSignalpath(selected, signalPathMethods.getSignalPathFromSwgId(rs.getLong(3)), inst, null);
                }
            }
        }
    }

    /**
     * calculates all Signalpaths starting from given wire and adds them to selected
     * @param wire
     * @param selected Collection of calculated SelectedSignalpaths
     * @throws SQLException
     */
    public void getSelectedSignalpathsFromWire(Wire wire, Collection<SelectedSignalpath> selected) throws SQLException {
        String key = getClass().getName()+"#getSwgHeadsFromLti";
        String sql = "select distinct POI_NAME, POI_LAGE, s.SWG_ID " +
                     "from INFOCABLE.SIGNALWEG~ s, INFOCABLE.SWG_PPV~ sv, INFOCABLE.PPV~ v, INFOCABLE.PPV_LTI~ l, INFOCABLE.POI~ p " +
                     "where ?=l.LTI_ID and p.POI_ID in (v.POI_ID_1, v.POI_ID_2) and l.PPV_ID=v.PPV_ID and v.PPV_ID=sv.PPV_ID and sv.SWG_ID=s.SWG_ID " +
                     "order by POI_LAGE desc, POI_NAME";
        IfcaDatabase db = getDatabase();
        sql = db.prepareSql(sql);
        PreparedStatement stmt = db.getPreparedStatement(key, sql);
        synchronized(stmt) {
            stmt.setLong(1, wire.getId());
            SignalPathMethods cm = SignalPathMethods.getInstance(db);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    addSelectedSignalpath(selected, cm.getSignalPathFromSwgId(rs.getLong(3)), wire, null);
                }
            }
        }
    }
    /**
     * calculates all Signalpaths using the given cable and adds them to selected
     * @param cable
     * @param selected Collection of calculated SelectedSignalpaths
     * @throws SQLException
     */
    public void getSelectedSignalpathsFromCable(Instance cable, Collection<SelectedSignalpath> selected) throws SQLException {
        // Collects paths into a separate list first so that the cable can be marked as clicked on
        // each path before they are merged into selected.
        WireInstanceMethods wim = WireInstanceMethods.getInstance(getDatabase());
        List<SelectedSignalpath> signalpaths = new ArrayList<>(2);
        for (Wire w:wim.getWires(cable)) {
            getSelectedSignalpathsFromWire(w, signalpaths);
        }
        signalpaths.forEach((signalpath)-> signalpath.addClicked(cable));
        addSelectedSignalpaths(selected, signalpaths);
    }
    /**
     * adds signalpath as SelectedSignalpath and adds clickedNetObject to SelectedSignalpath.clickedNetObjects
     * @param heads Collection with SelectedSignalpaths to be updated
     * @param signalpath to store
     * @param clickedNetObject clicked netObject which used to address the signalpath
     * @param portInstance port instance at which the signalpath was found, may be null
     */
    private void addSelectedSignalpath(Collection<SelectedSignalpath> heads, SignalPath signalpath, NetObject clickedNetObject, PortInstance portInstance) {
        SelectedSignalpath selectedSignalpath = new SelectedSignalpath(signalpath, portInstance);
        selectedSignalpath.addClicked(clickedNetObject);
        addSelectedSignalpath(heads, selectedSignalpath);
    }

    /**
     * adds each new SelectedSignalpath, merging it into an existing one with the same signalpath
     * @param selectedSwgs the Collection where new signalpaths get added
     * @param newSwgs the new SelectedSignalpaths to be stored
     */
    private void addSelectedSignalpaths(Collection<SelectedSignalpath> selectedSwgs, Collection<SelectedSignalpath> newSwgs) {
        newSwgs.forEach((selected) -> {
            addSelectedSignalpath(selectedSwgs, selected);
        });
    }

    /**
     * adds signalpath unless a signalpath with the same id had been added before; in that case its clicked objects
     * and special ports are added to the existing one
     * @param heads the Collection where new signalpaths get added
     * @param signalpath the new SelectedSignalpath to be stored
     */
    private void addSelectedSignalpath(Collection<SelectedSignalpath> heads, SelectedSignalpath signalpath) {
        // Merging matches on the signal path id. Every lookup is a linear scan, so adding n paths
        // costs O(n²), which is acceptable for small selections.
        Optional<SelectedSignalpath> optHead = heads.stream().filter((h) -> (h.getSignalpath().getId() == signalpath.getSignalpath().getId())).findAny();
        if (optHead.isPresent()) {
            // An existing entry keeps its own port instance; only the clicked objects and the
            // special ports of the duplicate are carried over into it.
            signalpath.streamClicked().forEach((c) -> {optHead.get().addClicked(c);});
            signalpath.streamSpecialPorts().forEach((p) -> {optHead.get().addSpecialPort(p);});
        }
        else {
            heads.add(signalpath);
        }
    }

    /**
     * Retrieves SelectedSignalpaths of a given netObject. If netObject is SwgNode or PPVNode, its instance will be used to retrieve SelectedSignalpaths
     * @param netObject NetObject, SwgNode, or PPVNode to be used to retrieve SelectedSignalpaths
     * @param calculateSwgOptions calculation options for the swg search
     * @return List with calculated SelectedSignalpaths
     * @throws java.sql.SQLException
     */
    public List<SelectedSignalpath> getSelectedSwgs(NetObject netObject, CalculateSwgOptions calculateSwgOptions) throws SQLException {
        // This list must stay mutable because several branches add to it. The SignalPath and
        // PortInstance branches replace it with their own list instead.
        List<SelectedSignalpath> selectedSignalpaths = new ArrayList<>(2);
        if (netObject instanceof SwgNode) {
            netObject = ((SwgNode)netObject).getInstance();
        }
        else if (netObject instanceof PPVNode) {
            netObject = ((PPVNode)netObject).getInstance();
        }
        if (netObject instanceof SignalPath) {
            // Arrays.asList returns a fixed-size list, so callers must not add to the result in
            // this case.
            selectedSignalpaths = Arrays.asList(getSelectedSwgsFromSignalPath((SignalPath)netObject, false));
        }
        else if (netObject instanceof Instance) {
            getSelectedSignalpathFromInstance((Instance) netObject, calculateSwgOptions, selectedSignalpaths);
        }
        else if (netObject instanceof PortInstance) {
            // Passing a null swg forces the full lookup even when spinne mode is set.
            selectedSignalpaths = getSelectedSignalpathsFromPortInstance((PortInstance)netObject, null, calculateSwgOptions);
        }
        else if (netObject instanceof PhoneInstance) {
            getSelectedSignalpathsFromPhoneInstance((PhoneInstance) netObject, selectedSignalpaths);
        }
        else if (netObject instanceof Wire) {
            getSelectedSignalpathsFromWire((Wire)netObject, selectedSignalpaths);
        }
        else if (netObject instanceof GroupInstance)
            getSelectedSignalpathFromGroup((GroupInstance)netObject, selectedSignalpaths,calculateSwgOptions.getPPVDirection());
        return selectedSignalpaths;
    }

    /**
     * Retrieves SelectedSignalpaths of a given selection. If selection contains SwgNodes or PPVNodes then their instances will contribute in the search for SelectedSignalpaths
     * @param selection All NetObjects, SwgNodes or PPVNodes to be used to retrieve SelectedSignalpaths
     * @param commander calculation options for the swg search
     * @return List with calculated SelectedSignalpaths
     * @throws java.sql.SQLException
     */
    public List<SelectedSignalpath> getSelectedSwgs(Collection<? extends NetObject> selection, CalculateSwgOptions commander) throws SQLException {
        List<SelectedSignalpath> selectedSwgs = new ArrayList<>(2);
        for (NetObject o:selection) {
            addSelectedSignalpaths(selectedSwgs, getSelectedSwgs(o, commander));
        }
        return selectedSwgs;
    }

    /**
     * Instances without a catalog structure are skipped. KKABEL and KABEL are matched by type name
     * before the generic port search runs.
     */
    public void getSelectedSignalpathFromInstance(Instance instance, CalculateSwgOptions calculateSwgOptions, List<SelectedSignalpath> selectedSignalpaths) throws SQLException {
        Structure str = instance.getCatalogObject().getStructure();
        if(str!=null) {
            if (str.isType("KKABEL")) {
                getSelectedSignalpathsFromKKabel(instance, selectedSignalpaths);
            } else if (str.isType("KABEL")) {
                getSelectedSignalpathsFromCable(instance, selectedSignalpaths);
            } else {
                getSelectedSignalpathsFromInstance(instance, calculateSwgOptions.getPPVDirection(), selectedSignalpaths);
            }
        }
    }

    /**
     * retrieves the SelectedSignalpaths starting with the given portInstance
     * @param inst PortInstance to retrieve SelectedSignalpaths for
     * @param swg in case of CalculateSwgOptions#isSpinne(), this can be used get only this SelectedSignalpath
     * @param ocom if ocom.isSpinne()==true, only SelectedSignalpath swg is added, else all SelectedSignalPaths with the given portInstance starting with
     * @return List with calculated SelectedSignalpaths
     * @throws SQLException
     */
    public List<SelectedSignalpath> getSelectedSignalpathsFromPortInstance(PortInstance inst, SignalPath swg, CalculateSwgOptions ocom) throws SQLException {
        List<SelectedSignalpath> sHead = new ArrayList<>(2);
        // In spinne mode, a given swg is used as the only result without querying the database.
        if (ocom.isSpinne() && swg != null) {
            SelectedSignalpath sH = new SelectedSignalpath(swg, inst);
            sH.addClicked(inst);
            sHead.add(sH);
        }
        else {
            List<SignalPath> sps = getSignalpathsFromPortInstance(inst, ocom.getPPVDirection());
            List<SelectedSignalpath> heads = sps.stream().map( sp -> {
                return new SelectedSignalpath(sp, inst);
            }).collect(Collectors.toList());
            heads.stream().forEach((h)-> h.addClicked(inst));
            sHead.addAll(heads);
        }
        return sHead;
    }
    /**
     * Creates a SelectedSignalpath for the given SignalPath
     * @param swg for which the SelectedSignalpath should be calculated
     * @param sum whether or not selectedSignalpath.addClicked(swg) should be called
     * @return calculated SelectedSignalpath of SignalPath swg
     */
    public SelectedSignalpath getSelectedSwgsFromSignalPath(SignalPath swg, boolean sum) {
        SelectedSignalpath sh = new SelectedSignalpath(swg);
        if (sum)
            sh.addClicked(swg);
        return sh;
    }

    /**
     * retrieves the cable and pathways of a ppv
     * @see PathWay
     *
     * @param ppv
     * @param root
     * @param cableMap Map storing the Cable per cable instance
     * @return CablePPV binding ppv, CablePPV.cable and CablePPV.pathways together
     * @throws SQLException
     */
    public CablePPV getCablePPV(Ppv ppv, Instance root, Map<Instance, Cable> cableMap) throws SQLException {
        // For a wire PPV, the cable is found through the wire, and the length is taken from MDV,
        // falling back to FREI_LAE when MDV gives 0. For a cable PPV, both come from PPV_KTI. Any
        // other type gets a placeholder cable with id 0 named after the type.
        Wire lti=null; // wire if ppv is connecting via wire fiber
        Instance cable=null;
        double length = 0D;
        if (Objects.nonNull(ppv)) {
            if (Objects.equals(ppv.getPpvType(), PpvType.Wire)) {
                lti = getLti(ppv);
                if (lti != null)
                    cable = getCableInstance(lti);
                length = getPPVLength(LengthType.S_MDV_LAENGE_PPV, ppv);
                if (length == 0D)
                    length = getPPVLength(LengthType.S_FREI_LAE, ppv);
            }
            else if (Objects.equals(ppv.getPpvType(), PpvType.Cable)) {
                cable = getCableInstance(ppv);
                length = getPPVLength(LengthType.S_KK_LAE_M, ppv);
            }
            else {
                cable = new Instance(0L, Optional.ofNullable(ppv.getPpvType()).map((t) -> t.name()).orElse("Datenfehler"), null);
            }
        }

        // A placeholder with id -1 stands for a missing cable, so cableMap always has a non-null
        // key.
        if (cable == null) {
            cable = new Instance(-1L, "Datenfehler", null);
        }
        // Cables are shared across PPVs through cableMap, which assumes Instance equality works as
        // the map key.
        Cable c = cableMap.get(cable);
        if (c == null) {
            c = new Cable(cable);
            cableMap.put(cable, c);
        }
        // Only the id-0 placeholder gets a dummy pathway between the TKNs of the PPV's ports. The
        // -1 placeholder falls through to the database pathway lookup.
        if (c.getId() == 0L) // cable.id=0L -> Pathway=Dummy
            addDummyPathWay(ppv, c);
        else
            addPathWays(c);

        CablePPV swgEdge = new CablePPV(c, ppv, length);
        swgEdge.setWire(lti);

        return swgEdge;
    }

    /**
     * retrieves the root parent of the given instance, including its locations
     * @see Instance, RootInstance
     * @param instance for which the root will be retrieved
     * @return calculated RootInstance
     * @throws SQLException
     */
    public RootInstance getRootInstance(Instance instance) throws SQLException {
        InstanceHierarchyMethods instanceHierarchyMethods = InstanceHierarchyMethods.getInstance(getDatabase());
        Instance rootInst = instanceHierarchyMethods.getRootInstance(instance);

        // retrieve TKN Infos
        TknMethods tknMethods = TknMethods.getInstance(getDatabase());
        RootInstance rootInstance = new RootInstance(rootInst);
        // Loads the TKN onto the root instance before getTkn is read.
        tknMethods.addTknInstance(rootInst);
        if(Objects.nonNull(rootInst.getTkn()))
            getLocation(rootInst.getTkn()).forEach((l)-> rootInstance.addLocation(l));
        return rootInstance;
    }

    private List<Localization> getLocation(Tkn tkn) throws SQLException {
        List<Localization> locList = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        Zone zone = null;
        // get zones
        InfraStructureMethods ism = InfraStructureMethods.getInstance(db);
        String query = """
                       select z.ZON_ID, z.ZOT_ID
                       from INFOCABLE.ZONEN~ z, INFOCABLE.TKC_ZON~ tz
                       where TKN_ID = ? and z.ZON_ID = tz.ZON_ID order by z.ZOT_ID""";
        query = db.prepareSql(query);
        PreparedStatement stmt = db.getPreparedStatement(getClass().getName()+"#getLocation", query);
        synchronized(stmt) {
            stmt.setLong(1, tkn.getId());
            try (ResultSet rs = stmt.executeQuery()) {
                // Only the first zone, ordered by ZOT_ID, is used, and it is applied to every
                // location of the TKN.
                if (rs.next()) {
                    zone = ZoneMethods.getInstance(db).getZoneById(rs.getLong(1));
                }
            }
        }
        for (TknLocation tLoc:tkn.getTknLocations()) {
            Localization localization;
            // A location uses its floor when an ETG id is positive, and falls back to its area
            // otherwise.
            if(tLoc.getEtgId()>0)
                localization=new Localization(ism.getFloor(tLoc.getEtgId()));
            else
                localization=new Localization(ism.getArea(tLoc.getCpfId()));
            localization.setZone(zone);
            locList.add(localization);
        }
        return locList;
    }

    /**
     * Retrieves the free ports on the N side of a 1:N cable, i.e. a cable with exactly one port on one side and several ports on the other side.
     * @param cable for which the freeCablePortInstances will be retrieved
     * @return Optional Collection of free ports on the N side if cable is a 1:N cable, else Optional.empty()
     * @throws SQLException
     */
    public Optional<Collection<PortInstance>> getFreeNPortsOf1NCable(Instance cable) throws SQLException {
        return streamFreeCablePoisOf1NCable(new Cable(cable)).map((s) -> s.collect(Collectors.toList()));
    }

    /**
     * Streams the already loaded free cable ports on the N side of a 1:N cable
     * @param cable
     * @return Optional Stream of the free cable PortInstances on the N side, if cable is a KKABEL with exactly one port on one side
     *         and several ports on the other side, else Optional.empty()
     */
    public static Optional<Stream<PortInstance>> streamFreeCablePortInstancesOf1NCable(Cable cable) {
        Optional<Stream<PortInstance>> cablePois = Optional.empty();
        // Instances without a catalog structure are skipped, as in getSelectedSignalpathFromInstance.
        if (cable.getCableInstance().getCatalogObject() != null && cable.getCableInstance().getCatalogObject().getStructure() != null
                && cable.getCableInstance().getCatalogObject().getStructure().isType("KKABEL")) {
            Optional<Location> loc = getNLocationOf1NCable(cable.getCableInstance().getPortInstances());
            if (loc.isPresent()) {
                // loc is always present at this point, so only the equals test filters the ports.
                cablePois = Optional.of(cable.streamFreeCablePois().filter((p) -> !loc.isPresent() || p.getLocation().equals(loc.get())));
            }
        }
        return cablePois;
    }

    /**
     * Gives the N side of a 1:N cable. For example, 1 FRONT port and 3 BACK ports gives BACK. 1:1
     * cables, cables with no ports, and N:M cables all give empty.
     */
    private static Optional<Location> getNLocationOf1NCable(Collection<PortInstance> cablePois) {
        Optional<Location> nLocation = Optional.empty();
        long frontCount= cablePois.stream().filter((p)->p.getLocation().equals(Location.FRONT)).count();
        long backCount= cablePois.stream().filter((p)->p.getLocation().equals(Location.BACK)).count();
        if(frontCount == 1L && backCount >1L)
            nLocation = Optional.of(Location.BACK);
        else if(frontCount > 1L && backCount == 1L)
            nLocation = Optional.of(Location.FRONT);
        return nLocation;
    }

    /**
     * loads the ports and free ports of the given cable and retrieves the free ports on the N side if it is a 1:N cable
     * @param cable for which the free cable ports will be retrieved
     * @return Optional Stream of free ports on the N side if cable is a 1:N cable, else Optional.empty()
     * @throws SQLException
     */
    public Optional<Stream<PortInstance>> streamFreeCablePoisOf1NCable(Cable cable) throws SQLException {
        Optional<Stream<PortInstance>> cablePois = Optional.empty();
        if (cable.getCableInstance().getCatalogObject() != null && cable.getCableInstance().getCatalogObject().getStructure() != null
                && cable.getCableInstance().getCatalogObject().getStructure().isType("KKABEL")) {
            // The ports must be loaded before streamFreeCablePortInstancesOf1NCable counts ports
            // per side.
            PortInstanceMethods.getInstance(getDatabase()).getInstancePortInstances(cable.getCableInstance());
            addFreeCablePois(cable);
            cablePois = streamFreeCablePortInstancesOf1NCable(cable);
        }
        return cablePois;
    }

    /**
     * returns all freeCablePortInstances of optional Location loc
     * @param cable for which the freeCablePortInstances will be retrieved
     * @param loc Optional Location of wanted freePortInstances
     * @return Stream of free ports of cable. If loc.isPresent(), only free PortInstances with the wanted loc
     * @throws SQLException
     */
    public Stream<PortInstance> streamFreeCablePois(Cable cable, Optional<Location> loc) throws SQLException {
        if (!cable.haveFreeCablePoisBeenAdded()) {
            ConnectionMethods cm = ConnectionMethods.getInstance(getDatabase());
            cable.setFreeCablePois(cm.getFreeCablePois(cable.getCableInstance(), Optional.empty()));
        }
        return cable.streamFreeCablePois().filter((p) -> !loc.isPresent() || p.getLocation().equals(loc.get()));
    }

    /**
     * returns all the PathWays within the cable
     * @param cable for which the PathWays will be retrieved
     * @return Stream of all PathWays within cable
     * @throws SQLException
     */
    public Stream<PathWay> streamPathWays(Cable cable) throws SQLException {
        addPathWays(cable);
        return cable.streamPathWays();
    }

    /**
     * Creates a dummy PathWay between the Tkns of both port instances of the ppv, if no pathways have been added to the cable yet
     * @param ppv PPV whose port instances determine start and end of the PathWay
     * @param cable Bound to the PPV edge
     * @throws SQLException
     */
    private void addDummyPathWay(Ppv ppv, Cable cable) throws SQLException{
        // The dummy is created only when both ports resolve to a TKN. If either one is missing,
        // the cable's pathways stay unset, so a later call can try again.
        if (Objects.nonNull(ppv) && !cable.havePathWaysBeenAdded()) {
            Tkn startTkn = getTknFromPortInstance(ppv.getPortInstance1());
            if (Objects.nonNull(startTkn)) {
                Tkn endTkn = getTknFromPortInstance(ppv.getPortInstance2());
                if (Objects.nonNull(endTkn)) {
                    PathWay dummyPathWay = new PathWay(0L, "Dummy", "Dummy", null);
                    // The list from Arrays.asList is fixed-size, so the cable's pathways for this
                    // dummy cannot be extended afterwards.
                    cable.setPathWays(Arrays.asList(dummyPathWay));
                    dummyPathWay.setStartTkn(startTkn);
                    dummyPathWay.setEndTkn(endTkn);
                    dummyPathWay.addPathWaySection(new PathWaySection(0L, dummyPathWay, startTkn, endTkn));
                }
            }
        }
    }

    private Tkn getTknFromPortInstance(PortInstance portInstance) throws SQLException {
        Instance parentInstance = Optional.ofNullable(portInstance).map((p) -> p.getParentInstance()).orElse(null);
        if (Objects.nonNull(parentInstance)) {
            TknMethods tknMethods = TknMethods.getInstance(getDatabase());
            return tknMethods.getRootInstanceTkn(parentInstance);
        }
        return null;
    }

    private void addPathWays(Cable cable) throws SQLException {
        // The has-been-added flag keeps shared cables from reloading pathways once per PPV.
        if (!cable.havePathWaysBeenAdded()) {
            cable.setPathWays(InstanceMethods.getInstance(getDatabase()).getRootPathWaysByCable(cable.getCableInstance()));
        }
    }

    public void addFreeCablePois(Cable cable) throws SQLException {
        if (!cable.haveFreeCablePoisBeenAdded()) {
            ConnectionMethods cm = ConnectionMethods.getInstance(getDatabase());
            cable.setFreeCablePois(cm.getFreeCablePois(cable.getCableInstance(), Optional.empty()));
        }
    }
}
