package de.daldavik.dxf.core.section.header;

import java.util.HashMap;
import java.util.Map;

/**
 * The HEADER section of a DXF document together with the display settings the Java2D views use
 * when they draw it: whether the entity colors and the line types are shown.
 */
public class DXFHeader {

    /**
     * Values are kept as the strings read and parsed only when asked for.
     */
    private final Map<String, String> variables = new HashMap<>(8);

    private boolean showLineType;

    /**
     * By default colors are shown and line types are not.
     */
    private boolean useColor = true;

    /**
     * Stores a header variable as read, e.g. {@code $LTSCALE}.
     */
    public void setVariable(String name, String value) {
        variables.put(name, value);
    }

    public String getVariable(String name) {
        return variables.get(name);
    }

    /**
     * @return the global line type scale ({@code $LTSCALE}), 1 when absent or unreadable
     */
    public double getLinetypeScale() {
        try {
            // The value is trimmed so padding around the number does not make it unreadable; "
            // 2.5" gives 2.5.
            return Double.parseDouble(variables.getOrDefault("$LTSCALE", "1").trim());
        } catch (NumberFormatException ex) {
            return 1.0;
        }
    }

    public boolean isShowLineType() {
        return showLineType;
    }

    public void setShowLineType(boolean showLineType) {
        this.showLineType = showLineType;
    }

    public boolean isUseColor() {
        return useColor;
    }

    public void setUseColor(boolean useColor) {
        this.useColor = useColor;
    }

    /**
     * Replaces the line type setting for an export; the export puts the recorded value back the
     * same way.
     */
    public void substituteIsShowLineStyle(boolean showLineStyle) {
        // Sets the same field as setShowLineType.
        this.showLineType = showLineStyle;
    }

    /**
     * Replaces the color setting for an export; the export puts the recorded value back the same
     * way.
     */
    public void substituteIsUseColor(boolean useColor) {
        this.useColor = useColor;
    }
}
