/*
 * Shared helpers for writing free text rows: picking the next EXTRA label for an owner, mapping
 * colours to and from palette indexes, and writing booleans as the single letters the text tables
 * store. The label queries run on prepared statements cached in the database under fixed keys and
 * locked while in use. Colour lookups go through the same database's GeometryAttributeMethods,
 * whose colour factory is initialised before each use. The constructor is package-private;
 * InsertFreeTextDbObjectMethods extends this class and hands out the per-database instance.
 */
package de.daldavik.infocable.database.methods.text.free;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.geom.GeometryAttributeMethods;
import de.daldavik.infocable.geom.app.db.MdlDrawingConstants;
import de.daldavik.infocable.geom.app.db.text.TextDataUtil;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.instance.text.TextNetObject;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;

public class FreeTextDbObjectMethods extends IfcaDatabaseMethods implements TextDataUtil {

    private static final String EXTRA1 = "EXTRA1";
    private static final String EXTRA_FORMAT = "EXTRA%d";

    FreeTextDbObjectMethods(IfcaDatabase db) {
        super(db);
    }

    /**
     * Dispatches on the owner type; any other type, null included, gets an
     * IllegalArgumentException.
     */
    public String getNextExtraTxtLabel(TextNetObject textNetObject) throws SQLException {
        if (textNetObject instanceof Instance) {
            return getNextInstanceExtraTxtLabel((Instance) textNetObject);
        }
        else if (textNetObject instanceof PortInstance) {
            return getNextPortInstanceExtraTxtLabel((PortInstance) textNetObject);
        }
        throw new IllegalArgumentException(Objects.toString(textNetObject));
    }

    public String getNextInstanceExtraTxtLabel(Instance instance) throws SQLException {
        IfcaDatabase db = getDatabase();
        // Every non-digit is stripped from each EXTRA label of the instance and the largest number
        // is taken: labels EXTRA1 and EXTRA3 give 3, so the result is EXTRA4. With no matching
        // row, MAX is NULL, which getInt reads as 0.
        String sql = """
select max(TO_NUMBER(regexp_replace(TXT_LABEl, '[^0-9]', ''))) 
 from INFOCABLE.TEXT_KTI~
 where ?=KTI_ID and TXT_LABEL like 'EXTRA%'""";
        PreparedStatement ps = db.getPreparedStatement(FreeTextDbObjectMethods.class + "#" + "selectInstanceExtraTxtLabel", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, instance.getId());
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return EXTRA1;
                }
                // highest existing number + 1; no existing label yields EXTRA1
                return String.format(EXTRA_FORMAT, rs.getInt(1) + 1);
            }
        }
    }

    public String getNextPortInstanceExtraTxtLabel(PortInstance portInstance) throws SQLException {
        IfcaDatabase db = getDatabase();
        // Same rule as for instances, applied to the port's rows in TEXT_POI~ and keyed by POI_ID.
        String sql = """
select max(TO_NUMBER(regexp_replace(TXT_LABEl, '[^0-9]', ''))) 
 from INFOCABLE.TEXT_POI~
 where ?=POI_ID and TXT_LABEL like 'EXTRA%'""";
        PreparedStatement ps = db.getPreparedStatement(FreeTextDbObjectMethods.class + "#" + "selectPortInstanceExtraTxtLabel", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, portInstance.getId());
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return EXTRA1;
                }
                // highest existing number + 1; no existing label yields EXTRA1
                return String.format(EXTRA_FORMAT, rs.getInt(1) + 1);
            }
        }
    }

    /**
     * Falls back to MdlDrawingConstants.INSTANCE_TEXT_COLOR when the index maps to no colour.
     */
    public Color getColor(int colorIndex) {
        return Optional.ofNullable(getGeometryAttributeMethods().getColor(colorIndex))
                .orElseGet(() -> MdlDrawingConstants.INSTANCE_TEXT_COLOR);
    }

    /**
     * A result of 0 is taken as no palette entry. The colour is then replaced by the similar
     * colour GeometryAttributeMethods returns and looked up again, so the index returned may stand
     * for a colour other than the one passed in.
     */
    public Integer getColorIndex(Color color) {
        GeometryAttributeMethods lineStyleMethods = getGeometryAttributeMethods();
        Integer colorIndex = lineStyleMethods.getColorIndex(color);
        if (colorIndex == 0) {
            color = lineStyleMethods.getSimilarColor(color);
            colorIndex = lineStyleMethods.getColorIndex(color);
        }
        return colorIndex;
    }

    private GeometryAttributeMethods getGeometryAttributeMethods() {
        GeometryAttributeMethods lineStyleMethods = GeometryAttributeMethods.getInstance(getDatabase());
        lineStyleMethods.initColorFactory();
        return lineStyleMethods;
    }

    /**
     * Gives "j" for true and "n" for false, the form written to TXT_ANZEIGEN and TXT_FREITEXTAN.
     */
    public String cnvBooleanToString(boolean b) {
        if (b) {
            return "j";
        }
        else {
            return "n";
        }
    }
}
