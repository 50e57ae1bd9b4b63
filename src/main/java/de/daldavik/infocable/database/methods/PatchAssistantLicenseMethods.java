/*
 * Decides from the database's stored license value whether the patch assistant may be used, and
 * whether the database is a master. The license is read fresh from INF_VERSION on every check and
 * compared against fixed license constants. The check accepts a license if it begins with
 * DEMO_LICENSE, or if it matches DFS_LANGEN_LICENSE in a project whose name contains
 * PROJEKT_BREMEN, or if it is in one of two lists. One instance is kept per Database through
 * getInstance.
 */
package de.daldavik.infocable.database.methods;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class with additional methods for {@code Database}.
 *
 * @see Database#getDatabaseMethods(Class)
 *
 */
@SuppressWarnings("PackageVisibleInnerClass")
public
class        PatchAssistantLicenseMethods
extends
        IfcaDatabaseMethods {

    private static final String DFS_LANGEN_LICENSE = "2022/09/12";
    private static final String PROJEKT_BREMEN = "BRE";
    private static final String DEMO_LICENSE = "2017/";
    private static final String DFS_MASTER_LIC = "0100/01/01";
    private static final String DFS_BR_LIC = "0042/01/01";
    private static final String DFS_MU_LIC = "0026/01/01";
    private static final String DFS_KA_LIC = "0048/01/01";
    private static final String DFS_SX_LIC = "0202/01/01";
    private static final String OSMO_GENERAL = "2020/05/05";

    /**
     * Licenses accepted by the plain check; masterLocations holds the same entries plus
     * DFS_MASTER_LIC and is used by the check that also admits a master database.
     */
    private final List<String> locations = new ArrayList<>(2);
    private final List<String> masterLocations = new ArrayList<>(2);

    /**
     * Returns an instance of {@code PatchAssistantLicenseMethods}. It is read from {@code database} or,
     * if none exists, newly created and added to {@code database}.
     *
     * @param database The {@code Database}.
     * @return An instance of {@code PatchAssistantLicenseMethods}.
     *
     * @see Database#getDatabaseMethods(Class)
     *
     */
    public static
    PatchAssistantLicenseMethods
    getInstance(final Database database) {
        // Reuses the instance already registered on this database and only creates and registers a
        // new one when none exists.
        return Optional.ofNullable(database.getDatabaseMethods(PatchAssistantLicenseMethods.class))
        .orElseGet(() -> database.addDatabaseMethods(new PatchAssistantLicenseMethods(database)));
    }

    /*
     * Private Konstruktor.
     */
    private
    PatchAssistantLicenseMethods(final Database database) {
        super(database);
        // locations must be filled before the copy below, so that masterLocations ends up with
        // exactly three entries: DFS_BR_LIC, OSMO_GENERAL and DFS_MASTER_LIC.
        locations.add(DFS_BR_LIC);
        locations.add(OSMO_GENERAL);
        masterLocations.addAll(locations);
        masterLocations.add(DFS_MASTER_LIC);
    }

    public
    boolean
    isDFS_DB_licensedForPatchAssistentWithMaster() {
        return isLicensedForPatchAssistent(masterLocations);
    }

    private
    boolean
    isLicensedForPatchAssistent(final List<String> locations) {

        try {
            // Only the first ten characters are compared, which is the length of each full license
            // constant, so any trailing text in the stored value is ignored.
            final String license = getIClicense().substring(0, 10);
            boolean isDemo = license.startsWith(DEMO_LICENSE);
            // The project name is upper-cased before the search, so a project named "bremen-nord"
            // also counts.
            boolean isBremen = getDatabase().getProject().getName().toUpperCase().contains(PROJEKT_BREMEN);
            boolean isElseWhere =  license.equals(DFS_LANGEN_LICENSE) && isBremen;
            // For example, a license beginning "2017/" is accepted at once, while "2022/09/12" is
            // accepted only when isBremen is true, and otherwise only if it is in the given list.
            return (isDemo || isElseWhere || locations.stream().anyMatch(lizenz-> lizenz.equals(license)));
        }   catch(final SQLException ex) {
            // A database error is logged and treated as not licensed.
            OdErrorLogger.logThrowable(ex);
            return false;
        }

    }
    public
    boolean
    isDFS_DB_licensedForPatchAssistent() {
        return isLicensedForPatchAssistent(locations);
    }

    public
    boolean
    isDFS_Master() {
        try {
            String lic = getIClicense();
            // Unlike the patch assistant checks, this compares the untruncated value by prefix,
            // and an empty license gives false.
            return lic.startsWith(DFS_MASTER_LIC);
        }
        catch(final SQLException ex) {
            Logger.getLogger(PatchAssistantLicenseMethods.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }


    @SuppressWarnings("UseOfObsoleteDateTimeApi")
    private
    String
    getIClicense()
    throws SQLException {

        /*
         * Ermittle die Lizenz.
         */
        final String sql = "select INF_WERT from INF_VERSION where INF_ATTRIBUT='LIZENZ'";
        // The statement is looked up by a name built from this class, so repeated calls can reuse
        // the same prepared statement.
        final PreparedStatement ps = getDatabase().getPreparedStatement(getClass().getSimpleName() + ".getIClicense", sql);

        String license = "";
        synchronized(ps) {

            try (final ResultSet rs = ps.executeQuery()) {
                // If several LIZENZ rows exist, the last row read wins; with no rows the result
                // stays the empty string.
                while (rs.next()) {
                    license = rs.getString(1);
                }

            }

        }

        return license;
    }
}
