/*
 * Builds the drawing handle for a zone as a line symbol on the zone layer. The locality entry
 * point picks the zone's line style and hands off to the location method. That method resolves the
 * layer, wraps the scene root's locality in a lazily evaluated support object, and delegates
 * drawing to one line-symbol factory that this instance creates on first use and keeps.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.zone;

import com.opendesign.core.OdDbHandle;
import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbObjectId;

import de.daldavik.cafm.geom.oda.core.constants.OdaLayer;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.geom.oda.model.factories.app.AbstractOdDbHandleFactory;
import de.daldavik.infocable.geom.oda.model.factories.app.OdDbLineSymbolFactory;
import de.daldavik.infocable.geom.oda.model.object.OdaIfcaSceneRootObject;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.geom.util.OdaWizard;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.tkn.TknLocationSupport;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;

public class OdaZoneOdDbHandleFactory extends AbstractOdDbHandleFactory<Zone, LineStyle> {

    /**
     * Null until the first call to getOdDbLineSymbolFactory, then reused for every later handle
     * this factory creates.
     */
    private OdDbLineSymbolFactory odDbLineSymbolFactory;


    public OdaZoneOdDbHandleFactory(OdaMemoryTransaction odaMemoryTransaction) {
        super(odaMemoryTransaction);
    }


    @Override
    public OdDbHandle createLocalityOdDbHandle(OdaIfcaSceneRootObject<?> odaIfcaRootObject, Zone netObject) {
        // The line style comes from the wizard bound to the base factory's database; after that
        // the call takes the same path as a caller that supplies its own style.
        return createTknLocationOdDbHandle(odaIfcaRootObject, netObject,
            OdaWizard.getInstance(getDatabase()).getZoneLineStyle(netObject));
    }


    @Override
    public OdDbHandle createTknLocationOdDbHandle(OdaIfcaSceneRootObject<?> odaIfcaRootObject, Zone netObject,
        LineStyle zoneLineStyle) {
        OdDbObjectId layerOdDbObjectId = OdaLayerUtil.getLayerObjectId(
            odaIfcaRootObject.getOdDbDatabase(), OdaLayer.ZoneLayer.name());
        // The locality is only computed when the support's method is called, so it reflects the
        // scene root at that moment rather than when the handle was requested.
        TknLocationSupport tknLocationSupport = () ->
            LocalityUtil.getSceneRootLocality(odaIfcaRootObject);
        return getOdDbLineSymbolFactory(odaIfcaRootObject.getOdDbDatabase())
            .createOdaLineSymbolHandle(odaIfcaRootObject, layerOdDbObjectId,
                tknLocationSupport, netObject, zoneLineStyle);
    }


    private OdDbLineSymbolFactory getOdDbLineSymbolFactory(OdDbDatabase odDbDatabase) {
        // Only the database passed on the first call is used to build the factory; later calls
        // with any database get that same instance back.
        if (Objects.isNull(odDbLineSymbolFactory)) {
            odDbLineSymbolFactory = new OdDbLineSymbolFactory(odDbDatabase);
        }
        return odDbLineSymbolFactory;
    }
}
