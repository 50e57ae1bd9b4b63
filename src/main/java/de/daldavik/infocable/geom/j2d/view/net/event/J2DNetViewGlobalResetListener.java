/*
 * Brackets a global reset. prepareReset remembers one J2DNetView for each distinct scene root.
 * reset then registers each remembered root again with its view's user-model factory and reloads
 * that view's model. reset works only from the map filled by prepareReset and empties it
 * afterwards, so a reset without a preceding prepare, or a second reset, reloads nothing.
 */
package de.daldavik.infocable.geom.j2d.view.net.event;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoader;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.core.app.reset.GlobalResetListener;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.geom.app.db.SceneUserModelDataFactory;
import de.daldavik.infocable.geom.j2d.view.net.J2DNetView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * J2DNetViewGlobalResetListener.java
 *
 * observe initial SceneUserModelData(s) and J2DNetViews changes them
 *
 */
class J2DNetViewGlobalResetListener implements GlobalResetListener {

	/**
	 * Holds an immutable empty map between resets. During a reset only the first view found for a
	 * root is kept, so views sharing a root cause a single reload.
	 */
	private Map<J2DNode, J2DNetView> origins = Collections.emptyMap();

	@Override
	public void prepareReset() {
		origins = new HashMap<>(2);
		getJ2DNetViews().forEach(j2DNetView -> {
			J2DNode userModelRoot = j2DNetView.getSceneModel().getSceneRoot();
			if (!origins.containsKey(userModelRoot)) {
				origins.put(userModelRoot, j2DNetView);
			}
		});
	}

	private Iterable<J2DNetView> getJ2DNetViews() {
		// Returns a lambda, so each iteration asks the observer for the views open at that moment.
		return () -> SceneViewObserver.getInstance()
				.stream(J2DNetView.class).iterator();
	}

	@Override
	public void reset() {
		origins.forEach((userModelRoot, j2DNetView) -> {
			addUserModelRootToUserModelFactory(j2DNetView, userModelRoot);
			reloadUserModel(j2DNetView);
		});
		origins = Collections.emptyMap();
	}

	private void addUserModelRootToUserModelFactory(J2DNetView j2DNetView,
	                                                J2DNode userModelRoot) {
		IfcaDatabase db = j2DNetView.getDatabase();
		SceneUserModelDataFactory sceneGraphUserModelFactory =
			SceneUserModelDataFactory.getFactory(
				db, SceneUserModelDataFactory.class);
		sceneGraphUserModelFactory.addUserModelRoot(
			j2DNetView.getSceneType(), userModelRoot);
	}

	/**
	 * A running load is interrupted before the reload starts. The added
	 * ReloadModelLoaderListener2D marks the matching views "DONT_FIT" for the duration, so a reset
	 * does not refit them.
	 */
	private void reloadUserModel(final J2DNetView j2DNetView) {
		UserModelLoader<J2DNode> userModelLoader = j2DNetView.getUserModelLoader();
		if (userModelLoader.isLoading()) {
			userModelLoader.interrupt();
		}
		userModelLoader.addUserModelLoaderListener(new ReloadModelLoaderListener2D());
		userModelLoader.loadUserModel(true, null);
	}

}
