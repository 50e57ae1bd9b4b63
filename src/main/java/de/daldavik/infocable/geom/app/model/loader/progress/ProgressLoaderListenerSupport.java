/*
 * Owns one simple progress display for a model load and moves it forward as loaders start and
 * finish. The constructor creates the progress from the observer, sets a title chosen by the
 * root's type and shows it at 0. The percentage is the share of finished loaders in the expected
 * count, and each listener type in this package passes its loader events here.
 */
package de.daldavik.infocable.geom.app.model.loader.progress;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.model.loader.AbstractLoader;
import de.daldavik.core.ui.progress.Progress;
import de.daldavik.core.ui.progress.ProgressObserver;
import de.daldavik.infocable.geom.app.model.loader.progress.res.ProgressResourceUtil;
import de.daldavik.infocable.geom.j2d.model.rack.J2DRackSceneGraphRoot;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontRoot;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;

class ProgressLoaderListenerSupport<T extends SceneObject> {

  private final Progress progress;

  private final int numLoaders;

  /**
   * A double, so tasksDone / numLoaders is a fractional division, not an integer one.
   */
  private double tasksDone = 0;

  ProgressLoaderListenerSupport(T sceneRootObject, int numLoaders) {
    this.numLoaders = numLoaders;
    progress = ProgressObserver.getInstance().createSimpleProgress();
    progress.setTitle(createTitle(sceneRootObject));
    progress.show(0);
  }

  /**
   * Checked in this order: rack scene root, then front root; any other root gets the net-view
   * title.
   */
  private String createTitle(T sceneRootObject) {
    if (sceneRootObject instanceof J2DRackSceneGraphRoot) {
      return ProgressResourceUtil.getString("a20756d9-adc2-4846-9afb-e1333d278afe");
    } else if (sceneRootObject instanceof OdaFrontRoot) {
      return getFrontViewTitle((OdaFrontRoot) sceneRootObject);
    } else {
      return getNetViewTitle(sceneRootObject);
    }
  }

  /**
   * The resource string is a format with two arguments: the locality text (or "") and the
   * dimension, 2 or 3.
   */
  private String getNetViewTitle(T sceneRootObject) {
    return String.format(ProgressResourceUtil.getString("4dad22e8-0152-437a-a40f-f08f9057e436"),
            IfcaStringConverter.getText(LocalityUtil.getSceneRootLocality(sceneRootObject)).orElse(""),
            getDimension(sceneRootObject));
  }

  /**
   * Only Rack and Schacht scene types have a title; any other type throws
   * UnsupportedOperationException, so building the progress fails.
   */
  private String getFrontViewTitle(OdaFrontRoot odaFrontRoot) {
    if (odaFrontRoot.getSceneType() == SceneType.Rack) {
      return ProgressResourceUtil.getString("6737b3d7-145b-49ce-95f4-c07d38eb2fb5");
    } else if (odaFrontRoot.getSceneType() == SceneType.Schacht) {
      return ProgressResourceUtil.getString("de67e66c-49dc-4835-9657-65e5ed7813c1");
    } else {
      throw new UnsupportedOperationException(odaFrontRoot.getSceneType().toString());
    }
  }

  private int getDimension(T sceneRootObject) {
    if (sceneRootObject instanceof J2DNode) {
      return 2;
    } else {
      return 3;
    }
  }

  Progress getProgress() {
    return progress;
  }

  /**
   * Uses the count before this loader, so starting the second of 4 loaders shows 1/4 → 25%.
   */
  void loading(AbstractLoader loader) {
    double percent = (tasksDone / numLoaders * 100d);
    progress.setSubTitle(loader.getDisplayname());
    progress.show((int) percent);
  }

  void loaded(AbstractLoader loader) {
    // Increments first, so finishing the third of 4 loaders shows 75%, and the last shows 100%.
    double percent = (++tasksDone / numLoaders * 100d);
    progress.show((int) percent);
  }
}
