/*
 * Gives progress feedback for net-view model loading by passing each loader event to a shared
 * support object. The progress appears when the listener is built, and its title is taken from the
 * root's locality and dimension. loading and loaded move the percentage. Symbol loading only sets
 * a subtitle. Both the end of the model load and an interruption close the progress and detach the
 * listener.
 */
package de.daldavik.infocable.geom.app.model.loader.progress;

import de.daldavik.cafm.geom.scene.model.loader.AbstractLoader;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListenerSupport;
import de.daldavik.infocable.geom.app.model.loader.progress.res.ProgressResourceUtil;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewRoot;
import de.daldavik.infocable.geom.oda.model.net.loader.OdaNetModelLoaderListener;

class OdaNetProgressLoaderListener implements OdaNetModelLoaderListener {

  private final ProgressLoaderListenerSupport<OdaNetViewRoot> delegate;

  /**
   * numLoaders is the expected number of loader tasks and becomes the divisor for the percentage.
   */
  OdaNetProgressLoaderListener(OdaNetViewRoot odaNetViewRoot, int numLoaders) {
    delegate
            = new ProgressLoaderListenerSupport<>(odaNetViewRoot, numLoaders);
  }

  @Override
  public void loadSymbols(OdaNetViewRoot odaNetViewRoot,
          UserModelLoaderListenerSupport<OdaNetViewRoot> userModelLoaderListenerSupport) {
    // Sets only the subtitle; the bar keeps the value from the last loader event.
    delegate.getProgress().setSubTitle(ProgressResourceUtil
            .getString("63750cdf-e158-4fbf-b370-2594ff4de8a5"));
  }

  @Override
  public void loading(OdaNetViewRoot odaNetViewRoot, AbstractLoader loader) {
    delegate.loading(loader);
  }

  @Override
  public void loaded(OdaNetViewRoot odaNetViewRoot, AbstractLoader loader) {
    delegate.loaded(loader);
  }

  @Override
  public void afterModelLoad(OdaNetViewRoot odaNetViewRoot,
          UserModelLoaderListenerSupport<OdaNetViewRoot> userModelLoaderListenerSupport) {
    cancelProgress(userModelLoaderListenerSupport);
  }

  @Override
  public void interrupted(OdaNetViewRoot odaNetViewRoot,
          UserModelLoaderListenerSupport<OdaNetViewRoot> userModelLoaderListenerSupport) {
    cancelProgress(userModelLoaderListenerSupport);
  }

  /**
   * The two calls are shared by normal completion and interruption, so the window closes either
   * way.
   */
  private void cancelProgress(UserModelLoaderListenerSupport<OdaNetViewRoot> ulls) {
    delegate.getProgress().cancel();
    ulls.removeUserModelLoaderListener(this);
  }

}
