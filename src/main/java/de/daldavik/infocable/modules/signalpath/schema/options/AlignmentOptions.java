/*
 * Holds one layout flag, whether the nodes of a chain run left to right, and persists it in
 * AppData as an integer under the key "nodeAlignment". Changes go through setLeftRight, which
 * fires a property change under that same key name.
 */
package de.daldavik.infocable.modules.signalpath.schema.options;

import de.daldavik.core.app.AppData;
import de.daldavik.core.options.Options;
import de.daldavik.core.options.app.AppDataOptions;

public class AlignmentOptions  extends Options implements AppDataOptions {

    public static final String LAYOUTOPTION_NODE_ALIGN = "nodeAlignment";

    private boolean leftRight;

    public AlignmentOptions(){
    }

    public AlignmentOptions(boolean leftRight) {
        this.leftRight = leftRight;
    }

    /**
     * Returns a new instance that carries only the flag value.
     */
    public AlignmentOptions getCopy(){
        return new AlignmentOptions(leftRight);
    }

    public boolean isLeftRight() {
        return leftRight;
    }

    /**
     * @param leftRight Whether the nodes of the chain appear from left to right.
     */
    public void setLeftRight(boolean leftRight) {
        boolean oldValue = this.leftRight;
        this.leftRight = leftRight;
        firePropertyChange(LAYOUTOPTION_NODE_ALIGN, oldValue, leftRight);
    }

    public void loadOption(AppData appData) {
        // A stored 1 means left to right; any other stored value, including the default 0 used
        // when nothing is stored, yields false. Loading goes through the setter, so listeners hear
        // the loaded value.
        this.setLeftRight(appData.getInt(LAYOUTOPTION_NODE_ALIGN, 0) == 1);
    }

    @Override
    public void saveOption(AppData appData) {
        // Writes the matching encoding, true as 1 and false as 0, so loadOption reads back the
        // same flag.
        appData.setInt(LAYOUTOPTION_NODE_ALIGN, leftRight?1:0);
    }
}
