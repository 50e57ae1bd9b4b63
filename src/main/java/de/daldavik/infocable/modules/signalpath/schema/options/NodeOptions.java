/*
 * Holds node spacing and node width as floats and persists them in AppData under the keys
 * "spacing" and "nodeWidth". Each setter fires a property change with the old and new values under
 * its key name.
 */
package de.daldavik.infocable.modules.signalpath.schema.options;

import de.daldavik.core.app.AppData;
import de.daldavik.core.options.Options;
import de.daldavik.core.options.app.AppDataOptions;

public class NodeOptions extends Options implements AppDataOptions {
    public static final String LAYOUTOPTION_SPACING = "spacing";

    public static final String LAYOUTOPTION_NODE_WIDTH = "nodeWidth";

    private float spacing;
    private float nodeWidth;

    /**
     * Both values stay 0 until loadOption or the setters assign them.
     */
    public NodeOptions() {
    }

    public NodeOptions(float spacing, float nodeWidth) {
        this.spacing = spacing;
        this.nodeWidth = nodeWidth;
    }

    /**
     * Returns a new instance with the same spacing and width.
     */
    public NodeOptions getCopy(){
        return new NodeOptions(spacing, nodeWidth);
    }

    public float getSpacing() {
        return spacing;
    }

    public void setSpacing(float spacing) {
        float oldValue = this.spacing;
        this.spacing = spacing;
        firePropertyChange(LAYOUTOPTION_SPACING, oldValue, spacing);
    }


    public float getNodeWidth() {
        return nodeWidth;
    }

    public void setNodeWidth(float nodeWidth) {
        float oldValue = this.nodeWidth;
        this.nodeWidth = nodeWidth;
        firePropertyChange(LAYOUTOPTION_NODE_WIDTH, oldValue, nodeWidth);
    }

    public void loadOption(AppData appData) {
        // When nothing is stored the defaults are width 640 and spacing 25. Width is set first, so
        // listeners see the width change before the spacing change.
        this.setNodeWidth(appData.getFloat(LAYOUTOPTION_NODE_WIDTH, 640));
        this.setSpacing(appData.getFloat(LAYOUTOPTION_SPACING, 25));
    }

    @Override
    public void saveOption(AppData appData) {
        appData.setFloat(LAYOUTOPTION_SPACING, spacing);
        appData.setFloat(LAYOUTOPTION_NODE_WIDTH, nodeWidth);
    }
}
