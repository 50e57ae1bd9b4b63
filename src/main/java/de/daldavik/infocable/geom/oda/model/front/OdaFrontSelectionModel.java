/*
 * Selection model for front scenes whose only change is to build its selection copies with
 * OdaFrontSelectionFactory, so OdaPpv symbols get cloned-line handling.
 */
package de.daldavik.infocable.geom.oda.model.front;

import de.daldavik.cafm.geom.oda.selection.OdaSelectionModel;
import de.daldavik.cafm.geom.scene.entity.SceneEntity;
import de.daldavik.oda.core.OdDbDatabaseCompound;

public class OdaFrontSelectionModel extends OdaSelectionModel {

  public <T extends OdDbDatabaseCompound & SceneEntity> OdaFrontSelectionModel(T odaSceneController) {
    super(odaSceneController);
  }
  @Override
  protected OdaFrontSelectionFactory createOdaSelectionFactory() {
    return new OdaFrontSelectionFactory();
  }

}
