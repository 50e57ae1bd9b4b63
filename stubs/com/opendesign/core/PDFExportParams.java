// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

import com.opendesign.td.OdDbDatabase;

import java.util.HashMap;
import java.util.Map;

/** Settings of a PDF export: the database and the named options. */
public class PDFExportParams {

    /** Colour handling. */
    public enum ColorPolicy {
        kNoPolicy, kMono, kGrayscale
    }

    /** How hatches are written. */
    public enum ExportHatchesType {
        kBitmap, kDrawing, kPdfPaths
    }

    /** PDF versions; kLast is the newest. */
    public enum PDFExportVersions {
        kPDFv1_0, kPDFv1_4, kPDFv1_5, kPDFv1_6, kPDFv1_7, kLast
    }

    private OdDbDatabase database;
    private final Map<String, Object> options = new HashMap<>();

    public OdDbDatabase database() {
        return database;
    }

    public void setDatabase(OdDbDatabase database) {
        this.database = database;
    }

    /** The option set under the setter's name without "set", for example "GeomDPI"; null if unset. */
    public Object option(String name) {
        return options.get(name);
    }

    public void setColorPolicy(ColorPolicy colorPolicy) {
        options.put("ColorPolicy", colorPolicy);
    }

    public void setSolidHatchesExportType(ExportHatchesType type) {
        options.put("SolidHatchesExportType", type);
    }

    public void setOtherHatchesExportType(ExportHatchesType type) {
        options.put("OtherHatchesExportType", type);
    }

    public void setVersion(PDFExportVersions version) {
        options.put("Version", version);
    }

    public void setCreator(String creator) {
        options.put("Creator", creator);
    }

    public void setExportFlags(int exportFlags) {
        options.put("ExportFlags", exportFlags);
    }

    public void setGeomDPI(int dpi) {
        options.put("GeomDPI", dpi);
    }

    public void setHatchDPI(int dpi) {
        options.put("HatchDPI", dpi);
    }

    public void setColorImagesDPI(int dpi) {
        options.put("ColorImagesDPI", dpi);
    }

    public void setBWImagesDPI(int dpi) {
        options.put("BWImagesDPI", dpi);
    }

    public void setTransparentShadedVpBg(boolean transparent) {
        options.put("TransparentShadedVpBg", transparent);
    }
}
