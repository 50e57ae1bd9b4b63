/*
 * Turns the front-view model loader's events into progress display through a shared support
 * object. Creating the listener opens the progress at 0 with a title that fits the front root.
 * Each loader start updates the subtitle and percentage, and each finished loader raises the
 * percentage. Symbol loading only changes the subtitle. Completion and interruption both close the
 * progress and unregister the listener.
 */
package de.daldavik.infocable.geom.app.model.loader.progress;

import de.daldavik.cafm.geom.scene.model.loader.AbstractLoader;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListenerSupport;
import de.daldavik.infocable.geom.app.model.loader.progress.res.ProgressResourceUtil;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontRoot;
import de.daldavik.infocable.geom.oda.model.front.loader.core.OdaFrontModelLoaderListener;

public class OdaFrontProgressLoaderListener implements OdaFrontModelLoaderListener {

  private final ProgressLoaderListenerSupport<OdaFrontRoot> delegate;

  /**
   * Only code in this package can create it; the progress becomes visible here, before any loader
   * event arrives.
   */
  OdaFrontProgressLoaderListener(OdaFrontRoot odaFrontRoot, int numLoaders) {
    delegate
            = new ProgressLoaderListenerSupport<>(odaFrontRoot, numLoaders);
  }

  @Override
  public void loadSymbols(OdaFrontRoot odaFrontRoot,
          UserModelLoaderListenerSupport<OdaFrontRoot> userModelLoaderListenerSupport) {
    // The percentage stays as it is; only the subtitle shows that symbols are being loaded.
    delegate.getProgress().setSubTitle(ProgressResourceUtil
            .getString("63750cdf-e158-4fbf-b370-2594ff4de8a5"));
  }

  @Override
  public void loading(OdaFrontRoot odaFrontRoot, AbstractLoader loader) {
    delegate.loading(loader);
  }

  @Override
  public void loaded(OdaFrontRoot odaFrontRoot, AbstractLoader loader) {
    delegate.loaded(loader);
  }

  @Override
  public void afterModelLoad(OdaFrontRoot odaFrontRoot,
          UserModelLoaderListenerSupport<OdaFrontRoot> userModelLoaderListenerSupport) {
    cancelProgress(userModelLoaderListenerSupport);
  }

  @Override
  public void interrupted(OdaFrontRoot odaFrontRoot,
          UserModelLoaderListenerSupport<OdaFrontRoot> userModelLoaderListenerSupport) {
    cancelProgress(userModelLoaderListenerSupport);
  }

  /**
   * Cancels the progress first, then removes this listener so the loader sends it no further
   * events.
   */
  private void cancelProgress(UserModelLoaderListenerSupport<OdaFrontRoot> ulls) {
    delegate.getProgress().cancel();
    ulls.removeUserModelLoaderListener(this);
  }

}
