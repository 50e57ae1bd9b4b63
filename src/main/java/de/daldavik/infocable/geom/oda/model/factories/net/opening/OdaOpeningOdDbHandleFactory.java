/*
 * Builds the drawing handle for an opening's line symbol. The locality entry point delegates to
 * the styled one with Opening.DEFAULT_LINE_STYLE. The styled one puts the symbol on the opening
 * layer of the root object's database, with a location supplier that resolves the scene root's
 * locality. The line symbol factory is created on first use and kept for all later calls.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.opening;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObjectId;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.geom.oda.model.factories.app.AbstractOdDbHandleFactory;
import de.daldavik.infocable.geom.oda.model.factories.app.OdDbLineSymbolFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.tkn.TknLocationSupport;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;

/**
 *  Creates scene symbols of the openings.
 */
public class OdaOpeningOdDbHandleFactory extends AbstractOdDbHandleFactory<Opening, LineStyle> {

    /**
     * Null until the first handle is requested. It is then built for that call's database and
     * reused afterwards, even when a later root object carries another database.
     */
    private OdDbLineSymbolFactory odDbLineSymbolFactory;

    /**
     * Creates scene symbols of the openings.
     * @param odaMemoryTransaction the transaction to open blocktable records and entities.
     */
    public OdaOpeningOdDbHandleFactory(OdaMemoryTransaction odaMemoryTransaction) {
        super(odaMemoryTransaction);
    }

    @Override
    public OdDbHandle createLocalityOdDbHandle(OdaIfcaSceneRootObject<?> odaIfcaRootObject, Opening opening) {
        // Locality symbols have no style of their own, so they take the styled path with the
        // opening's default line style.
        return createTknLocationOdDbHandle(odaIfcaRootObject, opening, Opening.DEFAULT_LINE_STYLE);
    }

    @Override
    public OdDbHandle createTknLocationOdDbHandle(OdaIfcaSceneRootObject<?> odaIfcaRootObject,
                                                  Opening opening,
                                                  LineStyle lineStyle) {
        // The layer is looked up by the name of the OpeningLayer constant, so every opening symbol
        // from this factory lands on that one layer.
        OdDbObjectId layerOdDbObjectId = OdaLayerUtil.getLayerObjectId(odaIfcaRootObject.getOdDbDatabase(),
                OdaLayer.OpeningLayer.name());
        // The lambda runs only when it is called, not here, so it yields the scene root's locality
        // at call time.
        TknLocationSupport tknLocationSupport = () -> LocalityUtil.getSceneRootLocality(odaIfcaRootObject);
        return getOdDbLineSymbolFactory(odaIfcaRootObject.getOdDbDatabase())
                .createOdaLineSymbolHandle(odaIfcaRootObject, layerOdDbObjectId, tknLocationSupport, opening, lineStyle);
    }

    private OdDbLineSymbolFactory getOdDbLineSymbolFactory(OdDbDatabase odDbDatabase) {
        // The null check and assignment are not synchronized, so concurrent first calls could each
        // build a factory.
        if (Objects.isNull(odDbLineSymbolFactory)) {
            odDbLineSymbolFactory = new OdDbLineSymbolFactory(odDbDatabase);
        }
        return odDbLineSymbolFactory;
    }

}
