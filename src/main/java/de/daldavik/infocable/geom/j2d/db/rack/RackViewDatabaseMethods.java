/*
 * Builds the drawable tree for the front view of a rack from database rows. loadRackSymbol creates
 * the root drawable from the rack's front symbol. loadInstallations reads every instance installed
 * under that rack in installation order and hangs each one under its parent drawable, directly or
 * through a slot drawable. It returns a map from each instance to its drawable and adds empty
 * slots to that map's drawables. loadPorts and loadPins take the map and add port, pin-group and
 * pin drawables to the instance drawables. Database access comes from the inherited getDatabase(),
 * and symbols come from J2DSymbolFactory.
 */
package de.daldavik.infocable.geom.j2d.db.rack;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.core.util.ThreadUtil;
import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.SlotMethods;
import de.daldavik.infocable.database.methods.catalog.StructureMethods;
import de.daldavik.infocable.database.methods.geom.DXFCellsDatabaseMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.geom.app.options.database.rack.RackViewOptions;
import de.daldavik.infocable.geom.j2d.db.J2DSymbolFactory;
import de.daldavik.infocable.geom.j2d.model.node.J2DPin;
import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.geom.j2d.model.node.J2DSlotInstance;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DRack;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.catalog.PinType;
import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.core.AbstractNetObject;
import de.daldavik.infocable.model.core.IfcaDatabaseObject;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.factory.CatalogFactory;
import de.daldavik.infocable.model.factory.IfcaFactory;
import de.daldavik.infocable.model.factory.InstanceFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.InstanceChildInstance;
import de.daldavik.infocable.model.instance.InstanceExtendedAttributes;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.PointOfView;
import de.daldavik.j2d.J2DDXFDocument;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.vecmath.Point3d;

/**
 * Database methods and utilities for querying rack views from the database.
 *
 */
public class RackViewDatabaseMethods extends IfcaDatabaseMethods {

    /**
     * loadInstallations formats this markup into its query and drops every row whose SYMBOL text
     * equals it. Only instances with some other symbol text get a drawable.
     */
    private static final String NO_SYMBOL_IS_ASSIGNED = "<html><font color = #808080> --- </font></html>";

    /**
     * Creates a new instance, using the specified database object.
     *
     * @param database the database object for access
     */
    public RackViewDatabaseMethods(Database database) {
        super(database);
    }

    /**
     * Returns the {@link RackViewDatabaseMethods} instance, creates it if needed
     *
     * @param database the database
     * @return the {@link RackViewDatabaseMethods} instance
     */
    public static RackViewDatabaseMethods getInstance(Database database) {
        // Returns one object per Database, registered on first use. Later calls with the same
        // database get the registered object back instead of building a new one.
        RackViewDatabaseMethods rackViewDatabaseMethods
                = database.getDatabaseMethods(RackViewDatabaseMethods.class);
        if (rackViewDatabaseMethods == null) {
            rackViewDatabaseMethods = new RackViewDatabaseMethods(database);
            database.addDatabaseMethods(rackViewDatabaseMethods);
        }
        return rackViewDatabaseMethods;
    }

    /**
     * Loads the rack symbol.
     * The rack symbol ({@code Catalog Object}) is retrieved by {@code special symbols} with type ({@code TYP}) 0.
     *
     * @param rack the rack (instance of model)
     * @return the rack drawable
     * @throws SQLException           if a database error occurs
     * @throws IOException            if the symbol was not found
     * @throws CloneNotSupportedException if the cloning of the {@link J2DDXFDocument} fails
     */
    public J2DInstance loadRackSymbol(Instance rack) throws SQLException, IOException, CloneNotSupportedException, InterruptedException {
        // Stays null when the rack's catalog object has no KT_SYMBOLS row with TYP 0, so callers
        // must handle a null result.
        J2DInstance rackSymbol = null;
        String sql = "select SYMBOL from KT_SYMBOLS where ID=? and 0=TYP";

        IfcaDatabase db = getDatabase();
        // The statement is fetched by a fixed key and may be shared with other callers. The
        // synchronized block keeps this call's parameter binding and query execution together.
        PreparedStatement ps = db.getPreparedStatement("RackViewDatabaseMethods.selectRackSymbol", sql);
        synchronized (ps) {
            ps.setLong(1, rack.getCatalogObject().getId());
            try (ResultSet rs = ps.executeQuery()) {  // Execute query and retrieve rack symbol name
                if (rs.next()) {

                    DXFCellsDatabaseMethods cellsMethods = DXFCellsDatabaseMethods.getInstance(db);
                    // the front symbol name gets the postfix _v before the file extension
                    String symbolName = rs.getString(1);
                    // The split is on literal dots. For example, "rack.dxf" gives two parts and
                    // becomes "rack_v.dxf". "rack" and "a.b.dxf" do not give exactly two parts, so
                    // they fall back to "rack_v" and "a.b.dxf_v".
                    String[] symbolNameParts = symbolName.split("\\.");
                    String frontSymbolName = symbolName + "_v"; // default if the name has no single extension
                    if (symbolNameParts.length == 2){
                        frontSymbolName = symbolNameParts[0] + "_v." + symbolNameParts[1];
                    }

                    DXFDocument dxfDocument = cellsMethods.getDXFDocument(frontSymbolName, PointOfView.FRONT);
                    // The DXF document is looked up under the FRONT point of view and wrapped with
                    // the scale value 100000.0 before it becomes the rack's drawable.
                    rackSymbol = new J2DRack(rack, new J2DDXFDocument(dxfDocument, 100000.0));
                }
            }
        }
        return rackSymbol;
    }

    /**
     * Loads the drawables for installations.
     * The corresponding drawables of the child installations are appended to the rack symbol.
     *
     * @param rackDrawable the rack drawable
     * @param options      the options
     * @param installations installations to load (if no installations are passed, all are loaded)
     * @return a map with all drawables
     * @throws SQLException           if a database error occurs
     * @throws IOException            if the symbol was not found
     * @throws CloneNotSupportedException if the cloning of the {@link J2DDXFDocument} fails
     */
    public Map<NetObject, J2DInstance> loadInstallations(final J2DInstance rackDrawable, RackViewOptions options,
                                                         NetObject... installations)
            throws SQLException, IOException, CloneNotSupportedException, InterruptedException {

        IfcaDatabase db = getDatabase();
        PointOfView pointOfView = PointOfView.FRONT;

        HashMap<NetObject, J2DInstance> drawables = new HashMap<>(2);

        // The inner table function returns the installations below the rack id for the current
        // planning, and ROWNUM numbers them as RFOLGE. The outer joins attach the slot instance
        // and slot a child sits in, when there is one. The main join adds the TYP 0 symbol,
        // catalog object, structure and instance attributes.
        String format = "select KT_SYMBOLS.SYMBOL, e.*, s.ST_ID," +
                "        k.KT_ID, k.KT_TYP, k.KT_KURZBEZ, k.KT_LANGBEZ, SLI_ID, i.KTI_BESCHR,i.KTI_ALIAS," +
                "i.KTI_INVENTAR,i.KTI_SERNO,i.KTI_KST,i.KTI_KDATUM,i.KTI_GARANT,i.KTI_INSTALLDATUM," +
                "i.KTI_WARTZYKL,i.KTI_LETZTE_WART" +
                " from STRUKTUR s, KT_ST ks, KATALOGOBJEKT k, KT_SYMBOLS, INFOCABLE.KTI~ i," +
                "     (select e.*, s.SLI_ID, s.SL_ID, s.SLI_NAME" +
                "      from INFOCABLE.SLI~ s, INFOCABLE.SLI_KTI~ si," +
                "           (select e.*, ROWNUM RFOLGE from TABLE(INFOCABLE.p_get.getEinbau(%d, %d, 0, 0)) e) e" +
                "      where KTI_ID_CH=KTI_ID_SLOBJ(+) and si.SLI_ID=s.SLI_ID(+)) e" +
                " where e.KT_ID=KT_SYMBOLS.ID and KT_SYMBOLS.TYP=0 and SYMBOL!='%s' and e.KT_ID=k.KT_ID" +
                " and k.KT_ID=ks.KT_ID and ks.ST_ID=s.ST_ID" +
                " and i.KTI_ID=e.KTI_ID_CH" ;


        // The first %d takes the rack instance id, the second the planning id, and %s the excluded
        // symbol markup.
        String sql = String.format(format, rackDrawable.getInstance().getId(), db.getPlanning().getPlvId(),
                NO_SYMBOL_IS_ASSIGNED);

        // With no installations passed, the joined string is empty and no KTI_ID_CH filter is
        // added, so every installation below the rack is loaded.
        String ids = getInstanceIdsAsString(installations);
        if (ids.length() > 0) {
            sql += String.format(" and e.KTI_ID_CH in (%s)", ids);
        }
        // Rows come back in RFOLGE order. The parent lookup below only finds a parent drawable if
        // the parent's row came earlier, so this ordering matters.
        sql += " order by e.RFOLGE";
        // the order is essential to add child drawables in the right sequence

        try (Statement s = db.createStatement();
             ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
            // When the query returns no rows, nothing is built and an empty map is returned.
            if (rs.next()) {
                ResultSetMetaData resultSetMetaData = rs.getMetaData();
                int iStId = -1;
                int iKtId = -1;
                int iKtiIdCh = -1;
                int iKtiId = -1;
                int iKtKurzbez = -1;
                int iKtLangbez = -1;
                int iKtiName = -1;
                int iSymbol = -1;
                int iDiffhoe = -1;
                int iDiffbrei = -1;
                int iWinkel = -1;
                int iSliId = -1;
                int iSlId = -1;
                int iSliName = -1;
                int iKtiBeschr = -1;
                int iAlternativeName = -1;
                int iInventoryNumber = -1;
                int iSerialNumber = -1;
                int iCostCentre = -1;
                int iDateOfPurchase = -1;
                int iWarrantyPeriod = -1;
                int iInstallationDate = -1;
                int iMaintainanceCycle = -1;
                int iLastMaintenance = -1;

                // The e.* part makes column positions depend on the table function, so indexes are
                // found by column name. If a name appears twice, the later column wins. A column
                // that never appears leaves its index at -1, and reading it then throws
                // SQLException.
                for (int columnIndex = 1; columnIndex <= resultSetMetaData.getColumnCount(); columnIndex++) {
                    switch (resultSetMetaData.getColumnName(columnIndex)) {
                        case "ST_ID":
                            iStId = columnIndex;
                            break;
                        case "KT_ID":
                            iKtId = columnIndex;
                            break;
                        case "KTI_ID_CH":
                            iKtiIdCh = columnIndex;
                            break;
                        case "KTI_ID":
                            iKtiId = columnIndex;
                            break;
                        case "KT_KURZBEZ":
                            iKtKurzbez = columnIndex;
                            break;
                        case "KT_LANGBEZ":
                            iKtLangbez = columnIndex;
                            break;
                        case "KTI_NAME":
                            iKtiName = columnIndex;
                            break;
                        case "DIFFHOE":
                            iDiffhoe = columnIndex;
                            break;
                        case "DIFFBREI":
                            iDiffbrei = columnIndex;
                            break;
                        case "WINKEL":
                            iWinkel = columnIndex;
                            break;
                        case "SYMBOL":
                            iSymbol = columnIndex;
                            break;
                        case "SLI_ID":
                            iSliId = columnIndex;
                            break;
                        case "SL_ID":
                            iSlId = columnIndex;
                            break;
                        case "SLI_NAME":
                            iSliName = columnIndex;
                            break;
                        case "KTI_BESCHR":
                            iKtiBeschr = columnIndex;
                            break;
                        case "KTI_ALIAS":
                            iAlternativeName = columnIndex;
                            break;
                        case "KTI_INVENTAR":
                            iInventoryNumber = columnIndex;
                            break;
                        case "KTI_SERNO":
                            iSerialNumber = columnIndex;
                            break;
                        case "KTI_KST":
                            iCostCentre = columnIndex;
                            break;
                        case "KTI_KDATUM":
                            iDateOfPurchase = columnIndex;
                            break;
                        case "KTI_GARANT":
                            iWarrantyPeriod = columnIndex;
                            break;
                        case "KTI_INSTALLDATUM":
                            iInstallationDate = columnIndex;
                            break;
                        case "KTI_WARTZYKL":
                            iMaintainanceCycle = columnIndex;
                            break;
                        case "KTI_LETZTE_WART":
                            iLastMaintenance = columnIndex;
                            break;
                    }
                }

                // create and set up utility objects
                StructureMethods structureMethods = StructureMethods.getInstance(db);
                // The factories and structure lookup are fetched once per query result and reused
                // for every row.
                CatalogFactory catalogFactory = IfcaFactory.getFactory(db, CatalogFactory.class);
                InstanceFactory instanceFactory = IfcaFactory.getFactory(db, InstanceFactory.class);

                // iterate found data, to create and configure each of them
                do {
                    // parent Instance element
                    J2DInstance parentGroup = Optional.ofNullable(drawables.get(
                            new Instance(rs.getLong(iKtiId), "", null))).orElse(rackDrawable);
                    // parentGroup is found by looking up a new Instance built from the row's
                    // KTI_ID alone. That works only if Instance equality and hashing go by id.
                    // When no earlier row created that parent, the rack drawable becomes the
                    // parent.
                    Instance parentInstance = parentGroup.getInstance();
                    // create catalogObject
                    CatalogObject catalogObject = catalogFactory.
                            createCatalogObject(rs.getLong(iKtId), rs.getString(iKtKurzbez), rs.getString(iKtLangbez),
                                    structureMethods.getStructure(rs.getLong(iStId)), 0);
                    // Sets the FRONT symbol name and may add the _v postfix; see
                    // setRackViewSymbolName.
                    setRackViewSymbolName(catalogObject, pointOfView, rs.getString(iSymbol));

                    // create extended attributes
                    long dateOfPurchase = 0, installationDate = 0, lastMaintenance = 0;

                    // wasNull is checked right after each getTimestamp. A NULL date stays 0
                    // instead of calling getTime on null.
                    Timestamp ts = rs.getTimestamp(iDateOfPurchase);
                    if (!rs.wasNull())
                        dateOfPurchase = ts.getTime();
                    ts = rs.getTimestamp(iInstallationDate);
                    if (!rs.wasNull())
                        installationDate = ts.getTime();
                    ts = rs.getTimestamp(iLastMaintenance);
                    if (!rs.wasNull())
                        lastMaintenance = ts.getTime();

                    // Collects the optional descriptive fields. The three dates are epoch
                    // milliseconds, or 0 when unset.
                    InstanceExtendedAttributes extended = new InstanceExtendedAttributes(rs.getString(iAlternativeName), rs.getString(iInventoryNumber), rs.getString(iSerialNumber),
                            rs.getString(iCostCentre), dateOfPurchase, rs.getString(iWarrantyPeriod), installationDate, rs.getString(iMaintainanceCycle), lastMaintenance);

                    // create Instance
                    Instance instance = instanceFactory.
                            createInstance(rs.getLong(iKtiIdCh), rs.getString(iKtiName), rs.getString(iKtiBeschr), extended, catalogObject);

                    // A positive SLI_ID means the instance sits in a slot. Zero, or NULL read by
                    // getLong as 0, means it is mounted directly on its parent.
                    SlotInstance sli; // slot instance the instance is installed in

                    // instance is installed in a slot
                    if (rs.getLong(iSliId) > 0) {
                        SlotMethods slotMethods = SlotMethods.getInstance(db);
                        InstanceFactory factory = InstanceFactory.getFactory(db, InstanceFactory.class);
                        sli = factory.createSlotInstance(rs.getLong(iSliId), rs.getString(iSliName), true,
                                slotMethods.getSlot(rs.getLong(iSlId)), parentInstance);
                        // The mounting point takes DIFFBREI as x and DIFFHOE as y with z fixed at
                        // 0, and WINKEL as the angle. In the slot case, point and angle go to the
                        // slot instance, not the installed instance.
                        sli.setMountingPoint(new Point3d(rs.getDouble(iDiffbrei), rs.getDouble(iDiffhoe), 0));
                        sli.setMountingAngle(rs.getDouble(iWinkel));
                        sli.setSlotObject(instance);
                    } else {
                        sli = null;
                        // Without a slot, the same offsets and angle are set on the instance
                        // itself.
                        instance.setMountingPoint(new Point3d(rs.getDouble(iDiffbrei), rs.getDouble(iDiffhoe), 0));
                        instance.setAngle(rs.getDouble(iWinkel));
                    }

                    // create drawable, set configuration
                    J2DInstance j2dInstance = createJ2DInstance(instance, catalogObject);

                    // Storing the drawable here lets later rows, whose KTI_ID names this instance,
                    // find it as their parent.
                    drawables.put(instance, j2dInstance);

                    // In the slot case, the instance drawable is nested inside a new slot
                    // drawable. The model child relation also records the slot, not the instance.
                    if (sli != null) {
                        J2DSlotInstance j2dSlotInstance = new J2DSlotInstance(sli);
                        j2dSlotInstance.addChild(j2dInstance);
                        parentInstance.addChildInstance(new InstanceChildInstance(parentInstance, sli, true));
                        parentGroup.addChild(j2dSlotInstance);
                    } else {
                        parentInstance.addChildInstance(new InstanceChildInstance(parentInstance, instance, true));
                        parentGroup.addChild(j2dInstance);
                    }

                    // Throws if the loading thread was interrupted, which stops a long load
                    // between rows.
                    ThreadUtil.checkCurrentThreadIsntInterrupted();
                } while (rs.next());
            }
        }

        // Empty slots are only looked up for instances that were loaded, so an empty result skips
        // that extra query.
        if (!drawables.isEmpty())
            loadSlotInstallations(drawables);

        return drawables;
    }

    /**
     * Changes symbol name string, if point of view is equal to FRONT and the catalog object is a cabinet or
     * frame (_v postfix)
     *
     * @param catalogObject catalog object, in which symbol name will be set up
     * @param pointOfView the point of view
     * @param ktSymbol symbol from database without modification
     */
    private void setRackViewSymbolName(CatalogObject catalogObject, PointOfView pointOfView, String ktSymbol) {
        // The _v postfix is only added for the FRONT view and for catalog objects that
        // testCatalogObject matches with "SCHRANK" or "GESTELL". The split rule is the same as in
        // loadRackSymbol: "x.dxf" becomes "x_v.dxf", and any other shape gets "_v" appended at the
        // end.
        if (pointOfView == PointOfView.FRONT && (StructureConstants.testCatalogObject(catalogObject, "SCHRANK", "GESTELL"))) {
            String[] symbolNameParts = ktSymbol.split("\\.");
            if (symbolNameParts.length == 2){
                ktSymbol = symbolNameParts[0] + "_v." + symbolNameParts[1];
            } else{
                ktSymbol += "_v"; // Postfix for FRONT-Racks
            }
        }
        catalogObject.setSymbolName(pointOfView, ktSymbol);
    }

    private String getInstanceIdsAsString(NetObject... instances) {
        // Builds the IN-list text from the ids. For ids 12 and 34, the list prints as "[12, 34]"
        // and the regex strips the outer brackets to "12, 34". No ids gives "".
        return Arrays.stream(instances).map(IfcaDatabaseObject::getId).
                collect(Collectors.toList()).toString().replaceAll("^\\[|\\]$", "");
    }

    private J2DInstance createJ2DInstance(Instance instance, CatalogObject catalogObject) throws SQLException, IOException {
        // create drawable instance with the rack view symbol
        J2DSymbolFactory j2DSymbolFactory = J2DSymbolFactory.getFactory(getDatabase(), J2DSymbolFactory.class);
        // The drawable uses the catalog object's rack view symbol from J2DSymbolFactory. The
        // instance is also stored as user data so the drawable can be mapped back to the model.
        J2DInstance j2DInstance = new J2DInstance(instance, j2DSymbolFactory.getRackViewSymbol(catalogObject));
        j2DInstance.setUserData(instance);
        return j2DInstance;
    }

    private void loadSlotInstallations(HashMap<NetObject, J2DInstance> drawables) throws SQLException, InterruptedException {
        IfcaDatabase db = getDatabase();
        // Each nextIds() result is put into the IN clause of one query, so all loaded instance ids
        // are covered batch by batch.
        IdIterator<Long> idIterator = new IdIterator<>(drawables.keySet().stream().map(IfcaDatabaseObject::getId));
        // Selects slot instances of the given instances that have no SLI_KTI row, meaning nothing
        // is installed in them, with each slot's offsets and angle. Ordering by KTI_ID groups the
        // rows of one instance together.
        String format = "select KTI_ID, s.SLI_ID, s.SLI_NAME, s.SL_ID, SIE_DIFFBREI, SIE_DIFFHOE, SIE_WINKEL" +
                " from INFOCABLE.SLI_EINBAU~ e, INFOCABLE.SLI~ s" +
                " where s.KTI_ID in (%s) and not exists " +
                " (select KTI_ID_SLOBJ from INFOCABLE.SLI_KTI~ where s.SLI_ID=SLI_ID)" +
                "and s.SLI_ID=e.SLI_ID order by KTI_ID";

        // iterate over the instance ids in chunks
        while (idIterator.hasNext()) {
            String sql = String.format(format, idIterator.nextIds());

            try (Statement s = db.createStatement();
                 ResultSet rs = s.executeQuery(db.prepareSql(sql))) {

                if (rs.next()) {
                    // create and set up utility objects
                    SlotMethods slotMethods = SlotMethods.getInstance(db);
                    InstanceFactory factory = InstanceFactory.getFactory(db, InstanceFactory.class);
                    NetObject netObject = null; // instance, where child must be inserted
                    Instance instance = null;

                    // add the empty slots to the instance they belong to
                    do {
                        // Because rows are grouped by KTI_ID, the linear search over the map keys
                        // runs only when the id changes, not for every row.
                        if (Objects.isNull(netObject) || !Objects.equals(netObject.getId(), rs.getLong(1))) {
                            long ktiId = rs.getLong(1);
                            netObject = drawables.keySet().stream().
                                    filter(i -> i.getId() == ktiId).
                                    findFirst().orElse(null);
                        }
                        // Rows whose KTI_ID matches no loaded instance are skipped.
                        if (Objects.nonNull(netObject)) {
                            instance = (Instance) netObject;
                            SlotInstance slotInstance = factory.createSlotInstance(rs.getLong(2), rs.getString(3), true,
                                    slotMethods.getSlot(rs.getLong(4)), instance);
                            slotInstance.setMountingPoint(new Point3d(rs.getDouble(5), rs.getDouble(6), 0));
                            slotInstance.setMountingAngle(rs.getDouble(7));
                            instance.addChildInstance(new InstanceChildInstance(instance, slotInstance, true));

                            // The empty slot gets its own drawable under the instance's drawable,
                            // next to any slot drawables created in loadInstallations.
                            drawables.get(netObject).addChild(new J2DSlotInstance(slotInstance));
                        }

                        ThreadUtil.checkCurrentThreadIsntInterrupted();
                    } while (rs.next());
                }
            }
        }
    }

    /**
     * Loads the ports.
     *
     * @param drawables a map that contains all drawables for instances
     * @param options   the options
     * @throws SQLException if a database error occurs
     * @throws IOException            if the symbol was not found
     * @throws CloneNotSupportedException if the cloning of the {@link J2DDXFDocument} fails
     */
    public void loadPorts(Map<NetObject, J2DInstance> drawables, RackViewOptions options) throws SQLException, IOException, CloneNotSupportedException, InterruptedException {
        IfcaDatabase db = getDatabase();
        // Every loaded instance id is queried, in batches, for its ports.
        IdIterator<Long> ktiIds = new IdIterator<>(drawables.keySet().stream().map(IfcaDatabaseObject::getId));
        // Only installed ports (POI_EINBAU='j') with a positive PO_ID are returned, grouped by
        // KTI_ID.
        String format = "select KTI_ID, POI_ID from INFOCABLE.POI~ where KTI_ID in (%s) and " + "POI_EINBAU='j' and " +
                "(PO_ID is not null and PO_ID > 0) order by KTI_ID";

        // preload port instances for all instances at once
        PortInstanceMethods.getInstance(db).addPortInstances(drawables.keySet());

        // The port instances are preloaded above, so getPortInstance below can resolve each POI_ID
        // from what was loaded.
        while (ktiIds.hasNext()) {
            String sql = String.format(format, ktiIds.nextIds());
            try (Statement s = db.createStatement();
                 ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                if (rs.next()) {
                    PortInstanceMethods portInstanceMethods = PortInstanceMethods.getInstance(db);
                    NetObject kti = null;
                    J2DInstance j2dKti = null;

                    do {
                        // The map key is looked up only when KTI_ID changes. get() throws
                        // NoSuchElementException if no key has that id, but every queried id came
                        // from the map keys.
                        if (kti == null || kti.getId() != rs.getLong(1)) {
                            long ktiId = rs.getLong(1);
                            kti = drawables.keySet().stream().
                                    filter(i -> i.getId() == ktiId).
                                    findFirst().get();
                            j2dKti = drawables.get(kti);
                        }

                        // If the matched key has no drawable, the row is reported on standard
                        // error and skipped instead of failing the whole load.
                        if (j2dKti == null) {
                            System.err.println("parentSymbol is null for ktiId=" + kti.getId());
                        } else {
                            // create PortInstance as container
                            PortInstance poi = portInstanceMethods.getPortInstance(rs.getLong(2));

                            // create one drawable per port type
                            Port port = poi.getPort();
                            // A port with several port types gets one drawable per type, each
                            // placed by that type's installation and drawn with that type's
                            // symbol. A port instance without a port adds nothing.
                            if (Objects.nonNull(port)) {
                                for (PortType portType : port.getPortTypes()) {
                                    J2DPortInstance j2dPoi = new J2DPortInstance(poi,
                                            port.getInstallation(portType),
                                            getPortTypeJ2DDXFDocument(portType));
                                    j2dPoi.setUserData(poi);
                                    j2dKti.addChild(j2dPoi);
                                }
                            }
                        }
                        ThreadUtil.checkCurrentThreadIsntInterrupted();
                    } while (rs.next());
                }
            }
        }
    }

    /**
     * Delegates to J2DSymbolFactory for the given port type's symbol.
     */
    public J2DDXFDocument getPortTypeJ2DDXFDocument(PortType portType) throws SQLException, IOException {
        return J2DSymbolFactory.getFactory(getDatabase(), J2DSymbolFactory.class).getPortTypeSymbol(portType);
    }

    /**
     * Loads the pins.
     *
     * @param drawables a map that contains all drawables for instances
     * @param options   the options
     * @throws SQLException if a database error occurs
     * @throws IOException            if the symbol was not found
     */
    public void loadPins(Map<NetObject, J2DInstance> drawables, RackViewOptions options) throws SQLException, IOException {
        IfcaDatabase db = getDatabase();

        // preload port instances for all instances at once
        PortInstanceMethods.getInstance(db).addPortInstances(drawables.keySet());

        //
        // load pins that are placed in PortInstances (i.e. pinGroup is 1)
        //
        Collection<Long> ids = drawables.keySet().stream().
                filter(kti -> kti instanceof Instance).
                map(Instance.class::cast).
                flatMap(kti -> kti.getPortInstances().stream()).
                filter(PortInstance::isPinGroup).
                filter(PortInstance::isVisible).
                map(AbstractNetObject::getId).
                collect(Collectors.toList());

        // First pass: pin groups. Only visible port instances that are pin groups are queried, and
        // the query is skipped when there are none.
        if (!ids.isEmpty()) {
            IdIterator<Long> idIterator = new IdIterator<>(ids.stream());
            // Returns distinct KTI_ID, POI_ID and NT_ID combinations for the pins of each group. A
            // row is kept only if some PT_NT row for that NT_ID has a PT_NT_ANZ equal to the
            // number of pins in the same POI_ID's group.
            String sqlFormat = "select distinct KTI_ID, POI_ID, NT_ID from INFOCABLE.PN_NT nt," +
                    " INFOCABLE.PINGRUPPE~ g" +
                    " where g.POI_ID in (%s) and g.PN_ID=nt.PN_ID " +
                    "and exists " +
                    "  (select PT_ID from INFOCABLE.PT_NT" +
                    "   where nt.NT_ID=NT_ID" +
                    "   and PT_NT_ANZ=(select count(PN_ID) from INFOCABLE.PINGRUPPE~ where g.POI_ID=POI_ID)) " +
                    "order by KTI_ID, POI_ID";

            // iterate over the port instance ids in chunks
            while (idIterator.hasNext()) {
                String sql = String.format(sqlFormat, idIterator.nextIds());
                sql = db.prepareSql(sql);
                try (Statement s = db.createStatement();
                     ResultSet rs = s.executeQuery(sql)) {
                    if (rs.next()) {
                        NetObject kti = null; // "parent"
                        Instance inst = null;
                        J2DInstance j2dKti = null;
                        do {
                            // The instance is looked up in the map keys only when KTI_ID changes.
                            // get() throws if no key matches.
                            if (kti == null || kti.getId() != rs.getLong(1)) {
                                // next instance
                                long ktiId = rs.getLong(1);
                                kti = drawables.keySet().stream().
                                        filter(i -> i.getId() == ktiId).
                                        findFirst().get();

                                j2dKti = drawables.get(kti);
                            }

                            if (j2dKti == null) {
                                System.err.println("parentSymbol is null for ktiId=" + kti.getId());
                            } else {
                                // The port instance is taken from the instance's loaded port
                                // instances. get() throws NoSuchElementException if POI_ID is not
                                // among them.
                                long poiId = rs.getLong(2);
                                inst = (Instance) kti;
                                PortInstance poi = inst.getPortInstances().stream().
                                        filter(p -> p.getId() == poiId).
                                        findFirst().get();

                                // Each result row adds its own group drawable under the instance
                                // drawable. The pins matching that row's NT_ID are then added
                                // under it.
                                J2DPortInstance j2dPinGroup = new J2DPortInstance(poi);
                                j2dPinGroup.setUserData(poi);
                                j2dKti.addChild(j2dPinGroup);

                                for (Pin pin : poi.getPins()) {
                                    for (PinType pinType : pin.getPinTypes()) {
                                        // Only pin types whose id equals the row's NT_ID get a
                                        // drawable, placed by that pin type's installation.
                                        if (pinType.getId() == rs.getLong(3)) {
                                            J2DPin j2dPin = new J2DPin(pin,
                                                    pin.getInstallation(pinType),
                                                    getPinTypeJ2DDXFDocument(pinType));
                                            j2dPin.setUserData(pin);
                                            // set drawable as parent to children
                                            j2dPinGroup.addChild(j2dPin);
                                        }
                                    }
                                }
                            }
                        } while (rs.next());
                    }
                }
            }
        }

        //
        // load pins that are directly connected to instances
        //
        ids = drawables.keySet().stream().
                filter(i -> i instanceof Instance).
                map(Instance.class::cast).
                filter(i -> i.getCatalogObject().getPinCount() > 0).
                map(AbstractNetObject::getId).
                collect(Collectors.toList());

        // Second pass: pins directly on instances. Only instances whose catalog object reports a
        // pin count above zero are queried.
        if (!ids.isEmpty()) {
            IdIterator<Long> idIterator = new IdIterator<>(ids.stream());
            // Selects installed pins (PN_EINBAU='j') of each instance's catalog object that do not
            // appear in any PINGRUPPE row for that instance. This keeps pins already drawn in the
            // first pass out.
            String sqlFormat = "select KTI_ID, PN_ID from INFOCABLE.PIN n, INFOCABLE.KTI~ i" +
                    " where i.KTI_ID in (%s)" +
                    " and i.KT_ID=n.KT_ID" +
                    " and" +
                    // only installed pins that are not part of a pin group
                    "  PN_EINBAU='j' and not exists " +
                    " (select POI_ID from INFOCABLE.PINGRUPPE~ g " +
                    "   where i.KTI_ID=g.KTI_ID and n.PN_ID=g.PN_ID)" +
                    " order by KTI_ID";

            // iterate over the instance ids in chunks
            while (idIterator.hasNext()) {
                String sql = String.format(sqlFormat, idIterator.nextIds());
                sql = db.prepareSql(sql);
                try (Statement s = db.createStatement();
                     ResultSet rs = s.executeQuery(sql)) {
                    if (rs.next()) {
                        InstanceFactory instanceFactory = IfcaFactory.getFactory(db, InstanceFactory.class);
                        Collection<Pin> pins = null;
                        Instance kti = null;
                        J2DInstance j2dKti = null;
                        do {
                            if (kti == null || kti.getId() != rs.getLong(1)) {
                                // Here the instance comes from InstanceFactory rather than the map
                                // keys. drawables.get then finds its drawable only if the returned
                                // object equals the stored key.
                                kti = instanceFactory.getInstance(rs.getLong(1));
                                j2dKti = drawables.get(kti);
                                pins = kti.getCatalogObject().getPins();
                            }

                            if (j2dKti == null) {
                                System.err.println("parentSymbol is null for ktiId=" + kti.getId());
                            } else {
                                long pnId = rs.getLong(2);
                                // The pin is matched by PN_ID among the catalog object's pins.
                                // get() throws if none has that id.
                                final Pin pin = pins.stream().
                                        filter(pn -> pn.getId() == pnId).
                                        findFirst().get();

                                // Unlike the pin-group pass, every pin type of the pin gets its
                                // own drawable here, added directly to the instance drawable.
                                for (PinType pinType : pin.getPinTypes()) {
                                    J2DPin j2dPin = new J2DPin(pin,
                                            pin.getInstallation(pinType),
                                            getPinTypeJ2DDXFDocument(pinType));
                                    j2dPin.setUserData(pin);
                                    // set drawable as parent to children
                                    drawables.get(kti).addChild(j2dPin);
                                }
                            }
                        } while (rs.next());
                    }
                }
            }
        }
    }

    /**
     * Delegates to J2DSymbolFactory for the given pin type's symbol.
     */
    public J2DDXFDocument getPinTypeJ2DDXFDocument(PinType pinType) throws SQLException, IOException {
        return J2DSymbolFactory.getFactory(getDatabase(), J2DSymbolFactory.class).getPinTypeSymbol(pinType);
    }

}
