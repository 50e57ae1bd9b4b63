// Plain stand-in for the ODA CAD kernel's Java binding (Teigha CAD kernel): in memory, no rendering.
package com.opendesign.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A headless graphics device: size, palette, properties and views; update draws nothing. */
public class OdGsDevice extends OdRxObject {

    private final OdRxDictionary properties;
    private final OdGsDCRect size = new OdGsDCRect();
    private long[] palette = Globals.odcmAcadDarkPalette();
    private long backgroundColor;
    private final List<OdGsView> views = new ArrayList<>();

    protected OdGsDevice(OdRxDictionary properties) {
        this.properties = properties;
    }

    /** A device sharing the properties, size and palette of another one. */
    protected OdGsDevice(OdGsDevice device) {
        this(device.properties);
        size.set(device.size);
        palette = device.palette.clone();
        backgroundColor = device.backgroundColor;
    }

    public static OdGsDevice cast(Object object) {
        return object instanceof OdGsDevice ? (OdGsDevice) object : null;
    }

    public OdRxDictionary properties() {
        return properties;
    }

    public void onSize(OdGsDCRect rect) {
        size.set(rect);
    }

    public void getSize(OdGsDCRect rect) {
        rect.set(size);
    }

    OdGsDCRect size() {
        return size;
    }

    public void setLogicalPalette(long[] colors, int numColors) {
        palette = Arrays.copyOf(colors, Math.min(numColors, colors.length));
    }

    public long[] getLogicalPalette() {
        return palette.clone();
    }

    public void setBackgroundColor(long color) {
        this.backgroundColor = color;
    }

    public long getBackgroundColor() {
        return backgroundColor;
    }

    public OdGsModel createModel() {
        return new OdGsModel();
    }

    public OdGsView createView() {
        return new OdGsViewImpl(this);
    }

    public void addView(OdGsView view) {
        views.add(view);
    }

    public int numViews() {
        return views.size();
    }

    public OdGsView viewAt(int index) {
        if (index < 0 || index >= views.size()) {
            throw new OdError("eInvalidIndex: no view " + index);
        }
        return views.get(index);
    }

    /** Headless: there is nothing to draw, the views keep their maths. */
    public void update() {
        // no output
    }
}
