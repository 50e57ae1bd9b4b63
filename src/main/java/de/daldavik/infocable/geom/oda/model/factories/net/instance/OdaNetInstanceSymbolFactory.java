/*
 * Creates net-view instance symbols. A handle is created through this factory's handle factory,
 * then wrapped in an OdaNetInstance registered under the INSTANCES net category of the scene root.
 * The two-argument entry point always draws from above, while the three-argument one lets callers
 * choose the view. The static createOdaInstance wraps and registers a handle made elsewhere the
 * same way.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.instance;

import com.opendesign.core.OdDbHandle;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.oda.model.factories.app.AbstractOdaSymolFactory;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.instance.OdaNetInstance;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.records.PointOfView;
import de.daldavik.oda.memory.OdaMemoryTransaction;

public class OdaNetInstanceSymbolFactory extends AbstractOdaSymolFactory<Instance, OdaNetInstance, PointOfView> {

  public OdaNetInstanceSymbolFactory(OdaMemoryTransaction odaMemoryTransaction) {
    super(odaMemoryTransaction);
  }

  @Override
  protected OdaNetInstanceOdDbHandleFactory createOdDbHandleFactory() {
    // The handle factory shares this factory's memory transaction.
    return new OdaNetInstanceOdDbHandleFactory(this.getOdaMemoryTransaction());
  }

  @Override
  public OdaNetInstance createOdaNetObject(OdaIfcaSceneRootObject<?> odaIfcaRootObject, Instance instance) {
    // Callers that give no view get the top view.
    return this.createOdaNetObject(odaIfcaRootObject, instance, PointOfView.TOP);
  }

  @Override
  public OdaNetInstance createOdaNetObject(OdaIfcaSceneRootObject<?> odaIfcaRootObject, Instance instance, PointOfView pointOfView) {
    OdDbHandle odDbHandle = this.createOdDbHandle(odaIfcaRootObject, instance, pointOfView);
    return OdaNetInstanceSymbolFactory.createOdaInstance(odaIfcaRootObject, odDbHandle, instance);
  }

  public static OdaNetInstance createOdaInstance(OdaIfcaSceneRootObject<?> rootObject, OdDbHandle odDbHandle, Instance instance) {
    OdaSceneCategory odaSceneCategory = OdaSceneCategoryFactory.getOdaSceneCategory(rootObject, NetCategory.INSTANCES, true);
    OdaNetInstance odaFrontInstance = new OdaNetInstance(
        odaSceneCategory, odDbHandle, instance);
    // The symbol is added to its category before returning, so callers get an object already
    // registered in the scene.
    odaSceneCategory.addOdaSceneSymbol(odaFrontInstance);
    return odaFrontInstance;
  }
}
