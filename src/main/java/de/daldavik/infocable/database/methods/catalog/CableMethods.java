/*
 * Reads cross-section and length data for cables and patch cables from the INFOCABLE tables KABEL
 * and KKABEL. The cross-section entry point routes by structure type to the patch-cable or cable
 * lookup; both first ask the CatalogFactory cache by catalog id and store any value they query, so
 * later calls skip the database. The length lookups always query. Every query uses a named
 * prepared statement from the database and holds its lock while binding and executing, and one
 * instance per Database is shared through getInstance.
 */
package de.daldavik.infocable.database.methods.catalog;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.factory.CatalogFactory;
import de.daldavik.infocable.model.records.Variable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;

/**
 * Diese Klasse enthält nur methodische Erweiterungen für die Bearbeitung
 * von Kabeln bzw. Patchkabeln.
 *
 */
public class CableMethods extends IfcaDatabaseMethods {

    /**
     * Konstruktor.
     *
     * @param database Datenbank
     */
    private CableMethods(Database database) {

        super(database);
    }

    /**
     * Returns the instance already registered on the database, or creates one and registers it so
     * later calls reuse it.
     */
    public static CableMethods getInstance(Database database) {

        CableMethods m = database.getDatabaseMethods(CableMethods.class);

        if (Objects.isNull(m)) {
            m = new CableMethods(database);
            database.addDatabaseMethods(m);
        }

        return m;
    }


    /**
     * Die Berechnung der Querschnittsfläche bei Kabeln und Litzen sowie bei
     * Patchkabeln und punktuell begrenzten Verkabelungsobjekten stellt
     * gewisse Ansprüche an die zu speichernden Angaben in den
     * Hilfstabellen (KABEL, KKABEL, ...). Kabelobjekte finden ihren
     * Querschnitt in der Spalte KA_DM_MM und Patchkabelobjekte in der
     * Spalte KK_QUER_MM2 jeweils Anteil der zugehörigen Datentabelle.
     *
     * @param catalogObject KKABEL, KABEL
     * @return 0, wenn der Querschnitt sich nicht bestimmen lässt
     * @throws SQLException
     * @throws IllegalArgumentException
     */
    public double getCableCrossSectionMM2FromCable(CatalogObject catalogObject)
            throws SQLException {

        Structure structure = catalogObject.getStructure();

        // KKABEL is tested before KABEL; any other structure type raises IllegalArgumentException
        // carrying the structure label.
        if (structure.isType("KKABEL")) {
            return getPatchCableCrossSectionMM2(catalogObject);
        } else if (structure.isType("KABEL")) {
            return getCableCrossSectionMM2(catalogObject);
        } else  {
            throw new IllegalArgumentException(structure.getLabel());
        }

    }



    public double getPatchCableCrossSectionMM2(CatalogObject catalogObject)
            throws SQLException {


        IfcaDatabase db = getDatabase();
        CatalogFactory catalogFactory = CatalogFactory.getFactory(db, CatalogFactory.class);
        // The patch-cable and cable lookups read and write the same factory cache keyed by catalog
        // id.
        Double crossSectionMM2 = catalogFactory.getCableCrossSectionMM2(catalogObject.getId());

        if (Objects.isNull(crossSectionMM2)) {
            String sql = "select round(nvl(KK_QUER_MM2, 0), 2) from INFOCABLE.KKABEL where KT_ID=?";
            PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getPatchCableCrossSectionMM2", sql);

            // The prepared statement is shared under its name, so locking it keeps another thread
            // from rebinding the parameter between setLong and executeQuery.
            synchronized (ps) {
                ps.setLong(1, catalogObject.getId());

                try (ResultSet rs = ps.executeQuery()) {

                    if (rs.next()) {
                        // A null KK_QUER_MM2 becomes 0 through nvl, and the value is rounded to
                        // two places, e.g. 1.234 gives 1.23; caching it means the next call for
                        // this id skips the query.
                        crossSectionMM2 = rs.getDouble(1);
                        catalogFactory.putCableCrossSectionMM2(catalogObject.getId(), crossSectionMM2);
                    }
                }
            }
        }

        // With no KKABEL row nothing is cached, so 0 is returned and the query runs again on the
        // next call.
        return Optional.ofNullable(crossSectionMM2).orElse(0.);
    }



    public double getCableCrossSectionMM2(CatalogObject catalogObject)
            throws SQLException {

        IfcaDatabase db = getDatabase();
        CatalogFactory catalogFactory = CatalogFactory.getFactory(db, CatalogFactory.class);
        Double crossSectionMM2 = catalogFactory.getCableCrossSectionMM2(catalogObject.getId());

        if (Objects.isNull(crossSectionMM2)) {
            // The result is the square of KA_DM_MM, rounded to two places: a diameter of 3 yields
            // 9.00; a null diameter yields 0.
            String sql = "select round(nvl(KA_DM_MM, 0) * nvl(KA_DM_MM, 0), 2) from INFOCABLE.KABEL where KT_ID=?";
            PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getCableCrossSectionMM2", sql);

            synchronized (ps) {
                ps.setLong(1, catalogObject.getId());

                try (ResultSet rs = ps.executeQuery()) {

                    if (rs.next()) {
                        crossSectionMM2 = rs.getDouble(1);
                        catalogFactory.putCableCrossSectionMM2(catalogObject.getId(), crossSectionMM2);
                    }
                }
            }
        }

        return Optional.ofNullable(crossSectionMM2).orElse(0.);
    }



    /**
     * Diese Methode liefert die für die Längenbestimmung des
     * angegebenen Patchkabels relevante Variable.
     *
     * @param patchCableCatalogObject KATOBJEKT-Instanz
     * @return die in der KKABEL-Spalte KK_LAEVAR gespeicherte Variable
     * @throws SQLException
     * @throws IllegalArgumentException
     */
    public Variable getPatchCableLengthVariable(CatalogObject patchCableCatalogObject)
            throws SQLException {

        IfcaDatabase db = getDatabase();
        String sql = "select KK_LAEVAR from INFOCABLE.KKABEL where KT_ID=?";

        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getPatchCableLengthVariable", sql);

        synchronized (ps) {
            ps.setLong(1, patchCableCatalogObject.getId());

            try (ResultSet rs = ps.executeQuery()) {

                if (rs.next()) {
                    // Only the first character of KK_LAEVAR selects the Variable, so the column is
                    // expected to hold a non-empty value.
                    return Variable.getVariable(rs.getString(1).charAt(0));
                }
            }
        }

        // Reached only when no KKABEL row exists for the id; the exception carries the object's
        // name.
        throw new IllegalArgumentException(patchCableCatalogObject.getName());
    }





    public double getPatchCableFixedLengthInM(CatalogObject patchCableCatalogObject)
            throws SQLException {

        IfcaDatabase db = getDatabase();
        String sql = "select KK_LAE_M from INFOCABLE.KKABEL where KT_ID=?";

        PreparedStatement ps = db.getPreparedStatement(getClass().getSimpleName() + ".getPatchCableFixedLengthM", sql);

        synchronized (ps) {
            ps.setLong(1, patchCableCatalogObject.getId());

            try (ResultSet rs = ps.executeQuery()) {

                if (rs.next()) {
                    // JDBC getDouble yields 0 for a null KK_LAE_M, while a missing row yields NaN,
                    // so callers can tell an absent row from an empty column.
                    return rs.getDouble(1);
                } else {
                    return Double.NaN;
                }
            }
        }
    }



}
