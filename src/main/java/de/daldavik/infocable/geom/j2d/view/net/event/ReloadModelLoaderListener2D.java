/*
 * One-shot loader listener that suppresses fitting during a reload. Before the load it sets the
 * client property "DONT_FIT" to TRUE on every J2DNetView of the loaded root's scene type whose
 * scene root equals that root. After the load it clears the property, refreshes the text symbols
 * and removes itself. On interruption it only removes itself, so the property keeps the TRUE set
 * earlier. Each instance therefore serves exactly one load.
 */
package de.daldavik.infocable.geom.j2d.view.net.event;

import de.daldavik.cafm.geom.j2d.model.J2DModel;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.loader.UserModelLoaderListener2D;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListenerSupport;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.infocable.geom.app.options.util.TextSymbolControl;
import de.daldavik.infocable.geom.j2d.view.net.J2DNetView;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * ReloadModelLoaderListener2D.java
 *
 * dont fit view while loading
 *
 */
class ReloadModelLoaderListener2D
	implements UserModelLoaderListener2D {

	@Override
	public void beforeModelLoad(final J2DNode userModelData,
	                            final UserModelLoaderListenerSupport<J2DNode> listenerSupport) {
		dontFit(userModelData, Boolean.TRUE);
	}

	@Override
	public void afterModelLoad(final J2DNode userModelData,
	                           final UserModelLoaderListenerSupport<J2DNode> listenerSupport) {
		// Putting null removes the client property, so J2DNetView's after-load check no longer
		// sees TRUE.
		dontFit(userModelData, null);
		// Beschriftungen aktualisieren...
		TextSymbolControl.updateAllTextSymbols(
			userModelData, userModelData.getSceneType());
		// Self-removal keeps a later load from reusing this instance; each reload adds a new one.
		listenerSupport.removeUserModelLoaderListener(this);
	}

	@Override
	public void interrupted(final J2DNode userModelData,
	                        final UserModelLoaderListenerSupport<J2DNode> listenerSupport) {
		listenerSupport.removeUserModelLoaderListener(this);
	}

	private void dontFit(J2DNode userModelRoot, final Boolean dontFit) {
		Predicate<J2DNetView> predicate = predicateJ2DNetView(userModelRoot);
		// Marks every matching view, not only the one that started the load, so views sharing the
		// root all keep their fit.
		getJ2DNetViews(predicate, userModelRoot.getSceneType()).forEach(j2DNetView ->
			j2DNetView.putClientProperty("DONT_FIT", dontFit));
	}

	private Predicate<J2DNetView> predicateJ2DNetView(J2DNode userModelRoot) {
		return j2DNetView -> {
			// A view without a model or root yields null, and that never equals the loaded root.
			J2DNode viewModelRoot = Optional.ofNullable(j2DNetView.getSceneModel())
				.map(J2DModel::getSceneRoot).orElse(null);
			return Objects.equals(viewModelRoot, userModelRoot);
		};
	}

	private Iterable<J2DNetView> getJ2DNetViews(final Predicate<J2DNetView> predicate,
	                                            final SceneType sceneGraphType) {
		// Filtered by class and scene type first, then by the root predicate; each iteration
		// queries the observer again.
		return () -> SceneViewObserver.getInstance().stream(
			J2DNetView.class, sceneGraphType).filter(predicate).iterator();
	}

}
