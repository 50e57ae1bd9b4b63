/*
 * Static helpers that find open net views through the scene view observer and reload their user
 * models. getOdaNetViewRoots yields each distinct root once. reloadOdaNetModel picks the first
 * view showing a given root, and reload ignores the request if that view's loader is already
 * loading.
 */
package de.daldavik.infocable.geom.oda.view.net;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.view.SceneView;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.core.util.function.Resume;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewRoot;
import de.daldavik.infocable.geom.oda.model.net.loader.OdaNetModelLoader;

import java.util.Objects;

public class ReloadOdaNetViewUtil {

  private ReloadOdaNetViewUtil() {
  }

  public static Iterable<OdaNetViewRoot> getOdaNetViewRoots() {
    // The lambda builds a fresh stream on each iteration, so the Iterable can be walked more than
    // once and reflects the views open at that moment.
    return () -> SceneViewObserver.getInstance()
        .stream(OdaNetView.class, new SceneType[0])
        .map(SceneView::getSceneRoot).distinct().iterator();
  }

  public static void reloadOdaNetModel(OdaNetViewRoot odaNetViewRoot,
      Resume resumeAfterModelLoad) {
    // Only the first matching view is reloaded; if no view shows the root, nothing happens.
    SceneViewObserver.getInstance()
        .stream(OdaNetView.class, new SceneType[0])
        .filter(odanetView -> Objects
            .equals(odanetView.getSceneRoot(), odaNetViewRoot)).findFirst()
        .ifPresent(odaNetView -> reload(odaNetView, resumeAfterModelLoad));
  }

  public static void reload(OdaNetView odaNetView, Resume resumeAfterModelLoad) {
    OdaNetModelLoader odaNetModelLoader = odaNetView.getUserModelLoader();
    // A request made while loading is dropped rather than queued, and its resume callback is never
    // run.
    if (!odaNetModelLoader.isLoading()) {
      // The selection is cleared only when a load actually starts.
      odaNetView.getSceneSelectionModel().clearAll();

      odaNetModelLoader.loadUserModel(true, resumeAfterModelLoad);
    }
  }
}
