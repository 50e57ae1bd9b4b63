/*
 * Abstract base for 2D scene models that adds a settable IfcaDatabase to the inherited J2DModel.
 * The database stays null until setDatabase is called, and getDatabase returns whatever was last
 * set.
 */
package de.daldavik.infocable.geom.j2d.model;

import de.daldavik.cafm.geom.j2d.model.J2DModel;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.model.IfcaSceneGraphModel;
import de.daldavik.infocable.geom.j2d.model.symbol.PaintableAndPickableFunction;

public abstract class J2DIfcaModel extends J2DModel implements IfcaSceneGraphModel<J2DNode>, PaintableAndPickableFunction {
	
	private IfcaDatabase ifcaDatabase;
	
	public J2DIfcaModel(SceneType sceneType) {
		super(sceneType);
	}
	
	@Override
	public IfcaDatabase getDatabase() {
		return ifcaDatabase;
	}
	
	@Override
	public void setDatabase(IfcaDatabase database) {
		ifcaDatabase = database;
	}
	
}
