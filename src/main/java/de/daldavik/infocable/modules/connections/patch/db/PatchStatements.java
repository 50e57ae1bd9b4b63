/*
 * Lazily loads SQL templates from patchStatements.properties into one shared Properties object and
 * provides static helpers that fill and run them. getClassType formats a template with
 * MessageFormat, while the vendor helpers use String.format. setVendor fills a combo box with the
 * vendors found for a catalog entry. If none are found, it inserts one via insertVendor and
 * queries once more.
 */
package de.daldavik.infocable.modules.connections.patch.db;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.organisation.OrganisationMethods;
import de.daldavik.infocable.model.organisation.Company;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.patch.model.ClassType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * hält die SQL-Statements aus patchStatements.properties
 */
public class PatchStatements extends Properties {

    private static final long serialVersionUID = 5218666015106878846L;

    /**
     * globale Datenobjekte / Schnittstelle Statements
     */
    private static PatchStatements m_Statements = null;

    /**
     * Klassenkonstruktor
     */
    private PatchStatements() {
        // If loading fails, the map stays empty and getQuery then returns keys unchanged.
        try {
            // Statements in Properties laden
            this.load(this.getClass()
                          .getResourceAsStream("patchStatements.properties"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * legt die Instanz bei Bedarf an
     */
    public static void create() {
        // Every static accessor calls this first, so the properties load on first use.
        if (m_Statements == null) {
            m_Statements = new PatchStatements();
        }
    }

    /**
     * gibt den Klassentypz einer Instanz zurück
     *
     * @return Klassentyp
     */
    public static ClassType getClassType(long ktiId) {
        ClassType type = ClassType.ALLE;
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        String sql = PatchStatements.getQuery("GET_CLASS_TABLE");
        // The id is passed as a String because MessageFormat would render a number with grouping,
        // turning 1234567 into "1,234,567" inside the SQL.
        Object[] params = {"" + ktiId};
        sql = MessageFormat.format(sql, params);
        try (Statement s = db.createStatement();
             ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
            if (rs != null && rs.next()) {
                // ALLE is returned when there is no row or the query fails.
                type = ClassType.getByName(rs.getString(1));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * @return ein Statement
     */
    public static String getQuery(String key) {
        create();
        // An unknown key comes back as the key itself, which then fails as SQL instead of yielding
        // null.
        return new String(m_Statements.getProperty(key, key));
    }

    /**
     * @return true, wenn Key existiert
     */
    public static boolean isKey(Object key) {
        create();
        return m_Statements.containsKey(key);
    }

    /**
     * liest den Lieferanten aus und setzt einen Kaskaden-Filter auf eine
     * JComboBox
     *
     * @param cb JComboBox
     * @param table Tabelle
     * @param ktId Katalogeintrag
     */
    public static void setVendor(JComboBox<Company> cb, String table, long ktId) {
        setVendor(cb, table, ktId, true);
    }

    /**
     * insert allows at most one insert-and-retry cycle; the retry passes false, so an empty second
     * result leaves the combo model unchanged.
     */
    private static void setVendor(JComboBox<Company> cb, String table, long ktId, boolean insert) {
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        OrganisationMethods om = OrganisationMethods.getInstance(db);
        String sql = PatchStatements.getQuery("SelVendor");
        // The seven arguments must match the %s/%d order written in the SelVendor template: table
        // four times, the id, then table twice.
        sql = String.format(sql, table, table, table, table, ktId, table, table);

        try (Statement s = db.createStatement();
             ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
            if (rs != null) {
                if (rs.next()) {
                    Vector<Company> data = new Vector<Company>();
                    do {
                        Company company = om.getCompany(rs.getLong(1));
                        data.add(company);
                    }
                    while (rs.next());
                    // The model is replaced only when at least one vendor row exists.
                    cb.setModel(new DefaultComboBoxModel<Company>(data));
                }
                else {
                    if (insert) {
                        insertVendor(cb, table, ktId);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * trägt einen Lieferanten ein und setzt diesen
     *
     * @param cb JComboBox
     * @param table Tabelle
     * @param ktId Katalogeintrag
     */
    private static void insertVendor(JComboBox<Company> cb, String table, long ktId) {
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        String sql = PatchStatements.getQuery("InsVendor");
        sql = String.format(sql, table, table, ktId);
        try {
            db.execute(db.prepareSql(sql));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The retry runs even when the insert failed, and it does not insert again.
        setVendor(cb, table, ktId, false);
    }
}
