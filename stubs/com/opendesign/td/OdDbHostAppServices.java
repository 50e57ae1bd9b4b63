// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.td;

import com.opendesign.core.OdError;
import com.opendesign.core.OdRxObject;
import com.opendesign.core.OdStreamBuf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** The application services: makes and reads databases (ASCII DXF), hands out the plot validator. */
public class OdDbHostAppServices extends OdRxObject {

    private final OdDbPlotSettingsValidator plotSettingsValidator = new OdDbPlotSettingsValidator();

    public OdDbDatabase createDatabase() {
        return createDatabase(true);
    }

    /** A new drawing with its tables, layer 0, the standard linetypes and style, model and paper space. */
    public OdDbDatabase createDatabase(boolean defaultDrawing) {
        return new OdDbDatabase(this);
    }

    /** Reads an ASCII DXF file (also under a .dwg name); binary DWG raises OdError. */
    public OdDbDatabase readFile(String fileName) {
        File file = new File(fileName);
        if (!file.isFile()) {
            throw new OdError("eFileNotFound: " + fileName);
        }
        try {
            OdDbDatabase db = read(Files.readAllBytes(file.toPath()));
            db.setFilename(file.getPath());
            return db;
        } catch (IOException e) {
            throw new OdError("eFileInternalErr: " + e.getMessage());
        }
    }

    /**
     * Both flags are ignored in this stub; ODA loads partially when partialLoad is set.
     */
    public OdDbDatabase readFile(String fileName, boolean allowCPConversion, boolean partialLoad) {
        return readFile(fileName);
    }

    /** Reads an ASCII DXF drawing from the stream's current position. */
    public OdDbDatabase readFile(OdStreamBuf stream) {
        return read(stream.getBytes((int) (stream.length() - stream.tell())));
    }

    public OdDbPlotSettingsValidator plotSettingsValidator() {
        return plotSettingsValidator;
    }

    private OdDbDatabase read(byte[] content) {
        OdDbDatabase db = createDatabase(true);
        new OdDbDxfFiler(db).read(content);
        return db;
    }
}
