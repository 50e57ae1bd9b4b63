/*
 * Holds the picking flag that the tooltip handler clears before each pick and sets either directly
 * or, through enablePicking, when the wrapped timer fires after its delay.
 */
package de.daldavik.infocable.geom.oda.view.tooltip;

import de.daldavik.core.util.function.TimerWrapper;

class OdaTooltipPickingDelay extends TimerWrapper {
    private boolean pickingEnabled;

    OdaTooltipPickingDelay(final int timerDelayMillisec) {
        super(timerDelayMillisec);
    }

    void enablePicking() {
        // The flag is set from the timer's callback, not at call time.
        startTimer(params -> setPickingEnabled(true));
    }

    boolean isPickingEnabled() {
        return pickingEnabled;
    }

    void setPickingEnabled(final boolean pickingEnabled) {
        if(this.pickingEnabled != pickingEnabled) {
            this.pickingEnabled = pickingEnabled;
        }
    }
}
