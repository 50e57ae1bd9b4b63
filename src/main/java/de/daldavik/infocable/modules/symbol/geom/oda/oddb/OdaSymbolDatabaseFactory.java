/*
 * Creates an empty drawing database through OdaSystemServices and applies fixed display settings
 * and the linetype table before returning it, so callers of createOdDbDatabase receive a prepared
 * database.
 */
package de.daldavik.infocable.modules.symbol.geom.oda.oddb;

import com.opendesign.td.OdDbDatabase;

import de.daldavik.oda.core.db.OdaSystemServices;
import de.daldavik.oda.core.db.util.OdDbLinetypes;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

public class OdaSymbolDatabaseFactory {

    private OdaSymbolDatabaseFactory() {
        super();
    }

    public static OdDbDatabase createOdDbDatabase() {
        OdDbDatabase odDbDatabase = OdaSystemServices.createEmptyOdDbDatabase();
        initOdDbDatabase(odDbDatabase);
        return odDbDatabase;
    }

    /**
     * Initialize the dbs drawing settings and linetypes
     */
    private static void initOdDbDatabase(OdDbDatabase odDbDatabase) {
        // Any Throwable raised during set-up is only logged, so the database is still returned to
        // the caller. Steps after the failing one are skipped.
        try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
            odDbDatabase.setFACETRES(0.1);
            odDbDatabase.setLWDISPLAY(true);
            OdDbLinetypes.initOdDbLinetypeTable(odDbDatabase);
            odDbDatabase.setFILLMODE(true);
        } catch (Throwable ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }



}
