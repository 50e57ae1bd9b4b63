/*
 * Listener type for the net model loader, bound to OdaNetViewRoot and adding no methods of its
 * own.
 */
package de.daldavik.infocable.geom.oda.model.net.loader;

import de.daldavik.cafm.geom.oda.model.loader.OdaModelLoaderListener;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewRoot;

public interface OdaNetModelLoaderListener extends OdaModelLoaderListener<OdaNetViewRoot> {
}
