// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** PDF export of the kernel. The stand-in has no PDF writer: every export answers kNotAvailable. */
public class OdPdfExport extends OdRxObject {

    public static final long kOk = 0L;
    public static final long kNotAvailable = 1L;
    public static final long kInvalidParams = 2L;

    OdPdfExport() {
    }

    public long exportPdfStr(PDFExportParams params, OdStreamBuf output) {
        if (params == null || output == null || params.database() == null) {
            return kInvalidParams;
        }
        return kNotAvailable;
    }

    public String exportPdfErrorCode(long errorCode) {
        if (errorCode == kOk) {
            return "OK";
        }
        if (errorCode == kInvalidParams) {
            return "PDF export: no database or no output stream given";
        }
        return "PDF export is not available in the ODA stand-in (error " + errorCode + ")";
    }
}
