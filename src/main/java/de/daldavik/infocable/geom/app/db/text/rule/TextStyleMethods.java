/*
 * Reads and writes text styles in TEXT_REGEL_TEXTSTYLE and keeps TextStyleFactory, the in-memory
 * cache for the database, in step with each change. Reads fill the cache only for styles not yet
 * in it. Insert, update and delete change the row first and the cache after the statement runs, so
 * a failing statement leaves the cache unchanged. Flags are stored as "j" or "n" and colors as an
 * index, turned into a Color through GeometryAttributeMethods on read and back into an index
 * through ColorFactory on write. Prepared statements come from the database under a per-method key
 * and are used inside a block synchronized on that statement.
 */
package de.daldavik.infocable.geom.app.db.text.rule;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.geom.GeometryAttributeMethods;
import de.daldavik.infocable.geom.app.db.text.factory.TextStyleFactory;
import de.daldavik.infocable.model.factory.ColorFactory;
import de.daldavik.infocable.model.instance.text.style.TextStyle;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manipulation der Daten in der Tabelle TEXT_REGEL_TEXTSTYLE.
 *
 */
public class TextStyleMethods extends IfcaDatabaseMethods {

    /**
     * Wandelt den übergebenen Wahrheitswert in ein Zeichen für den korrespondieren Datenbankwert um.
     */
    private static final Function<Boolean, String> DB_FORMAT = b -> b.booleanValue() ? "j" : "n";

    private TextStyleMethods(Database database) {
        super(database);
    }

    /**
     * Returns the instance registered with the database, creating and registering it on the first
     * call.
     */
    public static TextStyleMethods getInstance(Database db) {
        TextStyleMethods textStyleMethods = db.getDatabaseMethods(TextStyleMethods.class); //für jeweilige Datenbank die entspr. Datenmanipulationsklasse s. Database-Classe
        if (Objects.isNull(textStyleMethods)) {
            textStyleMethods = new TextStyleMethods(db);
            db.addDatabaseMethods(textStyleMethods);
        }
        return textStyleMethods;
    }

    
    /**
     * Loads every row but builds a TextStyle only for ids the cache lacks, so cached instances are
     * kept as they are and are not refreshed from the table. A SQLException is logged rather than
     * thrown, and the method then returns whatever the cache holds.
     */
    public List<TextStyle> getAllTextStyles() throws SQLException {
        IfcaDatabase db = getDatabase();
        TextStyleFactory textStyleFactory = TextStyleFactory.getFactory(db, TextStyleFactory.class);
        String sql = "select STY_ID, STY_NAME, STY_SCHRIFTART, STY_HOE, STY_AUSRICHT,        STY_FARBE, STY_ZEI_ABST, STY_OPT_FETT, STY_OPT_KURSIV, STY_OPT_UNTERSTRICH from TEXT_REGEL_TEXTSTYLE  order by STY_NAME";
        try ( Statement s = db.createStatement();
                ResultSet rs = s.executeQuery(sql);) {
            GeometryAttributeMethods lineStyleMethods = GeometryAttributeMethods.getInstance(db);
            while (rs.next()) {
                long styId = rs.getLong(1);
                if (Objects.isNull(textStyleFactory.getTextStyle(styId))) {
                    Color color = lineStyleMethods.getColor(rs.getInt(6));
                    // After the font, the constructor takes STY_HOE, then STY_ZEI_ABST, then
                    // STY_AUSRICHT, an order that differs from the select list. A flag counts as
                    // true only for exactly "j"; "n", any other value or null gives false.
                    TextStyle textStyle = new TextStyle(
                            styId,
                            rs.getString(2), // name
                            rs.getString(3), // font
                            rs.getInt(4),
                            rs.getInt(7),
                            rs.getInt(5),
                            color,
                            "j".equals(rs.getString(8)), // BOLD
                            "j".equals(rs.getString(9)), // ITALIC
                            "j".equals(rs.getString(10)));
                    textStyleFactory.addTextStyle(textStyle);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(TextStyleMethods.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
        // The in-memory sort by name orders the whole cache, including styles added through
        // insertTextStyle, so the order by in the query does not decide the result.
        List<TextStyle> textStyles = textStyleFactory.getTextStyles();
        textStyles.sort((ts1, ts2) -> ts1.getName().compareTo(ts2.getName()));
        return textStyles;
    }

    /**
     * Looks in the cache first and queries only on a miss. A found row is cached. A missing name
     * yields an empty TextStyle that is not cached, so the next call for that name queries again.
     * If the query throws, the error is logged and null is returned, because the placeholder is
     * assigned only after the query succeeds. When several rows share the name, only the first is
     * used.
     */
    public TextStyle getTextStyleByName(String styName) {
        IfcaDatabase db = getDatabase();
        TextStyleFactory textStyleFactory = TextStyleFactory.getFactory(db, TextStyleFactory.class);
        TextStyle textStyle = textStyleFactory.getTextStyleByName(styName);
        if (Objects.isNull(textStyle)) {
            GeometryAttributeMethods lineStyleMethods = GeometryAttributeMethods.getInstance(db);
            String sql = "select STY_ID, STY_NAME, STY_SCHRIFTART, STY_HOE, STY_AUSRICHT,        STY_FARBE, STY_ZEI_ABST, STY_OPT_FETT, STY_OPT_KURSIV, STY_OPT_UNTERSTRICH from TEXT_REGEL_TEXTSTYLE where STY_NAME=?";
            try {
                PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".getTextStyleByName", sql);
                // The statement is shared under its key, so binding and executing happen under its
                // lock; this keeps another thread from rebinding it in between.
                synchronized (ps) {
                    ps.setString(1, styName);
                    try (ResultSet rs = ps.executeQuery();) {
                        if (Objects.nonNull(rs) && rs.next()) {
                            Color color = lineStyleMethods.getColor(rs.getInt(6));
                            textStyle = new TextStyle(
                                    rs.getLong(1), // id
                                    rs.getString(2), // name
                                    rs.getString(3), // font
                                    rs.getInt(4),
                                    rs.getInt(7),
                                    rs.getInt(5),
                                    color,
                                    "j".equals(rs.getString(8)), // BOLD
                                    "j".equals(rs.getString(9)), // ITALIC
                                    "j".equals(rs.getString(10)));
                            textStyleFactory.addTextStyle(textStyle);
                        }
                    }
                    if (Objects.isNull(textStyle)) {
                        textStyle = new TextStyle(); // Null Object
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(GeometryAttributeMethods.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            }
        }
        return textStyle;
    }

    /**
     * Takes a new key from getPrimaryKey before inserting, then binds name, font, height,
     * alignment, flags, color index and key; the SQL fills the remaining columns with fixed zero
     * or "n" defaults. The passed object is handed to the cache and returned with the new id set
     * on it.
     */
    public TextStyle insertTextStyle(TextStyle newTextStyle) throws SQLException {
        IfcaDatabase db = getDatabase();
        ColorFactory colorFactory = ColorFactory.getFactory(db, ColorFactory.class);
        String sql = "insert into INFOCABLE.TEXT_REGEL_TEXTSTYLE  (STY_NAME, STY_SCHRIFTART, STY_HOE, STY_AUSRICHT, STY_OPT_FETT, STY_OPT_KURSIV,   STY_OPT_UNTERSTRICH, STY_FARBE, STY_ID,  STY_BREI, STY_NEIGUNG, STY_OPT_UEBERSTRICH, STY_OPT_BRUCH, STY_OPT_HINTERGR,   STY_ZEI_ABST_LW, STY_ZEI_ABST_X, STY_ZEI_ABST_Y,  STY_ZEI_RICHTUNG, STY_ZEI_OPT_ABST_FEST, STY_ZEI_OPT_HOCH,   STY_ZEI_OPT_TIEF, STY_OPT_AUSRICHTVOLLST, STY_ZEI_ABST_TYP, STY_ZEI_ABST) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 'n', 'n', 'n', 0, 0, 0, 0, 'n', 'n', 'n', 'n', 0, ?)";
        long styId = db.getPrimaryKey("TEXT_REGEL_TEXTSTYLE");
        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".insertTextStyle", sql);
        synchronized (ps) {
            ps.setString(1, newTextStyle.getName());
            ps.setString(2, newTextStyle.getFontName());
            // The height is written to both STY_HOE and STY_BREI; parameter 11 is the line spacing
            // for STY_ZEI_ABST, the last column in the list.
            ps.setDouble(3, newTextStyle.getHeightMM());
            ps.setInt(4, newTextStyle.getAlignment());
            ps.setString(5, DB_FORMAT.apply(newTextStyle.isBold()));
            ps.setString(6, DB_FORMAT.apply(newTextStyle.isItalic()));
            ps.setString(7, DB_FORMAT.apply(newTextStyle.isUnderlined()));
            ps.setInt(8, colorFactory.getColorIndex(newTextStyle.getColor()));
            ps.setLong(9, styId);
            ps.setDouble(10, newTextStyle.getHeightMM());
            ps.setInt(11, newTextStyle.getLineSpacing());
            ps.execute();
            TextStyleFactory.getFactory(db, TextStyleFactory.class).addTextStyle(newTextStyle);
            newTextStyle.setStyId(styId);
        }
        return newTextStyle;
    }

    /**
     * Writes all editable columns for the row with the style's id, again storing the height in
     * STY_BREI as well. It then copies the values onto the cached style with that id, so holders
     * of the cached instance see the change. The style must already be in the cache, because a
     * null lookup would fail at the first setter.
     */
    public void updateTextStyle(TextStyle textStyle) throws SQLException {
        IfcaDatabase db = getDatabase();
        ColorFactory colorFactory = ColorFactory.getFactory(db, ColorFactory.class);
        String sql = "update INFOCABLE.TEXT_REGEL_TEXTSTYLE set STY_NAME=?, STY_SCHRIFTART=?, STY_HOE=?, STY_AUSRICHT=?,    STY_OPT_FETT=?, STY_OPT_KURSIV=?, STY_OPT_UNTERSTRICH=?, STY_FARBE=?, STY_BREI=?, STY_ZEI_ABST=? where STY_ID=?";
        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".editTextStyle", sql);
        synchronized (ps) {
            ps.setString(1, textStyle.getName());
            ps.setString(2, textStyle.getFontName());
            ps.setDouble(3, textStyle.getHeightMM());
            ps.setInt(4, textStyle.getAlignment());
            ps.setString(5, DB_FORMAT.apply(textStyle.isBold()));
            ps.setString(6, DB_FORMAT.apply(textStyle.isItalic()));
            ps.setString(7, DB_FORMAT.apply(textStyle.isUnderlined()));
            ps.setInt(8, colorFactory.getColorIndex(textStyle.getColor()));
            ps.setDouble(9, textStyle.getHeightMM());
            ps.setInt(10, textStyle.getLineSpacing());
            ps.setLong(11, textStyle.getStyId());
            ps.execute();
            TextStyle factoryStyle = TextStyleFactory.getFactory(db, TextStyleFactory.class).getTextStyle(textStyle.getStyId());
            factoryStyle.setName(textStyle.getName());
            factoryStyle.setFontName(textStyle.getFontName());
            factoryStyle.setHeightMM(textStyle.getHeightMM());
            factoryStyle.setAlignment(textStyle.getAlignment());
            factoryStyle.setBold(textStyle.isBold());
            factoryStyle.setItalic(textStyle.isItalic());
            factoryStyle.setUnderlined(textStyle.isUnderlined());
            factoryStyle.setColor(textStyle.getColor());
            factoryStyle.setHeightMM(textStyle.getHeightMM());
            factoryStyle.setLineSpacing(textStyle.getLineSpacing());
        }
    }

    /**
     * Returns the distinct style names used by rule attributes whose ATT_ID occurs in
     * TEXT_KTI_BASE or TEXT_POI_BASE. The union all can repeat ids, and the outer distinct removes
     * the duplicate names. Unlike the lookups above, a SQLException here reaches the caller.
     */
    public List<String> getUsedTextStyleNames() throws SQLException {
        List<String> styleNames = new ArrayList<>(2);
        String sql = "select distinct a.ATT_TSNAME from (select ATT_ID from INFOCABLE.TEXT_KTI_BASE       union all      select ATT_ID from INFOCABLE.TEXT_POI_BASE) t,       TEXT_REGEL_ATTRIB a where a.ATT_ID=t.ATT_ID";
        IfcaDatabase db = getDatabase();
        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() + ".getUsedTextStyleNames", db.prepareSql(sql)); // muss smart-formatiert werden
        synchronized (ps) {
            try (ResultSet rs = ps.executeQuery();) {
                while (rs.next()) {
                    styleNames.add(rs.getString(1));
                }
            }
        }
        return styleNames;
    }

    /**
     * Deletes the row by id and then drops the style from the cache by the same id; a delete that
     * throws leaves the cached style in place.
     */
    public void removeTextStyle(TextStyle textStyle) throws SQLException {
        IfcaDatabase db = getDatabase();
        String sql = "delete from INFOCABLE.TEXT_REGEL_TEXTSTYLE where STY_ID=?";
        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName() +".removeTextStyle", sql);
        synchronized (ps) {
            ps.setObject(1, textStyle.getStyId());
            ps.executeUpdate();
            TextStyleFactory.getFactory(db, TextStyleFactory.class).removeTextStyleById(textStyle.getStyId());
        }
    }
}
