package de.daldavik.infocable.geom.app.db;

import de.daldavik.cafm.geom.scene.entity.SceneObject;

/**
 * Implement this interface to listen to the disposal of a scene graph node used as
 * the scene view root.
 */
interface UserModelDataListener {

	/** Called after a view panel showing the specified user model root has been disposed; numOpenViewPanels is the number of view panels still showing it. */
	public void disposed(final SceneObject userModelData, final long numOpenViewPanels);
	
}
