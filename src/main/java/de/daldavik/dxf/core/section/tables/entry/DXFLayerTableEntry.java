package de.daldavik.dxf.core.section.tables.entry;

import de.daldavik.dxf.core.DXFColorIndex;
import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.dxf.core.DXFObject;

import java.awt.Color;

/**
 * A record of the LAYER table. A layer is shown when it is neither switched off nor frozen in the
 * drawing and the user has not hidden it.
 */
public class DXFLayerTableEntry extends DXFObject {

    private final String name;

    private final int colorNumber;

    private final Color trueColor;

    private final String linetypeName;

    private final int lineWeight;

    private boolean visible;

    /**
     * @param colorNumber ACI color; negative when the layer is switched off
     * @param flags group code 70; bit 1 = frozen
     */
    public DXFLayerTableEntry(DXFDocument dxfDocument, String name, int colorNumber, Color trueColor,
            String linetypeName, int lineWeight, int flags) {
        super(dxfDocument);
        this.name = name;
        this.colorNumber = colorNumber;
        this.trueColor = trueColor;
        this.linetypeName = linetypeName;
        this.lineWeight = lineWeight;
        // A switched-off layer (negative color) or a frozen one (bit 1) starts hidden; the tree
        // can show it later through setVisible.
        this.visible = colorNumber >= 0 && (flags & 1) == 0;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the layer color, the true color if one was given
     */
    public Color getColor() {
        // Without a true color, the ACI number is passed on as stored, including its sign for a
        // switched-off layer.
        return trueColor != null ? trueColor : DXFColorIndex.getColor(colorNumber);
    }

    public String getLinetypeName() {
        return linetypeName;
    }

    /**
     * @return line weight in 1/100 mm, negative for the default
     */
    public int getLineWeight() {
        return lineWeight;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        return name;
    }
}
