/*
 * Finds drawing symbols for catalog objects and turns them into 2D scene nodes. A symbol name is
 * read from KT_SYMBOLS, or from TRASSEN for pathway types, and cached on the CatalogObject for
 * each point of view. That name, with its extension stripped, is matched case-insensitively first
 * against the in-memory DXFFactory and then against the DC_NAME of DXF_CELLS rows, whose blob is
 * parsed into a DXFDocument. The create methods wrap documents in J2DDXFDocument with the constant
 * 100000.0 and fall back to placeholder symbols chosen by scene type. insertDXFDocument writes a
 * cell into DXF_CELLS and evicts the factory entry so the next lookup reloads it.
 */
package de.daldavik.infocable.database.methods.geom;

import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.database.Database;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.core.util.function.KeyValue;
import de.daldavik.core.util.string.StringHelper;
import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.geom.j2d.db.J2DSymbolFactory;
import de.daldavik.infocable.geom.j2d.model.core.J2DDXFDocumentWrapper;
import de.daldavik.infocable.geom.j2d.model.node.J2DControl;
import de.daldavik.infocable.geom.j2d.model.node.J2DPin;
import de.daldavik.infocable.geom.j2d.model.node.J2DPortInstance;
import de.daldavik.infocable.geom.j2d.model.node.J2DSlotInstance;
import de.daldavik.infocable.geom.j2d.model.node.J2DSymbolSlotInstance;
import de.daldavik.infocable.geom.j2d.model.node.instance.J2DInstance;
import de.daldavik.infocable.geom.j2d.model.symbol.PaintableAndPickable2D;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.catalog.PinInstallation;
import de.daldavik.infocable.model.catalog.PinType;
import de.daldavik.infocable.model.catalog.PortInstallation;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.catalog.Slot;
import de.daldavik.infocable.model.catalog.SlotType;
import de.daldavik.infocable.model.constants.AttwertConstants;
import de.daldavik.infocable.model.constants.PredefinedPathWayTypes;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.factory.DXFFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.SlotInstance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.security.Control;
import de.daldavik.infocable.model.records.PointOfView;
import de.daldavik.j2d.J2DDXFDocument;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.vecmath.Point3d;

import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;

/**
 * Each Database holds one instance, which getInstance obtains and registers. Every query runs on a
 * prepared statement that the database caches under a string key.
 */
public class DXFCellsDatabaseMethods extends IfcaDatabaseMethods {

    private static final Logger LOG;
    private static final String BASE_NAME;
    private static final ResourceBundle RESOURCE;
    /**
     * Strips a trailing ".dg" or ".dxf" from a symbol name, so "pump.dxf" becomes the lookup key
     * "pump".
     */
    public static final Pattern PATTERN_SYMBOL;

    private DXFCellsDatabaseMethods(Database database) {
        super(database);
    }

    static {
        LOG = Logger.getLogger(DXFCellsDatabaseMethods.class.getName());
        LOG.addHandler(LoggingHandler.getInstance());
        // The bundle sits beside this class under the base name "cells". It is loaded during class
        // initialisation, so if it is missing, ResourceBundle throws and the class fails to
        // initialise.
        BASE_NAME = FileUtil.getPackagePath(DXFCellsDatabaseMethods.class.getName()) + "/cells";
        RESOURCE = ResourceBundle.getBundle(BASE_NAME);
        PATTERN_SYMBOL = StringHelper.compileRegex("\\.dg$|\\.dxf$");
    }

    /**
     * Returns the instance already registered on the database if there is one. Otherwise it
     * creates an instance and registers it, so later calls get the same object.
     */
    public static DXFCellsDatabaseMethods getInstance(final Database database) {
        DXFCellsDatabaseMethods methods = database.getDatabaseMethods(DXFCellsDatabaseMethods.class);
        if (methods == null) {
            methods = new DXFCellsDatabaseMethods(database);
            database.addDatabaseMethods(methods);
        }

        return methods;
    }

    /**
     * Provides a suitable implementation of {@link PaintableAndPickable2D} for
     * the {@link CatalogObject} specified. The way of instantiation is governed
     * by the {@link SceneType} specified in the parameter list.<br>
     * Currently only {@link J2DDXFDocumentWrapper} instances are supported as a
     * return type
     *
     * @param symbol the symbol's name
     * @param perspective currently supports front and perspective (top view
     * only)
     * @param sceneGraphType the type of the scene graph that is going to
     * contain the result created.
     * @return an implementation of {@link PaintableAndPickable2D}, not {@code
     * null}
     * @throws SQLException
     * @throws IOException
     */
    public PaintableAndPickable2D getPaintableAndPickable(final String symbol, final PointOfView perspective, final SceneType sceneGraphType)
            throws SQLException, IOException {
        // If no document is found, the fallback is the missing-symbol placeholder for the scene
        // type. A null scene type or SymbolTool leaves the inner document null, but the wrapper is
        // still returned, so the result itself is never null.
        final DXFDocument dXFDocument = getDXFDocument(symbol, perspective);
        // The orElse argument is evaluated eagerly, so createJ2DMissingSymbol runs for a non-null
        // scene type even when a document was found, and its result is then discarded.
        final J2DDXFDocument j2DDXFDocument = Optional.ofNullable(dXFDocument)
                .map(d -> new J2DDXFDocument(d, 100000.0))
                .orElse(Optional.ofNullable(sceneGraphType).map(this::createJ2DMissingSymbol).orElse(null));
        return new J2DDXFDocumentWrapper<>(j2DDXFDocument);
    }

    /**
     * Uses the cached symbol name for the view and then the memory-then-database lookup. An info
     * message is logged when the name or the document cannot be found, and null is returned.
     */
    public DXFDocument getCatalogObjectDXFDocument(CatalogObject catalogObject, PointOfView pointOfView) throws SQLException, IOException {
        final String symbolName = getSymbolName(catalogObject, pointOfView);
        DXFDocument dXFDocument = null;
        if (Objects.nonNull(symbolName)) {
            dXFDocument = getDXFDocument(symbolName, pointOfView);
        }
        if (Objects.isNull(dXFDocument)) {
            logMessageUnknownSymbol(catalogObject, pointOfView);
        }
        return dXFDocument;
    }

    /**
     * Retrieves the value from the {@code SYMBOL} column. This value might be
     * {@code null} if no matching row in {@code KT_SYMBOLS} was found either.
     *
     * @param ktId the {@code KT_ID} of a {@link CatalogObject} instance
     * @return a {@link String}
     * @throws SQLException
     */
    public String selectSymbolFromKtSymbols(final long ktId) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = """
                     select SYMBOL from INFOCABLE.KT_SYMBOLS where ID=? and 0=TYP""";
        PreparedStatement ps = db.getPreparedStatement(DXFCellsDatabaseMethods.class + "#selectSymbolFromKtSymbols", sql);

        // The prepared statement is cached and shared, so locking it keeps another thread from
        // rebinding its parameter between setLong and executeQuery.
        synchronized (ps) {
            ps.setLong(1, ktId);
            try (ResultSet rs = ps.executeQuery();) {
                if (rs.next()) {
                    return rs.getString(1);
                } else {
                    return null;
                }
            }

        }
    }

    /**
     * Calls selectSymbolName directly, so it always queries and neither reads nor fills the name
     * cache on the catalog object.
     */
    public String selectFrontSymbolName(CatalogObject catalogObject) throws SQLException {
        if (catalogObject.getWertIdTrassenEndsymbol() == AttwertConstants.WERT_ID_TRASSEN_ENDSYMBOL_J) {
            return selectSymbolName(catalogObject, PointOfView.FRONT);
        } else {
            return selectSymbolName(catalogObject, PointOfView.TOP);
        }
    }

    /**
     * Returns a list containing pairs of a {@link SceneType} instance and an
     * associated symbol name (as {@link String}).
     * <ul>
     * <li>If the {@link CatalogObject} has an entry with {@code EB_ID} = 1 in
     * {@code KT_EB}, its top view symbol is added for {@link SceneType#Net}.</li>
     * <li>Racks, frames and shafts ({@code SCHRANK}, {@code GESTELL},
     * {@code SCHACHT}) get their front view symbol for {@link SceneType#Rack}
     * if one exists.</li>
     * <li>Any other object without a {@code KT_EB} entry gets a symbol for
     * {@link SceneType#Rack}, in front view if its
     * {@code WERT_ID_TRASSENENDSYMBOL} is 501, otherwise in top view.</li>
     * </ul>
     *
     * @param catalogObject a {@link CatalogObject} instance
     * @return a {@link List} of {@link KeyValue} instances. Keys are not
     * {@code null}; values may be {@code null}.
     * @throws SQLException
     */
    public List<KeyValue<SceneType, String>> getSceneTypeSymbolNames(final CatalogObject catalogObject) throws SQLException {
        // At most two entries are added: an optional Net entry, and then either a Rack entry for
        // cabinet-like types or a Rack entry for types that are not network nodes.
        List<KeyValue<SceneType, String>> sceneTypeSymbolNames = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        // EB_ID 1 in KT_EB marks the object as a network node. The id is formatted straight into
        // the where clause passed to countRows.
        boolean isNetzkn = db.countRows("EB_ID", "INFOCABLE.KT_EB", String.format("KT_ID=%d and EB_ID=1", catalogObject.getId())) > 0;

        PointOfView pointOfView = PointOfView.TOP;
        if (isNetzkn) {
            sceneTypeSymbolNames.add(new KeyValue<>(SceneType.Net, getSymbolName(catalogObject, pointOfView)));
        }
        // A network node that is also a SCHRANK yields two pairs: Net with the top symbol, and
        // Rack with the front symbol. A network node of any other type yields only the Net pair.
        if (StructureConstants.testCatalogObject(catalogObject, "SCHRANK", "GESTELL", "SCHACHT")) {
            // A rack type without a front symbol adds no Rack entry, unlike the branch below,
            // which adds a Rack entry even when the name is null.
            Optional.ofNullable(getSymbolName(catalogObject, PointOfView.FRONT)).ifPresent(frontSymbolName -> {
                sceneTypeSymbolNames.add(new KeyValue<>(SceneType.Rack, frontSymbolName));
            });
        } else if (!isNetzkn) {
            if (catalogObject.getWertIdTrassenEndsymbol() == AttwertConstants.WERT_ID_TRASSEN_ENDSYMBOL_J) {
                pointOfView = PointOfView.FRONT;
            }
            sceneTypeSymbolNames.add(new KeyValue<>(SceneType.Rack, getSymbolName(catalogObject, pointOfView)));
        }

        return sceneTypeSymbolNames;
    }

    /**
     * Caches the looked-up name on the catalog object. A null result is not cached, so an object
     * without a symbol is queried again on every call.
     */
    public String getSymbolName(CatalogObject catalogObject, PointOfView pointOfView) throws SQLException {
        if (catalogObject.getSymbolName(pointOfView) == null) {
            catalogObject.setSymbolName(pointOfView, selectSymbolName(catalogObject, pointOfView));
        }
        return catalogObject.getSymbolName(pointOfView);
    }

    /**
     * Pathway types other than the virtual pathway read their top symbol from TRASSEN. Everything
     * else, including a pathway's front view, reads from KT_SYMBOLS with TYP 0.
     */
    public String selectSymbolName(CatalogObject catalogObject, PointOfView pointOfView) throws SQLException {
        IfcaDatabase db = getDatabase();
        String key = DXFCellsDatabaseMethods.class + ".getSymbolName";
        String sql;
        if (pointOfView != PointOfView.FRONT && StructureConstants.testCatalogObject(catalogObject, "TRASSEN")
                && catalogObject.getId() != PredefinedPathWayTypes.VIRTUAL_PATH_WAY.getKtId()) {
            sql = "select SYMBOL from INFOCABLE.TRASSEN where KT_ID=?";
            // The key suffix keeps the TRASSEN statement apart from the KT_SYMBOLS statement in
            // the database's statement cache, because both start from the same key.
            key += ".TRASSEN";
        } else {
            sql = """
                   select SYMBOL from INFOCABLE.KT_SYMBOLS where ID=? and 0=TYP""";
        }
        PreparedStatement ps = db.getPreparedStatement(key, sql);

        synchronized (ps) {
            ps.setLong(1, catalogObject.getId());
            try (ResultSet rs = ps.executeQuery();) {
                if (rs.next()) {
                    String provisionalName = rs.getString(1);
                    if (pointOfView == PointOfView.FRONT && provisionalName != null) {
                        if (StructureConstants.testCatalogObject(catalogObject, "SCHRANK", "GESTELL", "SCHACHT")) {
                            // Front symbols for cabinets, frames and shafts insert "_v" before the
                            // extension. "rack.dxf" splits into 2 parts and becomes "rack_v.dxf".
                            // "rack" becomes "rack_v". "a.b.dxf" has 3 parts and becomes
                            // "a.b.dxf_v".
                            String[] symbolNameParts = provisionalName.split("\\.");
                            String frontSymbolName = provisionalName + "_v";
                            if (symbolNameParts.length == 2) {
                                frontSymbolName = symbolNameParts[0] + "_v." + symbolNameParts[1];
                            }
                            provisionalName = frontSymbolName;
                        }
                    }
                    return provisionalName;
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * Overwrites the cached style id every time, including with null for types that are not
     * pathways.
     */
    public Long getStyleId(CatalogObject catalogObject) throws SQLException {
        catalogObject.setStyId(selectStyleId(catalogObject));
        return catalogObject.getStyId();
    }

    /**
     * Only pathway types other than the virtual pathway have a style in TRASSEN. Missing rows give
     * null, but a NULL STY_ID gives 0, because JDBC getLong returns 0 for SQL NULL.
     */
    private Long selectStyleId(CatalogObject catalogObject) throws SQLException {
        if (StructureConstants.testCatalogObject(catalogObject, "TRASSEN") && catalogObject.getId() != PredefinedPathWayTypes.VIRTUAL_PATH_WAY.getKtId()) {
            IfcaDatabase db = getDatabase();
            String key = DXFCellsDatabaseMethods.class.getName() + ".selectStyleId.TRASSEN";
            String sql = "select STY_ID from INFOCABLE.TRASSEN where KT_ID=?";
            PreparedStatement ps = db.getPreparedStatement(key, sql);

            synchronized (ps) {
                ps.setLong(1, catalogObject.getId());
                try (ResultSet rs = ps.executeQuery();) {
                    if (rs.next()) {
                        return rs.getLong(1);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns null for a null symbol without touching the factory or the database. A null point of
     * view throws in the switch of getRegexFromPointOfView.
     */
    public DXFDocument getDXFDocument(String symbol, PointOfView pointOfView) throws SQLException, IOException {
        DXFDocument dxfDocument = null;

        if (Objects.nonNull(symbol)) {

            DXFFactory dXFFactory = DXFFactory.getFactory(getDatabase(), DXFFactory.class);
            String regex = getRegexFromPointOfView(pointOfView);
            Pattern pattern = StringHelper.compileRegex(regex);
            // Both sides are compared without their extension and ignoring case. For example, the
            // key "pump" from "pump.dxf" matches a factory entry named "PUMP.dg", and the first
            // matching entry wins.
            String symbolKey = PATTERN_SYMBOL.matcher(symbol).replaceAll("");

            // search in memory
            dxfDocument = Stream.of(dXFFactory.getSymbolNames())
                    .filter(name -> symbolKey.equalsIgnoreCase(pattern.matcher(name).replaceAll("")))
                    .findFirst()
                    .map(dXFFactory::getSymbol)
                    .orElse(null);

            if (Objects.isNull(dxfDocument)) {
                // search in database
                dxfDocument = selectDXFDocument(regex, symbolKey, pointOfView);
            }
        }
        return dxfDocument;
    }

    /**
     * Removes the symbol from the in-memory factory and loads it again from
     * the database.
     *
     * @param symbol
     * @param pointOfView
     * @return
     * @throws SQLException
     * @throws IOException
     */
    public DXFDocument getRefreshedDXFDocument(String symbol, PointOfView pointOfView) throws SQLException, IOException {
        DXFDocument dxfDocument = null;

        if (Objects.nonNull(symbol)) {

            DXFFactory dXFFactory = DXFFactory.getFactory(getDatabase(), DXFFactory.class);
            String regex = getRegexFromPointOfView(pointOfView);
            Pattern pattern = StringHelper.compileRegex(regex);
            String symbolKey = PATTERN_SYMBOL.matcher(symbol).replaceAll("");

            // search in memory
            String factoryName = Stream.of(dXFFactory.getSymbolNames())
                    .filter(name -> symbolKey.equalsIgnoreCase(pattern.matcher(name).replaceAll("")))
                    .findFirst().orElse(null);

            // factoryName is null when the symbol was not in memory, and it is passed to
            // removeSymbol in that case too.
            dXFFactory.removeSymbol(factoryName);

            dxfDocument = selectDXFDocument(regex, symbolKey, pointOfView);

        }
        return dxfDocument;
    }

    /**
     * Both supported views use the same pattern, and any other view throws. The pattern is also
     * embedded as text in the SQL of selectDXFDocument, so it must be valid for Oracle
     * REGEXP_REPLACE as well as for Java.
     */
    private static String getRegexFromPointOfView(PointOfView pointOfView) {
        String regex;
        switch (pointOfView) {
            case TOP -> regex = "\\.dxf$|\\.dg$";
            case FRONT -> regex = "\\.dxf$|\\.dg$";

            default ->
                throw new IllegalArgumentException(pointOfView.name());
        }
        return regex;
    }

    /**
     * True only when no DXF_CELLS name equals the given name once both are lowercased and stripped
     * of ".dxf" or ".dg". SQL errors are logged and give false, as does an empty result.
     */
    public boolean isUniqueCellName(String symbolName) {
        try {
            IfcaDatabase db = getDatabase();
            // REGEXP_REPLACE arguments 1, 0 and 'i' mean: start at position 1, replace every
            // occurrence, ignore case. The parameter is used as a LIKE pattern, so % or _ in the
            // name act as wildcards.
            String sql = String.format("select count(*) from dxf_cells where lower(REGEXP_REPLACE(DC_NAME, '\\.dxf$|\\.dg$', '', 1, 0, 'i')) like REGEXP_REPLACE(?, '\\.dxf$|\\.dg$', '', 1, 0, 'i')");

            PreparedStatement ps = db.getPreparedStatement(DXFCellsDatabaseMethods.class + ".isUniqueCellName", sql);
            synchronized (ps) {
                // A null name throws NullPointerException here rather than reaching the query.
                ps.setObject(1, symbolName.toLowerCase());
                try (ResultSet rs = ps.executeQuery();) {
                    if (rs.next()) {
                        return 0L == rs.getLong(1);
                    }
                }
            }

        } catch (SQLException ex) {
            Logger.getLogger(DXFCellsDatabaseMethods.class.getName()).log(Level.SEVERE, null, ex);
        }

        return false;
    }

    /**
     * Does nothing when the database is not connected. Otherwise it makes sure a row exists for
     * the normalised name, refreshes its time and size, streams the file content into the row's
     * BLOB, and evicts the cached symbol.
     */
    public void insertDXFDocument(String cellName, File tempFile) throws SQLException, IOException {
        Database db = getDatabase();
        if (db.isConnected()) {
            String[] x = cellName.split("\\.");
            String dxfName = cellName;
            // Names without a dot, or with exactly one dot and another extension, get ".dxf".
            // "cab" and "cab.dg" both become "cab.dxf", "cab.DXF" is kept and then lowercased, and
            // "a.b.c" stays as it is.
            if (x.length == 1 || x.length == 2 && !x[1].equalsIgnoreCase("dxf")) {
                dxfName = x[0] + ".dxf";
            }
            cellName = dxfName.toLowerCase();
            // Clearing any existing blob first makes the streamed data below replace old content
            // rather than merge with it.
            PreparedStatement ps = db.getPreparedStatement(DXFCellsDatabaseMethods.class + ".insertDXFDocument#emptyBlob", "update DXF_CELLS set DC_DATA=EMPTY_BLOB() where DC_NAME=?");
            ps.setString(1, cellName);
            ps.executeUpdate();

            try {
                // The insert fails, for example when the row already exists, and the catch branch
                // then updates only the time and size. DC_SIZE is the length of tempFile itself.
                ps = db.getPreparedStatement(DXFCellsDatabaseMethods.class + ".insertDXFDocument#insertBlob",
                        "insert into DXF_CELLS(DC_NAME, DC_TIME, DC_SIZE, DC_DATA)  values(?, ?, ?, EMPTY_BLOB())");
                ps.setString(1, cellName);
                ps.setDate(2, new Date(System.currentTimeMillis()));
                ps.setLong(3, tempFile.length());
                ps.executeUpdate();
            } catch (SQLException se) {
                ps = db.getPreparedStatement(DXFCellsDatabaseMethods.class + ".insertDXFDocument#updateData",
                        "update DXF_CELLS set DC_TIME=?, DC_SIZE=? where DC_NAME=?");
                ps.setDate(1, new Date(System.currentTimeMillis()));
                ps.setLong(2, tempFile.length());
                ps.setString(3, cellName);
                ps.executeUpdate();
            }

            // Selecting for update locks the row and returns a writable BLOB locator, which the
            // Oracle-specific getBLOB exposes for setBytes.
            ps = db.getPreparedStatement(DXFCellsDatabaseMethods.class + ".insertDXFDocument#updateBlob",
                    "select DC_DATA from DXF_CELLS where DC_NAME = ? for update");
            ps.setString(1, cellName);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                BLOB blob = ((OracleResultSet) rs).getBLOB("DC_DATA");
                final int chunkSize = blob.getChunkSize();
                byte[] buffer = new byte[chunkSize];
                // BLOB positions are 1-based. Each setBytes result advances the offset, so with a
                // chunk size of 8132, two full reads move it from 1 to 8133 and then to 16265.
                long offset = 1;

                //write binary stream data into BLOB
                InputStream is = FileUtil.getZipInputStream(tempFile, cellName);
                int bytesRead;

                while ((bytesRead = is.read(buffer)) != -1) {
                    offset += blob.setBytes(offset, buffer, 0, bytesRead);
                }
                is.close();
            }
            rs.close();

            // Removing the cached entry makes the next getDXFDocument call load the new data from
            // the database.
            DXFFactory.getFactory((IfcaDatabase) db, DXFFactory.class).removeSymbol(cellName);
        }
    }

    /**
     * Returns the document parsed from the blob of the first row whose name, stripped and
     * lowercased, equals the lowercased key. It returns null when there is no row or the blob is
     * NULL.
     */
    private DXFDocument selectDXFDocument(String regex, String symbolKey, PointOfView pointOfView)
            throws SQLException, IOException {
        IfcaDatabase db = getDatabase();
        DXFFactory dXFFactory = DXFFactory.getFactory(db, DXFFactory.class);
        String sql = String.format("select DC_NAME, DC_DATA from DXF_CELLS where lower(REGEXP_REPLACE(DC_NAME, '%s', '', 1, 0, 'i'))=lower(?)", regex);
        // The point of view is part of the cache key, so each view keeps its own statement,
        // matching the regex formatted into the SQL.
        PreparedStatement ps = db.getPreparedStatement(DXFCellsDatabaseMethods.class + ".getDXFDocument." + pointOfView, sql);

        synchronized (ps) {
            ps.setObject(1, symbolKey.toLowerCase());
            try (ResultSet rs = ps.executeQuery();) {
                if (rs.next()) {
                    Blob blob = rs.getBlob(2);
                    if (Objects.nonNull(blob)) {
                        // The blob stream is closed once createSymbol returns, so the factory must
                        // read the whole stream inside that call.
                        try (InputStream inputStream = blob.getBinaryStream();) {
                            return dXFFactory.createSymbol(inputStream, rs.getString(1));
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Uses the placeholder for the view's scene type when the catalog object has no document. In a
     * SymbolTool view, the J2DInstance is still built, but around a null document.
     */
    public J2DInstance createJ2DInstance(final J2DView j2DView, final Instance instance, final PointOfView pointOfView) throws SQLException, IOException {
        final CatalogObject catalogObject = instance.getCatalogObject();
        J2DDXFDocument j2DDXFDocument = createJ2DDXFDocument(catalogObject, pointOfView);
        if (Objects.isNull(j2DDXFDocument)) {
            j2DDXFDocument = createJ2DMissingSymbol(j2DView.getSceneType());
        }
        return createJ2DInstance(instance, j2DDXFDocument);
    }

    private J2DDXFDocument createJ2DDXFDocument(final CatalogObject catalogObject, final PointOfView pointOfView) throws SQLException, IOException {
        final DXFDocument dxfDocument = getCatalogObjectDXFDocument(catalogObject, pointOfView);
        if (Objects.nonNull(dxfDocument)) {
            return new J2DDXFDocument(dxfDocument, 100000.0);
        }
        return null;
    }

    /**
     * Rack views get the rack placeholder and SymbolTool gets null. Every other scene type,
     * including null, gets the net placeholder.
     */
    private J2DDXFDocument createJ2DMissingSymbol(SceneType sceneGraphType) {
        final J2DSymbolFactory j2DSymbolFactory = J2DSymbolFactory.getFactory(getDatabase(), J2DSymbolFactory.class);
        if (sceneGraphType == SceneType.Rack) {
            return j2DSymbolFactory.createMissingRackSymbol(100000.0);
        } else if (sceneGraphType == SceneType.SymbolTool) {
            return null;
        } else {
            return j2DSymbolFactory.createMissingNetSymbol(100000.0);
        }
    }

    /**
     * Control instances need their own node type, and every other Instance gets a plain
     * J2DInstance.
     */
    private static J2DInstance createJ2DInstance(final Instance instance, J2DDXFDocument j2DDXFDocument) {
        if (instance instanceof Control) {
            return new J2DControl((Control) instance, j2DDXFDocument);
        } else {
            return new J2DInstance(instance, j2DDXFDocument);
        }
    }

    /**
     * Renders a {@link PortInstance} using the symbolic representation of its
     * {@link PortType}.
     *
     * @param port
     * @param portType
     * @return an instance of {@link J2DPortInstance}
     * @throws java.io.IOException
     * @throws java.sql.SQLException
     */
    public J2DPortInstance createJ2DPortInstance(final PortInstance port, final PortType portType) throws IOException, SQLException {
        // Always uses the top view. The document is wrapped without a null check, so a port type
        // whose symbol is missing yields a J2DDXFDocument built from null.
        final DXFDocument dxfDocument = getDXFDocument(portType.getSymbol(), PointOfView.TOP);
        final J2DDXFDocument j2DDXFDocument = new J2DDXFDocument(dxfDocument, 100000.0);
        final PortInstallation installationCopy = new PortInstallation(portType, new Point3d(), 0.0); // install in origin
        // build is called before returning, so callers receive a node whose geometry is already
        // assembled.
        final J2DPortInstance j2dportInstance = new J2DPortInstance(port, installationCopy, j2DDXFDocument, 1.0);
        j2dportInstance.build();
        return j2dportInstance;
    }

    /**
     * With useSymbol, the symbol node is returned without calling build. Otherwise a plain slot
     * node is built from the slot geometry alone, and no symbol lookup happens.
     */
    public J2DSlotInstance createJ2DSlotInstance(final Slot slot, final SlotType slotType, final boolean useSymbol) throws SQLException, IOException {
        // Build a slot just to carry the slot type and derive a J2DSlotInstance...
        SlotInstance slotInstance = new SlotInstance(slot.getId(), "", true, slot, new Instance(-1L, "", null));
        slotInstance.setMountingPoint(new Point3d());
        slotInstance.setMountingAngle(0.0);
        J2DSlotInstance j2DSlotInstance = null;
        if (useSymbol) {
            final DXFDocument dxfDocument = getDXFDocument(slotType.getSymbol(), PointOfView.TOP);
            final J2DDXFDocument j2DDXFDocument = new J2DDXFDocument(dxfDocument, 100000.0);
            j2DSlotInstance = new J2DSymbolSlotInstance(slotInstance, j2DDXFDocument);
        } else {
            j2DSlotInstance = new J2DSlotInstance(slotInstance);
            j2DSlotInstance.build();
        }
        return j2DSlotInstance;
    }

    public J2DPin createJ2DPin(final Pin pin, final PinType pinType) throws IOException, SQLException {
        // As for ports, the top-view document is wrapped without a null check and the pin is
        // installed at the origin with angle 0 before build.
        final DXFDocument dxfDocument = getDXFDocument(pinType.getSymbol(), PointOfView.TOP);
        final J2DDXFDocument j2DDXFDocument = new J2DDXFDocument(dxfDocument, 100000.0);
        final PinInstallation installationCopy = new PinInstallation(pinType, new Point3d(), 0.0); // install in origin
        final J2DPin j2dpinInstance = new J2DPin(pin, installationCopy, j2DDXFDocument);
        j2dpinInstance.build();
        return j2dpinInstance;
    }

    private static void logMessageUnknownSymbol(CatalogObject catalogObject, PointOfView pointOfView) {
        // Shows "?" in the message when the object has no cached name for that view.
        final String symbolName = Optional.ofNullable(catalogObject.getSymbolName(pointOfView)).orElse("?");
        // The bundle pattern is filled with the object name, the view name and the symbol name, in
        // that order.
        final String message = String.format(RESOURCE.getString("fb7dba7a-8ffd-4375-94a9-df16311b5226"), catalogObject.getName(), pointOfView.name(), symbolName);
        LOG.log(Level.INFO, "%s", message);
    }
}
