/*
 * Checks whether an algorithm or the connected database matches a fixed marker, using row counts.
 * Each method builds a WHERE clause with String.format and asks IfcaDatabase.countRows how many
 * rows match in the ALGORITHM or INF_VERSION table. Any count above zero counts as a match.
 */
package de.daldavik.infocable.modules.algorithm.bbi;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.naming.Algorithm;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BBIUtil {

    /**
     * Needs both the algorithm's id and the fixed name to match in one row. On SQLException the
     * error is logged at SEVERE and false is returned, so a failed query reads as no match.
     */
    public static boolean isBBI_Dosen(IfcaDatabase database, Algorithm algorithm) {
        try {
            String where = String.format("ALG_ID=%d and ALG_NAME='%s'",
                    algorithm.getAlgId(), "BBI_Dosen");
            return database.countRows("*", "ALGORITHM", where) > 0;
        } catch (SQLException ex) {
            Logger.getLogger(BBIUtil.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }

    /**
     * Unlike the other two checks, an SQLException is passed on to the caller rather than logged
     * and turned into false.
     */
    public static boolean isBBI_DosenPorts(IfcaDatabase database, Algorithm algorithm) throws SQLException {
        String where = String.format("ALG_ID=%d and ALG_NAME='%s'",
                algorithm.getAlgId(), "BBI_DosenPorts");
        int count = database.countRows("*", "ALGORITHM", where);
        return (count > 0);
    }

    /**
     * Takes no algorithm. It only asks whether INF_VERSION holds a LIZENZ row with the fixed
     * value, so the answer describes the whole database.
     */
    public static boolean isBBI_Database(IfcaDatabase database) {
        try {
            String where = String.format("INF_ATTRIBUT='LIZENZ' and INF_WERT='%s'",
                    "0028/00/01/");
            return database.countRows("*", "INF_VERSION", where) > 0;
        } catch (SQLException ex) {
            Logger.getLogger(BBIUtil.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }
}
