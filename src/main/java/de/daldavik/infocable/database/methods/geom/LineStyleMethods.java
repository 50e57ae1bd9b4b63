/*
 * Lists the line styles configured in STYLES_CFG for a line type and records where each one is
 * used. For type "l" it collects the catalog objects of the pathways (TRASSEN); for type "z" it
 * collects zone types. getLineStyles resolves each style ID through GeometryAttributeMethods, then
 * hands the new usage to a private helper that fills the matching usage list. SQL failures in that
 * chain are logged, and the list built up to the failure is returned. isStyIdLinesCfg separately
 * checks the Oracle data dictionary for the STY_ID column.
 */
package de.daldavik.infocable.database.methods.geom;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.database.methods.infrastructure.ZoneTypeMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.infrastructure.zone.ZoneType;
import de.daldavik.infocable.model.linestyle.LineStyleUsages;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LineStyleMethods extends IfcaDatabaseMethods {

    /**
     * Reuses the instance registered on the database for this class, or creates and registers one
     * on first use.
     */
    public static LineStyleMethods getInstance(IfcaDatabase database) {
        LineStyleMethods m = database.getDatabaseMethods(LineStyleMethods.class);
        if (m == null) {
            database.addDatabaseMethods(m = new LineStyleMethods(database));
        }
        return m;
    }

    public LineStyleMethods(Database database) {
        super(database);
    }

    /**
     * Counts ALL_TAB_COLUMNS rows for the INFOCABLE owner's STYLES_CFG.STY_ID column, so the
     * result is true when that column exists.
     */
    public boolean isStyIdLinesCfg() {
        try {
            IfcaDatabase db = getDatabase();
            String where = "OWNER = 'INFOCABLE' and TABLE_NAME='STYLES_CFG' and COLUMN_NAME='STY_ID'";
            return db.countRows("*",
                    "ALL_TAB_COLUMNS",
                    where) > 0;
        } catch (SQLException ex) {
            Logger.getLogger(LineStyleMethods.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Im Fehlerfall wird die Spalte als vorhanden angenommen.
        return true;
    }

    /**
     * The type must be "l" or "z". For any other value, rows are still read, but no usage is built
     * and the list stays empty.
     */
    public  List<LineStyleUsages> getLineStyles(String type) {
        List<LineStyleUsages> lineStyles = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        GeometryAttributeMethods lineStyleMethods = GeometryAttributeMethods.getInstance(getDatabase());
        try {
            String sql = "select STY_ID from INFOCABLE.STYLES_CFG where LINE_TYPE=?";
            // The type is appended to the key, so each line type uses its own prepared statement
            // even though the SQL is the same.
            PreparedStatement ps = db.getPreparedStatement("LineStyleMethods.getLineStyles" + type, sql);
            synchronized (ps) {
                ps.setObject(1, type);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        LineStyleUsages usage = null;
                        switch (type) {
                            case "l":
                                usage = new LineStyleUsages(lineStyleMethods.getLineStyle(rs.getLong(1)), type);
                                // An SQLException from the helper ends the whole loop through the
                                // outer catch. Usages added before that point stay in the returned
                                // list.
                                addPathWayUsage(usage);
                                break;
                            case "z":
                                usage = new LineStyleUsages(lineStyleMethods.getZoneLineStyle(rs.getLong(1)), type);
                                addZonenTypeUsage(usage);
                                break;
                        }
                        if (Objects.nonNull(usage)) {
                            lineStyles.add(usage);
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(GeometryAttributeMethods.class.getName()).log(Level.SEVERE, null, ex);
        }
        return lineStyles;
    }

    /**
     * Adds each catalog object whose pathway row references this style. IDs for which
     * getCatalogObject returns null are skipped.
     */
    private void addPathWayUsage(LineStyleUsages usage) throws SQLException {
        IfcaDatabase db = getDatabase();
        CatalogObjectMethods catalogObjectMethods = CatalogObjectMethods.getInstance(getDatabase());
        String sql = "select KT_ID from INFOCABLE.TRASSEN where STY_ID=?";
        PreparedStatement ps = db.getPreparedStatement("LineStyleMethods.getPathWayUsage", sql);
        synchronized (ps) {
            ps.setObject(1, usage.getLineStyle().getId());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    long ktId = rs.getLong(1);
                    CatalogObject catalogObject = catalogObjectMethods.getCatalogObject(ktId);
                    if (Objects.nonNull(catalogObject)) {
                        usage.getPathwayUsage().add(catalogObject);
                    }
                }
            }
        }
    }

    private void addZonenTypeUsage(LineStyleUsages usage) throws SQLException {
        IfcaDatabase db = getDatabase();
        ZoneTypeMethods zoneTypeMethods = ZoneTypeMethods.getInstance(getDatabase());
        long idx = usage.getLineStyle().getLineStyleNumber();
        // A negative line style number leaves the zone type list empty without querying.
        if (idx >= 0) {
            String sql = "select ZOT_ID from INFOCABLE.ZONENTYP where STY_ID=?";
            PreparedStatement ps = db.getPreparedStatement("LineStyleMethods.addZonenTypeUsage", sql);
            synchronized (ps) {
                ps.setObject(1, usage.getLineStyle().getId());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        // Zone types are added as returned, with no null check, unlike the pathway
                        // case.
                        ZoneType zoneType = zoneTypeMethods.getZoneTypeById(rs.getLong(1));
                        usage.getZoneTypeUsage().add(zoneType);
                    }
                }
            }
        }
    }
}
