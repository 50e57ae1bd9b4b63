/*
 * Turns an Opening into an OdaOpening scene symbol in two steps. First a drawing handle is made
 * through the OdaOpeningOdDbHandleFactory supplied by createOdDbHandleFactory, which shares this
 * factory's memory transaction. Then that handle is wrapped and registered in the OPENINGS scene
 * category. Calls without a line style fall back to Opening.DEFAULT_LINE_STYLE. The static
 * createOdaOpeningObject can also wrap a handle that already exists, without drawing a new one.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.opening;

import com.opendesign.core.OdDbHandle;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneCategory;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.oda.model.factories.app.AbstractOdaSymolFactory;
import de.daldavik.infocable.geom.oda.model.factories.category.OdaSceneCategoryFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.oda.model.object.opening.OdaOpening;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.oda.memory.OdaMemoryTransaction;

/**
 * Creates Symbols for openings.
 */
public class OdaOpeningSymbolFactory extends AbstractOdaSymolFactory<Opening, OdaOpening, LineStyle> {

    /**
     * Creates Symbols for openings.
     * @param odaMemoryTransaction the transaction to access blocktable records and entities.
     */
    public OdaOpeningSymbolFactory(OdaMemoryTransaction odaMemoryTransaction) {
        super(odaMemoryTransaction);
    }

    @Override
    protected OdaOpeningOdDbHandleFactory createOdDbHandleFactory() {
        // Each call builds a new handle factory bound to the same memory transaction as this
        // symbol factory.
        return new OdaOpeningOdDbHandleFactory(getOdaMemoryTransaction());
    }

    @Override
    public OdaOpening createOdaNetObject(OdaIfcaSceneRootObject<?> odaIfcaRootObject, Opening netObject) {
        return createOdaNetObject(odaIfcaRootObject, netObject, Opening.DEFAULT_LINE_STYLE);
    }

    @Override
    public OdaOpening createOdaNetObject(OdaIfcaSceneRootObject<?> odaIfcaRootObject,
                                         Opening opening,
                                         LineStyle lineStyle) {
        // The handle is drawn first because the OdaOpening is built around it and keeps it.
        OdDbHandle odDbHandle = createOdDbHandle(odaIfcaRootObject, opening, lineStyle);
        return createOdaOpeningObject(odaIfcaRootObject, odDbHandle, opening);
    }

    /**
     * Creates an OdaOpening.
     * @param rootObject the SceneRootObject.
     * @param odDbHandle the OdDbHandle of the OdaOpening.
     * @param opening the Opening.
     * @return the OdaOpening with the given values.
     */
    public static OdaOpening createOdaOpeningObject(OdaIfcaSceneRootObject<?> rootObject,
                                                    OdDbHandle odDbHandle,
                                                    Opening opening) {
        // The category found here is the same one the new symbol is added to below, so the symbol
        // and its category always match.
        OdaSceneCategory odaSceneCategory = OdaSceneCategoryFactory.getOdaSceneCategory(rootObject, NetCategory.OPENINGS, true);
        OdaOpening odaOpening =  new OdaOpening(odaSceneCategory, odDbHandle, opening);
        // Registering the symbol in its category makes it reachable from that category; the
        // instance returned is the one registered.
        odaSceneCategory.addOdaSceneSymbol(odaOpening);
        return odaOpening;
    }
}
