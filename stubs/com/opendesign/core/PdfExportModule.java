// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

/** Typed view of the loaded PDF export module. */
public class PdfExportModule extends OdRxModule {

    /**
     * cMemoryOwn is ignored here; in the SWIG binding it decides whether the wrapper frees the
     * native object.
     */
    public PdfExportModule(long cPtr, boolean cMemoryOwn) {
        super(cPtr);
    }

    public OdPdfExport create() {
        return new OdPdfExport();
    }
}
