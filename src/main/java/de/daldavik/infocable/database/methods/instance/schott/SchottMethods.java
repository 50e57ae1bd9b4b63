/*
 * Reads and checks the capacity data of Schott objects within the current planning version, whose
 * plvId comes from db.getPlanning(). Area, cable percentage, maximum percentage and fill area come
 * from the stored p_schott functions. They are combined by the static getSchottAreaMM2 into a
 * usable area, which setCTVertexCapacity writes into route vertices and plausiCheckSchottCapacity
 * compares against the fill area. Further methods read free float attributes by key with a
 * fallback default, clear free attribute values, and read the Bauform and SchottArt value
 * attributes. Prepared statements are cached on the database under per-method keys and locked
 * while their parameters are set and executed.
 */
package de.daldavik.infocable.database.methods.instance.schott;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.IdIterator;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.constants.AttributeConstants;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.instance.DoWi;
import de.daldavik.infocable.model.records.Bauform;
import de.daldavik.infocable.model.records.FreeAttributeType;
import de.daldavik.infocable.model.records.SchottArt;
import de.daldavik.infocable.model.route.CTVertex;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Map;
import java.util.Objects;

public class SchottMethods extends IfcaDatabaseMethods {

    /**
     * Private so that instances are only obtained through getInstance.
     */
    private SchottMethods(final Database database) {
        super(database);
    }

    /**
     * Returns the SchottMethods registered on the given database, creating and registering one on
     * the first call so later calls on the same database get that object.
     */
    public static SchottMethods getInstance(final IfcaDatabase db) {

        SchottMethods schottMethods = db.getDatabaseMethods(SchottMethods.class);
        if (Objects.isNull(schottMethods)) {
            schottMethods = new SchottMethods(db);
            db.addDatabaseMethods(schottMethods);
        }

        return schottMethods;
    }

    /**
     * Ermittelt die Bauform aus dem Wertattribut "Bauform".
     *
     * @param ktiId
     *            Die Strukturobjektinstanz.
     * @return Ein Bauform-Objekt.
     */
    public Bauform getBauform(final long ktiId)
        throws SQLException {

        // --- Initialisierungen
        IfcaDatabase db = getDatabase();

        // --- SQL-String
        String sql =
            "select w.WERT_ID from INFOCABLE.WERTATTRIBUTLABEL w, INFOCABLE.KTI~ i where i.KTI_ID=? and i.KT_ID=w.KT_ID and w.AT_ID=?";
        PreparedStatement ps = db.getPreparedStatement(SchottMethods.class + "#getBauform", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, ktiId);
            ps.setLong(2, Bauform.AT_ID_BAUFORM);
            synchronized (ps) {
                try (ResultSet rs = ps.executeQuery()) {
                    // Only the first row is used; any further rows for the same instance are
                    // ignored.
                    if (rs.next()) {
                        return Bauform.getBauform(rs.getLong(1));
                    }
                }
            }
        }

        // No matching value attribute row yields UNKNOWN rather than null.
        return Bauform.UNKNOWN;
    }

    /**
     * Setzt für die übergebenen Vertices die KTI_ID, die maximal belegbare Schottfläche (aus Schottfläche,
     * Kabelbelegung und maximaler Belegung) und die Füllfläche.
     *
     * @param cTVertices
     *            Eine Map von Vertices mit den TKN_IDs als Schlüssel.
     */
    public void setCTVertexCapacity(final Map<Long, CTVertex> cTVertices)
        throws SQLException {

        IfcaDatabase db = getDatabase();

        // Read once so every batch below queries the same planning version.
        long plvId = db.getPlanning().getPlvId();
        // The vertex map keys are the TKN_IDs; nextIds() supplies the text placed into the in
        // (...) clause for one query at a time.
        IdIterator<Long> tknIds = new IdIterator<>(cTVertices.keySet().stream());
        // The values are inlined with String.format instead of bind parameters, so the four %d
        // take plvId, %s takes the id text and the last %d takes the Schott structure id.
        String format =
            "select n.TKN_ID, n.KTI_ID, "
            + "      p_schott.getSchottAreaMM2(ktiId => n.KTI_ID, plvId => %d) SCHOTT_AREA_MM2, "
            + "      p_schott.getKabelBelegungProzent(ktiId => n.KTI_ID, plvId => %d) KABEL_PROZENT, "
            + "      p_schott.getMaxBelegungProzent(ktiId => n.KTI_ID, plvId => %d) MAXIMUM_PROZENT, "
            + "      p_schott.getSchottFuellMM2(ktiId => n.KTI_ID, plvId => %d) SCHOTT_FUELL_MM2 "
            + "from INFOCABLE.KT_ST ks, INFOCABLE.KTI~ i, INFOCABLE.NETZKN~ n "
            + "where n.TKN_ID in (%s) "
            + "and n.KTI_ID=i.KTI_ID "
            + "and i.KT_ID=ks.KT_ID "
            + "and ks.ST_ID=%d";
        while (tknIds.hasNext()) {

            // Argument order must match the placeholders: four times plvId, then the ids, then
            // ST_ID_SCHOTT.
            String sql = String.format(format, plvId, plvId, plvId, plvId, tknIds.nextIds(), StructureConstants.ST_ID_SCHOTT);
            // A new plain statement is created per batch and closed together with its result set.
            try (Statement s = db.createStatement();
                 ResultSet rs = s.executeQuery(db.prepareSql(sql))) {

                while (rs.next()) {
                    // Column 1 is the TKN_ID; rows whose id has no vertex in the map are skipped.
                    CTVertex cTVertex = cTVertices.get(rs.getLong(1));
                    if (Objects.nonNull(cTVertex)) {
                        cTVertex.setKtiId(rs.getLong(2));
                        // Columns 3 to 5 are area, cable percentage and maximum percentage, e.g.
                        // 1000, 20 and 80 give 600 mm².
                        cTVertex.setMaxFillMM2(getSchottAreaMM2(rs.getDouble(3),
                                                                rs.getDouble(4),
                                                                rs.getDouble(5)));
                        // Column 6, the fill area, is stored unchanged.
                        cTVertex.setFillMM2(rs.getDouble(6));
                    }
                }

            }
        }
    }

    /**
     * Prüft die Schottbelegung: liefert {@code false}, wenn die frei verfügbare Fläche kleiner als die Füllfläche
     * ist.
     *
     * @param ktiId
     *            Die Schott-Instanz.
     */
    public boolean plausiCheckSchottCapacity(final long ktiId)
        throws SQLException {

        IfcaDatabase db = getDatabase();
        String sql =
            "select p_schott.getSchottAreaMM2(ktiId => ?, plvId => ?) SCHOTT_AREA_MM2, "
            + "      p_schott.getKabelBelegungProzent(ktiId => ?, plvId => ?) KABEL_PROZENT, "
            + "      p_schott.getMaxBelegungProzent(ktiId => ?, plvId => ?) MAXIMUM_PROZENT, "
            + "      p_schott.getSchottFuellMM2(ktiId => ?, plvId => ?) SCHOTT_FUELL_MM2 "
            + "from dual";
        PreparedStatement ps = db.getPreparedStatement(SchottMethods.class + "#plausiCheckSchottCapacity",
                                                       db.prepareSql(sql));

        // --- die Planung
        long plvId = db.getPlanning().getPlvId();

        // The four function calls each take ktiId and plvId, so the eight parameters alternate
        // between them.
        synchronized (ps) {
            ps.setLong(1, ktiId);
            ps.setLong(2, plvId);
            ps.setLong(3, ktiId);
            ps.setLong(4, plvId);
            ps.setLong(5, ktiId);
            ps.setLong(6, plvId);
            ps.setLong(7, ktiId);
            ps.setLong(8, plvId);
            try (ResultSet rs = ps.executeQuery()) {
                // Without a row the check counts as passed.
                if (!rs.next()) {
                    return true;
                }

                double areaMM2 = rs.getDouble(1);
                double cableProzent = rs.getDouble(2);
                double maximumProzent = rs.getDouble(3);
                double freeSchottAreaMM2 = getSchottAreaMM2(areaMM2, cableProzent, maximumProzent);

                double schottFuellMM2 = rs.getDouble(4);

                // Equality passes, e.g. free area 600 and fill area 600 returns true, fill area
                // 601 returns false.
                return freeSchottAreaMM2 >= schottFuellMM2;
            }
        }

    }

    /**
     * Starts from the full area and subtracts the cable share and the share above the maximum.
     * Area 1000, cable 20 and maximum 80 gives 1000 - 200 - 200 = 600. A cable value of 0 or less
     * and a maximum of 100 or more each subtract nothing. The result can become negative: cable 70
     * and maximum 50 give 1000 - 700 - 500 = -200.
     */
    public static double getSchottAreaMM2(final double schottAreaMM2, final double cableProzent,
                                          final double maximumProzent) {

        double areaMM2 = schottAreaMM2;
        if (cableProzent > 0)
            areaMM2 -= schottAreaMM2 * (cableProzent / 100);

        if (maximumProzent < 100)
            areaMM2 -= schottAreaMM2 * ((100 - maximumProzent) / 100);

        return areaMM2;
    }

    /**
     * Ermittelt die Füllfläche des Schotts.
     *
     * @param ktiId
     * @return POSITIVE_INFINITY, falls kein Ergebnis vorliegt.
     */
    public double getSchottFuellMM2(final long ktiId)
        throws SQLException {

        IfcaDatabase db = getDatabase();
        String sql =
            "select p_schott.getSchottFuellMM2(ktiId => ?, plvId => ?) from dual";
        // Selecting from dual returns one row holding the function result; per JDBC, a SQL NULL
        // result is read as 0.0 by getDouble.
        PreparedStatement ps = db.getPreparedStatement(SchottMethods.class + "#getSchottFuellMM2", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, ktiId);

            // --- die Planung
            ps.setLong(2, db.getPlanning().getPlvId());

            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    // Positive infinity marks a missing result, so it exceeds any finite usable
                    // area.
                    return Double.POSITIVE_INFINITY;
                }
                return rs.getDouble(1);
            }
        }
    }

    /**
     * @see #getKtiFrFloatValue(long, java.lang.String, double)
     */
    public double getAllgBreiteMM(long ktiId)
        throws SQLException {

        // Returns 0 when no non-null value is stored for this key.
        return getKtiFrFloatValue(ktiId, "0000/00/00/FA/00/00/00000001/0", 0.0d);
    }

    /**
     * @see #getKtiFrFloatValue(long, java.lang.String, double)
     */
    public double getAllgHoeheMM(long ktiId)
        throws SQLException {

        return getKtiFrFloatValue(ktiId, "0000/00/00/FA/00/00/00000002/0", 0.0d);
    }

    /**
     * @see #getKtiFrFloatValue(long, java.lang.String, double)
     */
    public double getAllgDurchmesserMM(long ktiId)
        throws SQLException {

        return getKtiFrFloatValue(ktiId, "0000/00/00/FA/00/00/00000004/0", 0.0d);
    }

    /**
     * @see #getKtiFrFloatValue(long, java.lang.String, double)
     */
    public double getMaxBelegungProzent(long ktiId)
        throws SQLException {

        // Defaults to 100, which makes getSchottAreaMM2 apply no maximum reduction.
        return getKtiFrFloatValue(ktiId, "0000/00/00/FA/00/00/00000006/0", 100d);
    }

    /**
     * @see #getKtiFrFloatValue(long, java.lang.String, double)
     */
    public double getKabelBelegungProzent(long ktiId)
        throws SQLException {

        // Defaults to 0, which makes getSchottAreaMM2 apply no cable reduction.
        return getKtiFrFloatValue(ktiId, "0000/00/00/FA/00/00/00000007/0", 0.0d);
    }

    /**
     * @param knId
     *            Eine Merkmalschlüsselnummer eines freien Attributs.
     * @return Der Wert des freien Attributs als double-Zahl, der übergebene Wert-Parameter ansonsten, falls der Wert
     *         einzig als null vorliegt oder überhaupt nicht hinterlegt wurde.
     */
    public double getKtiFrFloatValue(long ktiId, String knId, double value)
        throws SQLException {

        IfcaDatabase db = getDatabase();
        String sql =
            "select fr.VALUE from INFOCABLE.FR_ATTRIBUTE a, INFOCABLE.KTI_FR_FLOAT~ fr "
            + "where ?=fr.KTI_ID and fr.FR_ID=a.FR_ID and a.KN_ID=? and fr.VALUE is not null";
        // One cached statement serves every key, because the key is bound as parameter 2.
        PreparedStatement ps = db.getPreparedStatement(SchottMethods.class + "#getGeomValueMM", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, ktiId);
            ps.setString(2, knId);
            try (ResultSet rs = ps.executeQuery()) {
                // Rows with a null VALUE are filtered out in SQL, so a value stored only as null
                // also returns the default.
                if (!rs.next()) {
                    // --- Wert nicht hinterlegt
                    return value;
                }
                return rs.getDouble(1);
            }
        }
    }

    /**
     * Setzt den Wert eines freien Attributs auf NULL.
     *
     * @param knId
     *            Die Schlüsselnummer des freien Attributs vom Format "0000/00/00/FA/00/00/123/0".
     * @return {@code true}, falls Datensätze in den KTI_FR-Tabellen geändert wurden.
     */
    public boolean setKtiFrValueNull(long ktiId, String knId)
        throws SQLException {

        IfcaDatabase db = getDatabase();
        // The block walks every free attribute definition with the given key and nulls the value
        // in the table matching its FR_TYP. The CASE has no ELSE branch, so in PL/SQL an FR_TYP
        // other than the three bound symbols raises an error.
        String sql =
            "declare "
            + " ZAHL CONSTANT VARCHAR2(2) := ?; "
            + " TEXT CONSTANT VARCHAR2(2) := ?; "
            + " DATUM CONSTANT VARCHAR2(2) := ?; "
            + " ktiId NUMBER := ?; "
            + " knId VARCHAR2(128) := ?;"
            + "begin "
            + " for i in (select FR_ID, FR_TYP from INFOCABLE.FR_ATTRIBUTE where KN_ID=knId) loop "
            + "   case i.FR_TYP "
            + "     when ZAHL then "
            + "       update INFOCABLE.KTI_FR_FLOAT~ set VALUE=NULL where KTI_ID=ktiId and i.FR_ID=FR_ID; "
            + "     when TEXT then "
            + "       update INFOCABLE.KTI_FR_VARCHAR~ set VALUE=NULL where KTI_ID=ktiId and i.FR_ID=FR_ID; "
            + "     when DATUM then "
            + "       update INFOCABLE.KTI_FR_DATE~ set VALUE=NULL where KTI_ID=ktiId and i.FR_ID=FR_ID; "
            + "   end case; "
            + " end loop; "
            + " ? := SQL%ROWCOUNT;"
            + "end;";
        // Parameters 1 to 5 feed the declared constants and variables in order; parameter 6
        // receives SQL%ROWCOUNT.
        CallableStatement cs = db.prepareCall(SchottMethods.class + "#deleteKtiFrValue", db.prepareSql(sql));
        synchronized (cs) {
            // The type symbols are bound as strings so they can be compared with FR_TYP inside the
            // block.
            cs.setString(1, String.valueOf(FreeAttributeType.FLOAT.getSymbol()));
            cs.setString(2, String.valueOf(FreeAttributeType.VARCHAR.getSymbol()));
            cs.setString(3, String.valueOf(FreeAttributeType.DATE.getSymbol()));
            cs.setLong(4, ktiId);
            cs.setString(5, knId);
            cs.registerOutParameter(6, Types.INTEGER);
            cs.execute();
            // A count of 0 gives false.
            return cs.getLong(6) > 0;
        }
    }

    /**
     * @return Die Schottart aus dem Wertattribut "Schottart" für die übergebene Durchführung. Ist kein Wert
     *         hinterlegt, wird die bisherige Schottart der Durchführung zurückgegeben.
     */
    public SchottArt getSchottArt(DoWi doWi)
        throws SQLException {

        IfcaDatabase db = getDatabase();
        String sql =
            "select a.WERT from INFOCABLE.ATTWERT a, INFOCABLE.KTI_WERT~ i "
            + "where i.KTI_ID=? and i.WERT_ID=a.WERT_ID and a.AT_ID=?";
        // Looks up the Schottart value attribute of the instance with the id of doWi.
        PreparedStatement ps = db.getPreparedStatement(SchottMethods.class + "#getSchottArt", db.prepareSql(sql));
        synchronized (ps) {
            ps.setLong(1, doWi.getId());
            ps.setLong(2, AttributeConstants.AT_ID_SCHOTTART);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    // Has a side effect: a found value replaces the SchottArt stored on doWi, and
                    // only the first row is used.
                    doWi.setSchottArt(SchottArt.getSchottArtByWert(rs.getString(1)));
                }
            }
        }
        // Without a row the SchottArt already held by doWi is returned unchanged.
        return doWi.getSchottArt();
    }
}
