/*
 * Scene category object for net scenes that adds nothing to the abstract category base; its
 * constructor only hands the scene root and category through.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.category;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.cafm.geom.scene.model.mediator.SceneCategory;
import de.daldavik.infocable.geom.oda.model.factories.category.AbstractOdaSceneCategoryObject;

public class OdaNetCategoryObject extends AbstractOdaSceneCategoryObject {

  public OdaNetCategoryObject(OdaSceneRoot odaSceneRoot,
                              SceneCategory sceneCategory) {
    super(odaSceneRoot, sceneCategory);
  }
}
