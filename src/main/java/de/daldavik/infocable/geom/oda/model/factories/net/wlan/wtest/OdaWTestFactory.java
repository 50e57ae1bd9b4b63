/*
 * Creates OdaWTest scene symbols. A drawing handle is made for the WTest, then a symbol wrapping
 * it is added to the MESSWERT category of the scene root. The two-argument form forwards null as
 * the third argument. createOdDbHandleFactory supplies an OdaWTestHandleFactory that shares this
 * factory's memory transaction.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.wlan.wtest;

import com.opendesign.core.OdDbHandle;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.oda.model.factories.app.AbstractOdaSymolFactory;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.wlan.OdaWTest;
import de.daldavik.infocable.model.wlan.WTest;
import de.daldavik.oda.memory.OdaMemoryTransaction;

public class OdaWTestFactory extends AbstractOdaSymolFactory<WTest, OdaWTest, Object> {

    public OdaWTestFactory(OdaMemoryTransaction odaMemoryTransaction) {
        super(odaMemoryTransaction);
    }

    @Override
    public OdaWTest createOdaNetObject(OdaIfcaSceneRootObject<?> odaIfcaRootObject, WTest wtest) {
        return createOdaNetObject(odaIfcaRootObject, wtest, null);
    }

    /**
     * The third argument is passed on to createOdDbHandle rather than dropped. The handle is
     * created before the category lookup and the symbol construction.
     */
    @Override
    public OdaWTest createOdaNetObject(OdaIfcaSceneRootObject<?> odaIfcaRootObject, WTest wTest, Object niu) {

        OdDbHandle odDbHandle = createOdDbHandle(odaIfcaRootObject, wTest, niu);
        OdaSceneCategory odaSceneCategory =
                OdaSceneCategoryFactory.getOdaSceneCategory(odaIfcaRootObject, NetCategory.MESSWERT, true);
        OdaWTest odaWTest = new OdaWTest(odaSceneCategory, odDbHandle, wTest);
        odaSceneCategory.addOdaSceneSymbol(odaWTest);

        return odaWTest;
    }

    @Override
    protected OdaWTestHandleFactory createOdDbHandleFactory() {
        return new OdaWTestHandleFactory(getOdaMemoryTransaction());
    }

}
