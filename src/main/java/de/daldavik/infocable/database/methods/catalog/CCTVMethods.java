/*
 * Reads the rows of BEMELDER_SCHWENK for one catalog object and one Installationsart and returns
 * them as a sorted list of MoDeAngle objects. getInstance keeps one CCTVMethods per database. The
 * AttributeValue overload wraps its value in an Installationsart and delegates, so both overloads
 * run the same query.
 */
package de.daldavik.infocable.database.methods.catalog;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.catalog.AttributeValue;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.instance.security.Installationsart;
import de.daldavik.infocable.model.instance.security.MoDeAngle;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CCTVMethods extends IfcaDatabaseMethods {

    private CCTVMethods(Database database) {
        super(database);
    }

    public static CCTVMethods getInstance(Database database) {
        CCTVMethods m = database.getDatabaseMethods(CCTVMethods.class);
        // The first call for a database creates the instance and registers it there, so later
        // calls return that same object.
        if (m == null) {
            database.addDatabaseMethods(m = new CCTVMethods(database));
        }
        return m;
    }

    public List<MoDeAngle> getSchwenkList(CatalogObject catalogObject, AttributeValue attributValue) {
        return getSchwenkList(catalogObject, new Installationsart(attributValue));
    }

    /**
     * Get a list of {@link MoDeAngle}'s from {@code BEMELDER_SCHWENK} for the related {@link Installationsart}.
     * SQL:
     * <pre>
     *     select BES_HVON, BES_HBIS, BES_VVON, BES_VBIS from BEMELDER_SCHWENK where KT_ID=? and WERT_ID=?
     * </pre>
     * @param catalogObject The catalog object that holds the regarded {@link MoDeAngle}'s
     * @param instArt       The {@link Installationsart}, that applies.
     * @return The sorted {@link MoDeAngle}'s; empty, if an SQL error occurs.
     */
    public List<MoDeAngle> getSchwenkList(CatalogObject catalogObject, Installationsart instArt) {
        List<MoDeAngle> schwenkList = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String lang = Locale.getDefault().getLanguage();
        String sql = "select BES_HVON, BES_HBIS, BES_VVON, BES_VBIS from BEMELDER_SCHWENK where KT_ID=? and WERT_ID=?";
        sql = String.format(sql, lang.toUpperCase());
        try {
            // The statement is obtained from the database under a fixed key, and synchronizing on
            // it keeps one caller's parameter binding and execution together.
            PreparedStatement ps = db.getPreparedStatement("CCTVMethods.getSchwenkList", sql);
            synchronized (ps) {
                ps.setLong(1, catalogObject.getId());
                ps.setLong(2, instArt.getWert_id());
                try ( ResultSet rs = ps.executeQuery() ) {
                    while (rs.next()) {
                        // Each row supplies four doubles in the order BES_HVON, BES_HBIS,
                        // BES_VVON, BES_VBIS, while every entry shares the same id, name, value
                        // and title from the Installationsart.
                        MoDeAngle moDeAngle = new MoDeAngle(instArt.getWert_id(), instArt.getName(), instArt.getWert(),
                                instArt.getTitle(), rs.getDouble(1), rs.getDouble(2), rs.getDouble(3), rs.getDouble(4));
                        schwenkList.add(moDeAngle);
                    }
                    // Sorting uses MoDeAngle's natural ordering.
                    Collections.sort(schwenkList);
                }
            }
        } catch (SQLException ex) {
            // SQL errors are logged, not thrown, so the caller gets whatever rows were collected
            // before the failure, possibly none.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
        return schwenkList;
    }
}
