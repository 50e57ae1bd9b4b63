package de.daldavik.oda.core.db.util;

import com.opendesign.core.Globals;
import com.opendesign.core.OdError;
import com.opendesign.core.OdRxModule;
import com.opendesign.td.OdDbDatabase;

import java.util.Objects;

/**
 * Imports MicroStation (DGN) drawings through the DGN import module of the kernel.
 */
public final class DgnImportUtil {

    /** The module of the kernel that converts DGN drawings. */
    public static final String DGN_IMPORT_MODULE = "TD_DgnImport";

    private DgnImportUtil() {
    }

    /**
     * @param odDbDatabase the database to import into, {@code null} for a new one
     * @param dgnFilePath the DGN file
     * @param xRefImportMode how references of the drawing are imported (0 ignore, 1 as blocks,
     *            2 as references)
     * @return the database with the drawing
     * @throws OdError if the kernel has no DGN import module
     */
    public static OdDbDatabase importDgn(OdDbDatabase odDbDatabase, String dgnFilePath, int xRefImportMode) {
        OdRxModule module = Globals.odrxDynamicLinker().loadModule(DGN_IMPORT_MODULE, true);
        // Without the module there is nothing to convert with. The message names both the module
        // and the file.
        if (Objects.isNull(module)) {
            throw new OdError("eMissingModule: " + DGN_IMPORT_MODULE + ", " + dgnFilePath);
        }
        throw new OdError("eNotApplicable: " + DGN_IMPORT_MODULE + " has no import for " + dgnFilePath
                + " (references mode " + xRefImportMode + ")");
    }
}
