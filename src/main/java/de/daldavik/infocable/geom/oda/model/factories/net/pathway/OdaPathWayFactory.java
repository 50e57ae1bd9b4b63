/*
 * Builds the scene objects for path ways. Each create call first gets a drawing handle from the
 * handle factory that createOdDbHandleFactory supplies, then wraps the handle and the path way in
 * an OdaPathWay. That OdaPathWay is registered in the path-way category of the given scene root.
 * The two createOdaNetObject overloads differ only in whether a line style is passed on to handle
 * creation.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.pathway;

import com.opendesign.core.OdDbHandle;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.oda.model.factories.app.AbstractOdaSymolFactory;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.pathway.OdaPathWay;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.oda.memory.OdaMemoryTransaction;

public class OdaPathWayFactory extends
        AbstractOdaSymolFactory<PathWay, OdaPathWay, LineStyle> {

    public OdaPathWayFactory(OdaMemoryTransaction odaMemoryTransaction) {
        super(odaMemoryTransaction);
    }

    @Override
    protected OdaPathWayOdDbHandleFactory createOdDbHandleFactory() {
        return new OdaPathWayOdDbHandleFactory(getOdaMemoryTransaction());
    }

    @Override
    public OdaPathWay createOdaNetObject(OdaIfcaSceneRootObject<?> odaIfcaRootObject, PathWay pathWay) {
        // No line style is passed here, so the handle factory picks the style for this path way
        // itself.
        OdDbHandle odDbHandle = createOdDbHandle(odaIfcaRootObject, pathWay);
        return createOdaPathWayObject(odaIfcaRootObject, odDbHandle, pathWay);
    }

    @Override
    public OdaPathWay createOdaNetObject(
            OdaIfcaSceneRootObject<?> odaIfcaRootObject, PathWay pathWay,
            LineStyle lineStyle) {
        OdDbHandle odDbHandle = createOdDbHandle(odaIfcaRootObject, pathWay, lineStyle);
        return createOdaPathWayObject(odaIfcaRootObject, odDbHandle, pathWay);
    }

    /**
     * Static so that a caller that already holds a handle can build and register the scene object
     * without a factory instance.
     */
    public static OdaPathWay createOdaPathWayObject(
            OdaIfcaSceneRootObject<?> odaIfcaRootObject, OdDbHandle odDbHandle, PathWay pathWay) {
        OdaSceneCategory odaSceneCategory
                = OdaSceneCategoryFactory.getOdaSceneCategory(odaIfcaRootObject, NetCategory.PATH_WAYS, true);
        // The symbol is created with its category and then added to that category, so it is
        // already listed there when it is returned.
        OdaPathWay odaPathWay = new OdaPathWay(odaSceneCategory, odDbHandle, pathWay);
        odaSceneCategory.addOdaSceneSymbol(odaPathWay);
        return odaPathWay;
    }

}
