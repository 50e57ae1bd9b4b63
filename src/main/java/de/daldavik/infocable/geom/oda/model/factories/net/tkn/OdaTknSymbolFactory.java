/*
 * Builds scene objects for Tkn nodes. The base class obtains the drawing handle through the Tkn
 * handle factory supplied here. The handle and the Tkn are then wrapped in an OdaTkn, which is
 * registered in the category given by the Tkn type's net view category.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.tkn;

import com.opendesign.core.OdDbHandle;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.infocable.geom.oda.model.factories.app.AbstractOdaSymolFactory;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.tkn.OdaTkn;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.oda.memory.OdaMemoryTransaction;

public class OdaTknSymbolFactory extends AbstractOdaSymolFactory<Tkn, OdaTkn, Boolean> {

    public OdaTknSymbolFactory(OdaMemoryTransaction odaMemoryTransaction) {
        super(odaMemoryTransaction);
    }

    @Override
    protected OdaTknOdDbHandleFactory createOdDbHandleFactory() {
        return new OdaTknOdDbHandleFactory(getOdaMemoryTransaction());
    }

    @Override
    public OdaTkn createOdaNetObject(OdaIfcaSceneRootObject<?> odaIfcaRootObject, Tkn tkn) {
        // The end-node flag defaults to the Tkn's own value.
        return createOdaNetObject(odaIfcaRootObject, tkn, tkn.isEndNode());
    }

    @Override
    public OdaTkn createOdaNetObject(OdaIfcaSceneRootObject<?> odaIfcaRootObject, Tkn tkn, Boolean endNode) {
        // The handle is requested with the Tkn alone.
        OdDbHandle odDbHandle = createOdDbHandle(odaIfcaRootObject, tkn);
        return createOdaTkn(odaIfcaRootObject, odDbHandle, tkn);
    }

    public static OdaTkn createOdaTkn(OdaIfcaSceneRootObject<?> rootObject, OdDbHandle odDbHandle, Tkn tkn) {
        // Different Tkn types can land in different categories, because the category comes from
        // getTknArt().
        OdaSceneCategory odaSceneCategory = getTknSceneCategory(rootObject, tkn);
        OdaTkn odaTkn = new OdaTkn(odaSceneCategory, odDbHandle, tkn);
        // Registers the new symbol in its category before returning it.
        odaSceneCategory.addOdaSceneSymbol(odaTkn);
        return odaTkn;
    }

    public static OdaSceneCategory getTknSceneCategory(OdaIfcaSceneRootObject<?> rootObject, Tkn tkn) {
        return OdaSceneCategoryFactory.getOdaSceneCategory(rootObject, tkn.getTknArt().getNetViewCategory(), true);
    }

}
