package de.daldavik.oda.core.db;

import com.opendesign.core.IDeletable;
import com.opendesign.core.OdDbSystemServices;
import com.opendesign.core.OdError;
import com.opendesign.core.OdMemoryStream;
import com.opendesign.core.OdStreamBuf;
import com.opendesign.td.OdDbDatabase;

import de.daldavik.oda.core.system.TD_DbUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File access of the program and the creation and loading of databases: empty ones, from files
 * and from zipped DXF drawings as they are stored in the program's database.
 */
public class OdaSystemServices extends OdDbSystemServices {

    /**
     * @return a new drawing with the standard tables and spaces
     */
    public static OdDbDatabase createEmptyOdDbDatabase() {
        return TD_DbUtil.getHostAppServices().createDatabase(true);
    }

    /**
     * @param filePath a DXF file (also under a DWG name)
     * @return the drawing of the file
     * @throws OdError if the file cannot be read
     */
    public static OdDbDatabase loadOdaDatabaseFromFile(String filePath) {
        return TD_DbUtil.getHostAppServices().readFile(filePath);
    }

    /**
     * Reads the drawing of a zip archive; the buffer read into is released with the transaction.
     *
     * @param zipDxfFileInputStream a zip archive with a DXF file
     * @throws OdError if the archive holds no drawing or cannot be read
     */
    public static OdDbDatabase loadOdaDatabaseFromInputStream(OdaMemoryTransaction odaMemoryTransaction,
            InputStream zipDxfFileInputStream) {
        OdStreamBuf odStreamBuf = readZippedDrawing(zipDxfFileInputStream);
        // Released with the transaction rather than here, unlike in
        // loadOdaDatabaseFromInputStreamReference.
        odaMemoryTransaction.addDeletables(new IDeletable[] {odStreamBuf});
        return TD_DbUtil.getHostAppServices().readFile(odStreamBuf);
    }

    /**
     * Reads the drawing of a reference, stored as a zip archive.
     *
     * @param zipDxfFileInputStream a zip archive with a DXF file
     * @throws OdError if the archive holds no drawing or cannot be read
     */
    public static OdDbDatabase loadOdaDatabaseFromInputStreamReference(InputStream zipDxfFileInputStream) {
        OdStreamBuf odStreamBuf = readZippedDrawing(zipDxfFileInputStream);
        try {
            return TD_DbUtil.getHostAppServices().readFile(odStreamBuf);
        } finally {
            // Deleted right after reading, even when readFile throws.
            odStreamBuf.delete();
        }
    }

    /**
     * @return a memory stream with the first DXF (or DWG) file of the archive, at its start
     */
    private static OdStreamBuf readZippedDrawing(InputStream zipDxfFileInputStream) {
        try {
            // Not closed here, since that would also close the caller's stream; closing stays with
            // the caller.
            ZipInputStream zipInputStream = new ZipInputStream(zipDxfFileInputStream);
            for (ZipEntry entry = zipInputStream.getNextEntry(); entry != null; entry = zipInputStream.getNextEntry()) {
                // Locale.ROOT keeps the suffix check independent of the default locale.
                String name = entry.getName().toLowerCase(Locale.ROOT);
                if (!entry.isDirectory() && (name.endsWith(".dxf") || name.endsWith(".dwg"))) {
                    // Only the current entry's bytes are read. The first matching entry wins, and
                    // later ones are ignored.
                    return OdMemoryStream.createNew(zipInputStream.readAllBytes());
                }
            }
        } catch (IOException ex) {
            // Read errors are reported as OdError, like the kernel's own errors.
            throw new OdError("eFileInternalErr: " + ex.getMessage());
        }
        // Also reached for an archive without any entries.
        throw new OdError("eFileNotFound: no drawing in the archive");
    }
}
