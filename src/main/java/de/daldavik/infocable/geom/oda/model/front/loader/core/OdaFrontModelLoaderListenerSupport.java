/*
 * Adapts the generic listener support to the front-view listener type by casting each registered
 * listener in toArray.
 */
package de.daldavik.infocable.geom.oda.model.front.loader.core;

import de.daldavik.cafm.geom.oda.model.loader.AbstractOdaModelLoader;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListener;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListenerSupport;
import de.daldavik.infocable.geom.oda.model.front.OdaFrontRoot;

import java.util.List;

/**
 * Unterstützende Klasse für {@link OdaFrontModelLoaderListener}
 */
public class OdaFrontModelLoaderListenerSupport extends UserModelLoaderListenerSupport<OdaFrontRoot> {

	/**
	 * Standard-Konstruktor
	 *
	 * @param odaModelLoader C.A.F.M. Loader
	 */
	public OdaFrontModelLoaderListenerSupport(AbstractOdaModelLoader<OdaFrontRoot> odaModelLoader) {
		super(odaModelLoader);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected OdaFrontModelLoaderListener[] toArray(List<UserModelLoaderListener<OdaFrontRoot>> modelLoaderListeners) {
		// Every registered listener must be an OdaFrontModelLoaderListener; any other type makes
		// the cast throw ClassCastException.
		return modelLoaderListeners.stream().map(OdaFrontModelLoaderListener.class::cast).toArray(OdaFrontModelLoaderListener[]::new);
	}

}
