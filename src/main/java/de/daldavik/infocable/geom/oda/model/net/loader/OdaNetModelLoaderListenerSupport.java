/*
 * Listener support for the net model loader whose toArray returns net-typed listener arrays by
 * casting each registered listener.
 */
package de.daldavik.infocable.geom.oda.model.net.loader;

import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListener;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListenerSupport;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewRoot;

import java.util.List;

class OdaNetModelLoaderListenerSupport extends UserModelLoaderListenerSupport<OdaNetViewRoot> {

    OdaNetModelLoaderListenerSupport(OdaNetModelLoader odaNetModelLoader) {
        super(odaNetModelLoader);
    }

    @Override
    protected OdaNetModelLoaderListener[] toArray(List<UserModelLoaderListener<OdaNetViewRoot>> modelLoaderListeners) {
        // Each element is cast, so a listener of another type throws ClassCastException; an empty
        // list gives an empty array.
        return modelLoaderListeners.stream().map(OdaNetModelLoaderListener.class::cast).toArray(OdaNetModelLoaderListener[]::new);
    }

}
