/*
 * Holds edge layout settings (edge length, label alignment and label position) as plain numbers
 * and persists them in AppData under three fixed keys. Each setter fires a property change under
 * its key name with the old and new numeric values. Alignment is stored as an int but also exposed
 * as an EdgeLabelOrientation, where 1 means BELOW_RIGHT and every other value means ABOVE_LEFT.
 * The fields are protected so that EdgeOptionsPPV can copy them and read the position.
 */
package de.daldavik.infocable.modules.signalpath.schema.options;

import de.daldavik.core.app.AppData;
import de.daldavik.core.options.Options;
import de.daldavik.core.options.app.AppDataOptions;
import de.daldavik.infocable.modules.signalpath.schema.single.options.EdgeOptionsSingle;

public class EdgeOptions extends Options implements AppDataOptions {
    public static final String LAYOUTOPTION_EDGE_LENGTH = "edgeLength";
    public static final String LAYOUTOPTION_EDGEL_ALIGN = "edgeLabelAlignment";
    public static final String LAYOUTOPTION_EDGEL_POS = "edgeLabelPosition";

    // Specific label properties
    protected float edgeLength;
    /**
     * Encoding is 1 for BELOW_RIGHT and 0 for anything else when written through
     * setEdgeLabelOrientation; a different loaded number is kept as it is but reads as ABOVE_LEFT.
     */
    protected int egdeLAlign;
    /**
     * EdgeOptionsPPV.getLabelSide decodes this as 1 START, 2 START_END and any other value END.
     */
    protected int edgeLPos;

    public EdgeOptions() {
    }

    public EdgeOptions(float edgeLength, int egdeLAlign, int edgeLPos) {
        this.edgeLength = edgeLength;
        this.egdeLAlign = egdeLAlign;
        this.edgeLPos = edgeLPos;
    }

    public EdgeOptionsSingle.EdgeLabelOrientation getEdgeLabelOrientation(){
        // For example, an alignment of 1 gives BELOW_RIGHT, while 0 or 5 both give ABOVE_LEFT.
        return (egdeLAlign==1)
                ? EdgeOptionsSingle.EdgeLabelOrientation.BELOW_RIGHT
                : EdgeOptionsSingle.EdgeLabelOrientation.ABOVE_LEFT;
    }

    public void setEdgeLabelOrientation(EdgeOptionsSingle.EdgeLabelOrientation orient){
        // orient must not be null, because equals is called on it.
        this.setEdgeLAlign(orient.equals(EdgeOptionsSingle.EdgeLabelOrientation.BELOW_RIGHT)?1:0);
    }

    public int getEgdeLAlign() {
        return egdeLAlign;
    }

    public void setEdgeLAlign(int edgeLAlign) {
        int oldValue = this.egdeLAlign;
        this.egdeLAlign = edgeLAlign;
        firePropertyChange(LAYOUTOPTION_EDGEL_ALIGN, oldValue, edgeLAlign);
    }

    public int getEdgeLPos() {
        return edgeLPos;
    }

    public void setEdgeLPos(int edgeLPos) {
        int oldValue = this.edgeLPos;
        this.edgeLPos = edgeLPos;
        firePropertyChange(LAYOUTOPTION_EDGEL_POS, oldValue, edgeLPos);
    }

    public float getEdgeLength() {
        return edgeLength;
    }

    public void setEdgeLength(float edgeLength) {
        float oldValue = this.edgeLength;
        this.edgeLength = edgeLength;
        firePropertyChange(LAYOUTOPTION_EDGE_LENGTH, oldValue, edgeLength);
    }

    public void loadOption(AppData appData) {
        // The defaults are length 300, alignment 1 (BELOW_RIGHT) and position 1. Every value goes
        // through its setter, so listeners are notified while loading.
        setEdgeLength(appData.getFloat(LAYOUTOPTION_EDGE_LENGTH, 300));
        setEdgeLAlign(appData.getInt(LAYOUTOPTION_EDGEL_ALIGN, 1));
        setEdgeLPos(appData.getInt(LAYOUTOPTION_EDGEL_POS, 1));
    }

    @Override
    public void saveOption(AppData appData) {
        // The write order differs from the load order, which is harmless because each value has
        // its own key.
        appData.setInt(LAYOUTOPTION_EDGEL_ALIGN, egdeLAlign);
        appData.setInt(LAYOUTOPTION_EDGEL_POS, edgeLPos);
        appData.setFloat(LAYOUTOPTION_EDGE_LENGTH, edgeLength);
    }
}
