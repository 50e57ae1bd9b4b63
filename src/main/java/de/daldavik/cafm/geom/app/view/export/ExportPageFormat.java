/*
 * Pairs each of the two page orientations with an icon built once per constant; getText labels a
 * constant by its name, such as PORTRAIT.
 */
package de.daldavik.cafm.geom.app.view.export;

import javax.swing.Icon;

/**
 * The orientation of an exported page.
 */
public enum ExportPageFormat {
    PORTRAIT(new ExportIcon(ExportIcon.Kind.PORTRAIT)),
    LANDSCAPE(new ExportIcon(ExportIcon.Kind.LANDSCAPE));

    private final Icon icon;

    ExportPageFormat(Icon icon) {
        this.icon = icon;
    }

    public Icon getIcon() {
        return icon;
    }

    public String getText() {
        return name();
    }
}
