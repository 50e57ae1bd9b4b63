/*
 * Shows the loading progress of a 2D scene through the shared support object. The progress opens
 * at 0 when the listener is created. Loader start and finish events update the subtitle and
 * percentage. Symbol loading replaces only the subtitle. When the model is loaded or loading is
 * interrupted, the progress is cancelled and the listener removes itself from the loader.
 */
package de.daldavik.infocable.geom.app.model.loader.progress;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.loader.UserModelLoaderListener2D;
import de.daldavik.cafm.geom.scene.model.loader.AbstractLoader;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListenerSupport;
import de.daldavik.infocable.geom.app.model.loader.progress.res.ProgressResourceUtil;

class ProgressLoaderListener2D implements UserModelLoaderListener2D {

  private final ProgressLoaderListenerSupport<J2DNode> delegate;

  /**
   * A rack root gets the rack title; any other 2D root gets the net title with dimension 2.
   */
  ProgressLoaderListener2D(J2DNode j2DSceneRoot, int numLoaders) {
    delegate
            = new ProgressLoaderListenerSupport<>(j2DSceneRoot, numLoaders);
  }

  @Override
  public void loadSymbols(J2DNode j2DSceneRoot,
          UserModelLoaderListenerSupport<J2DNode> userModelLoaderListenerSupport) {
    // Only the subtitle changes; the percentage stays where the last loader left it.
    delegate.getProgress().setSubTitle(ProgressResourceUtil
            .getString("63750cdf-e158-4fbf-b370-2594ff4de8a5"));
  }

  @Override
  public void loading(J2DNode j2DSceneRoot, AbstractLoader loader) {
    delegate.loading(loader);
  }

  @Override
  public void loaded(J2DNode j2DSceneRoot, AbstractLoader loader) {
    delegate.loaded(loader);
  }

  @Override
  public void afterModelLoad(J2DNode j2DSceneRoot,
          UserModelLoaderListenerSupport<J2DNode> userModelLoaderListenerSupport) {
    cancelProgress(userModelLoaderListenerSupport);
  }

  @Override
  public void interrupted(J2DNode j2DSceneRoot,
          UserModelLoaderListenerSupport<J2DNode> userModelLoaderListenerSupport) {
    cancelProgress(userModelLoaderListenerSupport);
  }

  /**
   * After the progress is cancelled, the listener unregisters itself, so it is used for one load
   * only.
   */
  private void cancelProgress(UserModelLoaderListenerSupport<J2DNode> ulls) {
    delegate.getProgress().cancel();
    ulls.removeUserModelLoaderListener(this);
  }

}
