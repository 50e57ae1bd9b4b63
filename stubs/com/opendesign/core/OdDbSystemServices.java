// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** File access of the kernel. */
public class OdDbSystemServices {

    /**
     * Here shareMode is never read and an opened file's whole content is read into memory at once,
     * whereas the kernel's createFile opens an operating-system file stream.
     */
    public OdStreamBuf createFile(String fileName, FileAccessMode accessMode, FileShareMode shareMode,
            FileCreationDisposition disposition) {
        File file = new File(fileName);
        try {
            boolean exists = file.exists();
            switch (disposition) {
            case kCreateNew:
                if (exists) {
                    throw new OdError("eFileExists: " + fileName);
                }
                return create(file);
            case kCreateAlways:
                return create(file);
            case kTruncateExisting:
                if (!exists) {
                    throw new OdError("eFileNotFound: " + fileName);
                }
                return create(file);
            case kOpenAlways:
                if (!exists) {
                    return create(file);
                }
                return open(file, accessMode);
            default:
                if (!exists) {
                    throw new OdError("eFileNotFound: " + fileName);
                }
                return open(file, accessMode);
            }
        } catch (IOException e) {
            throw new OdError("eFileInternalErr: " + e.getMessage());
        }
    }

    private static OdStreamBuf create(File file) throws IOException {
        Files.write(file.toPath(), new byte[0]);
        return new OdStreamBuf(file.getPath(), null);
    }

    private static OdStreamBuf open(File file, FileAccessMode accessMode) throws IOException {
        byte[] content = Files.readAllBytes(file.toPath());
        return new OdStreamBuf(accessMode == FileAccessMode.kFileWrite ? file.getPath() : null, content);
    }
}
