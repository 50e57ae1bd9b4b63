package de.daldavik.cafm.geom.oda.model.loader;

import de.daldavik.cafm.geom.oda.model.object.core.OdaSceneRoot;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListener;

/**
 * Is told about the steps of loading an ODA scene.
 *
 * @param <T> the type of the scene root
 */
public interface OdaModelLoaderListener<T extends OdaSceneRoot> extends UserModelLoaderListener<T> {
}
