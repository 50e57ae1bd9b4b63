/*
 * Lists the raster resolutions offered for exports, each with its dots per inch, plus one icon
 * shared by all of them.
 */
package de.daldavik.cafm.geom.app.view.export;

import javax.swing.Icon;

/**
 * The resolutions of raster exports.
 */
public enum DPI {
    DPI_72(72),
    DPI_150(150),
    DPI_300(300),
    DPI_600(600),
    DPI_1200(1200);

    private static final Icon ICON = new ExportIcon(ExportIcon.Kind.RASTER);

    private final int dpi;

    DPI(int dpi) {
        this.dpi = dpi;
    }

    public int getDpi() {
        return dpi;
    }

    public static Icon getIcon() {
        return ICON;
    }
}
