/*
 * A single-constant scene category whose identifier is its constant name and whose order is 0.
 */
package de.daldavik.infocable.geom.app.db.net;

import de.daldavik.cafm.geom.scene.model.mediator.SceneCategory;

public enum BoundsCategory implements SceneCategory {
	BOUNDS;

	@Override
	public String identifier() {
		return name();
	}

	public int order() {
		return ordinal();
	}
}
