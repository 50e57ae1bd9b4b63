package de.daldavik.infocable.geom.app.db;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.scene.entity.SceneEntity;
import de.daldavik.cafm.geom.scene.entity.SceneEntityListener;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Observes the disposal of scene view panels and informs the user model data listeners
 * about the scene root of the disposed panel.
 */
class UserModelDataObserver implements SceneEntityListener {

	private UserModelDataObserver() {
	}

	static UserModelDataObserver getInstance() {
		return UserModelRootObserverHolder.INSTANCE;
	}
	
	private final static class UserModelRootObserverHolder {
		private final static UserModelDataObserver INSTANCE = new UserModelDataObserver();
		static {
			// Registers with the view observer the first time getInstance is called.
			SceneViewObserver.getInstance().addSceneEntityListener(INSTANCE);
		}
	}
	
	// ******************************
	// interface SceneEntityListener
	// ******************************

	@Override
	public synchronized void disposed(final SceneEntity sceneEntity) {
		// Only view panel disposals are reported, and only when the panel has a root.
		if(sceneEntity instanceof JSceneViewPanel) {
			Optional.ofNullable(getSceneRoot((JSceneViewPanel<?,?>)sceneEntity))
				.ifPresent(sceneRoot -> {
					try {
						// Nach Schliessen von Scene View Ports, Listener informieren.
						UserModelDataListenerSupport.getInstance().disposed(sceneRoot, getNumOpenSceneViews(sceneRoot));
					} catch(final Throwable ex) {
						// Listener failures are logged so that the disposal notification itself
						// does not fail.
						Logger.getLogger(UserModelDataObserver.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
					}
				});
		}
	}  
    
    private SceneObject getSceneRoot(final JSceneViewPanel<?, ?> jSceneViewPanel) {
		return jSceneViewPanel.getSceneRoot();
    }

    /** @return Number of JSceneViewPanels containing {@code sceneRootObject} as root. */
    private long getNumOpenSceneViews(final SceneObject sceneRoot) {
        // Counts only panels of the root's scene type whose root has equal user data, even if it
        // is a different root object.
        return SceneViewObserver.getInstance().stream(JSceneViewPanel.class, sceneRoot.getSceneType())
        		.map(viewPanel -> viewPanel.getSceneRoot())
        		.filter(predicateUserModelRoot(sceneRoot))
        		.count();
	}

    /** @return True if the specified scene are attached to the same user data object. */
    private Predicate<SceneObject> predicateUserModelRoot(final SceneObject sceneRootObject) {
		// Null on either side never matches, so two null roots are not counted as equal.
		return sceneObject -> Objects.nonNull(sceneRootObject)
				&& Objects.nonNull(sceneObject)
				&& Objects.equals(sceneObject.getUserData(), sceneRootObject.getUserData());
    }
    
    void addUserModelRootListener(final UserModelDataListener listener) {
    	UserModelDataListenerSupport.getInstance().addUserModelDataListener(listener);
    }

    void removeUserModelRootListener(final UserModelDataListener listener) {
    	UserModelDataListenerSupport.getInstance().removeUserModelDataListener(listener);
    }

}
