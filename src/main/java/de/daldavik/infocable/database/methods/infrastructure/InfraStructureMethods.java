/*
 * Loads the infrastructure of the current project from the database and builds model objects from
 * it: compfiles, areas, buildings (grouped into complex buildings when one compfile holds
 * several), floors and virtual rooms. Each entity kind has an id-keyed cache, and the create* and
 * get* methods return the cached instance when one exists, so the same id yields the same object
 * until the caches are cleared. Query methods bind the project id or a parent id to a named
 * prepared statement and turn the rows into objects through the create* helpers and readBuildings.
 * Areas, buildings and floors get a virtual null point from setVirtualNull when they are first
 * created. The caches are emptied when the database disconnects or a global reset runs.
 */
package de.daldavik.infocable.database.methods.infrastructure;

import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.core.app.reset.GlobalResetHandler;
import de.daldavik.core.app.reset.GlobalResetListener;
import de.daldavik.core.app.reset.GlobalResetOrder;
import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseListener;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.organisation.OrganisationMethods;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.CompFile;
import de.daldavik.infocable.model.infrastructure.ComplexBuilding;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.infrastructure.VirtualRoom;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.model.organisation.Address;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.vecmath.Point2d;

/**
 * Instances are meant to be obtained through getInstance, which keeps one per database; the
 * constructor is private.
 */
public class InfraStructureMethods extends IfcaDatabaseMethods {

    /**
     * Maximale horizontale Distanz zur Null-Koordinate. Abweichende Entfernungen werden als nicht plausibel erkannt.
     */
    private static final double MAXIMUM_NULL_DISTANCE_KILOMETER = 100.0;

    /**
     * Compfiles keyed by CPF_ID; filled only through createCompFile, which every other path uses,
     * so one CPF_ID maps to one CompFile object.
     */
    private final HashMap<Long, CompFile> compFileMap = new HashMap<>(2);

    /**
     * Areas keyed by their compfile id, since an area is built directly on its CompFile and shares
     * that id.
     */
    private final HashMap<Long, Area> areaMap = new HashMap<>(2);

    /**
     * Single buildings keyed by GEB_ID. ComplexBuilding groups are never stored here; they are
     * rebuilt on every readBuildings call.
     */
    private final HashMap<Long, Building> buildingMap = new HashMap<>(2);

    /**
     * Floors keyed by ETG_ID; filled by createFloor.
     */
    private final HashMap<Long, Floor> floorMap = new HashMap<>(2);

    /**
     * Virtual rooms keyed by RAU_ID; filled by createVirtualRoom.
     */
    private final HashMap<Long, VirtualRoom> virtualRoomMap = new HashMap<>(2);

    /**
     * Registers two hooks that both call clean: one for a database disconnect and one for the
     * application-wide reset, so cached objects from a closed connection or an earlier state are
     * not handed out again.
     */
    private InfraStructureMethods(IfcaDatabase database) {
        super(database);
        database.addDatabaseListener(new DatabaseListener() {
            @Override
            public void databaseDisconnected(Database database) {
                clean();
            }
        });
        GlobalResetHandler.getInstance().addGlobalResetListener(createGlobalResetListener());
    }

    /**
     * The listener reports GlobalResetOrder.First as its order and empties all caches when reset
     * is called.
     */
    private GlobalResetListener createGlobalResetListener() {
        return new GlobalResetListener() {
            @Override
            public GlobalResetOrder getGlobalResetOrder() {
                return GlobalResetOrder.First;
            }

            @Override
            public void reset() {
                clean();
            }
        };
    }

    /**
     * Looks up an existing instance in the database's registry of method objects and creates and
     * registers one only if none is found, so repeated calls with the same database return the
     * same object and share its caches.
     */
    public static InfraStructureMethods getInstance(IfcaDatabase db) {
        InfraStructureMethods infraStructureMethods
                = db.getDatabaseMethods(InfraStructureMethods.class);
        if (Objects.isNull(infraStructureMethods)) {
            infraStructureMethods = new InfraStructureMethods(db);
            db.addDatabaseMethods(infraStructureMethods);
        }
        return infraStructureMethods;
    }

    /**
     * Only empties the maps. Objects already handed out stay valid for their holders, but later
     * lookups read from the database again and build new instances.
     */
    public void clean() {
        virtualRoomMap.clear();
        floorMap.clear();
        buildingMap.clear();
        areaMap.clear();
        compFileMap.clear();
    }

    /**
     *
     * @return set of compfiles for project
     * @throws SQLException - if sql statement could not be executed
     */
    public Collection<CompFile> getProjectCompFiles() throws SQLException {

        // Reads every compfile linked to the current project through PRO_CPF. CPF_UOR is joined
        // without an outer join here, so a compfile with no UOR row is left out rather than given
        // a default of 1.0 as in the other queries.
        Collection<CompFile> compFiles = new ArrayList<>(2);
        String sql;
        IfcaDatabase db = getDatabase();
        sql = "select c.CPF_ID, c.CPF_FNAME, cu.UOR, c.CPF_GEB from " +

                "INFOCABLE.CPF_UOR cu, " +
                "INFOCABLE.COMPFILE c, " +
                "INFOCABLE.PRO_CPF pc " +

                "where pc.PRO_ID=? " +
                "and pc.CPF_ID=c.CPF_ID " +
                "and c.CPF_ID=cu.CPF_ID";

        // The key passed here is the class's toString plus a suffix, for example "class
        // ...InfraStructureMethods#getProjectCompFiles"; it only has to be unique for this SQL.
        PreparedStatement ps = db.getPreparedStatement(InfraStructureMethods.class
                + "#getProjectCompFiles", sql);

        // The statement obtained under this key is locked while its parameter is set and the query
        // runs, so two threads using the same statement object cannot mix their parameters or
        // results.
        synchronized (ps) {

            ps.setLong(1, db.getProject().getId());

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    CompFile compFile = createCompFile(rs.getLong(1), rs.getString(2), rs.getDouble(3));
                    // CPF_GEB is compared case-insensitively, so "Y" and "y" both mark the
                    // compfile as a building; any other text gives false. The flag is set on the
                    // cached instance and therefore changes it for every holder.
                    compFile.setCpfGeb(String.CASE_INSENSITIVE_ORDER.compare(rs.getString(4), "Y") == 0);
                    compFiles.add(compFile);
                }
            }
        }

        // The returned collection is new for each call, but its elements are the shared cached
        // CompFile objects.
        return compFiles;
    }

    /**
     * Returns the cached compfile for cpfId, or creates and caches one. On a cache hit the name
     * and uor arguments are ignored, so a second call with different values does not change the
     * existing object.
     */
    public CompFile createCompFile(long cpfId, String name, double uor) {
        CompFile compFile = compFileMap.get(cpfId);
        if (compFile == null) {
            compFile = new CompFile(cpfId, name, uor);
            compFileMap.put(cpfId, compFile);
        }
        return compFile;
    }

    /**
     * Liefert die Liegenschaft von tknLocation.
     *
     * @param tknLocation Kabelort
     * @return Liefert die Liegenschaft
     * @throws SQLException Wenn sql-Fehler auftritt
     */
    public Locality getTknLocationLocality(TknLocation tknLocation) throws SQLException {
        return getLocality(tknLocation.getCpfId(), tknLocation.getEtgId());
    }

    /**
     * Chooses the locality of a cable location: a positive etgId means the location is on a floor;
     * otherwise the compfile decides between a building and an area. Example: etgId 0 with a
     * compfile that has a CPF_GEB='Y' building row gives that Building; with no building row it
     * gives the cached or a new Area. If the compfile itself is not found, the result is null.
     */
    public Locality getLocality(long cpfId, long etgId) throws SQLException {

        Locality locality = null;

        // Zero or a negative etgId is treated as "not on a floor".
        if (etgId > 0) {

            /* gebäudegebundener Kabelort */

            locality = getFloor(etgId);

        } else {

            /* Kabelort im Gelände */

            CompFile compFile = getCompFile(cpfId);
            if (Objects.nonNull(compFile)) {

                /* Gelände ist ein Gebäude */

                locality = getBuilding(compFile);
                // getBuilding(CompFile) returns null when no GEBAEUDE row is linked to the
                // compfile with CPF_GEB='Y', which is what sends the location on to the area
                // branch.
                if (Objects.isNull(locality)) {

                    /* Gelände ist ein Areal */

                    locality = areaMap.get(cpfId);

                    // The area is built from the compfile already loaded, so no further area query
                    // is needed; it is cached before its virtual null is set.
                    if (Objects.isNull(locality)) {
                        locality = new Area(compFile);
                        areaMap.put(cpfId, (Area) locality);
                        setVirtualNull(locality);
                    }
                }

            }
        }
        return locality;
    }

    /**
     * Returns the cached area for this id or builds one on a compfile from createCompFile. The
     * area is cached only after setVirtualNull succeeds; if that throws, the compfile stays cached
     * but the area is built again on the next call.
     */
    public Area createArea(long id, String name, double uor) throws SQLException {

        Area area = areaMap.get(id);
        if (Objects.isNull(area)) {

            /**
             * Unterobjekt
             */

            CompFile compFile = this.createCompFile(id, name, uor);
            area = new Area(compFile);
            setVirtualNull(area);

            areaMap.put(id, area);
        }
        return area;
    }

    /**
     * Returns the cached building for gebId, or builds one on the compfile of cpfId (creating that
     * compfile if needed). On a cache hit all other arguments are ignored; readBuildings sets the
     * mutable attributes afterwards on either path.
     */
    public Building createBuilding(long gebId, String gebName, long cpfId, String cpfName, double uor)
            throws SQLException {

        Building building = buildingMap.get(gebId);
        if (Objects.isNull(building)) {

            /* Unterobjekt */

            CompFile compFile = createCompFile(cpfId, cpfName, uor);

            building = new Building(gebId, gebName, compFile);
            setVirtualNull(building);
            buildingMap.put(gebId, building);
        }
        return building;
    }

    /**
     * Returns the cached floor for id or creates one. zHeight is expected already divided by UOR,
     * as all callers select ETG_Z/UOR.
     */
    private Floor createFloor(long id, long gebId, int etg, String name, Building building
            , String alias, double zHeight) throws SQLException {

        Floor floor = floorMap.get(id);
        if (Objects.isNull(floor)) {
            floor = new Floor(id, gebId, etg, name, building, alias, zHeight);
            setVirtualNull(floor);
            floorMap.put(id, floor);
        }
        return floor;
    }

    /**
     * Loads the compfile only if it is not cached. The outer join on CPF_UOR keeps compfiles
     * without a UOR row; for them getDouble returns 0 for the SQL NULL, which is then replaced by
     * 1.0. With no matching row the result is null.
     */
    public CompFile getCompFile(long cpfId) throws SQLException {
        CompFile compFile = compFileMap.get(cpfId);
        if (compFile == null) {
            String sql;
            sql = "select "
                    + "f.CPF_ID, "
                    + "f.CPF_FNAME, "
                    + "cu.UOR from "
                    + "COMPFILE f, "
                    + "CPF_UOR cu "
                    + " where "
                    + "f.CPF_ID=?"
                    + "    and f.CPF_ID=cu.CPF_ID(+) ";

            IfcaDatabase db = getDatabase();
            PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName()
                    + ".getCompFileById", sql);

            synchronized (ps) {
                ps.setLong(1, cpfId);
                try (ResultSet rs = ps.executeQuery()) {
                    // CPF_ID is the key, so at most one row is expected; with several, the first
                    // creates the cache entry and the rest return it.
                    while (rs.next()) {
                        String name = rs.getString(2);
                        double uor = rs.getDouble(3);
                        if (uor == 0.0) {
                            uor = 1.0; /* entspricht imperfekter Datenlage in dem Fall */
                        }
                        compFile = createCompFile(cpfId, name, uor);
                    }
                }
            }
        }
        return compFile;
    }

    /**
     * Collects the root areas from two sources: first the project's own compfile when it is an
     * area (CPF_GEB='N'), then every area of the project that has no keymap row. Both results are
     * sorted by name within each query, but the combined list puts the project compfile first.
     */
    public List<Area> getRootAreas() throws SQLException {
        List<Area> rootAreas = new ArrayList<>(2);
        String sql;

        IfcaDatabase db = getDatabase();

        sql = "select "
                + "f.cpf_id, "
                + "f.cpf_fname, "
                + "cu.UOR from "
                + "compfile f, "
                + "cpf_uor cu "
                + " where "
                + "f.cpf_id=?"
                + "    and f.cpf_geb='N'"
                + "    and f.cpf_ID=cu.CPF_ID(+) "
                + " order by 2";

        PreparedStatement ps = db.
                getPreparedStatement(this.getClass().getSimpleName()
                        + ".getProjectArea", sql);

        synchronized (ps) {
            // Binds the id of the project's compfile, not the project id, so this query returns at
            // most that one compfile.
            ps.setLong(1, db.getProject().getCompFile().getId());

            try (ResultSet rs = ps.executeQuery()) {

                while (rs.next()) {

                    long id = rs.getLong(1);
                    String name = rs.getString(2);
                    double uor = rs.getDouble(3);
                    if (uor == 0.0) {
                        uor = 1.0;
                    }

                    Area area = createArea(id, name, uor);
                    rootAreas.add(area);
                }
            }
        }

        // The outer join to keymap plus "key_typ is null" keeps only those project areas for which
        // no keymap row exists, i.e. areas that do not link to any next file.
        sql = "select "
                + "f.cpf_id, "
                + "f.cpf_fname, "
                + "cu.UOR from "
                + "compfile f, "
                + "keymap k, "
                + "PRO_CPF pc, "
                + "cpf_uor cu "
                + " where "
                + "f.cpf_geb='N'"
                + "    and f.cpf_id=k.cpf_id(+)"
                + "    and f.cpf_id=pc.CPF_ID"
                + "    and pc.PRO_ID=?"
                + "    and f.cpf_ID=cu.CPF_ID(+)"
                + "    and (k.key_typ is null)"
                + "  order by 2";
        ps = db.getPreparedStatement(this.getClass().getSimpleName()
                + ".getProjectAreaWithoutKeyMap", sql);

        synchronized (ps) {
            ps.setLong(1, db.getProject().getId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    long id = rs.getLong(1);
                    String name = rs.getString(2);
                    double uor = rs.getDouble(3);
                    if (uor == 0.0) {
                        uor = 1.0;
                    }
                    Area area = createArea(id, name, uor);
                    // createArea returns the cached object for an id, so the project compfile
                    // found by the first query is the same object here and is not added a second
                    // time.
                    if (!rootAreas.contains(area)) {
                        rootAreas.add(area);
                    }
                }
            }
        }
        return rootAreas;
    }

    public Area getArea(long cpfId) throws SQLException {
        Area area = areaMap.get(cpfId);
        if (area == null) {

            String sql
                    = "select c.CPF_ID, c.CPF_FNAME, cu.UOR "
                    + "from INFOCABLE.CPF_UOR cu, "
                    + "INFOCABLE.PRO_CPF cp, "
                    + "INFOCABLE.COMPFILE c where c.CPF_ID=? and "
                    + "c.CPF_ID=cp.CPF_ID and cp.PRO_ID=? "
                    + "and c.CPF_GEB='N' and c.cpf_ID=cu.CPF_ID(+) "
                    + "order by 2";

            IfcaDatabase db = getDatabase();
            PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".getAreaById", sql);

            synchronized (ps) {

                ps.setLong(1, cpfId);
                // Restricts the lookup to the project of the current planning, so an area of
                // another project yields null when it is not cached yet.
                ps.setLong(2, db.getPlanning().getProject().getId());

                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        // As in the other area queries, a UOR of 0 is replaced by 1.0. A cached
                        // area returns without any project check.
                        double uor = rs.getDouble(3);
                        if (uor == 0.0) {
                            uor = 1.0;
                        }
                        area = createArea(rs.getLong(1),
                                rs.getString(2), uor);
                    }
                }
            }
        }
        return area;
    }

    /**
     * Returns the child areas of parent: compfiles with CPF_GEB='N' whose file name appears as
     * key_next_file in the parent's keymap rows of type 'n'. The link goes by file name, not by
     * id.
     */
    public Collection<Area> getAreas(Area parent) throws SQLException {

        Collection<Area> childAreas = new ArrayList<>(2);
        String sql;

        IfcaDatabase db = getDatabase();
        sql = "select f.cpf_id, f.cpf_fname, cu.UOR from compfile f, cpf_uor cu "
                + " where f.cpf_geb='N'"
                + "    and f.cpf_fname in (select key_next_file from keymap "
                + "where cpf_id=? and key_typ='n')"
                + "    and f.cpf_ID=cu.CPF_ID(+) "
                + " order by 2";

        PreparedStatement ps = db.
                getPreparedStatement(this.getClass().getSimpleName()
                        + ".getAreasByParent", sql);

        synchronized (ps) {
            ps.setLong(1, parent.getId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    long id = rs.getLong(1);
                    String name = rs.getString(2);
                    double uor = rs.getDouble(3);
                    if (uor == 0.0) {
                        uor = 1.0;
                    }
                    Area area = createArea(id, name, uor);
                    childAreas.add(area);
                }
            }
        }
        return childAreas;
    }

    /**
     * Walks up the keymap chain from the building's compfile name. Each step takes only the first
     * parent found and continues from that parent's name; the list is then reversed, so the
     * outermost area comes first. Example: building in area B, B in area A gives [B, A], returned
     * as [A, B]. A building without a parent area gives an empty list.
     */
    public List<Area> getParentAreas(Building childBuilding) throws SQLException {

        /**
         * Ein Gebäude kann in mehreren Arealen liegen.
         */

        List<Area> areaList = new ArrayList<>(2);

        List<Area> parentAreas = getParentAreasSql(childBuilding.getCompFile().getName());
        while (parentAreas.size() > 0) {
            Area parentArea = parentAreas.get(0);
            areaList.add(parentArea);
            parentAreas = getParentAreasSql(parentArea.getName());
        }
        Collections.reverse(areaList);
        return areaList;
    }

    /**
     * Same upward walk as for a building, starting from the area's own name; the area itself is
     * not part of the result.
     */
    public List<Area> getParentAreas(Area childArea) throws SQLException {
        List<Area> parentAreas = new ArrayList<>(2);
        List<Area> ancestorAreas = getParentAreasSql(childArea.getName());
        while (ancestorAreas.size() > 0) {
            Area parentArea = ancestorAreas.get(0);
            parentAreas.add(parentArea);
            ancestorAreas = getParentAreasSql(parentArea.getName());
        }
        Collections.reverse(parentAreas);
        return parentAreas;

    }

    /**
     * Finds the areas whose keymap rows of type 'n' name keyNextFile as their next file, i.e. the
     * direct parents. The result is unordered and may hold several areas, of which the callers use
     * only the first.
     */
    private List<Area> getParentAreasSql(String keyNextFile) throws SQLException {

        List<Area> parentAreas = new ArrayList<>(2);
        String sql = "select f.cpf_id, f.cpf_fname, cu.UOR from compfile f, cpf_uor cu "
                + " where f.cpf_geb='N'"
                + "    and f.cpf_id in (select cpf_id from keymap "
                + "where key_next_file=? and key_typ='n')"
                + "    and f.cpf_ID=cu.CPF_ID(+) ";

        IfcaDatabase db = getDatabase();
        PreparedStatement ps = db.
                getPreparedStatement(this.getClass().getSimpleName() + ".getParentAreas", sql);

        synchronized (ps) {

            ps.setString(1, keyNextFile);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    long id = rs.getLong(1);
                    String name = rs.getString(2);
                    double uor = rs.getDouble(3);
                    if (uor == 0.0) {
                        uor = 1.0;
                    }
                    Area area = createArea(id, name, uor);
                    parentAreas.add(area);
                }
            }
        }
        return parentAreas;

    }

    /**
     * Returns every area linked to the current project, sorted by name, with a missing UOR
     * defaulting to 1.0.
     */
    public List<Area> getAreas() throws SQLException {

        List<Area> projectAreas = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String sql = "select f.CPF_ID, f.CPF_FNAME, cu.UOR from PRO_CPF pc, COMPFILE f, CPF_UOR cu "
                + " where pc.PRO_ID=?"
                + "    and f.CPF_ID=pc.CPF_ID"
                + "    and f.CPF_GEB='N'"
                + "    and f.CPF_ID=cu.CPF_ID(+) "
                + " order by 2";

        PreparedStatement ps = db.
                getPreparedStatement(this.getClass().getSimpleName()
                        + ".getAreas", sql);

        synchronized (ps) {

            ps.setLong(1, db.getProject().getId());

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    long id = rs.getLong(1);

                    String name = rs.getString(2);

                    double uor = rs.getDouble(3);
                    if (uor == 0.0) {
                        uor = 1.0;
                    }
                    Area area = createArea(id, name, uor);
                    projectAreas.add(area);
                }
            }
        }

        return projectAreas;
    }

    /**
     * Like getAreas(), but only the project areas whose file name equals name exactly; several
     * compfiles may share the name, so the list can hold more than one.
     */
    public List<Area> getAreas(String name) throws SQLException {
        List<Area> namedAreas = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String sql = "select f.CPF_ID, f.CPF_FNAME, cu.UOR from PRO_CPF pc, COMPFILE f, CPF_UOR cu "
                + " where pc.PRO_ID=?"
                + "    and f.CPF_ID=pc.CPF_ID"
                + "    and f.CPF_GEB='N'"
                + "    and f.CPF_FNAME=?"
                + "    and f.CPF_ID=cu.CPF_ID(+) "
                + " order by 2";

        PreparedStatement ps = db.
                getPreparedStatement(this.getClass().getSimpleName()
                        + ".getAreaByName", sql);

        synchronized (ps) {

            ps.setLong(1, db.getProject().getId());

            ps.setString(2, name);

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    long id = rs.getLong(1);
                    String fname = rs.getString(2);
                    double uor = rs.getDouble(3);
                    if (uor == 0.0) {
                        uor = 1.0;
                    }
                    Area area = createArea(id, fname, uor);
                    namedAreas.add(area);
                }
            }
        }

        return namedAreas;
    }

    /**
     * Passes null to getBuildingsByKeymaps, which selects the buildings at the project level.
     */
    public List<Building> getRootBuildingsByKeymaps() throws SQLException {
        return getBuildingsByKeymaps(null);
    }

    /**
     * Lists buildings through the keymap links. Without a parent it takes the project's building
     * compfiles that no keymap row of type 'n' names as a next file, i.e. those not inside any
     * area; with a parent it takes the buildings the parent's keymap names. Both queries share
     * readBuildings' column layout and order by site, then name.
     */
    public List<Building> getBuildingsByKeymaps(Area parent) throws SQLException {

        List<Building> areaBuildings = new ArrayList<>(2);

        String sql;
        IfcaDatabase db = getDatabase();
        PreparedStatement ps;

        if (parent == null) {

            /**
             * Suche alle Objekte am Projektstandort
             */

            sql = "select f.cpf_id, f.cpf_fname, cu.uor, "
                    + "g.GEB_ID, g.GEB_NAME, g.GEB_GELAENDE, g.GEB_ALIAS, g.AR_ID, "
                    + "(select count(*) from cpf_geb where cpf_id=f.cpf_id) c, "
                    + "g.GEB_ETAGEN, g.GEB_KELLER, g.GEB_KLASSE_MIN "
                    + "  from compfile f, pro_cpf pc, cpf_uor cu, cpf_geb cg, GEBAEUDE g "
                    + " where f.cpf_geb='Y' "
                    + "   and f.cpf_fname not in (select key_next_file from keymap where key_typ='n') "
                    + "   and f.cpf_ID=cu.CPF_ID(+) "
                    + "   and f.CPF_ID=cg.CPF_ID "
                    + "   and pc.PRO_ID=? "
                    + "   and pc.CPF_ID=f.CPF_ID "
                    + "   and cg.GEB_ID=g.GEB_ID "
                    + " order by GEB_GELAENDE, GEB_NAME";

            ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".getRootBuildings", sql);

        } else {

            /**
             * Suche alle Objekte in Zusammenhang mit Area.
             */

            sql = "select f.cpf_id, f.cpf_fname, cu.uor, "
                    + "g.GEB_ID, g.GEB_NAME, g.GEB_GELAENDE, g.GEB_ALIAS, g.AR_ID, "
                    + "(select count(*) from cpf_geb where cpf_id=f.cpf_id) c, "
                    + "g.GEB_ETAGEN, g.GEB_KELLER, g.GEB_KLASSE_MIN "
                    + "  from compfile f, cpf_uor cu, cpf_geb cg, GEBAEUDE g "
                    + " where f.cpf_geb='Y' "
                    + "   and f.cpf_fname in (select key_next_file from keymap where cpf_id=? and key_typ='n') "
                    + "   and f.cpf_ID=cu.CPF_ID(+) "
                    + "   and f.CPF_ID=cg.CPF_ID "
                    + "   and cg.GEB_ID=g.GEB_ID "
                    + " order by GEB_GELAENDE, GEB_NAME";

            ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".getBuildingsByArea", sql);
        }

        synchronized (ps) {

            // The single parameter is the project id for the root query and the parent area's
            // compfile id for the area query.
            ps.setLong(1, (parent == null) ? db.getProject().getId() : parent.getId());

            try (ResultSet rs = ps.executeQuery()) {
                readBuildings(rs, areaBuildings);
            }
        }

        return areaBuildings;
    }

    /**
     * Returns a result only when the lookup gives exactly one entry. From the cache that is the
     * single building; from the query it may be a ComplexBuilding, because readBuildings wraps a
     * building whose compfile holds more than one building.
     */
    public Building getBuilding(long gebId) throws SQLException {
        List<Building> buildings = getBuildingById(gebId);
        return (buildings.size() == 1) ? buildings.get(0) : null;
    }

    /**
     * Loads the buildings of one compfile that is flagged as a building and returns the first
     * entry: a ComplexBuilding when the compfile holds several buildings, the single building
     * otherwise, or null when none is linked.
     */
    public Building getBuilding(CompFile compFile) throws SQLException {
        List<Building> buildingList = new ArrayList<>(2);
        String sql = "select c.CPF_ID, c.CPF_FNAME, cu.UOR, "
                + "g.GEB_ID, g.GEB_NAME, g.GEB_GELAENDE, g.GEB_ALIAS, "
                + "g.AR_ID,       (select count(*) from INFOCABLE.CPF_GEB where "
                + "CPF_ID=c.CPF_ID) CC,       g.GEB_ETAGEN, g.GEB_KELLER, g.GEB_KLASSE_MIN "
                + "from INFOCABLE.CPF_UOR cu, "
                + "INFOCABLE.GEBAEUDE g, "
                + "     INFOCABLE.CPF_GEB cg, "
                + "INFOCABLE.COMPFILE c "
                + "where c.CPF_ID=? and c.CPF_GEB='Y' and "
                + "c.CPF_ID=cg.CPF_ID and "
                + "cg.GEB_ID=g.GEB_ID and "
                + "c.cpf_ID=cu.CPF_ID(+) "
                + "order by GEB_GELAENDE, GEB_NAME";

        IfcaDatabase db = getDatabase();
        PreparedStatement ps = db.getPreparedStatement(
                InfraStructureMethods.class + ".getBuilding.cpf", sql);

        synchronized (ps) {

            ps.setLong(1, compFile.getCpfId());

            try (ResultSet rs = ps.executeQuery()) {
                readBuildings(rs, buildingList);
            }
        }

        return buildingList.stream().findFirst().orElse(null);
    }

    /**
     * Returns all buildings of the current project. Buildings that share a compfile come back as
     * one ComplexBuilding, not as separate entries.
     */
    public List<Building> getBuildings() throws SQLException {

        List<Building> buildingList = new ArrayList<>(2);

        String sql;
        IfcaDatabase db = getDatabase();
        sql = "select f.cpf_id, f.cpf_fname, cu.uor, "
                + "g.GEB_ID, g.GEB_NAME, g.GEB_GELAENDE, g.GEB_ALIAS, g.AR_ID, "
                + "(select count(*) from cpf_geb where cpf_id=f.cpf_id) c, "
                + "g.GEB_ETAGEN, g.GEB_KELLER, g.GEB_KLASSE_MIN "
                + "  from compfile f, pro_cpf pc, cpf_uor cu, cpf_geb cg, GEBAEUDE g "
                + " where f.cpf_geb='Y' "
                + "   and f.cpf_ID=cu.CPF_ID(+) "
                + "   and f.CPF_ID=cg.CPF_ID "
                + "   and pc.PRO_ID=? "
                + "   and pc.CPF_ID=f.CPF_ID "
                + "   and cg.GEB_ID=g.GEB_ID "
                + " order by GEB_GELAENDE, GEB_NAME";

        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".getBuildings", sql);

        synchronized (ps) {
            ps.setLong(1, db.getProject().getId());
            try (ResultSet rs = ps.executeQuery()) {
                readBuildings(rs, buildingList);
            }
        }

        return buildingList;
    }

    /**
     * Methode fügt die aus rs gelesenen Gebäude buildings zu.
     *
     * @param rs result set
     * @param buildings - Gebäudeliste
     * @throws SQLException - Wenn sql-Fehler auftritt
     */
    private void readBuildings(ResultSet rs, List<Building> buildings) throws SQLException {

        // Groups buildings by compfile id for this call only; a ComplexBuilding is not reused
        // across calls.
        HashMap<Long, ComplexBuilding> cmplxBuildings = new HashMap<>(2);

        // Addresses are resolved through the organisation methods of the same database.
        OrganisationMethods om = OrganisationMethods.getInstance(getDatabase());

        while (rs.next()) {

            long cpfId = rs.getLong(1);
            String cpfName = rs.getString(2);
            double uor = rs.getDouble(3);

            /**
             * gebId - Unterobjekt-id
             */

            long gebId = rs.getLong(4);
            String gebName = rs.getString(5);
            String gebSite = rs.getString(6);
            String alias = rs.getString(7);
            // Read with getObject so that a NULL AR_ID can be told apart from 0; getLong would
            // return 0 for NULL and an address lookup would follow.
            Number arId = (Number) rs.getObject(8);

            Address address = (arId != null) ? om.getAddress(arId.longValue()) : null;

            int noOfFloors = rs.getInt(10);
            int noOfCellars = rs.getInt(11);
            int classMinimum = rs.getInt(12);

            // The UOR is passed on without the 0 to 1.0 replacement used elsewhere; it only
            // matters when the compfile is not cached yet.
            Building building = createBuilding(gebId, gebName, cpfId, cpfName, uor);
            if (gebSite != null) {
                building.setSite(gebSite.trim());
            }
            if (alias != null) {
                building.setAlias(alias);
            }
            building.setAddress(address);
            building.setNoOfFloors(noOfFloors);
            building.setNoOfCellars(noOfCellars);
            building.setClassMinimum(classMinimum);

            // Column 9 counts the buildings linked to the compfile. Example: a compfile with two
            // buildings returns two rows, each with count 2; the first row creates the
            // ComplexBuilding and adds it to the list, and both buildings are then added to it, so
            // the list gains one entry instead of two.
            boolean cmplx = (rs.getInt(9) > 1);
            if (cmplx) {
                // The grouping assumes the caller's query returns all buildings of a compfile in
                // one result; a query filtered to one building yields a ComplexBuilding holding
                // only that building.
                ComplexBuilding cmplxBuilding = cmplxBuildings.get(cpfId);
                if (cmplxBuilding == null) {
                    cmplxBuilding = new ComplexBuilding(building.getCompFile());
                    cmplxBuilding.setSite(building.getSite());
                    cmplxBuilding.setName(building.getCompFile().getName());
                    cmplxBuildings.put(cpfId, cmplxBuilding);

                    // The group is added to the output at the position of its first building, so
                    // the SQL sort order still decides its place.
                    buildings.add(cmplxBuilding);
                }
                cmplxBuilding.addBuilding(building);
            } else {
                buildings.add(building);
            }
        }
    }

    /**
     * Returns the project buildings with this exact name; a name shared by a compfile's buildings
     * or by several compfiles can give several entries, and complex compfiles give ComplexBuilding
     * entries.
     */
    public List<Building> getBuildingByName(String gebName) throws SQLException {

        List<Building> buildingList = new ArrayList<>(2);

        IfcaDatabase db = getDatabase();
        String sql = "select f.CPF_ID, f.CPF_FNAME, cu.UOR,"
                + "        g.GEB_ID, g.GEB_NAME, g.GEB_GELAENDE, g.GEB_ALIAS, g.AR_ID,"
                + "        (select count(GEB_ID) from INFOCABLE.CPF_GEB where CPF_ID=f.CPF_ID) c, g.GEB_ETAGEN, g.GEB_KELLER, g.GEB_KLASSE_MIN"
                + " from INFOCABLE.CPF_UOR cu,"
                + "     INFOCABLE.PRO_CPF pc,"
                + "     INFOCABLE.COMPFILE f,"
                + "     INFOCABLE.CPF_GEB cg,"
                + "     INFOCABLE.GEBAEUDE g"
                + " where g.GEB_NAME=?"
                + " and g.GEB_ID=cg.GEB_ID"
                + " and cg.CPF_ID=f.CPF_ID"
                + " and f.CPF_GEB='Y'"
                + " and f.CPF_ID=pc.CPF_ID"
                + " and pc.PRO_ID=?"
                + " and f.CPF_ID=cu.CPF_ID(+)"
                + " order by GEB_GELAENDE, GEB_NAME";

        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".getBuildingByName", sql);

        synchronized (ps) {

            ps.setString(1, gebName);
            ps.setLong(2, db.getProject().getId());

            try (ResultSet rs = ps.executeQuery()) {
                readBuildings(rs, buildingList);
            }
        }

        return buildingList;
    }

    /**
     * Gibt den Gebaeude-Datensatz zurück.
     *
     * @param gebId Gebäude-Id
     * @return - Gebäudeliste, leer falls nicht vorhanden.
     * @throws SQLException - Wenn Fehler auftritt
     */
    public List<Building> getBuildingById(long gebId)
            throws SQLException {

        // A cached building is returned alone, wrapped in a fixed-size list, without any project
        // check. Otherwise the query restricts the building to the current planning's project.
        Building building = buildingMap.get(gebId);

        List<Building> buildingList;
        if (building != null) {
            buildingList = Arrays.asList(building);
        } else {

            String sql;

            IfcaDatabase db = getDatabase();
            sql = "select c.CPF_ID, c.CPF_FNAME, cu.UOR, "
                    + "      g.GEB_ID, g.GEB_NAME, g.GEB_GELAENDE, g.GEB_ALIAS, "
                    + "g.AR_ID,        "
                    + "(select count(*) from CPF_GEB where CPF_ID=c.CPF_ID) cplx, "
                    + "g.GEB_ETAGEN, g.GEB_KELLER, g.GEB_KLASSE_MIN from " +
                    "INFOCABLE.CPF_UOR cu, " +
                    "INFOCABLE.PRO_CPF cp, " +
                    "INFOCABLE.COMPFILE c, " +
                    "    INFOCABLE.CPF_GEB cg, " +
                    "INFOCABLE.GEBAEUDE g where g.GEB_ID=? and " +
                    "g.GEB_ID=cg.GEB_ID and " +
                    "cg.CPF_ID=c.CPF_ID and c.CPF_ID=cp.CPF_ID and "
                    + "cp.PRO_ID=? "
                    + "and c.CPF_ID=cu.CPF_ID(+)";
            PreparedStatement ps = db.getPreparedStatement(this.getClass().
                    getSimpleName() + ".getBuildingById", sql);

            buildingList = new ArrayList<>(2);
            synchronized (ps) {

                ps.setLong(1, gebId);

                // Uses the project of the current planning, as getArea does.
                ps.setLong(2, db.getPlanning().getProject().getId());

                try (ResultSet rs = ps.executeQuery()) {

                    readBuildings(rs, buildingList);
                }
            }
        }
        return buildingList;
    }

    /**
     * Liefert eine Instanz von ComplexGebaeude, falls vorhanden.
     *
     * @param gebId Gebäude-Id
     * @return eine Instanz von ComplexGebaeude, falls vorhanden.
     * @throws SQLException Wenn sql-Fehler auftritt
     */
    public Optional<ComplexBuilding> getOptionalComplexBuilding(long gebId)
            throws SQLException {

        // Lists every building id that shares a compfile with gebId, including gebId itself, loads
        // each through getBuildingById so the cache is filled, and takes the single buildings from
        // that cache.
        IfcaDatabase db = getDatabase();

        List<Building> buildingList = new ArrayList<>(2);
        String sql = "select GEB_ID "
                + "from INFOCABLE.CPF_GEB c1 "
                + "where exists "
                + "  (select CPF_ID from INFOCABLE.CPF_GEB c2 "
                + "   where c2.GEB_ID=? and c2.CPF_ID=c1.CPF_ID)";

        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".getOptionalComplexBuilding", sql);
        synchronized (ps) {

            ps.setLong(1, gebId);

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // Each id is looked up one by one, and the single building is then taken
                    // from the building cache.
                    long id = rs.getLong(1);
                    // The returned list is ignored because it may be a ComplexBuilding; the call
                    // is made only so that createBuilding stores the single building in
                    // buildingMap.
                    getBuildingById(id);
                    Building single = buildingMap.get(id);
                    if (single != null) {
                        buildingList.add(single);
                    }
                }
            }
        }

        // A ComplexBuilding is returned only when more than one building shares the compfile; for
        // a compfile with one building, or an unknown gebId, the result is empty.
        if (buildingList.size() > 1) {
            ComplexBuilding complexBuilding = new ComplexBuilding(buildingList.get(0).getCompFile());
            buildingList.forEach(complexBuilding::addBuilding);
            return Optional.ofNullable(complexBuilding);
        }

        return Optional.empty();
    }

    /**
     *
     * Erzeugt eine Instanz von Floor, setzt den virtuellen Null-Punkt.
     *
     * @param etgId Etage-Id
     * @return Instanz von Floor
     * @throws SQLException - Wenn sql-Fehler auftritt
     */
    public Floor getFloor(long etgId) throws SQLException {
        // Loads a floor of the current project that is not cached yet. The height is read as
        // ETG_Z/UOR, and the floor is bound to its single building, not to a ComplexBuilding; with
        // no matching row the result is null.
        Floor floor = floorMap.get(etgId);
        if (floor == null) {
            IfcaDatabase db = getDatabase();
            String sql
                    = "select e.ETG_ID, e.ETG_ETAGE, e.ETG_NAME, e.ETG_ALIAS, e.ETG_Z/UOR, e.GEB_ID "
                    + "from INFOCABLE.CPF_UOR cu, "
                    + "     INFOCABLE.PRO_CPF pc, "
                    + "     INFOCABLE.CPF_GEB gc, "
                    + "     INFOCABLE.ETAGE e "
                    + "where ?=ETG_ID and e.GEB_ID=gc.GEB_ID and "
                    + "gc.CPF_ID=pc.CPF_ID and pc.PRO_ID=? and "
                    + "gc.CPF_ID=cu.CPF_ID";

            PreparedStatement ps = db.getPreparedStatement(this.getClass()
                    .getSimpleName() + ".getFloorById", sql);
            synchronized (ps) {

                ps.setLong(1, etgId);
                ps.setLong(2, db.getProject().getId());
                try (ResultSet rs = ps.executeQuery()) {

                    if (rs.next()) {

                        long gebId = rs.getLong(6);
                        // Fills the building cache for gebId as a side effect, which the
                        // ComplexBuilding case below relies on.
                        List<Building> buildingList = getBuildingById(gebId);

                        Building building;
                        for (Iterator<Building> it = buildingList.iterator(); it.hasNext();) {

                            building = it.next();
                            // A ComplexBuilding stands for the whole compfile, so the floor is
                            // bound to the single building with gebId from the cache.
                            if (building instanceof ComplexBuilding) {
                                /* Bei Komplexgebäuden das einzelne Gebäude aus dem Cache verwenden. */
                                building = buildingMap.get(gebId);
                            }
                            if (Objects.nonNull(building)) {
                                floor = createFloor(rs.getLong(1), gebId, rs.getInt(2), rs.getString(3),
                                        building, rs.getString(4), rs.getDouble(5));
                            }
                        }
                    }
                }
            }
        }
        return floor;
    }

    /**
     * Erzeugt eine Liste mit Instanzen von Floor.
     *
     * @param building Gebäude
     * @return Liste mit Geschossen.
     * @throws SQLException - Wenn ein Fehler auftritt
     */
    public List<Floor> getFloors(Building building) throws SQLException {
        List<Floor> floorList = new ArrayList<>(2);

        Database db = getDatabase();
        // Returns the floors of one building, ordered by ETG_ETAGE from lowest to highest, with
        // heights divided by UOR; there is no project restriction.
        String sql = "select e.ETG_ID, e.GEB_ID, e.ETG_ETAGE, "
                + "e.ETG_NAME, e.ETG_ALIAS, e.ETG_Z/UOR from "
                + "INFOCABLE.CPF_UOR cu, InfoCABLE.CPF_GEB gc, InfoCABLE.ETAGE e "
                + "where ?=e.GEB_ID and e.GEB_ID=gc.GEB_ID and "
                + "gc.CPF_ID=cu.CPF_ID order by ETG_ETAGE";
        PreparedStatement ps = db.getPreparedStatement(this.getClass()
                .getSimpleName() + ".getFloorsByBuilding", sql);
        synchronized (ps) {
            ps.setLong(1, building.getId());
            try (ResultSet rs = ps.executeQuery()) {
                Floor floor;
                while (rs.next()) {
                    floor = createFloor(rs.getLong(1),
                            rs.getLong(2),
                            rs.getInt(3), rs.getString(4), building,
                            rs.getString(5), rs.getDouble(6));
                    floorList.add(floor);
                }
            }
        }
        return floorList;
    }

    /**
     * Erzeugt eine Liste mit Instanzen von Floor.
     *
     * @param gebName - Gebäudename
     * @param floorName - Geschossname
     * @return - Liste von Geschossen zurück
     * @throws SQLException - Wenn ein Fehler auftritt
     */
    public List<Floor> getFloors(String gebName, String floorName) throws SQLException {
        List<Floor> floorList = new ArrayList<>(2);
        // May return complex buildings, which are expanded in the loop below.
        List<Building> buildingList = getBuildingByName(gebName);

        Database db = getDatabase();
        String sql = "select e.ETG_ID, e.GEB_ID, e.ETG_ETAGE, "
                + "e.ETG_NAME, e.ETG_ALIAS, e.ETG_Z/UOR from "
                + "INFOCABLE.CPF_UOR cu, "
                + "INFOCABLE.CPF_GEB gc, INFOCABLE.ETAGE e "
                + "where ?=e.GEB_ID and ?=e.ETG_NAME"
                + " and e.GEB_ID=gc.GEB_ID and "
                + "gc.CPF_ID=cu.CPF_ID order by ETG_ETAGE";

        PreparedStatement ps = db.getPreparedStatement(this.getClass()
                .getSimpleName() + ".getFloorsByName", sql);

        synchronized (ps) {

            // The size is read on every pass because the list grows: a ComplexBuilding appends its
            // single buildings to the end, and they are queried later in the same loop. Example:
            // [C] where C holds B1 and B2 becomes [C, B1, B2], and only B1 and B2 are queried.
            for (int index = 0; index < buildingList.size(); index++) {

                Building building = buildingList.get(index);
                if (building instanceof ComplexBuilding) {
                    buildingList.addAll(((ComplexBuilding) building).getBuildings());
                } else {
                    // The building id and the floor name are bound anew for each building, so a
                    // floor name shared by several buildings yields one floor per building.
                    ps.setLong(1, building.getId());
                    ps.setString(2, floorName);
                    try (ResultSet rs = ps.executeQuery()) {
                        Floor floor;
                        while (rs.next()) {
                            floor = createFloor(rs.getLong(1),
                                    rs.getLong(2),
                                    rs.getInt(3), rs.getString(4), building,
                                    rs.getString(5), rs.getDouble(6));
                            floorList.add(floor);
                        }
                    }
                }
            }
        }
        return floorList;
    }

    public double getFloorHeight(Floor floor) throws SQLException {

        Database db = getDatabase();

        // Computes a height from the Z distance to a neighbouring floor minus 2: first to the
        // floor above, and if none exists to the floor below. Example: ETG_Z 10 for this floor and
        // 14 for the one above gives 14 - 10 - 2 = 2. The values are raw ETG_Z, not divided by
        // UOR.
        String sql[] = {"select ((e2.ETG_Z - e1.ETG_Z)-2) from INFOCABLE.ETAGE e2, INFOCABLE.ETAGE e1 "
                + "where e1.ETG_ID=? and e1.GEB_ID=e2.GEB_ID and e2.ETG_ETAGE=e1.ETG_ETAGE+1",
            "select ((e1.ETG_Z - e2.ETG_Z)-2) from INFOCABLE.ETAGE e2, INFOCABLE.ETAGE e1 "
                + "where e1.ETG_ID=? and e1.GEB_ID=e2.GEB_ID and e2.ETG_ETAGE=e1.ETG_ETAGE-1"
        };

        // Returns the first result found, so the floor above takes precedence; the index is part
        // of the statement key so each SQL gets its own statement.
        for (int i = 0; i < sql.length; i++) {
            PreparedStatement ps = db.getPreparedStatement(this.getClass()
                    .getSimpleName() + ".getFloorHeight." + i, sql[i]);
            synchronized (ps) {
                ps.setLong(1, floor.getId());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        return rs.getDouble(1);
                    }
                }
            }
        }

        // Reached when the floor has no neighbour on either side, such as a building with one
        // floor.
        return 0.0;
    }

    public Collection<Double> getFloorClearance(Floor... floors)
            throws SQLException {

        List<Double> clearances = new ArrayList<>(2);

        /**
         * Es kommen nur Geschosse, die minimal einen Kabelort haben zurück.
         */

        IfcaDatabase db = getDatabase();
        // Returns the distinct heights of cable locations above their floor level, (TKN_CPF_Z -
        // ETG_Z)/UOR rounded to two decimals, in ascending order.
        String sql = "select distinct round((TKN_CPF_Z-ETG_Z)/UOR, 2) from CPF_UOR cu, INFOCABLE.TKN_CPF~ t, INFOCABLE.ETAGE e "
                + "where e.ETG_ID in (%s) and e.ETG_ID=t.ETG_ID and "
                + "t.CPF_ID=cu.CPF_ID order by 1";

        // The id list is inlined into the IN clause: List.toString gives "[3, 7]" and removing the
        // brackets leaves "3, 7". A plain Statement is used because the number of ids varies.
        sql = String.format(sql, Stream.of(floors).map(Floor::getId)
                .collect(Collectors.toList()).toString().replaceAll("\\[|\\]", ""));

        sql = db.prepareSql(sql);
        try (Statement statement = db.createStatement();
                ResultSet rs = statement.executeQuery(sql)) {
            // Floors without any cable location return no rows; the result then holds a single
            // 0.0, so callers always get at least one value.
            if (!rs.next()) {
                /* Vorerst wird von einem leeren Geschoss ausgegangen. */
                clearances.add(0.0);
            } else {
                do {
                    clearances.add(rs.getDouble(1));
                } while (rs.next());
            }
        }
        return clearances;
    }

    /**
     * Ermittelt die virtuelle Null-Koordinate bei großer horizontaler
     * Entfernung von (0,0).
     *
     * @param locality Instanz von Locality
     * @throws SQLException - Wenn SQL-Fehler auftritt
     */
    public void setVirtualNull(Locality locality) throws SQLException {
        IfcaDatabase db = getDatabase();
        // X and Y are the cable location coordinates divided by UOR; the first two parameters
        // scale them before the distance from (0,0) is computed, so the third column can be
        // compared with the kilometre limit. The rows are sorted so that the location nearest to
        // (0,0) comes first.
        String sql = "select X, Y, SQRT(POWER(X*?, 2) + POWER(Y*?, 2)) NULL_DISTANCE_KILOMETER from "
                + "(select t.TKN_CPF_X/cu.UOR X, "
                + "t.TKN_CPF_Y/cu.UOR Y "
                + "      from INFOCABLE.CPF_UOR cu, "
                + "INFOCABLE.TKN_CPF~ t"
                + "      where ?=t.CPF_ID and ?=ETG_ID"
                + "      and t.CPF_ID=cu.CPF_ID"
                + ")"
                + "order by NULL_DISTANCE_KILOMETER asc";

        PreparedStatement ps = db.getPreparedStatement(InfraStructureMethods.class.getName() + "#" + "setVirtualNull", db.prepareSql(sql));
        synchronized (ps) {
            // The same scale is bound for X and for Y.
            ps.setDouble(1, SceneViewConstants.SCALE_MILLI_TO_KILOMETER);
            ps.setDouble(2, SceneViewConstants.SCALE_MILLI_TO_KILOMETER);
            ps.setLong(3, locality.getCpfId());
            ps.setLong(4, locality.getEtgId());
            try (ResultSet rs = ps.executeQuery()) {
                // Only the nearest location is checked. With no location for this compfile and
                // floor, or a nearest distance below the limit, the locality is left unchanged.
                if (rs.next()) {
                    /* Wenn die Entfernung zwischen (0,0) und (X,Y) in kilometer
                    mindestens 100 beträgt, wird die Null-Koordinate als
                    ”fehlerhaft” eingestuft. */
                    if (rs.getDouble(3) >= MAXIMUM_NULL_DISTANCE_KILOMETER) {
                        // Example: if the nearest location is 150 km from (0,0), its X and Y,
                        // scaled by SCALE_MILLI_TO_METER, become the virtual null; at 99 km
                        // nothing is set.
                        locality.setOdaVirtualNull(new Point2d(rs.getDouble(1) * SceneViewConstants.SCALE_MILLI_TO_METER,
                                rs.getDouble(2) * SceneViewConstants.SCALE_MILLI_TO_METER));
                    }
                }
            }
        }
    }

    /**
     * The whole method holds the lock on this object, rather than on the statement, while it binds
     * the id and runs the query. A cached room is returned without a query; otherwise the first
     * row is turned into a room, or null is returned when no row matches.
     */
    public synchronized VirtualRoom getVirtualRoom(long id) throws SQLException {
        VirtualRoom vRoom = virtualRoomMap.get(id);

        if (vRoom != null) {
            return vRoom;
        }

        IfcaDatabase ifcadb = getDatabase();
        PreparedStatement ps = ifcadb.getPreparedStatement(
                getClass().getSimpleName() + ".getVirtualRoom.id",
                ifcadb.prepareSql("select * from NGRAUM~ where RAU_ID=?"));
        ps.setLong(1, id);

        ResultSet rs = ps.executeQuery();
        // createVirtualRoom caches the new room, so the next call for this id is served from
        // virtualRoomMap.
        return (rs.first()) ? createVirtualRoom(rs) : null;
    }

    /**
     * Maps each row of the floor's rooms through createVirtualRoom, so rooms already cached are
     * reused; the lock is held only while the query is prepared and run, not while the stream is
     * consumed.
     */
    public synchronized Stream<VirtualRoom> getVirtualRooms(Floor floor) throws SQLException {

        IfcaDatabase ifcadb = getDatabase();
        PreparedStatement ps = ifcadb.getPreparedStatement(
                getClass().getSimpleName() + ".getVirtualRoom.floor",
                ifcadb.prepareSql("select * from NGRAUM~ where ETG_ID=?"));
        ps.setLong(1, floor.getId());

        return resultSet2Stream(ps.executeQuery())
                .map(this::createVirtualRoom);

    }

    /**
     * Reads the row by column name. A cached room for the RAU_ID is returned unchanged; otherwise
     * a new one is built and cached.
     */
    private VirtualRoom createVirtualRoom(ResultSet rs) {
        VirtualRoom vRoom = null;
        try {
            long rauId = rs.getLong("RAU_ID");
            vRoom = virtualRoomMap.get(rauId);
            if (vRoom != null) {
                return vRoom;

            } else {
                vRoom = new VirtualRoom(rauId,
                        rs.getString("RAU_NAME"),
                        rs.getString("RAU_BESCHR"),
                        rs.getLong("ETG_ID"));
                virtualRoomMap.put(rauId, vRoom);
            }
        } catch (SQLException e) {
            // An SQLException is printed and not rethrown, so the result is null or the cached
            // room, and the stream in getVirtualRooms can contain null entries.
            e.printStackTrace();
        }
        return vRoom;
    }
}
