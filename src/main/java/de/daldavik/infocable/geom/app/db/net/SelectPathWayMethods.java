/*
 * Loads pathway nodes and pathways for a floor, building or area from the database and hands each
 * built object to a caller-supplied consumer together with a visibility flag. Both public select
 * methods choose a prepared statement by the concrete Locality subtype (Floor, Building or Area;
 * any other subtype throws IllegalArgumentException), read its rows and build Tkn or PathWay
 * objects through TknMethods and the factories. For a floor read from TMP_TKNCPF_3D, nodes on
 * other floors that belong to this floor's sections are added after the regular nodes. Pathway
 * rows arrive sorted by KTI_ID and are grouped into one PathWay with its sections before being
 * emitted. Further methods resolve a pathway's style id or lowercase symbol from INFOCABLE.TRASSEN
 * and log catalog objects without a style entry.
 */
package de.daldavik.infocable.geom.app.db.net;

import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.core.util.function.InterruptibleConsumer;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.database.methods.geom.LineStyleMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.tkn.TknMethods;
import de.daldavik.infocable.geom.app.db.net.vis.TmpTknCpfTable;
import de.daldavik.infocable.geom.app.db.net.vis.TmpTknKtiTable;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.constants.PredefinedPathWayTypes;
import de.daldavik.infocable.model.factory.InstanceFactory;
import de.daldavik.infocable.model.factory.PathWayFactory;
import de.daldavik.infocable.model.factory.TknFactory;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.InstanceExtendedAttributes;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.pathway.PathWaySection;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.model.records.TknArt;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.vecmath.Point3d;

public class SelectPathWayMethods extends IfcaDatabaseMethods {

    /**
     * One logger for the whole class; the static block attaches the shared LoggingHandler once,
     * when the class is loaded.
     */
    private final static Logger LOG = Logger.getLogger(SelectPathWayMethods.class.getName());

    static {
        LOG.addHandler(LoggingHandler.getInstance());
    }

    /**
     * Both collaborators are obtained once per database in the constructor and reused by every
     * query method of this instance.
     */
    private final PathWayFactory pathWayFactory;
    private final TknMethods tknMethods;

    public SelectPathWayMethods(IfcaDatabase database) {
        super(database);
        this.pathWayFactory = PathWayFactory.getFactory(database, PathWayFactory.class);
        this.tknMethods = TknMethods.getInstance(database);
    }

    /**
     * Returns the instance already registered on the database, or creates one and registers it, so
     * later calls with the same database get the same object.
     */
    public static SelectPathWayMethods getInstance(IfcaDatabase db) {
        var instance = db.getDatabaseMethods(SelectPathWayMethods.class);
        if (Objects.isNull(instance)) {
            instance = new SelectPathWayMethods(db);
            db.addDatabaseMethods(instance);
        }
        return instance;
    }

    /**
     * Synchronized on this instance, so a node load and a pathway load through the same object
     * never interleave. Nodes reach the consumer row by row while the result set is open; with an
     * empty result the consumer is not called unless riser nodes follow.
     */
    public synchronized void selectPathWayNodes(
            InterruptibleConsumer<Tkn, Boolean> tknConsumer,
            TmpTknCpfTable tmpTknCpfTable,
            TmpTknKtiTable tknKtiTmpTable,
            Locality locality, boolean isVisible
    ) throws SQLException, InterruptedException {
        // The statement comes from the locality dispatcher; the try-with-resources closes only the
        // result set, not the statement itself.
        try (var rs = getPathWayNodesStatement(tmpTknCpfTable, locality).executeQuery()) {
            while (rs.next()) {

                // Attribute zum Erstellen einer Tkn
                // ---------------------------------

                long tknId = rs.getLong("TKN_ID");
                String name = rs.getString("TKN_NAME");
                long cpfId = rs.getLong("CPF_ID");
                long etgId = rs.getLong("ETG_ID");
                TknArt tknArt = TknArt.get(rs.getString("TKN_ART"));
                String multiTknName = rs.getString("MULTI_TKN_NAME");
                // The node location takes its CPF and ETG ids from the row, not from the locality
                // argument.
                TknLocation tknLocation = new TknLocation(new Point3d(rs.getDouble("X"), rs.getDouble("Y"), rs.getDouble("Z")), cpfId, etgId);

                // Neue Tkn instanziieren
                // ----------------------

                var tkn = tknMethods.createTkn(tknId, name, multiTknName, tknArt, tknLocation);
                // Name and property point name are set only when the column is not null, so a null
                // column leaves whatever createTkn assigned.
                Optional.ofNullable(name).ifPresent(tkn::setName);
                Optional.ofNullable(multiTknName).ifPresent(tkn::setPropertyPointName);
                // Any non-zero ENDE value marks the node as an end node; 0 or SQL NULL (read as 0
                // by getLong) leaves it unmarked.
                tkn.setIsEndNode(rs.getLong("ENDE") != 0);

                tknConsumer.accept(tkn, isVisible);
            }
        }

        // Für die kleine 3D-Darstellung eines Etagen-Grundriss´ werden zusätzlich die
        // Knoten benötigt, die den Trassen die Etage verlassend (Steigen und Fallen)
        // oder die Etage betretend (Allgemein-Deklarationen für Steigen und Fallen).

        if (locality instanceof Floor) {
            // Riser nodes are added only when both conditions hold: a Floor locality and the
            // TMP_TKNCPF_3D table. A Building or Area, or a floor read from any other table, gets
            // only the rows of the main query.
            if (tmpTknCpfTable == TmpTknCpfTable.TMP_TKNCPF_3D) {
                addPathWayRiserNodes(tknConsumer, tmpTknCpfTable, tknKtiTmpTable, locality.getCpfId(), locality.getEtgId(), isVisible);
            }
        }
    }

    /**
     * Dispatches on the runtime type in the order Floor, Building, Area; a null locality fails
     * immediately with NullPointerException before any SQL is built.
     */
    private PreparedStatement getPathWayNodesStatement(TmpTknCpfTable tmpTknCpfTable, Locality locality) throws SQLException {

        Objects.requireNonNull(locality);

        if (locality instanceof Floor) {
            return getFloorPathWayNodesStatement(tmpTknCpfTable, (Floor) locality);
        }
        if (locality instanceof Building) {
            return getBuildingPathWayNodesStatement(tmpTknCpfTable, (Building) locality);
        }
        if (locality instanceof Area) {
            return getAreaPathWayNodesStatement(tmpTknCpfTable, (Area) locality);
        }
        throw new IllegalArgumentException(locality.getClass().getName());
    }

    /**
     * The statement key combines this class, the temp table name and the floor id, so each table
     * and floor pair has its own key. The floor id is still bound as parameter 1 on every call.
     */
    private PreparedStatement getFloorPathWayNodesStatement(TmpTknCpfTable tmpTknCpfTable, Floor floor) throws SQLException {
        IfcaDatabase db = getDatabase();
        var key = new StringBuilder()
                .append(SelectPathWayMethods.class).append("#")
                .append(tmpTknCpfTable.name()).append("#")
                .append("getFloorPathWayNodesStatement.").append(floor.getId())
                .toString();
        // Nodes of the floor are limited to rows with GEB_ID=0, and the kinds LOCHKN and MSR are
        // excluded. The (+) is Oracle outer-join syntax: nodes without a MULTI_TKN row still
        // appear, with MULTI_TKN_NAME null. Ordering by TKN_ART delivers the nodes grouped by
        // kind.
        var sql = "select tmp.*, multi.TKN_NAME MULTI_TKN_NAME from INFOCABLE.MULTI_TKN~ multi, " + tmpTknCpfTable.name() + " tmp where ?=tmp.ETG_ID and tmp.GEB_ID=0 and tmp.TKN_ART not in (?, ?) and tmp.TKN_ID=multi.TKN_ID(+) order by tmp.TKN_ART";
        PreparedStatement ps = db.getPreparedStatement(key, db.prepareSql(sql));
        ps.setLong(1, floor.getId());
        ps.setString(2, TknArt.LOCHKN.getDbSymbol());
        ps.setString(3, TknArt.MSR.getDbSymbol());
        return ps;
    }

    /**
     * Same layout as the floor variant, but it selects every node whose GEB_ID matches the
     * building id, with no ETG_ID condition.
     */
    private PreparedStatement getBuildingPathWayNodesStatement(TmpTknCpfTable tmpTknCpfTable, Building building) throws SQLException {
        IfcaDatabase db = getDatabase();
        var key = new StringBuilder()
                .append(SelectPathWayMethods.class).append("#")
                .append(tmpTknCpfTable.name()).append("#")
                .append("getBuildingPathWayNodesStatement.").append(building.getId())
                .toString();
        var sql = "select tmp.*, multi.TKN_NAME MULTI_TKN_NAME from INFOCABLE.MULTI_TKN~ multi, " + tmpTknCpfTable.name() + " tmp where ?=tmp.GEB_ID and tmp.TKN_ART not in (?, ?) and tmp.TKN_ID=multi.TKN_ID(+) order by tmp.TKN_ART";
        PreparedStatement ps = db.getPreparedStatement(key, db.prepareSql(sql));
        ps.setLong(1, building.getId());
        ps.setString(2, TknArt.LOCHKN.getDbSymbol());
        ps.setString(3, TknArt.MSR.getDbSymbol());
        return ps;
    }

    /**
     * Same layout again, filtering by CPF_ID against the area id, with no floor or building
     * condition.
     */
    private PreparedStatement getAreaPathWayNodesStatement(TmpTknCpfTable tmpTknCpfTable, Area area) throws SQLException {
        IfcaDatabase db = getDatabase();
        var key = new StringBuilder()
                .append(SelectPathWayMethods.class).append("#")
                .append(tmpTknCpfTable.name()).append("#")
                .append("getAreaPathWayNodesStatement.").append(area.getId())
                .toString();
        var sql = "select tmp.*, multi.TKN_NAME MULTI_TKN_NAME from INFOCABLE.MULTI_TKN~ multi, " + tmpTknCpfTable.name() + " tmp where ?=tmp.CPF_ID and tmp.TKN_ART not in (?, ?) and tmp.TKN_ID=multi.TKN_ID(+) order by tmp.TKN_ART";
        PreparedStatement ps = db.getPreparedStatement(key, db.prepareSql(sql));
        ps.setLong(1, area.getId());
        ps.setString(2, TknArt.LOCHKN.getDbSymbol());
        ps.setString(3, TknArt.MSR.getDbSymbol());
        return ps;
    }

    /**
     * Adds the nodes that connect this floor's sections to other floors. The temp table rows of
     * this floor and CPF give section end node ids (TKN_ID, TKN_ID_2). Only those nodes whose
     * TKN_CPF entry lies in the same CPF but on a different ETG are returned.
     */
    private void addPathWayRiserNodes(
            InterruptibleConsumer<Tkn, Boolean> tknConsumer,
            TmpTknCpfTable tmpTknCpfTable,
            TmpTknKtiTable tknKtiTmpTable,
            long cpfId,
            long etgId,
            boolean isVisible
    ) throws SQLException, InterruptedException {
        IfcaDatabase db = getDatabase();

        // Coordinates are divided by the CPF's UOR value. For example, TKN_CPF_X 12000 with UOR
        // 1000 gives x = 12.0. The select list order matters because the loop reads columns by
        // position 1 to 8, with column 8 being the temp table's KT_ID.
        var sql
                = "select tkn.TKN_ID, tkn.TKN_NAME, tkn.TKN_ART, "
                + "      tc.TKN_CPF_X/cu.UOR, tc.TKN_CPF_Y/cu.UOR, tc.TKN_CPF_Z/cu.UOR, "
                + "       tc.ETG_ID, tmp.KT_ID "
                + "from INFOCABLE.CPF_UOR cu, INFOCABLE.TRASSENKN~ tkn, "
                + "    INFOCABLE.TKN_CPF~ tc, " + tknKtiTmpTable.name() + " tmp "
                + "where ?=tmp.ETG_ID and ?=tmp.CPF_ID and TRA_ID is not null and tc.TKN_ID "
                + "in (tmp.TKN_ID, tmp.TKN_ID_2) and ?=tc.CPF_ID and ?!=tc.ETG_ID and tc.TKN_ID=tkn.TKN_ID "
                + "and ?=cu.CPF_ID";
        // The key holds only the class and the temp table name; floor and CPF ids are bound as
        // parameters, so all floors share one statement per table.
        var key = String.format("%s#addPathWayRiserNodes.%s", SelectPathWayMethods.class.getName(), tmpTknCpfTable.name());
        var ps = db.getPreparedStatement(key, db.prepareSql(sql));
        // Binding the five parameters and executing must happen as one step on the shared
        // statement, hence the lock on ps itself in addition to the method lock of the caller.
        synchronized (ps) {
            // Parameter order is etgId, cpfId, cpfId, etgId, cpfId. The fourth parameter is the
            // current floor used in the inequality that keeps only nodes on other floors.
            ps.setLong(1, etgId);
            ps.setLong(2, cpfId);
            ps.setLong(3, cpfId);
            ps.setLong(4, etgId);
            ps.setLong(5, cpfId);
            try (var rs = ps.executeQuery()) {

                // Rows whose KT_ID equals the predefined virtual pathway type are skipped before
                // any Tkn is created.
                while (rs.next()) {
                    // Ausschluss der Virtuellen Leitung
                    if (rs.getLong(8) == PredefinedPathWayTypes.VIRTUAL_PATH_WAY.getKtId()) {
                        continue;
                    }

                    long tknId = rs.getLong(1);
                    String name = rs.getString(2);
                    TknArt tknArt = TknArt.get(rs.getString(3));
                    String multiTknName;

                    // The riser query does not join MULTI_TKN, so the multi name is looked up per
                    // row, and only for MULTI_TKN nodes; other kinds get null.
                    if (tknArt == TknArt.MULTI_TKN) {
                        multiTknName = getMultiTknName(tknId);
                    } else {
                        multiTknName = null;
                    }

                    // The location uses the cpfId argument but the node's own ETG from column 7,
                    // so the node is placed on its other floor.
                    TknLocation tknLocation = new TknLocation(new Point3d(rs.getDouble(4), rs.getDouble(5), rs.getDouble(6)), cpfId, rs.getLong(7));

                    var tkn = tknMethods.createTkn(
                            rs.getLong(1),
                            name,
                            multiTknName,
                            TknArt.get(rs.getString(3)),
                            tknLocation
                    );
                    Optional.ofNullable(name).ifPresent(tkn::setName);
                    Optional.ofNullable(multiTknName).ifPresent(tkn::setPropertyPointName);

                    // EndTkn Marker aus der Datenbank filtern
                    if (tkn.getTknArt() == TknArt.N) {
                        // Only nodes of kind N get an end flag, computed by
                        // TknMethods.isPathWayEnd instead of read from a database column; other
                        // kinds keep the default set by createTkn.
                        tkn.setIsEndNode(tknMethods.isPathWayEnd(tkn));
                    }

                    tknConsumer.accept(tkn, isVisible);
                }
            }
        }
    }

    /**
     * Returns TKN_NAME from the first row for the node id, or null when no MULTI_TKN row exists.
     */
    public String getMultiTknName(long tknId) throws SQLException {
        IfcaDatabase db = getDatabase();
        var sql = "select * from INFOCABLE.MULTI_TKN~ where TKN_ID=?";
        var ps = db.getPreparedStatement(
                new StringBuilder().append(SelectPathWayMethods.class).append("#getMultiTknName").toString(),
                db.prepareSql(sql)
        );
        ps.setLong(1, tknId);
        try (var rs = ps.executeQuery()) {
            if (!rs.next()) {
                return null;
            }
            return rs.getString("TKN_NAME");
        }
    }

    /**
     * Synchronized like selectPathWayNodes. Each result row is one section; consecutive rows with
     * the same KTI_ID form one PathWay. This grouping depends on the ORDER BY i.KTI_ID in every
     * pathway statement.
     */
    public synchronized void selectPathWays(
            InterruptibleConsumer<PathWay, Boolean> pathWayConsumer,
            TmpTknKtiTable tknKtiTmpTable,
            Locality locality,
            boolean isVisible
    ) throws SQLException, InterruptedException {
        try (var rs = getPathWaysStatement(tknKtiTmpTable, locality).executeQuery()) {

            IfcaDatabase db = getDatabase();

            // The factories and catalog methods are fetched once per call, before the row loop.
            InstanceFactory instanceFactory = InstanceFactory.getFactory(db, InstanceFactory.class);
            TknFactory tknFactory = TknFactory.getFactory(getDatabase(), TknFactory.class);
            var catalogObjectMethods = CatalogObjectMethods.getInstance(db);

            // Holds the pathway being assembled; it is emitted only when a row with another KTI_ID
            // arrives or after the loop ends.
            PathWay pathWay = null;
            while (rs.next()) {
                long ktiId = rs.getLong(1);

                // Example with KTI_ID rows 7, 7, 9: the first row creates pathway 7, the second
                // only adds a section, and the third emits 7 with two sections and creates 9,
                // which is emitted after the loop.
                if (Objects.isNull(pathWay) || ktiId != pathWay.getId()) {

                    if (Objects.nonNull(pathWay)) {
                        pathWayConsumer.accept(pathWay, isVisible);
                    }

                    // Column 3 is KT_ID; the catalog object is looked up once per pathway, not per
                    // section.
                    CatalogObject catalogObject = catalogObjectMethods.getCatalogObject(rs.getLong(3));

                    long dateOfPurchase = 0L;
                    long installationDate = 0L;
                    long lastMaintenance = 0L;

                    // Dates default to 0 and are replaced only when the timestamp column is not
                    // null; wasNull must be checked right after the matching getTimestamp.
                    Timestamp ts = rs.getTimestamp(16);
                    if (!rs.wasNull()) {
                        dateOfPurchase = ts.getTime();
                    }
                    ts = rs.getTimestamp(18);
                    if (!rs.wasNull()) {
                        installationDate = ts.getTime();
                    }
                    ts = rs.getTimestamp(20);
                    if (!rs.wasNull()) {
                        lastMaintenance = ts.getTime();
                    }
                    // Column positions follow the select list: 12 to 15 are alias, inventory,
                    // serial number and KST; 17 is warranty; 19 is maintenance cycle.
                    InstanceExtendedAttributes extended = new InstanceExtendedAttributes(
                            rs.getString(12),
                            rs.getString(13),
                            rs.getString(14),
                            rs.getString(15),
                            dateOfPurchase,
                            rs.getString(17),
                            installationDate,
                            rs.getString(19),
                            lastMaintenance
                    );

                    // The cast assumes the instance factory returns a PathWay for every KTI_ID
                    // selected here; any other type throws ClassCastException.
                    pathWay = (PathWay) instanceFactory.createInstance(
                            ktiId,
                            rs.getString(2),
                            rs.getString(11),
                            extended,
                            catalogObject
                    );
                    // Column 5 is lower(t.SYMBOL), so the symbol is always lowercase or null.
                    pathWay.setSymbol(rs.getString(5));

                    // Only logs when the catalog object has no positive style id; the pathway is
                    // built and emitted either way.
                    validatePathWaySymbol(pathWay);
                }

                // Section end nodes come from TknMethods, while start and end of the whole pathway
                // come from TknFactory.
                Tkn tkn1 = tknMethods.getTknById(rs.getLong(7));
                Tkn tkn2 = tknMethods.getTknById(rs.getLong(8));

                // Start and end nodes are set again on every section row, so the values from the
                // pathway's last row remain.
                pathWay.setStartTkn(tknFactory.getTkn(rs.getLong(9)));
                pathWay.setEndTkn(tknFactory.getTkn(rs.getLong(10)));

                // Column 6 (TRA_ID) becomes the section id; the section is built with its parent
                // pathway and both end nodes.
                PathWaySection pathWaySection = pathWayFactory.createPathWaySection(rs.getLong(6), pathWay, tkn1, tkn2);
                pathWay.addPathWaySection(pathWaySection);
            }

            // Emits the last pathway; with an empty result the consumer is never called.
            if (Objects.nonNull(pathWay)) {
                pathWayConsumer.accept(pathWay, isVisible);
            }
        }
    }

    /**
     * Same dispatch rules as the node variant: Floor, then Building, then Area, otherwise
     * IllegalArgumentException.
     */
    private PreparedStatement getPathWaysStatement(TmpTknKtiTable tknKtiTmpTable, Locality locality) throws SQLException {

        Objects.requireNonNull(locality);

        if (locality instanceof Floor) {
            return getFloorPathWaysStatement(tknKtiTmpTable, (Floor) locality);
        }
        if (locality instanceof Building) {
            return getBuildingPathWaysStatement(tknKtiTmpTable, (Building) locality);
        }
        if (locality instanceof Area) {
            return getAreaPathWayStatement(tknKtiTmpTable, (Area) locality);
        }
        throw new IllegalArgumentException(locality.getClass().getName());
    }

    /**
     * The subquery picks section ids of the floor from the temp table (GEB_ID=0, TRA_ID not null).
     * The outer query joins sections, pathway instances, HTR_TKN and TRASSEN.
     */
    private PreparedStatement getFloorPathWaysStatement(TmpTknKtiTable tknKtiTmpTable, Floor floor) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = ""
                + "select i.KTI_ID, i.KTI_NAME, i.KT_ID, "
                + "      t.TR_TYP, lower(t.SYMBOL), "
                + "      trabs.TRA_ID, trabs.TKN_ID_1, trabs.TKN_ID_2, "
                + "      htr.TKN_ID_1 startTKN_ID, htr.TKN_ID_2 endTKN_ID, i.KTI_BESCHR, "
                + "      i.KTI_ALIAS, i.KTI_INVENTAR, i.KTI_SERNO, i.KTI_KST, i.KTI_KDATUM, "
                + "      i.KTI_GARANT, i.KTI_INSTALLDATUM, i.KTI_WARTZYKL, i.KTI_LETZTE_WART, "
                + "      t.STY_ID "
                + "from INFOCABLE.TRASSEN t, "
                + "     INFOCABLE.KTI~ i, "
                + "     INFOCABLE.HTR_TKN~ htr, "
                + "     INFOCABLE.TRASSENABS~ trabs "
                + "where trabs.TRA_ID in "
                + "       (select TRA_ID from " + tknKtiTmpTable.name() + " "
                + "        where ETG_ID=? and TRA_ID is not null and GEB_ID=0)"
                + "and trabs.KTI_ID=KTI_ID_HTR and KTI_ID_HTR=i.KTI_ID and i.KT_ID=t.KT_ID order by i.KTI_ID";

        // The key includes the temp table name and the floor id, matching the scheme used by the
        // node statements.
        String key = new StringBuilder()
                .append(SelectPathWayMethods.class).append("#").append(tknKtiTmpTable.name()).append("#")
                .append("getFloorPathWaysStatement.").append(floor.getId())
                .toString();
        PreparedStatement ps = db.getPreparedStatement(key, db.prepareSql(sql));
        ps.setLong(1, floor.getId());

        return ps;
    }

    /**
     * Identical to the floor statement except that the subquery filters by GEB_ID only.
     */
    private PreparedStatement getBuildingPathWaysStatement(TmpTknKtiTable tknKtiTmpTable, Building building) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = ""
                + "select i.KTI_ID, i.KTI_NAME, i.KT_ID, "
                + "      t.TR_TYP, lower(t.SYMBOL), "
                + "      trabs.TRA_ID, trabs.TKN_ID_1, trabs.TKN_ID_2, "
                + "      htr.TKN_ID_1 startTKN_ID, htr.TKN_ID_2 endTKN_ID, i.KTI_BESCHR, "
                + "      i.KTI_ALIAS, i.KTI_INVENTAR, i.KTI_SERNO, i.KTI_KST, i.KTI_KDATUM, "
                + "      i.KTI_GARANT, i.KTI_INSTALLDATUM, i.KTI_WARTZYKL, i.KTI_LETZTE_WART, "
                + "      t.STY_ID "
                + "from INFOCABLE.TRASSEN t, "
                + "     INFOCABLE.KTI~ i, "
                + "     INFOCABLE.HTR_TKN~ htr, "
                + "     INFOCABLE.TRASSENABS~ trabs "
                + "where trabs.TRA_ID in "
                + "       (select TRA_ID from " + tknKtiTmpTable.name() + " where ?=GEB_ID and TRA_ID is not null) "
                + "and trabs.KTI_ID=KTI_ID_HTR and KTI_ID_HTR=i.KTI_ID and i.KT_ID=t.KT_ID order by i.KTI_ID";

        var key = new StringBuilder()
                .append(SelectPathWayMethods.class).append("#").append(tknKtiTmpTable.name()).append("#")
                .append("getBuildingPathWaysStatement.").append(building.getId())
                .toString();
        var ps = db.getPreparedStatement(key, db.prepareSql(sql));
        ps.setLong(1, building.getId());
        return ps;
    }

    /**
     * Identical to the floor statement except that the subquery filters by CPF_ID only.
     */
    private PreparedStatement getAreaPathWayStatement(TmpTknKtiTable tknKtiTmpTable, Area area) throws SQLException {
        IfcaDatabase db = getDatabase();
        var sql = ""
                + "select i.KTI_ID, i.KTI_NAME, i.KT_ID, "
                + "      t.TR_TYP, lower(t.SYMBOL), "
                + "      trabs.TRA_ID, trabs.TKN_ID_1, trabs.TKN_ID_2, "
                + "      htr.TKN_ID_1 startTKN_ID, htr.TKN_ID_2 endTKN_ID, i.KTI_BESCHR, "
                + "      i.KTI_ALIAS, i.KTI_INVENTAR, i.KTI_SERNO, i.KTI_KST, i.KTI_KDATUM, "
                + "      i.KTI_GARANT, i.KTI_INSTALLDATUM, i.KTI_WARTZYKL, i.KTI_LETZTE_WART, "
                + "      t.STY_ID "
                + "from INFOCABLE.TRASSEN t, "
                + "     INFOCABLE.KTI~ i, "
                + "     INFOCABLE.HTR_TKN~ htr, "
                + "     INFOCABLE.TRASSENABS~ trabs "
                + "where trabs.TRA_ID in "
                + "       (select TRA_ID from " + tknKtiTmpTable.name() + " where CPF_ID=? and TRA_ID is not null)"
                + "and trabs.KTI_ID=KTI_ID_HTR and KTI_ID_HTR=i.KTI_ID and i.KT_ID=t.KT_ID order by i.KTI_ID";

        var key = new StringBuilder()
                .append(SelectPathWayMethods.class).append("#").append(tknKtiTmpTable.name()).append("#")
                .append("getAreaPathWayStatement.").append(area.getId())
                .toString();
        var ps = db.getPreparedStatement(key, db.prepareSql(sql));
        ps.setLong(1, area.getId());
        return ps;
    }

    /**
     * Resolves the style first (or the symbol when style-id line config is off), logs a missing
     * style, then returns the pathway's style id.
     */
    public Long getPathWayStyleId(PathWay pathWay) throws SQLException {
        addPathWayStyle(pathWay);
        validatePathWaySymbol(pathWay);
        return pathWay.getStyId();
    }

    /**
     * Same sequence as getPathWayStyleId but returns the symbol; it always takes the symbol path,
     * regardless of configuration.
     */
    @Deprecated
    public String getPathWaySymbol(PathWay pathWay) throws SQLException {
        addPathWaySymbol(pathWay);
        validatePathWaySymbol(pathWay);
        return pathWay.getSymbol();
    }

    /**
     * Ermittelt die Stylie-Id einer Trassentrecke (PathWay)
     *
     * @param pathWay die Trasse
     * @throws SQLException bei Datenbankfehler
     */
    public void addPathWayStyle(PathWay pathWay) throws SQLException {
        // The LineStyleMethods configuration flag decides the lookup. When it is false, only the
        // symbol is loaded and the style id stays as it was.
        if (!LineStyleMethods.getInstance(getDatabase()).isStyIdLinesCfg()) {
            addPathWaySymbol(pathWay);
        } else {
            selectStyIdFromTrassen(pathWay);
        }
    }

    public long selectStyIdFromTrassen(PathWay pathWay) throws SQLException {
        // Queries only when the style id is 0; a style id that is already set is returned without
        // database access.
        if (pathWay.getStyId() == 0) {
            IfcaDatabase db = getDatabase();
            var sql = "select STY_ID from INFOCABLE.TRASSEN where ?=KT_ID";
            var ps = db.getPreparedStatement(
                    new StringBuilder().append(SelectPathWayMethods.class).append(".selectStyIdFromTrassen").toString(),
                    db.prepareSql(sql));
            synchronized (ps) {
                // The catalog object id is bound as KT_ID of TRASSEN.
                ps.setLong(1, pathWay.getCatalogObject().getId());
                try (var rs = ps.executeQuery()) {
                    if (rs.next()) {
                        // The result is written onto the catalog object; with no matching row
                        // nothing changes, and the returned value stays 0.
                        pathWay.getCatalogObject().setStyId(rs.getLong(1));
                    }
                }
            }
        }
        return pathWay.getStyId();
    }

    /**
     * Ermittelt den Typ einer Trassentrecke (PathWay), welches durch das
     * TRASSEN.SYMBOL-Feld charakterisiert wird.
     *
     * @param pathWay die Trasse
     * @throws SQLException bei Datenbankfehler
     */
    @Deprecated
    private void addPathWaySymbol(PathWay pathWay) throws SQLException {
        // Does nothing when a symbol is already set, for example one filled by selectPathWays.
        if (Objects.isNull(pathWay.getSymbol())) {
            IfcaDatabase db = getDatabase();
            var sql = "select * from TRASSEN where ?=KT_ID";
            var ps = db.getPreparedStatement(getClass().getSimpleName() + ".addPathWaySymbol", db.prepareSql(sql));
            // Tray sections are added to the pathway before the symbol query, even when TRASSEN
            // has no row for it.
            InstanceMethods.getInstance(db).addTraySections(pathWay);
            synchronized (ps) {
                ps.setLong(1, pathWay.getCatalogObject().getId());
                try (var rs = ps.executeQuery()) {
                    if (rs.next()) {
                        String symbol = rs.getString("SYMBOL");
                        if (Objects.nonNull(symbol)) {
                            // Lowercased so it matches the lower(t.SYMBOL) value that the pathway
                            // queries set; a null SYMBOL leaves the pathway's symbol null.
                            pathWay.setSymbol(symbol.toLowerCase());
                        }
                    }
                }
            }
        }
    }

    /**
     * Protokolliert Trassen, deren Katalogobjekt keinen Eintrag in der
     * INFOCABLE.STYLES_CFG hat.
     *
     * @param pathWay die Trasse
     */
    private void validatePathWaySymbol(PathWay pathWay) {
        // Zero and negative style ids both count as missing.
        if (pathWay.getCatalogObject().getStyId() <= 0) {
            LOG.log(Level.INFO, "InfoCABLE.TRASSEN KT_ID {0} hat keinen Eintrag in INFOCABLE.STYLES_CFG!", pathWay.getCatalogObject().getId());
        }
    }

}
