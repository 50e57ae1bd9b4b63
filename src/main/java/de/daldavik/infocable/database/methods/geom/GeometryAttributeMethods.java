package de.daldavik.infocable.database.methods.geom;

import de.daldavik.cafm.dxf.ACIColorTable;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.core.database.Database;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.factory.ColorFactory;
import de.daldavik.infocable.model.factory.DefaultDashes;
import de.daldavik.infocable.model.factory.PathWayFactory;
import de.daldavik.infocable.model.factory.ZoneFactory;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GeometryAttributeMethods extends IfcaDatabaseMethods {

    private static final Logger LOG = Logger.getLogger(GeometryAttributeMethods.class.getName());

    static {
        LOG.addHandler(LoggingHandler.getInstance());
    }

    /**
     * Linienstil, der verwendet wird, wenn kein Stil in der Datenbank gefunden wird.
     */
    public static final LineStyle DEFAULT_LINE_STYLE = new LineStyle(Color.RED, 0.0f, new float[]{});

    private GeometryAttributeMethods(final Database database) {
        super(database);
    }

    public static GeometryAttributeMethods getInstance(final IfcaDatabase database) {
        // One instance is registered per database. Two threads that both find none may each create
        // and add one.
        GeometryAttributeMethods lineStyleMethods = database.getDatabaseMethods(GeometryAttributeMethods.class);
        if (lineStyleMethods == null) {
            lineStyleMethods = new GeometryAttributeMethods(database);
            database.addDatabaseMethods(lineStyleMethods);
        }
        return lineStyleMethods;
    }

    /**
     * Gibt den Stil einer Zonenlinie anhand der für die Linie angegebenen
     * STY_ID zurück. Sollte das Stilobjekt ermittelt worden sein, dann
     * wird dieses in der ZoneFactory gespeichert und muss nicht öfter aus der
     * Datenbank ermittelt werden.
     *
     * @param styId ID der LineStyle.
     * @return ZoneLineStyle oder wenn dieser in der Datenbankabfrage nicht
     * gefunden werden kann null.
     * @throws SQLException
     */
    public LineStyle getZoneLineStyle(long styId) throws SQLException {
        final IfcaDatabase db = getDatabase();
        final ZoneFactory zoneFactory = ZoneFactory.getFactory(db, ZoneFactory.class);

        LineStyle lineStyle = zoneFactory.getZoneLineStyle(styId);
        if (lineStyle == null) {
            final String sql = "select STY_ID, lower(SYMBOL), COLOR_INDEX, LINE_STYLE, LINE_WIDTH from ZONSTYLES_CFG where STY_ID=?";
            final PreparedStatement ps = db.getPreparedStatement(GeometryAttributeMethods.class + "#getZoneLineStyle", sql);
            // The prepared statement is shared under the same key across callers, so parameter
            // binding and execution must stay inside one lock on it; otherwise a concurrent call
            // could overwrite the STY_ID before executeQuery runs.
            synchronized (ps) {
                ps.setLong(1, styId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        final String symbol = rs.getString(2);
                        final int colorIndex = rs.getInt(3);
                        final int style = rs.getInt(4);
                        final int width = rs.getInt(5);
                        // The width from the table is passed twice, as the stored width and as the
                        // drawing width. The colour goes through getColor, so an index missing
                        // from COLOR_TABLE still yields the ACI colour.
                        lineStyle = new LineStyle(styId, symbol, colorIndex, width, style, getColor(colorIndex), width, DefaultDashes.getDashCode(style));
                        zoneFactory.putZoneLineStyle(lineStyle);
                    }
                }
            }
        }
        return lineStyle;
    }

    /**
     * Gibt den Stil einer Zonenlinie anhand des Symbols zurück. Sollte das
     * Stilobjekt ermittelt worden sein, dann wird dieses in der ZoneFactory
     * gespeichert und muss nicht öfter aus der Datenbank ermittelt werden.
     *
     * @param symbol Symbol der LineStyle.
     * @return LineStyle oder wenn dieser in der Datenbankabfrage nicht
     * gefunden werden kann null.
     * @throws SQLException
     */
    @Deprecated
    public LineStyle getZoneLineStyleNoStyId(String symbol) throws SQLException {
        final IfcaDatabase db = getDatabase();
        final ZoneFactory zoneFactory = ZoneFactory.getFactory(db, ZoneFactory.class);

        LineStyle lineStyle = zoneFactory.getZoneLineStyleNoStyId(symbol);
        if (lineStyle == null) {
            // SYMBOL is compared with lower() on both sides, so the match is case-insensitive, and
            // the returned symbol is lowercased too. With several matching rows only the first one
            // read is used.
            final String sql = "select lower(SYMBOL), COLOR_INDEX, LINE_STYLE, LINE_WIDTH from ZONSTYLES_CFG where lower(SYMBOL)=lower(?)";
            final PreparedStatement ps = db.getPreparedStatement(GeometryAttributeMethods.class + "#getZoneLineStyleNoStyId", sql);
            synchronized (ps) {
                ps.setString(1, symbol);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        final int colorIndex = rs.getInt(2);
                        final int style = rs.getInt(3);
                        final int width = rs.getInt(4);
                        // Symbol lookups carry no STY_ID, so the style is built with id 0 and
                        // cached only in the symbol-keyed map of the ZoneFactory, not under an id.
                        lineStyle = new LineStyle(0l, rs.getString(1), colorIndex, width, style, getColor(colorIndex), width, DefaultDashes.getDashCode(style));
                        zoneFactory.putZoneLineStyleNoStyId(lineStyle);
                    }
                }
            }
        }
        return lineStyle;
    }

    /**
     * Gibt den Stil einer Leitung anhand der für die Linie angegebenen
     * STY_ID zurück. Sollte das Stilobjekt ermittelt worden sein, dann
     * wird dieses in der PathWayFactory gespeichert und muss nicht öfter aus der
     * Datenbank ermittelt werden.
     *
     * @param styId ID der LineStyle.
     * @return LineStyle oder wenn dieser in der Datenbankabfrage nicht
     * gefunden werden kann {@link #DEFAULT_LINE_STYLE}.
     * @throws SQLException
     */
    public LineStyle getLineStyle(long styId) throws SQLException {
        final IfcaDatabase db = getDatabase();
        final PathWayFactory pathWayFactory = PathWayFactory.getFactory(db, PathWayFactory.class);

        LineStyle lineStyle = pathWayFactory.getLineStyle(styId);
        if (lineStyle == null) {
            final String sql = "select STY_ID, lower(SYMBOL), COLOR_INDEX, LINE_STYLE, LINE_WIDTH from LINES_CFG where STY_ID=?";
            final PreparedStatement ps = db.getPreparedStatement(this.getClass() + "#getLineStyle", sql);
            synchronized (ps) {
                ps.setLong(1, styId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        final String symbol = rs.getString(2);
                        final int colorIndex = rs.getInt(3);
                        final int style = rs.getInt(4);
                        final int width = rs.getInt(5);
                        lineStyle = new LineStyle(styId, symbol, colorIndex, width, style, getColor(colorIndex), width, DefaultDashes.getDashCode(style));
                        pathWayFactory.putLineStyle(lineStyle);
                    }
                }
            }
        }

        // Only this lookup falls back to DEFAULT_LINE_STYLE; the zone and symbol lookups return
        // null when no row matches. The default is not put into the PathWayFactory, so an unknown
        // STY_ID queries the database again on every call.
        return Optional.ofNullable(lineStyle).orElse(DEFAULT_LINE_STYLE);
    }

    /**
     * Gibt den Stil einer Leitung anhand des Symbols zurück. Falls der Stil
     * nicht in der Datenbank gefunden wurde, so wird null zurückgegeben.
     * Sollte das Stilobjekt ermittelt worden sein, dann wird dieses in der
     * PathWayFactory gespeichert und muss nicht öfter aus der Datenbank
     * ermittelt werden.
     *
     * @param symbol Symbol der LineStyle.
     * @return LineStyle oder wenn dieser in der Datenbankabfrage nicht
     * gefunden werden kann null.
     * @throws SQLException
     */
    @Deprecated
    public LineStyle getLineStyleNoStyId(String symbol) throws SQLException {
        final IfcaDatabase db = getDatabase();
        final PathWayFactory pathWayFactory = PathWayFactory.getFactory(db, PathWayFactory.class);

        LineStyle lineStyle = pathWayFactory.getLineStyleNoStyId(symbol);
        if (lineStyle == null) {
            final String sql = "select lower(SYMBOL), COLOR_INDEX, LINE_STYLE, LINE_WIDTH from LINES_CFG where lower(SYMBOL)=lower(?)";
            final PreparedStatement ps = db.getPreparedStatement(this.getClass() + "#getLineStyleNoStyId", sql);
            synchronized (ps) {
                ps.setString(1, symbol);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        final int colorIndex = rs.getInt(2);
                        final int style = rs.getInt(3);
                        final int width = rs.getInt(4);
                        lineStyle = new LineStyle(0l, rs.getString(1), colorIndex, width, style, getColor(colorIndex), width, DefaultDashes.getDashCode(style));
                        pathWayFactory.putLineStyleNoStyId(lineStyle);
                    }
                }
            }
        }
        return lineStyle;
    }

    /**
     * Aktualisiert den Linienstil.
     *
     * @param lineStyle der Linienstil.
     * @param lineType Linientyp (wird nicht ausgewertet).
     * @return Rückgabe, ob die Aktualisierung erfolgreich verlaufen ist
     */
    public boolean updateLineStyle(LineStyle lineStyle, String lineType) {
        boolean ok = true;
        IfcaDatabase db = this.getDatabase();
        // The update targets STYLES_CFG, while the reads use LINES_CFG and ZONSTYLES_CFG. Cached
        // LineStyle objects in the factories are not changed by this method.
        String sql = "update INFOCABLE.STYLES_CFG set COLOR_INDEX=?, LINE_STYLE=?, LINE_WIDTH=?, SYMBOL=? where STY_ID=?";
        try {
            PreparedStatement ps = db.getPreparedStatement("GeometryAttributeMethods.updateLineStyle", sql);
            // The transaction starts before the lock is taken and commits after it is released. On
            // SQLException it is rolled back and false is returned; no exception reaches the
            // caller.
            db.startTransaction();
            synchronized (ps) {
                ps.setObject(1, lineStyle.getColorIndex());
                ps.setObject(2, lineStyle.getLineStyleNumber());
                ps.setObject(3, lineStyle.getLineWidth());
                ps.setObject(4, lineStyle.getSymbol());
                // The row is matched by STY_ID, so a style built by a symbol lookup, which has id
                // 0, addresses the row with STY_ID 0.
                ps.setObject(5, lineStyle.getId());
                ps.execute();
            }
            db.commitTransaction();
        } catch (SQLException ex) {
            LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            db.rollbackTransaction();
            ok = false;
        }
        return ok;
    }

    public void initColorFactory() {
        final IfcaDatabase db = this.getDatabase();
        final ColorFactory colorFactory = ColorFactory.getFactory(db, ColorFactory.class);
        try {
            // The table is reloaded only when the factory holds fewer colours than COLOR_TABLE has
            // rows. Colours cached singly by getColor or getColorIndex count toward that number,
            // so a partly filled factory skips the reload once it holds as many entries as the
            // table has rows.
            if (colorFactory.getNumberOfColors() < colorCount()) {
                String sql = "select R, G, B, COLOR_INDEX from INFOCABLE.COLOR_TABLE order by COLOR_INDEX";
                PreparedStatement ps = db.getPreparedStatement(GeometryAttributeMethods.class + "#getColors", sql);
                synchronized (ps) {
                    try (ResultSet rs = ps.executeQuery()) {
                        while (rs.next()) {
                            // Rows are keyed by COLOR_INDEX, so a repeated index overwrites the
                            // colour from an earlier row. A failed query is only logged, and the
                            // factory keeps whatever it held before.
                            colorFactory.putColor(rs.getInt(4), new Color(rs.getInt(1), rs.getInt(2), rs.getInt(3)));
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

    public int colorCount() throws SQLException {
        final String sql = "select count(COLOR_INDEX) from INFOCABLE.COLOR_TABLE";
        // The count is recomputed by a fresh statement on every call, and that statement is closed
        // together with its result set.
        try (Statement s = this.getDatabase().createStatement(); ResultSet rs = s.executeQuery(sql)) {
            if (rs.next()) {
                return rs.getInt(1);
            }
        }
        // This is reached only if the count query returns no row.
        return 0;
    }

    /**
     * Gibt die Farbe zurück, die dem Farbindex der Geometrieattribute
     * entspricht. Ist der Index nicht in der Farbtabelle, wird die ACI-Farbe
     * zurückgegeben.
     */
    public Color getColor(int colorIndex) {
        final IfcaDatabase db = this.getDatabase();
        final ColorFactory colorFactory = ColorFactory.getFactory(db, ColorFactory.class);
        Color color = colorFactory.getColor(colorIndex);
        if (Objects.isNull(color)) {
            try {
                String sql = "select R, G, B from INFOCABLE.COLOR_TABLE where COLOR_INDEX=?";
                PreparedStatement ps = db.getPreparedStatement(GeometryAttributeMethods.class + ".getColor", sql);
                synchronized (ps) {
                    ps.setLong(1, colorIndex);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            color = new Color(rs.getInt(1), rs.getInt(2), rs.getInt(3));
                            colorFactory.putColor(colorIndex, color);
                        }
                    }
                }
            } catch (SQLException ex) {
                LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            }
        }
        // An index not in COLOR_TABLE, or one whose lookup failed with a logged SQLException,
        // falls back to the ACI table. The fallback colour is not cached, so the same miss queries
        // the database again next time.
        return Optional.ofNullable(color)
            .orElseGet(() -> ACIColorTable.getACIColor(colorIndex));
    }

    /**
     * Gibt den Farbindex zurück, der der Farbe entspricht, die übergeben wurde,
     * oder 0, wenn keiner gefunden wird.
     */
    public int getColorIndex(Color color) {
        final IfcaDatabase db = this.getDatabase();
        final ColorFactory colorFactory = ColorFactory.getFactory(db, ColorFactory.class);
        Integer colorIndex = colorFactory.getColorIndex(color);
        if (Objects.isNull(colorIndex)) {
            try {
                String sql = "select COLOR_INDEX from INFOCABLE.COLOR_TABLE where R=? and G=? and B=?";
                PreparedStatement ps = db.getPreparedStatement(GeometryAttributeMethods.class + ".getColorIndex", sql);
                synchronized (ps) {
                    // A null colour throws a NullPointerException here when it is not found in the
                    // factory cache.
                    ps.setInt(1, color.getRed());
                    ps.setInt(2, color.getGreen());
                    ps.setInt(3, color.getBlue());
                    try (ResultSet rs = ps.executeQuery()) {
                        // The match is exact on R, G and B, and the alpha channel is ignored. If
                        // several indices share one RGB value, only the first row read is used.
                        if (rs.next()) {
                            colorIndex = rs.getInt(1);
                            colorFactory.putColor(colorIndex, color);
                        }
                    }
                }
            } catch (SQLException ex) {
                LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            }
        }
        // A colour without a table entry maps to 0, the same value as a real index 0, so callers
        // cannot tell the two apart.
        return Objects.isNull(colorIndex) ? 0 : colorIndex;
    }

    /**
     * Lädt die Farbtabelle in die ColorFactory und gibt die Farbe zurück,
     * die der übergebenen Farbe ähnlich ist.
     *
     * @param originalColor Ursprungsfarbe
     * @return ähnliche Farbe laut ColorFactory
     */
    public Color getSimilarColor(Color originalColor) {
        final ColorFactory colorFactory = ColorFactory.getFactory(
            this.getDatabase(), ColorFactory.class);
        // The colour table is loaded before the search, so that the similarity lookup sees every
        // colour from COLOR_TABLE and not just the ones cached so far.
        this.initColorFactory();
        return colorFactory.getSimilarColor(originalColor);
    }
}
