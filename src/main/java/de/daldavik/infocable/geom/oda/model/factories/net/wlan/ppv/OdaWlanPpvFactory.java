/*
 * Builds the scene symbol for a WlanPpv. It first gets a drawing handle through the inherited
 * createOdDbHandle. It then wraps that handle and the model object in an OdaWlanPpv and registers
 * it with the WLAN_PPV scene category of the given root. createOdDbHandleFactory supplies an
 * OdaWlanPpvHandleFactory bound to this factory's memory transaction.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.wlan.ppv;

import com.opendesign.core.OdDbHandle;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.oda.model.factories.app.AbstractOdDbHandleFactory;
import de.daldavik.infocable.geom.oda.model.factories.app.AbstractOdaSymolFactory;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.wlan.OdaWlanPpv;
import de.daldavik.infocable.model.wlan.WlanPpv;
import de.daldavik.oda.memory.OdaMemoryTransaction;

public class OdaWlanPpvFactory extends AbstractOdaSymolFactory<WlanPpv, OdaWlanPpv, Object> {

    public OdaWlanPpvFactory(OdaMemoryTransaction odaMemoryTransaction) {
        super(odaMemoryTransaction);
    }

    /**
     * The third argument is ignored. The handle is made before the symbol because OdaWlanPpv takes
     * it in its constructor.
     */
    @Override
    public OdaWlanPpv createOdaNetObject(OdaIfcaSceneRootObject<?> odaIfcaRootObject, WlanPpv wlanPpv, Object niu) {
        OdDbHandle odDbHandle = createOdDbHandle(odaIfcaRootObject, wlanPpv);

        return createOdaWlanPpv(odaIfcaRootObject, odDbHandle, wlanPpv);
    }

    /**
     * Looks up the WLAN_PPV category of this root, builds the symbol inside it and adds the symbol
     * to the category's symbols.
     */
    private OdaWlanPpv createOdaWlanPpv(OdaIfcaSceneRootObject<?> rootObject, OdDbHandle odDbHandle, WlanPpv wlanPpv) {
        OdaSceneCategory odaSceneCategory = OdaSceneCategoryFactory.getOdaSceneCategory(rootObject, NetCategory.WLAN_PPV, true);
        var odaWlanPpv = new OdaWlanPpv(odaSceneCategory, odDbHandle, wlanPpv);
        odaSceneCategory.addOdaSceneSymbol(odaWlanPpv);
        return odaWlanPpv;
    }

    /**
     * The handle factory gets the same memory transaction as this factory.
     */
    @Override
    protected AbstractOdDbHandleFactory<WlanPpv, Object> createOdDbHandleFactory() {
        return new OdaWlanPpvHandleFactory(getOdaMemoryTransaction());
    }
}
