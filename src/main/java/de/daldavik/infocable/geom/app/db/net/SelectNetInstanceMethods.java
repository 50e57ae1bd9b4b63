/*
 * Loads the instances tied to net nodes for a floor, building or area and hands each one, with a
 * visibility flag, to a consumer supplied by the caller. selectInstances chooses one of three
 * prepared statements by locality type. It reads each row by column name and builds a catalog
 * object, a node location, a node and an instance from it. For floors and areas read from the 3-D
 * table, and when the path-way symbol option is selected, it also finds nodes at riser ends on
 * other floors and loads their instances in batches. getInstance registers one object per
 * database, and its statements are fetched from the database under string keys.
 */
package de.daldavik.infocable.geom.app.db.net;

import de.daldavik.core.database.IdIterator;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.core.util.function.InterruptibleConsumer;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.database.methods.catalog.StructureMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.tkn.TknMethods;
import de.daldavik.infocable.geom.app.db.net.vis.TmpTknKtiTable;
import de.daldavik.infocable.geom.app.options.database.net.VisualizeNetOptions;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.constants.PredefinedPathWayTypes;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.factory.InstanceFactory;
import de.daldavik.infocable.model.factory.TknFactory;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.InstanceExtendedAttributes;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.model.records.PointOfView;
import de.daldavik.infocable.model.records.TknArt;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.vecmath.Point3d;

/**
 * Get Instances of net
 */
public class SelectNetInstanceMethods extends IfcaDatabaseMethods {

    private static final Logger LOG = Logger.getLogger(SelectNetInstanceMethods.class.getName());

    static {
        // Attaches the shared logging handler once, when the class loads, so every record logged
        // through LOG also reaches that handler.
        LOG.addHandler(LoggingHandler.getInstance());
    }

    protected SelectNetInstanceMethods(IfcaDatabase database) {
        super(database);
        try {
            // Loads the warehouse catalog object once during construction. The result is not kept
            // here, and an SQLException is only logged, so construction still succeeds.
            CatalogObjectMethods.getInstance(database).getWarehouseCatalogObject();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

    public static SelectNetInstanceMethods getInstance(IfcaDatabase db) {
        // Looks up an object already registered for this database. On the first call one is
        // created and registered, so later calls with the same database return that same object.
        SelectNetInstanceMethods selectNetInstanceMethods = db.getDatabaseMethods(SelectNetInstanceMethods.class);
        if (Objects.isNull(selectNetInstanceMethods)) {
            selectNetInstanceMethods = new SelectNetInstanceMethods(db);
            db.addDatabaseMethods(selectNetInstanceMethods);
        }
        return selectNetInstanceMethods;
    }

    /**
     * Method to select all network-relevant instances (with net-tkn) for the specified
     * locality.
     * 
     * @param instanceConsumer - some consumer to accept the result-set
     * @param tknKtiTmpTable - the table (3-D | 2-D) to check for the network-tkn-instances 
     * @param locality - a floor, building or area  
     * @param isVisible - passed on to the consumer with each instance
     * 
     * @throws SQLException when something fails
     * @throws InterruptedException
     */
    public synchronized void selectInstances(final InterruptibleConsumer<Instance, Boolean> instanceConsumer,
            final TmpTknKtiTable tknKtiTmpTable, final Locality locality, final boolean isVisible)
            throws SQLException, InterruptedException {
        // Symbol names are set for the top view only, both here and for the riser-end instances.
        final PointOfView pointOfView = PointOfView.TOP;
        final IfcaDatabase db = getDatabase();
        // Only the ResultSet is closed by the try block below. The statement fetched for the
        // locality is left open.
        final PreparedStatement ps = getSelectInstancesStatement(tknKtiTmpTable, locality);
        try (final ResultSet rs = ps.executeQuery()) {
            final InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
            final CatalogObjectMethods catalogMethods = CatalogObjectMethods.getInstance(db);
            final StructureMethods structureMethods = StructureMethods.getInstance(db);
            final InstanceFactory instanceFactory = InstanceFactory.getFactory(db, InstanceFactory.class);
            final TknMethods tknMethods = TknMethods.getInstance(db);
            // Column positions, filled in by name below. A name missing from the result keeps 0,
            // and all three statement builders select every one of these names.
            int iKTI_ID = 0;
            int iKTI_NAME = 0;
            int iKT_ID = 0;
            int iKT_KURZBEZ = 0;
            int iKT_LANGBEZ = 0;
            int iST_ID = 0;
            int iSTY_ID = 0;
            int iNKN_WINKEL = 0;
            int iX = 0;
            int iY = 0;
            int iZ = 0;
            int iSYMBOL = 0;
            int iKTI_BESCHR = 0;
            int iTKN_ID = 0;
            int iMULTI_TKN_ID = 0;
            int iMULTI_TKN_NAME = 0;
            int iKTI_ALIAS = 0;
            int iKTI_INVENTAR = 0;
            int iKTI_SERNO = 0;
            int iKTI_KST = 0;
            int iKTI_KDATUM = 0;
            int iKTI_GARANT = 0;
            int iKTI_INSTALLDATUM = 0;
            int iKTI_WARTZYKL = 0;
            int iKTI_LETZTE_WART = 0;
            final ResultSetMetaData resultSetMetaData = rs.getMetaData();
            // Matching columns by name means the row loop does not depend on the column order of
            // the select. Any extra column is ignored by the default branch.
            for (int columnIndex = 1; columnIndex <= resultSetMetaData.getColumnCount(); columnIndex++) {
                switch (resultSetMetaData.getColumnName(columnIndex)) {
                    case "KTI_ID":
                        iKTI_ID = columnIndex;
                        break;
                    case "KTI_NAME":
                        iKTI_NAME = columnIndex;
                        break;
                    case "KT_ID":
                        iKT_ID = columnIndex;
                        break;
                    case "KT_KURZBEZ":
                        iKT_KURZBEZ = columnIndex;
                        break;
                    case "KT_LANGBEZ":
                        iKT_LANGBEZ = columnIndex;
                        break;
                    case "ST_ID":
                        iST_ID = columnIndex;
                        break;
                    case "STY_ID":
                        iSTY_ID = columnIndex;
                        break;
                    case "NKN_WINKEL":
                        iNKN_WINKEL = columnIndex;
                        break;
                    case "X":
                        iX = columnIndex;
                        break;
                    case "Y":
                        iY = columnIndex;
                        break;
                    case "Z":
                        iZ = columnIndex;
                        break;
                    case "SYMBOL":
                        iSYMBOL = columnIndex;
                        break;
                    case "KTI_BESCHR":
                        iKTI_BESCHR = columnIndex;
                        break;
                    case "TKN_ID":
                        iTKN_ID = columnIndex;
                        break;
                    case "MULTI_TKN_ID":
                        iMULTI_TKN_ID = columnIndex;
                        break;
                    case "MULTI_TKN_NAME":
                        iMULTI_TKN_NAME = columnIndex;
                        break;
                    case "KTI_ALIAS":
                        iKTI_ALIAS = columnIndex;
                        break;
                    case "KTI_INVENTAR":
                        iKTI_INVENTAR = columnIndex;
                        break;
                    case "KTI_SERNO":
                        iKTI_SERNO = columnIndex;
                        break;
                    case "KTI_KST":
                        iKTI_KST = columnIndex;
                        break;
                    case "KTI_KDATUM":
                        iKTI_KDATUM = columnIndex;
                        break;
                    case "KTI_GARANT":
                        iKTI_GARANT = columnIndex;
                        break;
                    case "KTI_INSTALLDATUM":
                        iKTI_INSTALLDATUM = columnIndex;
                        break;
                    case "KTI_WARTZYKL":
                        iKTI_WARTZYKL = columnIndex;
                        break;
                    case "KTI_LETZTE_WART":
                        iKTI_LETZTE_WART = columnIndex;
                        break;
                    default:
                        break;
                }
            }
            while (rs.next()) {
                final long ktiId = rs.getLong(iKTI_ID);
                final long ktId = rs.getLong(iKT_ID);
                final long tknId = rs.getLong(iTKN_ID);
                final String ktiName = rs.getString(iKTI_NAME);
                final String ktiBeschr = rs.getString(iKTI_BESCHR);
                final String ktiAlias = rs.getString(iKTI_ALIAS);
                final String ktiInventar = rs.getString(iKTI_INVENTAR);
                final String ktiSerno = rs.getString(iKTI_SERNO);
                final String ktiKst = rs.getString(iKTI_KST);
                final String ktiGarant = rs.getString(iKTI_GARANT);
                final String ktiWartzykl = rs.getString(iKTI_WARTZYKL);
                Timestamp timestamp = rs.getTimestamp(iKTI_KDATUM);
                // getTimestamp returns null for SQL NULL, so wasNull guards the getTime call. For
                // example, a NULL KTI_KDATUM gives ktiKDatum 0, and the same rule applies to the
                // next two dates.
                final long ktiKDatum = !rs.wasNull() ? timestamp.getTime() : 0;
                timestamp = rs.getTimestamp(iKTI_INSTALLDATUM);
                final long ktiInstalldatum = !rs.wasNull() ? timestamp.getTime() : 0;
                timestamp = rs.getTimestamp(iKTI_LETZTE_WART);
                final long ktiLetzteWart = !rs.wasNull() ? timestamp.getTime() : 0;
                TknArt tknArt;
                // MULTI_TKN_ID comes from an outer join, so a node with no multi-node row reads as
                // NULL, which getLong turns into 0, and the node is typed N. Any positive id, for
                // example 17, makes it MULTI_TKN.
                if (rs.getLong(iMULTI_TKN_ID) > 0) {
                    tknArt = TknArt.MULTI_TKN;
                } else {
                    tknArt = TknArt.N;
                }
                final String multiTknName = rs.getString(iMULTI_TKN_NAME);
                final double tknCpfX = rs.getDouble(iX);
                final double tknCpfY = rs.getDouble(iY);
                final double tknCpfZ = rs.getDouble(iZ);
                final double nknWinkel = rs.getDouble(iNKN_WINKEL);
                // The catalog object is built from columns of the row, with the structure looked
                // up by ST_ID. STY_ID is always the constant 0 selected by the query.
                final CatalogObject catalogObject = catalogMethods.createCatalogObject(ktId, rs.getString(iKT_KURZBEZ),
                        rs.getString(iKT_LANGBEZ), structureMethods.getStructure(rs.getLong(iST_ID)),
                        rs.getLong(iSTY_ID));
                // SYMBOL is null when the catalog object has no symbol row of type 0, because that
                // join is an outer join.
                catalogObject.setSymbolName(pointOfView, rs.getString(iSYMBOL));
                // The coordinates come from the row, but the CPF and ETG ids come from the
                // requested locality, not from the row.
                final TknLocation location = new TknLocation(new Point3d(tknCpfX, tknCpfY, tknCpfZ), locality.getCpfId(),
                        locality.getEtgId());
                // The node gets the row's TKN_ID, the multi-node name (null when there is no
                // multi-node row), the kind decided above and the location just built.
                final Tkn tkn = tknMethods.createTkn(tknId, null, multiTknName, tknArt, location);
                final InstanceExtendedAttributes extended = new InstanceExtendedAttributes(ktiAlias, ktiInventar, ktiSerno, ktiKst, ktiKDatum, ktiGarant, ktiInstalldatum, ktiWartzykl, ktiLetzteWart);
                final Instance instance = instanceFactory.createInstance(ktiId, ktiName, ktiBeschr, extended, catalogObject,
                        instanceMethods.getDoWiAdditional(ktiId, catalogObject));
                instance.setTkn(tkn);
                instance.setAngle(nknWinkel);
                // Each instance goes to the consumer as soon as it is built, so nothing is
                // collected in memory here.
                instanceConsumer.accept(instance, isVisible);
            }
        } catch (final SQLException ex) {
            // An SQLException while executing or reading is logged and not rethrown, so the riser
            // step below still runs.
            LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
        // Riser-end instances are added only for floors and areas read from the 3-D table, and
        // only when the path-way symbol option is selected. A building query never gets them.
        if (!(locality instanceof Building) && tknKtiTmpTable == TmpTknKtiTable.TMP_TKN_KTI_3D
                && VisualizeNetOptions.PathWaySymbols.isSelected()) {
            addRiserNodeInstances(instanceConsumer, tknKtiTmpTable, locality.getCpfId(), locality.getEtgId(), isVisible);
        }
    }

    /**
     * 
     * @param locality
     * @return
     * @throws SQLException
     * 
     * @see getFloorSelectInstancesStatement
     * @see getAreaSelectInstancesStatement
     * @see getBuildingSelectInstancesStatement
     */
    private PreparedStatement getSelectInstancesStatement(final TmpTknKtiTable tknKtiTmpTable, final Locality locality) throws SQLException {
        // Floor, Building and Area are tested in that order. A null locality fails in
        // requireNonNull, and any other Locality type raises IllegalArgumentException carrying its
        // string form.
        Objects.requireNonNull(locality);
        if (locality instanceof Floor) {
            return getFloorSelectInstancesStatement(tknKtiTmpTable, (Floor) locality);
        }
        if (locality instanceof Building) {
            return getBuildingSelectInstancesStatement(tknKtiTmpTable, (Building) locality);
        }
        if (locality instanceof Area) {
            return getAreaSelectInstancesStatement(tknKtiTmpTable, (Area) locality);
        }
        throw new IllegalArgumentException(Objects.toString(locality));
    }

    /**
     * 
     * @param floor the floor (with ETG_ID)
     * @return a PreparedStatement that selects instance-data for all network-tkns
     * @throws SQLException
     * 
     * @see getSelectInstancesStatement
     */
    private PreparedStatement getFloorSelectInstancesStatement(TmpTknKtiTable tknKtiTmpTable, final Floor floor)
            throws SQLException {
        final IfcaDatabase db = getDatabase();
        // The key combines the table name and the floor id, so each pair of table and floor is
        // stored under its own key. The table name is spliced into the SQL text because a table
        // name can't be a bind parameter.
        final String key = SelectPathWayMethods.class + "#" + tknKtiTmpTable.name() + "#getFloorSelectInstancesStatement." + floor.getId();
        // The query selects rows of the given floor with GEB_ID 0 and TRA_ID null whose node kind
        // is not ZONE or LOCHKN. The (+) marks are Oracle outer joins, so a missing symbol or
        // multi-node row still yields the instance, with null SYMBOL or MULTI_TKN_ID. distinct
        // removes duplicate rows produced by the joins.
        final String sql = "select distinct i.KTI_ID, i.KTI_NAME, i.KT_ID,"
                + "       kt.KT_KURZBEZ, kt.KT_LANGBEZ, ks.ST_ID, 0 STY_ID,"
                + "       tmp.NKN_WINKEL, tmp.X, tmp.Y, tmp.Z, s.SYMBOL,"
                + "       i.KTI_BESCHR, tmp.TKN_ID, m.TKN_ID MULTI_TKN_ID, m.TKN_NAME MULTI_TKN_NAME,"
                + "       i.KTI_ALIAS, i.KTI_INVENTAR, i.KTI_SERNO, i.KTI_KST, i.KTI_KDATUM, i.KTI_GARANT,"
                + "       i.KTI_INSTALLDATUM, i.KTI_WARTZYKL, i.KTI_LETZTE_WART"
                + " from INFOCABLE.MULTI_TKN~ m,"
                + "      INFOCABLE.KT_ST ks,"
                + "     INFOCABLE.KT_SYMBOLS s,"
                + "     INFOCABLE.KATALOGOBJEKT kt,"
                + "     INFOCABLE.KTI~ i,"
                + "     " + tknKtiTmpTable.name() + " tmp where"
                + " ?=tmp.ETG_ID and 0=tmp.GEB_ID and tmp.TRA_ID is null and tmp.TKN_ART not in ('ZONE', 'LOCHKN') and"
                + " tmp.KTI_ID=i.KTI_ID and i.KT_ID=kt.KT_ID and kt.KT_ID=s.ID(+) and s.TYP(+)=0 and kt.KT_ID=ks.KT_ID and tmp.TKN_ID=m.TKN_ID(+)";
        // The SQL passes through db.prepareSql before the statement is fetched under the key.
        final PreparedStatement ps = db.getPreparedStatement(key, db.prepareSql(sql));
        // Binds the floor id to the only placeholder, which is compared with ETG_ID.
        ps.setLong(1, floor.getId());
        return ps;
    }

    /**
     * 
     * @param building - a building
     * @return a PreparedStatement that selects instance-data for all network-tkns
     * @throws SQLException
     * 
     * @see getSelectInstancesStatement
     */
    private PreparedStatement getBuildingSelectInstancesStatement(final TmpTknKtiTable tknKtiTmpTable, final Building building)
            throws SQLException {
        final IfcaDatabase db = getDatabase();
        // The key holds the table name and the building id, following the same pattern as the
        // floor form.
        final String key = SelectPathWayMethods.class + "#" + tknKtiTmpTable.name() + "#getBuildingSelectInstancesStatement." + building.getId();
        // The query is the same as the floor form, but it is filtered by GEB_ID alone, so it
        // returns nodes of that building on any floor.
        final String sql = "select distinct i.KTI_ID, i.KTI_NAME, i.KT_ID,"
                + "        kt.KT_KURZBEZ, kt.KT_LANGBEZ, ks.ST_ID, 0 STY_ID,"
                + "       tmp.NKN_WINKEL, tmp.X, tmp.Y, tmp.Z, s.SYMBOL,"
                + "       i.KTI_BESCHR, tmp.TKN_ID, m.TKN_ID MULTI_TKN_ID, m.TKN_NAME MULTI_TKN_NAME,"
                + "       i.KTI_ALIAS, i.KTI_INVENTAR, i.KTI_SERNO, i.KTI_KST, i.KTI_KDATUM, i.KTI_GARANT,"
                + "       i.KTI_INSTALLDATUM, i.KTI_WARTZYKL, i.KTI_LETZTE_WART"
                + " from INFOCABLE.MULTI_TKN~ m,"
                + "      INFOCABLE.KT_ST ks,"
                + "     INFOCABLE.KT_SYMBOLS s,"
                + "     INFOCABLE.KATALOGOBJEKT kt,"
                + "     INFOCABLE.KTI~ i,"
                + "     " + tknKtiTmpTable.name() + " tmp where"
                + " ?=tmp.GEB_ID and tmp.TRA_ID is null and tmp.TKN_ART not in ('ZONE', 'LOCHKN') and"
                + " tmp.KTI_ID=i.KTI_ID and i.KT_ID=kt.KT_ID and kt.KT_ID=s.ID(+) and s.TYP(+)=0 and kt.KT_ID=ks.KT_ID and tmp.TKN_ID=m.TKN_ID(+)";
        final PreparedStatement ps = db.getPreparedStatement(key, db.prepareSql(sql));
        // Binds the building id, compared with GEB_ID.
        ps.setLong(1, building.getId());
        return ps;
    }

    /**
     * 
     * @param area an area 
     * @return a PreparedStatement that selects instance-data for all network-tkns
     * @throws SQLException
     * 
     * @see getSelectInstancesStatement
     */
    private PreparedStatement getAreaSelectInstancesStatement(final TmpTknKtiTable tknKtiTmpTable, final Area area)
            throws SQLException {
        final IfcaDatabase db = getDatabase();
        // The key holds the table name and the area id.
        final String key = SelectPathWayMethods.class + "#" + tknKtiTmpTable.name() + "#getAreaSelectInstancesStatement." + area.getId();
        // The query is the same as the floor form, but it is filtered by CPF_ID alone, with no
        // floor or building condition.
        final String sql = "select distinct i.KTI_ID, i.KTI_NAME, i.KT_ID,"
                + "        kt.KT_KURZBEZ, kt.KT_LANGBEZ, ks.ST_ID, 0 STY_ID,"
                + "       tmp.NKN_WINKEL, tmp.X, tmp.Y, tmp.Z, s.SYMBOL,"
                + "       i.KTI_BESCHR, tmp.TKN_ID, m.TKN_ID MULTI_TKN_ID, m.TKN_NAME MULTI_TKN_NAME,"
                + "       i.KTI_ALIAS, i.KTI_INVENTAR, i.KTI_SERNO, i.KTI_KST, i.KTI_KDATUM, i.KTI_GARANT,"
                + "       i.KTI_INSTALLDATUM, i.KTI_WARTZYKL, i.KTI_LETZTE_WART"
                + " from INFOCABLE.MULTI_TKN~ m,"
                + "      INFOCABLE.KT_ST ks,"
                + "     INFOCABLE.KT_SYMBOLS s,"
                + "     INFOCABLE.KATALOGOBJEKT kt,"
                + "     INFOCABLE.KTI~ i,"
                + "     " + tknKtiTmpTable.name() + " tmp where"
                + " ?=tmp.CPF_ID and tmp.TRA_ID is null and tmp.TKN_ART not in ('ZONE', 'LOCHKN') and"
                + " tmp.KTI_ID=i.KTI_ID and i.KT_ID=kt.KT_ID and kt.KT_ID=s.ID(+) and s.TYP(+)=0 and kt.KT_ID=ks.KT_ID and tmp.TKN_ID=m.TKN_ID(+)";
        final PreparedStatement ps = db.getPreparedStatement(key, db.prepareSql(sql));
        // The area's id is bound against CPF_ID.
        ps.setLong(1, area.getId());
        return ps;
    }

    /**
     * See TKN_CPF~. These are KTI-Instances at path-way-riser-ends 
     * (i.e. ends of lines between pathway-floors).
     * 
     * @param instanceConsumer - some consumer to accept the instances
     * @param tknKtiTmpTable - the table to check for the riser ends (3-D)
     * @param cpfId - the CPF_ID
     * @param etgId - the ETG_ID
     * @param isVisible - passed on to the consumer with each instance
     * @throws SQLException
     * @throws InterruptedException
     */
    private void addRiserNodeInstances(InterruptibleConsumer<Instance, Boolean> instanceConsumer,
            TmpTknKtiTable tknKtiTmpTable, final long cpfId, final long etgId, final boolean isVisible)
            throws SQLException, InterruptedException {
        // Riser-end nodes are found first. An empty list means no second query runs at all.
        final List<Tkn> pathWayRiserEnds = getPathWayRiserEndNodes(tknKtiTmpTable, cpfId, etgId);
        if (pathWayRiserEnds.isEmpty()) {
            return;
        }
        final IfcaDatabase db = getDatabase();
        final PointOfView pointOfView = PointOfView.TOP;
        // %s is replaced by each id batch from the iterator. The statement is built as plain text
        // rather than prepared because the IN list changes with every batch. Columns are read by
        // position below, so their order here must stay in step with those reads.
        final String format = "select n.TKN_ID,"
                + "        i.KTI_ID, i.KTI_NAME, i.KT_ID,"
                + "        i.KTI_BESCHR,"
                + "        i.KTI_ALIAS, i.KTI_INVENTAR, i.KTI_SERNO, i.KTI_KST, i.KTI_KDATUM, i.KTI_GARANT,"
                + "       i.KTI_INSTALLDATUM, i.KTI_WARTZYKL, i.KTI_LETZTE_WART,"
                + "        ks.ST_ID, n.NKN_WINKEL, s.SYMBOL"
                + " from INFOCABLE.KT_ST ks,"
                + "     INFOCABLE.KT_SYMBOLS s,"
                + "     INFOCABLE.KTI~ i,"
                + "     INFOCABLE.NETZKN~ n"
                + " where n.TKN_ID in (%s) and n.KTI_ID=i.KTI_ID and i.KT_ID=s.ID(+) and s.TYP(+)=0 and i.KT_ID=ks.KT_ID";
        // The ids are taken from the riser-end nodes, and the loop runs one query per batch that
        // nextIds returns.
        final IdIterator<Long> tknIds = new IdIterator<>(pathWayRiserEnds.stream().map(AbstractNetObject::getId));
        while (tknIds.hasNext()) {
            String sql = String.format(format, tknIds.nextIds());
            sql = db.prepareSql(sql);
            try (final Statement s = db.createStatement();
                    final ResultSet rs = s.executeQuery(sql)) {
                final InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
                final CatalogObjectMethods catalogMethods = CatalogObjectMethods.getInstance(db);
                final InstanceFactory instanceFactory = InstanceFactory.getFactory(db, InstanceFactory.class);
                while (rs.next()) {
                    // Positions follow the select order, from 1 (TKN_ID) to 17 (SYMBOL). Position
                    // 15 (ST_ID) is not read.
                    final long tknId = rs.getLong(1);
                    final long ktiId = rs.getLong(2);
                    final String ktiName = rs.getString(3);
                    final long ktId = rs.getLong(4);
                    final String ktiBeschr = rs.getString(5);
                    final String ktiAlias = rs.getString(6);
                    final String ktiInventar = rs.getString(7);
                    final String ktiSerno = rs.getString(8);
                    final String ktiKst = rs.getString(9);
                    // A NULL date is turned into 0, as in selectInstances. For example, a NULL
                    // KTI_KDATUM leaves dateOfPurchase at 0.
                    Timestamp ktiDatum = rs.getTimestamp(10);
                    long dateOfPurchase = 0L;
                    if (!rs.wasNull()) {
                        dateOfPurchase = ktiDatum.getTime();
                    }
                    final String ktiGarant = rs.getString(11);
                    Timestamp ktiInstalldatum = rs.getTimestamp(12);
                    long installationDate = 0L;
                    if (!rs.wasNull()) {
                        installationDate = ktiInstalldatum.getTime();
                    }
                    final String ktiWartzykl = rs.getString(13);
                    final Timestamp ktiLetzteWart = rs.getTimestamp(14);
                    long lastMaintenance = 0L;
                    if (!rs.wasNull()) {
                        lastMaintenance = ktiLetzteWart.getTime();
                    }
                    final double andeg = rs.getDouble(16);
                    // The catalog object is fetched by KT_ID here, whereas selectInstances builds
                    // a new one from its row.
                    final CatalogObject catalogObject = catalogMethods.getCatalogObject(ktId);
                    catalogObject.setSymbolName(pointOfView, rs.getString(17));
                    final InstanceExtendedAttributes extended = new InstanceExtendedAttributes(ktiAlias, ktiInventar, ktiSerno, ktiKst,
                            dateOfPurchase, ktiGarant, installationDate, ktiWartzykl, lastMaintenance);
                    final Instance instance = instanceFactory.createInstance(ktiId, ktiName,
                            ktiBeschr, extended, catalogObject,
                            instanceMethods.getDoWiAdditional(ktiId, catalogObject));
                    // The row's TKN_ID is matched against the node list loaded earlier. When no
                    // node has that id, setTkn is not called.
                    pathWayRiserEnds.stream().filter(tkn -> tkn.getId() == tknId).findFirst()
                            .ifPresent(instance::setTkn);
                    // The angle comes from NKN_WINKEL at position 16.
                    instance.setAngle(andeg);
                    instanceConsumer.accept(instance, isVisible);
                }
            }
        }
    }

    /**
     * 
     * Select path-way end-nodes on path-way-raiser.
     * 
     * @param tknKtiTmpTable - the table with cabinet-nodes (2-D ? 3-D)
     * @param cpfId - the CPF_ID
     * @param etgId - the ETG_ID
     * @return list of TKN
     * @throws SQLException
     * 
     * @see addRiserNodeInstances
     */
    private List<Tkn> getPathWayRiserEndNodes(final TmpTknKtiTable tknKtiTmpTable, final long cpfId, final long etgId) throws SQLException {
        // The initial capacity of 2 is only a starting size; the list grows as rows are added.
        final List<Tkn> pathWayRiserEnds = new ArrayList<>(2);
        final IfcaDatabase db = getDatabase();
        // Finds TKN_CPF~ nodes that form either end (TKN_ID or TKN_ID_2) of a line row with TRA_ID
        // set in the given CPF and ETG, where the node's own ETG differs from the line's ETG.
        // Lines of the virtual path-way type are excluded, and the node must also have a NETZKN~
        // row.
        final String sql = "select tc.TKN_ID"
                + " from INFOCABLE.TKN_CPF~ tc, " + tknKtiTmpTable.name() + " tmp where ?=tmp.CPF_ID and ?=tmp.ETG_ID and TRA_ID is not null"
                + " and tmp.KT_ID!=? and tmp.CPF_ID=tc.CPF_ID"
                + " and tc.TKN_ID in (tmp.TKN_ID, tmp.TKN_ID_2)"
                + " and tmp.ETG_ID!=tc.ETG_ID"
                + " and exists "
                + " (select NKN_ID from INFOCABLE.NETZKN~ n where tc.TKN_ID=n.TKN_ID)";
        // The key holds the table name and etgId but not cpfId. cpfId is bound again on every
        // call, so one statement per table and ETG serves all CPF ids.
        final String key = SelectNetInstanceMethods.class.getName() + "#getPathWayRiserEndNodes." + tknKtiTmpTable.name() + "." + etgId;
        final PreparedStatement ps = db.getPreparedStatement(key, db.prepareSql(sql));
        // Synchronizing on the statement keeps binding the three parameters and running the query
        // as a single step with respect to other threads that hold the same statement object.
        synchronized (ps) {
            ps.setLong(1, cpfId);
            ps.setLong(2, etgId);
            // The third placeholder excludes lines whose KT_ID is that of the virtual path-way
            // type.
            ps.setLong(3, PredefinedPathWayTypes.VIRTUAL_PATH_WAY.getKtId());
            try (final ResultSet rs = ps.executeQuery()) {
                Tkn tkn;
                final TknFactory tknFactory = TknFactory.getFactory(db, TknFactory.class);
                while (rs.next()) {
                    // Ids for which the factory returns null are skipped, so the list holds only
                    // resolved nodes.
                    tkn = tknFactory.getTkn(rs.getLong(1));
                    if (Objects.nonNull(tkn)) {
                        pathWayRiserEnds.add(tkn);
                    }
                }
            }
        }
        return pathWayRiserEnds;
    }
}
