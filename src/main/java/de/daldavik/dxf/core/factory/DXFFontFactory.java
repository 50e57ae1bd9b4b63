package de.daldavik.dxf.core.factory;

import de.daldavik.cafm.geom.scene.properties.TextAlignment;
import de.daldavik.cafm.geom.scene.properties.TextHorizontalAlignment;
import de.daldavik.cafm.geom.scene.properties.TextVerticalAlignment;

import java.awt.Font;
import java.util.Locale;
import java.util.Objects;

/**
 * Maps the fonts and text alignments of CAD drawings to Java.
 */
public final class DXFFontFactory {

    /**
     * Only static helpers, so no instance is made.
     */
    private DXFFontFactory() {
    }

    /**
     * Finds the Java font family for the font name of a drawing; a path and an extension such as
     * ".ttf" or ".shx" are ignored.
     *
     * @param fontName e.g. "arial.ttf" or "Arial"
     * @return the family name of the matching Java font, "Dialog" if there is none
     */
    public static String determineFontName(String fontName) {
        if (Objects.isNull(fontName) || fontName.isBlank()) {
            // A missing or blank name gets the same result as an unknown family.
            return Font.DIALOG;
        }
        String name = fontName.trim();
        // Cuts at the last separator of either kind, so Windows and Unix paths both work. With no
        // separator, lastIndexOf gives -1 and substring(0) keeps the whole name, e.g.
        // "C:\fonts\arial.ttf" becomes "arial.ttf".
        int separator = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        name = name.substring(separator + 1);
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".ttf") || lower.endsWith(".shx") || lower.endsWith(".otf")) {
            // All three extensions have four characters, so one cut removes each. The test uses
            // the lowered copy, so "ARIAL.TTF" matches too.
            name = name.substring(0, name.length() - 4);
        }
        // An unknown family makes Java fall back to "Dialog".
        return new Font(name, Font.PLAIN, 1).getFamily(Locale.ROOT);
    }

    /**
     * @param alignment the MicroStation (MDL) text justification, e.g. 7 for center/center
     */
    public static TextHorizontalAlignment getHorizontalAlignment(int alignment) {
        return TextAlignment.getMdlTextAlignment(alignment).getHAlign();
    }

    /**
     * @param alignment the MicroStation (MDL) text justification, e.g. 7 for center/center
     */
    public static TextVerticalAlignment getVerticalAlignment(int alignment) {
        return TextAlignment.getMdlTextAlignment(alignment).getVAlign();
    }
}
