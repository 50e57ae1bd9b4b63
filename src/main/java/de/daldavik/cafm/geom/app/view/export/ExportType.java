package de.daldavik.cafm.geom.app.view.export;

/**
 * The file types drawings are read from and written to.
 */
public enum ExportType {
    DXF("dxf"),
    DWG("dwg"),
    DGN("dgn"),
    PDF("pdf"),
    SVG("svg"),
    PNG("png");

    private final String extension;

    ExportType(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * @return true if the file name ends with the extension of the type
     */
    public boolean accept(String fileName) {
        // Lower-cases with the root locale so the result does not depend on the user's locale. A
        // null name gives false, and "plan.DXF" is accepted.
        return fileName != null && fileName.toLowerCase(java.util.Locale.ROOT).endsWith("." + extension);
    }
}
