/*
 * A J2DIfcaModel whose constructor fixes the scene type to SceneType.Layout.
 */
package de.daldavik.infocable.model.schema;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.geom.j2d.model.J2DIfcaModel;

public class LayoutModel extends J2DIfcaModel {

	public LayoutModel() {
		super(SceneType.Layout);
	}

}
