/*
 * A lazily created singleton that registers itself with the global reset handler when first
 * loaded. On each reset it starts a timer that reloads every distinct net view root through
 * ReloadOdaNetViewUtil.
 */
package de.daldavik.infocable.geom.oda.view.net;

import de.daldavik.core.app.reset.GlobalResetHandler;
import de.daldavik.core.app.reset.GlobalResetListener;
import de.daldavik.core.util.function.TimerWrapper;

public class OdaNetViewGlobalResetListener implements GlobalResetListener {

  /**
   * One wrapper is shared by all resets, so repeated resets go through the same timer.
   */
  private final TimerWrapper timerWrapper = new TimerWrapper(20);

  private OdaNetViewGlobalResetListener() {
  }

  public static OdaNetViewGlobalResetListener getInstance() {
    return OdaNetViewGlobalResetListenerHolder.INSTANCE;
  }

  private static class OdaNetViewGlobalResetListenerHolder {

    private static final OdaNetViewGlobalResetListener INSTANCE = new OdaNetViewGlobalResetListener();

    static {
      // Runs once, when the holder class initialises on the first getInstance call.
      GlobalResetHandler.getInstance().addGlobalResetListener(INSTANCE);
    }
  }

  @Override
  public void reset() {
    // Each root is reloaded with an empty resume callback.
    this.timerWrapper
        .startTimer(params -> ReloadOdaNetViewUtil.getOdaNetViewRoots()
                .forEach(
                    odaNetViewRoot -> ReloadOdaNetViewUtil
                        .reloadOdaNetModel(odaNetViewRoot, () -> {})));
  }
}
