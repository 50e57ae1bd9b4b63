package de.daldavik.cafm.geom.oda.model.object.core;

import de.daldavik.cafm.geom.scene.properties.LineGeometry;

/**
 * A symbol drawn as a line path, e.g. a path way.
 *
 * @param <T> the type of the object the symbol shows
 */
public interface OdaLine<T> extends OdaSceneSymbol<T>, LineGeometry {
}
