package de.daldavik.infocable.geom.oda.model.front.loader.core;

import de.daldavik.cafm.geom.oda.model.loader.OdaModelLoaderListener;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontRoot;

/**
 * Listener, für den C.A.F.M. Loader
 */
public interface OdaFrontModelLoaderListener extends OdaModelLoaderListener<OdaFrontRoot> {

}
