/*
 * On a global reset, schedules through its timer wrapper a reload of the user model of every
 * distinct net view root currently open, each with an empty resume action.
 */
package de.daldavik.infocable.geom.oda.view.net.event.key;

import de.daldavik.core.app.reset.GlobalResetListener;
import de.daldavik.core.util.function.TimerWrapper;

class OdaNetViewGlobalResetListener implements GlobalResetListener {

    private final TimerWrapper timerWrapper = new TimerWrapper(20);

    @Override
    public void reset() {
        timerWrapper.startTimer(params ->{
            ReloadOdaNetViewUtil.getOdaNetViewRoots().forEach(odaNetViewRoot -> ReloadOdaNetViewUtil.reloadOdaNetModel(odaNetViewRoot, () -> {}));
        });
    }

}
