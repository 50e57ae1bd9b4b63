package de.daldavik.dxf.core.section.tables.entry;

import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.dxf.core.DXFObject;

import java.util.Arrays;

/**
 * A record of the LTYPE table: the dash pattern of a line type in drawing units; positive
 * elements are dashes, negative ones gaps and zero stands for a dot.
 */
public class DXFLinetypeTableEntry extends DXFObject {

    private final String name;

    private final double[] pattern;

    public DXFLinetypeTableEntry(DXFDocument dxfDocument, String name, double[] pattern) {
        super(dxfDocument);
        this.name = name;
        // The pattern is cloned, so changes to the caller's array do not alter the line type.
        this.pattern = pattern.clone();
    }

    public String getName() {
        return name;
    }

    /**
     * Converts the pattern into a dash array for a {@link java.awt.BasicStroke}.
     *
     * @param scale factor from drawing units to the units drawn in
     * @return the dash array, {@code null} for a continuous line type
     */
    public float[] getDashArray(double scale) {
        // An empty or one-element pattern is drawn as a continuous line.
        if (pattern.length < 2) {
            return null;
        }
        // BasicStroke takes dash and gap from the position in the array, so an odd pattern is
        // repeated twice to keep the roles. For example, [0.5, -0.25, 0] becomes 6 entries.
        float[] dash = new float[pattern.length % 2 == 0 ? pattern.length : pattern.length * 2];
        // A dot is drawn as a very short dash.
        float dot = (float) Math.max(Arrays.stream(pattern).map(Math::abs).max().orElse(0) * scale * 0.05, 1e-6);
        for (int i = 0; i < dash.length; i++) {
            double element = Math.abs(pattern[i % pattern.length]) * scale;
            dash[i] = element == 0 ? dot : (float) element;
        }
        return dash;
    }
}
