/*
 * Creates drawing handles for path ways as line symbols. The locality entry point looks up the
 * path way's line style through OdaWizard and then delegates to the location entry point. That
 * entry point builds the line symbol on the path-way layer, or on the WLAN layer for radio path
 * ways, and uses the scene root's locality as the location source. The line symbol factory is
 * created on first use and cached for all later calls.
 */
package de.daldavik.infocable.geom.oda.model.factories.net.pathway;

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
import de.daldavik.infocable.model.constants.PredefinedPathWayTypes;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.tkn.TknLocationSupport;
import de.daldavik.oda.core.db.util.OdaLayerUtil;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;

public class OdaPathWayOdDbHandleFactory
        extends AbstractOdDbHandleFactory<PathWay, LineStyle> {

    /**
     * Cached on first use and bound to the database of the scene root in that first call; later
     * calls reuse it whatever root they pass.
     */
    private OdDbLineSymbolFactory odDbLineSymbolFactory;

    public OdaPathWayOdDbHandleFactory(OdaMemoryTransaction odaMemoryTransaction) {
        super(odaMemoryTransaction);
    }

    @Override
    public OdDbHandle createLocalityOdDbHandle(OdaIfcaSceneRootObject<?> odaIfcaRootObject, PathWay pathWay) {
        // The style comes from the database returned by getDatabase, not from the scene root's
        // database.
        return createTknLocationOdDbHandle(odaIfcaRootObject, pathWay,
                OdaWizard.getInstance(getDatabase()).getPathWayLineStyle(pathWay));
    }

    @Override
    public OdDbHandle createTknLocationOdDbHandle(
            OdaIfcaSceneRootObject<?> odaIfcaRootObject,
            PathWay pathWay, LineStyle lineStyle) {
        // The lambda is the single method of TknLocationSupport, so the scene root's locality is
        // computed each time the line symbol factory asks for it, not when the lambda is built.
        TknLocationSupport tknLocationSupport = () -> LocalityUtil.getSceneRootLocality(odaIfcaRootObject);
        return getOdDbLineSymbolFactory(odaIfcaRootObject.getOdDbDatabase())
                .createOdaLineSymbolHandle(
                        odaIfcaRootObject, getPathWayLayerObjectId(odaIfcaRootObject, pathWay),
                        tknLocationSupport, pathWay, lineStyle);
    }

    private OdDbLineSymbolFactory getOdDbLineSymbolFactory(OdDbDatabase odDbDatabase) {
        // Lazy creation: the odDbDatabase argument is only used when no factory has been cached
        // yet.
        if (Objects.isNull(this.odDbLineSymbolFactory)) {
            this.odDbLineSymbolFactory = new OdDbLineSymbolFactory(odDbDatabase);
        }
        return this.odDbLineSymbolFactory;
    }

    private OdDbObjectId getPathWayLayerObjectId(OdaIfcaSceneRootObject<?> odaIfcaRootObject, PathWay pathWay) {
        // Radio path ways are recognised by their catalog object id. If the catalog id equals the
        // radio type's id, the WLAN layer is used; any other id goes to the general path-way
        // layer.
        if (pathWay.getCatalogObject().getId() == PredefinedPathWayTypes.RADIO_PATH_WAY.getKtId()) {
            return OdaLayerUtil.getLayerObjectId(odaIfcaRootObject.getOdDbDatabase(),
                    OdaLayer.WlanPathWayLayer.name());
        }
        return OdaLayerUtil.getLayerObjectId(odaIfcaRootObject.getOdDbDatabase(), OdaLayer.PathWayLayer.name());
    }

}
