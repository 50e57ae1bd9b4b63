/*
 * Attaches a progress listener to a user-model loader, choosing the listener type to match the
 * loader. There is one shared instance, created the first time getInstance is called.
 * monitorProgress checks the loader against three loader types; the matching helper takes the
 * loader's scene root, builds the matching listener with the expected loader count and registers
 * it. A loader of any other type is left without a listener.
 */
package de.daldavik.infocable.geom.app.model.loader.progress;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.loader.J2DUserModelLoader;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoader;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontRoot;
import de.daldavik.infocable.geom.oda.model.front.loader.core.AbstractOdaFrontModelLoader;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewRoot;
import de.daldavik.infocable.geom.oda.model.net.loader.OdaNetModelLoader;

public class UserModelLoaderProgress {

  private UserModelLoaderProgress() {
  }

  public static UserModelLoaderProgress getInstance() {
    return UserModelLoaderProgressHolder.INSTANCE;
  }

  /**
   * The JVM initializes this holder class, and so creates the instance, only on the first
   * getInstance call.
   */
  private static class UserModelLoaderProgressHolder {

    private static final UserModelLoaderProgress INSTANCE = new UserModelLoaderProgress();
  }

  /**
   * The first matching type wins. numLoaders is the expected number of loader tasks and is used as
   * the divisor for the percentage.
   */
  public void monitorProgress(UserModelLoader<?> userModelLoader, int numLoaders) {
    if (userModelLoader instanceof J2DUserModelLoader) {
      addUserModelLoaderListener2D((J2DUserModelLoader) userModelLoader, numLoaders);
    } else if (userModelLoader instanceof OdaNetModelLoader) {
      addOdaNetModelLoaderListener((OdaNetModelLoader) userModelLoader, numLoaders);
    } else if (userModelLoader instanceof AbstractOdaFrontModelLoader) {
      addOdaFrontModelLoaderListener((AbstractOdaFrontModelLoader) userModelLoader, numLoaders);
    }
  }

  /**
   * The scene root must already be set on the loader, because building the listener reads it to
   * make the progress title.
   */
  private void addUserModelLoaderListener2D(J2DUserModelLoader userModelLoader,
          int numLoaders) {
    J2DNode userModelRoot = userModelLoader.getSceneRoot();
    userModelLoader.addUserModelLoaderListener(new ProgressLoaderListener2D(userModelRoot, numLoaders));
  }

  private void addOdaNetModelLoaderListener(OdaNetModelLoader userModelLoader,
          int numLoaders) {
    OdaNetViewRoot userModelRoot = userModelLoader.getSceneRoot();
    userModelLoader.addUserModelLoaderListener(new OdaNetProgressLoaderListener(userModelRoot, numLoaders));
  }

  private void addOdaFrontModelLoaderListener(AbstractOdaFrontModelLoader userModelLoader,
          int numLoaders) {
    OdaFrontRoot userModelRoot = userModelLoader.getSceneRoot();
    userModelLoader.addUserModelLoaderListener(new OdaFrontProgressLoaderListener(userModelRoot, numLoaders));
  }

}
