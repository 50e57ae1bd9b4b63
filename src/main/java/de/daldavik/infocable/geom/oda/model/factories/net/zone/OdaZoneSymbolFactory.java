/*
 * Turns a zone into a scene symbol. The handle factory it creates draws the zone and returns its
 * handle, and the static helper pairs that handle with the zone in an OdaZone that is registered
 * in the scene root's ZONES category.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.zone;

import com.opendesign.core.OdDbHandle;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.oda.model.factories.app.AbstractOdaSymolFactory;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.zone.OdaZone;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.oda.memory.OdaMemoryTransaction;

public class OdaZoneSymbolFactory extends AbstractOdaSymolFactory<Zone, OdaZone, LineStyle> {


    public OdaZoneSymbolFactory(OdaMemoryTransaction odaMemoryTransaction) {
        super(odaMemoryTransaction);
    }


    @Override
    protected OdaZoneOdDbHandleFactory createOdDbHandleFactory() {
        // Each call returns a new handle factory bound to this factory's memory transaction.
        return new OdaZoneOdDbHandleFactory(getOdaMemoryTransaction());
    }


    @Override
    public OdaZone createOdaNetObject(OdaIfcaSceneRootObject<?> odaIfcaRootObject, Zone netObject) {
        OdDbHandle odDbHandle = createOdDbHandle(odaIfcaRootObject, netObject);
        return createOdaZone(odaIfcaRootObject, odDbHandle, netObject);
    }


    @Override
    public OdaZone createOdaNetObject(OdaIfcaSceneRootObject<?> odaIfcaRootObject, Zone netObject, LineStyle object) {
        // The given line style only affects the drawn handle; the OdaZone built afterwards records
        // just the category, handle and zone.
        OdDbHandle odDbHandle = createOdDbHandle(odaIfcaRootObject, netObject, object);
        return createOdaZone(odaIfcaRootObject, odDbHandle, netObject);
    }


    /*----------------- STATIC SUPPORT --------------------*/

    public static OdaZone createOdaZone(OdaIfcaSceneRootObject<?> rootObject, OdDbHandle odDbHandle, Zone zone) {
        // The category is looked up per root object with the flag set to true. The new symbol is
        // added to it after construction, so the category holds the same instance that is
        // returned.
        OdaSceneCategory odaSceneCategory = OdaSceneCategoryFactory.getOdaSceneCategory(
            rootObject, NetCategory.ZONES, true);
        OdaZone odaZone = new OdaZone(odaSceneCategory, odDbHandle, zone);
        odaSceneCategory.addOdaSceneSymbol(odaZone);
        return odaZone;
    }
}
