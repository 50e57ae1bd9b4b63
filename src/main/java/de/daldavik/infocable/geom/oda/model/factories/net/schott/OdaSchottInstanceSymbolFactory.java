/*
 * Builds the scene object for a SCHOTT instance. The base class obtains the drawing handle, and
 * the handle factory it asks for is the SCHOTT-aware one supplied here. The handle and the
 * instance are then wrapped in an OdaSchottInstance, which is registered in the INSTANCES net
 * category of the scene root.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.schott;

import com.opendesign.core.OdDbHandle;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.oda.model.factories.app.AbstractOdaSymolFactory;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.schott.OdaSchottInstance;
import de.daldavik.infocable.model.instance.DoWi;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.records.PointOfView;
import de.daldavik.oda.memory.OdaMemoryTransaction;

public class OdaSchottInstanceSymbolFactory extends AbstractOdaSymolFactory<Instance, OdaSchottInstance, PointOfView> {

    public OdaSchottInstanceSymbolFactory(OdaMemoryTransaction odaMemoryTransaction) {
        super(odaMemoryTransaction);
    }

    @Override
    protected OdaSchottInstanceOdDbHandleFactory createOdDbHandleFactory() {
        return new OdaSchottInstanceOdDbHandleFactory(getOdaMemoryTransaction());
    }

    @Override
    public OdaSchottInstance createOdaNetObject(OdaIfcaSceneRootObject<?> odaIfcaRootObject, Instance instance) {
        // Callers that give no point of view get the top view.
        return createOdaNetObject(odaIfcaRootObject, instance, PointOfView.TOP);
    }

    @Override
    public OdaSchottInstance createOdaNetObject(OdaIfcaSceneRootObject<?> odaIfcaRootObject, Instance instance, PointOfView pointOfView) {
        OdDbHandle odDbHandle = createOdDbHandle(odaIfcaRootObject, instance, pointOfView);
        // The cast requires a DoWi; any other Instance throws ClassCastException here, after the
        // handle has already been created.
        return createOdaSchottInstance(odaIfcaRootObject, odDbHandle, (DoWi) instance);
    }

    public static OdaSchottInstance createOdaSchottInstance(OdaIfcaSceneRootObject<?> rootObject, OdDbHandle odDbHandle, DoWi doWi) {
        OdaSceneCategory odaSceneCategory = OdaSceneCategoryFactory.getOdaSceneCategory(rootObject, NetCategory.INSTANCES, true);
        OdaSchottInstance odaSchottInstance = new OdaSchottInstance(odaSceneCategory, odDbHandle, doWi);
        // Registration makes the symbol part of the category's contents; the same object is
        // returned to the caller.
        odaSceneCategory.addOdaSceneSymbol(odaSchottInstance);
        return odaSchottInstance;
    }

}
