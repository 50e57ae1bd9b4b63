/*
 * Reads and writes property point records (rows in MULTI_TKN~ keyed by node id) and decides
 * whether such a node may be deleted. Callers get one instance per database through getInstance.
 * Most queries use a statement looked up from the database by a string key, so one statement
 * object can be reached by several callers, and each method synchronizes on it while binding
 * parameters and reading results. Deletability is worked out in two ways. getPropertyPointTknState
 * combines bit values from per-location checks done in Java. getPropertyPointState runs a single
 * anonymous PL/SQL block and returns one state.
 */
package de.daldavik.infocable.database.methods.instance.tkn;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.connect.ConnectedDeviceMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.model.constants.PredefinedGeopins;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.factory.TknFactory;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.model.records.TknArt;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

public class PropertyPointTknMethods extends IfcaDatabaseMethods {

    public static final int MAX_PROPERTY_POINT_NAME_LENGTH = 50;

    private PropertyPointTknMethods(Database database) {
        super(database);
    }

    /**
     * Returns the instance already registered with this database, or creates and registers one on
     * first use so later calls get the same object.
     */
    public static PropertyPointTknMethods getInstance(IfcaDatabase database) {

        PropertyPointTknMethods multiTknMethods = database.getDatabaseMethods(PropertyPointTknMethods.class);
        if (Objects.isNull(multiTknMethods)) {

            multiTknMethods = new PropertyPointTknMethods(database);
            database.addDatabaseMethods(multiTknMethods);
        }
        return multiTknMethods;
    }

    /**
     * Liefert die {@link Instance} eines MultiToolKnoten zurueck.
     * Z.B. ein Messpunkt.
     * @throws java.sql.SQLException
     */
    public Instance getPropertyPointInstance(Tkn tkn) throws SQLException {

        IfcaDatabase db = getDatabase();
        // Parameter 1 is the node id and parameter 2 is the type id of the predefined property
        // point geopin. A row comes back only if the node is in MULTI_TKN~ and its network node
        // instance has that type.
        String sql = new StringBuilder("select i.KTI_ID")
                .append(" from INFOCABLE.KTI~ i,")
                .append("  INFOCABLE.NETZKN~ n, INFOCABLE.MULTI_TKN~ m")
                .append(" where ?=m.TKN_ID and m.TKN_ID=n.TKN_ID")
                .append(" and n.KTI_ID=i.KTI_ID and ?=i.KT_ID")
                .toString();

        PreparedStatement ps = db.getPreparedStatement(PropertyPointTknMethods.class + "#getPropertyPointInstance", db.prepareSql(sql));
        synchronized (ps) {

            ps.setLong(1, tkn.getId());
            ps.setLong(2, PredefinedGeopins.PROPERTY_POINT.getKtId());
            try (ResultSet rs = ps.executeQuery()) {

                // Returns null either when the node is not a multi node or when its instance has
                // another type. Only the first row is used.
                if (!rs.next()) {

                    return null;
                }

                InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
                return instanceMethods.getInstanceById(rs.getLong(1));
            }
        }
    }

    /**
     * Liefert true zurueck, falls es sich bei dem Netzknoten um
     * einen Messpunkt handelt.
     */
    public boolean isPropertyPointTkn(Tkn tkn) throws SQLException {

        IfcaDatabase db = getDatabase();
        // Checks membership in MULTI_TKN~ only and does not look at the instance type as
        // getPropertyPointInstance does. The result is true as soon as one row exists.
        String sql = "select TKN_ID from INFOCABLE.MULTI_TKN~ where TKN_ID=?";
        PreparedStatement ps = db.getPreparedStatement(PropertyPointTknMethods.class + ".isMultiTkn", db.prepareSql(sql));
        synchronized (ps) {

            ps.setLong(1, tkn.getId());
            try (ResultSet rs = ps.executeQuery()) {

                return rs.next();
            }
        }
    }

    /**
     * Liefert alle Messpunkte ({@link Tkn}).
     * @throws SQLException
     */
    public Collection<Tkn> selectPropertyPointTkns() throws SQLException {

        Collection<Tkn> multiTkns = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        // Yields one row per node and area location. Coordinates are divided by the area's UOR
        // factor from CPF_UOR, and ordering by TKN_ID keeps all rows of one node next to each
        // other, which the grouping loop below depends on.
        StringBuilder stringBuilder = new StringBuilder("select t.TKN_ID, t.TKN_NAME, t.TKN_ART,")
                .append(" m.TKN_NAME,")
                .append(" tc.CPF_ID, tc.ETG_ID,")
                .append(" tc.TKN_CPF_X/cu.UOR, tc.TKN_CPF_Y/cu.UOR, tc.TKN_CPF_Z/cu.UOR")
                .append(" from CPF_UOR cu,")
                .append("INFOCABLE.TRASSENKN~ t, INFOCABLE.TKN_CPF~ tc, INFOCABLE.MULTI_TKN~ m")
                .append(" where m.TKN_ID=tc.TKN_ID and tc.TKN_ID=t.TKN_ID and tc.CPF_ID=cu.CPF_ID")
                .append(" order by TKN_ID");

        try (Statement s = db.createStatement();
                ResultSet rs = s.executeQuery(db.prepareSql(stringBuilder.toString()))) {

            TknFactory tknFactory = TknFactory.getFactory(getDatabase(), TknFactory.class);
            Tkn tkn = null;
            while (rs.next()) {

                // Starts a new node whenever the row's id differs from the current node's id,
                // using 0 while no node exists yet. For example, rows with ids 5, 5, 7 give two
                // nodes, the first one with two locations.
                if (Optional.ofNullable(tkn).map(AbstractNetObject::getId).orElse(0L) != rs.getLong(1)) {

                    // The node name comes from the node table (column 2). The property point name
                    // (column 4) comes from MULTI_TKN~, and the art is always set to MULTI_TKN.
                    tkn = tknFactory.createTkn(
                            rs.getLong(1),  // TknId
                            rs.getString(2),    // TknName
                            TknArt.MULTI_TKN    // TknArt
                    );
                    tkn.setPropertyPointName(rs.getString(4));
                    multiTkns.add(tkn);
                }

                // Every row, including the first of a group, adds one location: the scaled point,
                // area id from column 5 and floor id from column 6.
                Point3d point3d = new Point3d(rs.getDouble(7), rs.getDouble(8), rs.getDouble(9));
                tkn.addTknLocation(new TknLocation(point3d, rs.getLong(5), rs.getLong(6)));
            }
        }

        return multiTkns;
    }

    public void insertPropertyPointTkn(Tkn tkn, String multiTknName) throws SQLException {

        IfcaDatabase db = getDatabase();
        // The insert-select with "not exists" makes a repeated call a no-op. If the node is
        // already a property point, its stored name stays unchanged. Parameter 4 repeats the node
        // id for the existence check.
        String sql = new StringBuilder("insert into INFOCABLE.MULTI_TKN~ (TKN_ID, TKN_NAME, TKN_ART)")
                .append(" select ?, ?, ? from dual")
                .append(" where not exists ")
                .append(" (select TKN_ID from INFOCABLE.MULTI_TKN~ where ?=TKN_ID)")
                .toString();

        PreparedStatement ps = db.getPreparedStatement(PropertyPointTknMethods.class + ".insertMultiTkn", db.prepareSql(sql));
        synchronized (ps) {

            ps.setLong(1, tkn.getId());
            ps.setString(2, multiTknName);
            ps.setString(3, TknArt.MULTI_TKN.getDbSymbol());
            ps.setLong(4, tkn.getId());
            ps.execute();
        }
    }

    /**
     * Removes only the MULTI_TKN~ row, so the node itself and its locations stay. If no row
     * exists, nothing is changed.
     */
    public void deletePropertyPointTkn(Tkn tkn) throws SQLException {

        IfcaDatabase db = getDatabase();
        String sql = "delete INFOCABLE.MULTI_TKN~ where TKN_ID=?";
        PreparedStatement ps = db.getPreparedStatement(PropertyPointTknMethods.class + ".deleteMultiTkn", db.prepareSql(sql));
        synchronized (ps) {

            ps.setLong(1, tkn.getId());
            ps.execute();
        }
    }

    /**
     * Takes a plain id rather than a node. If no MULTI_TKN~ row has this id, no row is updated and
     * no error is raised.
     */
    public void updatePropertyPointTknName(long tknId, String multiTknName) throws SQLException {

        IfcaDatabase db = getDatabase();
        String sql = "update INFOCABLE.MULTI_TKN~ set TKN_NAME=? where TKN_ID=?";
        PreparedStatement ps = db.getPreparedStatement(PropertyPointTknMethods.class + ".updateMultiTknName", db.prepareSql(sql));
        synchronized (ps) {

            ps.setString(1, multiTknName);
            ps.setLong(2, tknId);
            ps.execute();
        }
    }

    /**
     * Collects states from every location of the node and merges them. Only locations in area
     * cpfId get the cable route check. The cable path check runs only for nodes with more than one
     * location.
     */
    public int getPropertyPointTknState(Tkn tkn, long cpfId) throws SQLException {

        Collection<PropertyPointState> propertyPointStates = new ArrayList<>(2);
        Collection<TknLocation> tknLocations = tkn.getTknLocations();
        for (TknLocation tknLocation : tknLocations) {

            if (tknLocations.size() > 1) {

                if (isCablePathNode(tkn, tknLocation)) {
                    propertyPointStates.add(PropertyPointState.NOT_DELETABLE_PPV);
                }
            }

            if (tknLocation.getCpfId() == cpfId) {

                getPropertyPointCableRouteState(tkn, tknLocation).ifPresent(propertyPointStates::add);
            }
        }

        // Distinct states are merged by bitwise OR of their int values; the compound assignment on
        // t just yields t | u. If two different states were collected, the result holds both bits.
        // With no state collected, DELETABLE_MULTI_TKN's value is returned.
        return propertyPointStates.stream().distinct().map(PropertyPointState::getIntValue)
                .reduce((t, u) -> t |= u)
                .orElse(PropertyPointState.DELETABLE_MULTI_TKN.getIntValue());
    }

    /**
     * Returns true if some cable connected to the node lies in a path way segment that runs from
     * this node to another node located in the given area. Segments whose root is in HTR_TKN~
     * count.
     */
    private boolean isCablePathNode(Tkn tkn, TknLocation tknLocation) throws SQLException {

        IfcaDatabase db = getDatabase();
        ConnectedDeviceMethods deviceMethods = ConnectedDeviceMethods.getInstance(db);
        Collection<Long> cableInstanceId = deviceMethods.getConnectedCableInstanceIdsFromNode(tkn);
        // With no connected cables the answer is false and no query is run.
        if (cableInstanceId.size() > 0) {

            IdIterator<Long> idIterator = new IdIterator<>(cableInstanceId.stream());
            // The pair test matches the segment in either direction. The %d slots take the node id
            // and area id, %s takes one batch of cable ids for the IN list, and rownum < 2 stops
            // Oracle after the first hit.
            String format = "select hk.KTI_ID_HTR" +
                    " from INFOCABLE.HTR_KTI~ hk, INFOCABLE.HTR~ h, INFOCABLE.TKN_CPF~ tc, INFOCABLE.HTR_TKN~ ht" +
                    " where (%d, tc.TKN_ID) in ((h.TKN_ID_1, h.TKN_ID_2), (h.TKN_ID_2, h.TKN_ID_1))" +
                    " and tc.CPF_ID=%d and ht.KTI_ID_HTR=h.KTI_ID_ROOT and h.KTI_ID_HTR=hk.KTI_ID_HTR" +
                    " and hk.KTI_ID in (%s) and rownum < 2";
            // Cable ids are queried in batches from IdIterator, and the method returns on the
            // first batch that finds a match.
            while (idIterator.hasNext()) {

                String sql = String.format(format, tkn.getId(), tknLocation.getCpfId(), idIterator.nextIds());
                try (Statement s = db.createStatement();
                        ResultSet rs = s.executeQuery(db.prepareSql(sql))) {

                    if (rs.next()) {

                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Empty when no root path way touches the node at this location. Otherwise the result is
     * NOT_DELETABLE_KTI when a cable in those path ways also runs in path ways at another location
     * of the node, and DISSOLVABLE_PATH_WAY_NODE when none does. Example: here cables {11, 12}, at
     * another location {12}, so 12 matches and the result is NOT_DELETABLE_KTI.
     */
    private Optional<PropertyPointState> getPropertyPointCableRouteState(Tkn tkn, TknLocation tknLocation) throws SQLException {

        Collection<Long> rootPathWayIds = getRootPathWayIdsInTknLocation(tkn, tknLocation);
        if (rootPathWayIds.size() > 0) {

            Collection<Long> pathWayIds = getPathWayCableInstanceIds(rootPathWayIds);
            if (pathWayIds.size() > 0) {

                for (TknLocation loc : tkn.predicateTknLocations((tl) -> {
                    return !Objects.equals(tl, tknLocation);
                })) {

                    rootPathWayIds = getRootPathWayIdsInTknLocation(tkn, loc);
                    if (rootPathWayIds.size() > 0) {

                        for (Long cableInstanceId : getPathWayCableInstanceIds(rootPathWayIds)) {

                            if (pathWayIds.contains(cableInstanceId)) {
                                return Optional.of(PropertyPointState.NOT_DELETABLE_KTI);
                            }
                            // Adding each checked cable also catches a cable that shows up at two
                            // other locations, not only one shared with this location.
                            pathWayIds.add(cableInstanceId);
                        }
                    }
                }
            }

            // Also reached when the root path ways carry no cables at all.
            return Optional.of(PropertyPointState.DISSOLVABLE_PATH_WAY_NODE);
        }

        return Optional.empty();
    }

    /**
     * Liefert die Instanz-Ids der Wurzel-Kabelschiene, die sich in der gegebenen
     * {@link TknLocation} des Messpunkts {@link Tkn} befinden. Die Menge ist leer, wenn sich
     * keine Kabelschiene in dieser Lage befindet.
     */
    private Collection<Long> getRootPathWayIdsInTknLocation(Tkn tkn, TknLocation tknLocation) throws SQLException {

        // Finds HTR_TKN~ entries whose two end nodes are this node and some node that also has a
        // location in the same area, in either order. Parameters 2 and 3 therefore both take the
        // location's area id.
        Collection<Long> rootPathWayInstanceIds = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String sql = new StringBuilder("select ht.KTI_ID_HTR")
                .append(" from INFOCABLE.HTR_TKN~ ht, INFOCABLE.TKN_CPF~ tc2, INFOCABLE.TKN_CPF~ tc1")
                .append(" where tc1.TKN_ID=? and tc1.CPF_ID=? and (tc1.TKN_ID, tc2.TKN_ID) in " +
                        "((ht.TKN_ID_1, ht.TKN_ID_2), (ht.TKN_ID_2, ht.TKN_ID_1))" +
                        " and tc2.CPF_ID=?")
                .toString();

        PreparedStatement ps = db.getPreparedStatement(PropertyPointTknMethods.class + ".getRootPathWayIds", db.prepareSql(sql));
        synchronized (ps) {

            ps.setLong(1, tkn.getId());
            ps.setLong(2, tknLocation.getCpfId());
            ps.setLong(3, tknLocation.getCpfId());
            try (ResultSet rs = ps.executeQuery()) {

                while (rs.next()) {

                    rootPathWayInstanceIds.add(rs.getLong(1));
                }
            }
        }
        return rootPathWayInstanceIds;
    }

    /**
     * Runs one query per batch of root ids. "distinct" removes duplicates only within a batch, and
     * the list is later added to by the caller.
     */
    private Collection<Long> getPathWayCableInstanceIds(Collection<Long> rootPathWayIds) throws SQLException {

        Collection<Long> cableTrayCableIds = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        IdIterator<Long> idIterator = new IdIterator<>(rootPathWayIds.stream());
        String format = new StringBuilder("select distinct hk.KTI_ID")
                .append(" from INFOCABLE.HTR_KTI~ hk, INFOCABLE.HTR~ h")
                .append(" where h.KTI_ID_ROOT in (%s) and h.KTI_ID_HTR=hk.KTI_ID_HTR")
                .toString();

        while (idIterator.hasNext()) {

            String sql = String.format(format, idIterator.nextIds());
            try (Statement s = db.createStatement();
                    ResultSet rs = s.executeQuery(db.prepareSql(sql))) {

                while (rs.next()) {

                    cableTrayCableIds.add(rs.getLong(1));
                }
            }
        }
        return cableTrayCableIds;
    }

    public PropertyPointState getPropertyPointState(Tkn propertyPointTkn, Locality locality) throws SQLException {

        IfcaDatabase db = getDatabase();
        // The block gathers cable instances in path ways ending at the node. For each cable, it
        // first checks whether the cable has a location ending at the node in the given area and
        // is referenced from PPV_KTI~ or through PPV_LTI~, LTI_AEI~ and AEI~. If so the state is
        // NOT_DELETABLE_PPV. Next it checks whether a cable location not ending at the node joins
        // a first end node having an area the second lacks. If so the state is NOT_DELETABLE_KTI.
        // The loop stops at the first state other than deletable.
        String sql = new StringBuilder("declare")
                .append("  DELETABLE_MULTI_TKN CONSTANT VARCHAR2(30) := ?;")
                .append("  tknId NUMBER := ?;")
                .append("  cpfId NUMBER := ?;")
                .append("  ktiIds p_type.typNumList;")
                .append("  propertyPointState ")
                .append(" VARCHAR2(30) := DELETABLE_MULTI_TKN;")
                .append("  FUNCTION connectedWithinTheDesign(tknId NUMBER, cpfId NUMBER, ktiId NUMBER) RETURN VARCHAR2")
                .append("  is")
                .append("    cc NUMBER;")
                .append("  begin")
                .append("    select count(KTI_ID) into cc from INFOCABLE.KTI_LAGE~ l, INFOCABLE.TKN_CPF~ tc")
                .append("    where ktiId=l.KTI_ID and tknId=tc.TKN_ID and cpfId=tc.CPF_ID")
                .append("    and tc.TKN_ID in (l.TKN_ID_1, l.TKN_ID_2);")
                .append("    if cc > 0 then")
                .append("      select count(KTI_ID) into cc")
                .append("      from (select KTI_ID from INFOCABLE.PPV_KTI~ where ktiId=KTI_ID")
                .append("            union all")
                .append("            select a.KTI_ID from INFOCABLE.PPV_LTI~ pl, INFOCABLE.LTI_AEI~ la, INFOCABLE.AEI~ a")
                .append("            where ktiId=a.KTI_ID and a.AEI_ID=la.AEI_ID")
                .append("            and la.LTI_ID=pl.LTI_ID and rownum < 2);")
                .append("      if cc > 0 then")
                .append("        return ?;")
                .append("      end if;")
                .append("    end if;")
                .append("    return DELETABLE_MULTI_TKN;")
                .append("  end connectedWithinTheDesign;")
                .append("  FUNCTION cableOverPropertyPoint(tknId NUMBER, ktiId NUMBER) RETURN VARCHAR2")
                .append("  is")
                .append("    cc NUMBER;")
                .append("  begin")
                .append("    select count(KTI_ID) into cc")
                .append(" from INFOCABLE.KTI_LAGE~ l")
                .append("    where ktiId=KTI_ID and tknId not in (TKN_ID_1, TKN_ID_2)")
                .append("    and exists")
                .append("      (select CPF_ID")
                .append("       from INFOCABLE.TKN_CPF~ ")
                .append("       where l.TKN_ID_1=TKN_ID")
                .append("       minus")
                .append("       select CPF_ID")
                .append("       from INFOCABLE.TKN_CPF~ ")
                .append("       where l.TKN_ID_2=TKN_ID);")
                .append("    if cc > 0 then")
                .append("      return ?;")
                .append("    end if;")
                .append("    return DELETABLE_MULTI_TKN;")
                .append("  end cableOverPropertyPoint;")
                .append("begin")
                .append("  select KTI_ID BULK COLLECT into ktiIds")
                .append("  from INFOCABLE.HTR_KTI~ hk, INFOCABLE.HTR~ h, INFOCABLE.HTR_TKN~ ht")
                .append("  where tknId in (TKN_ID_1, TKN_ID_2) and ht.KTI_ID_HTR=h.KTI_ID_ROOT")
                .append("  and h.KTI_ID_HTR=hk.KTI_ID_HTR;")
                .append("  for i in 1..ktiIds.COUNT loop")
                .append("    propertyPointState := connectedWithinTheDesign(tknId, cpfId, ktiIds(i));")
                .append("    exit when propertyPointState != DELETABLE_MULTI_TKN;")
                .append("    propertyPointState := cableOverPropertyPoint(tknId, ktiIds(i));")
                .append("    exit when propertyPointState != DELETABLE_MULTI_TKN;")
                .append("  end loop;")
                .append("  ? := propertyPointState;")
                .append("end;")
                .toString();

        CallableStatement cs = db.prepareCall(PropertyPointTknMethods.class + "#getPropertyPointState", db.prepareSql(sql));
        synchronized (cs) {

            // The enum names are bound as strings so the PL/SQL can compare and return them.
            // Binding order: 1 default, 2 node, 3 area, 4 and 5 the two return values inside the
            // functions, 6 the output.
            cs.setString(1, PropertyPointState.DELETABLE_MULTI_TKN.name());
            cs.setLong(2, propertyPointTkn.getId());
            // A null locality binds area 0.
            cs.setLong(3, Optional.ofNullable(locality).map(Locality::getCpfId).orElse(0L));
            cs.setString(4, PropertyPointState.NOT_DELETABLE_PPV.name());
            cs.setString(5, PropertyPointState.NOT_DELETABLE_KTI.name());
            cs.registerOutParameter(6, Types.VARCHAR);
            cs.execute();
            // Only the three names bound above can come back, so valueOf maps the output back to
            // an enum constant.
            return PropertyPointState.valueOf(cs.getString(6));
        }
    }
}
