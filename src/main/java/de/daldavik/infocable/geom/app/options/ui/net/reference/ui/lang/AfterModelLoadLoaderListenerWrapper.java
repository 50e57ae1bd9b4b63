/*
 * Runs a caller-supplied Resume once a scene view's model has finished loading, or at once if it
 * is not loading. It registers a loader listener that matches the view's type, 2D or net, and each
 * listener calls resume from its afterModelLoad callback. Both listeners are created lazily and
 * kept, so removeUserModelLoaderListener passes the same instances that were added and the loaders
 * can find them.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.loader.UserModelLoaderListener2D;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListener;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListenerSupport;
import de.daldavik.core.util.function.Resume;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewRoot;
import de.daldavik.infocable.geom.oda.model.net.loader.OdaNetModelLoaderListener;
import de.daldavik.infocable.geom.oda.view.net.OdaNetView;

import java.util.Objects;

public class AfterModelLoadLoaderListenerWrapper {

    /**
     * Required to be non-null; the constructor fails at once with a NullPointerException rather
     * than at a later callback.
     */
    private final Resume resumeAfterModelLoad;
    /**
     * Null until first requested; after that the same instance serves every add and remove.
     */
    private UserModelLoaderListener2D userModelLoaderListener2D;
    private OdaNetModelLoaderListener odaNetModelLoaderListener;

    public AfterModelLoadLoaderListenerWrapper(Resume resumeAfterLoad) {
        this.resumeAfterModelLoad = Objects.requireNonNull(resumeAfterLoad);
    }

    public void addUserModelLoaderListener(JSceneViewPanel<?, ?> jSceneViewPanel) {
        // The two type checks are independent, so a panel that is both a J2DView and an OdaNetView
        // gets both listeners.
        if (jSceneViewPanel instanceof J2DView) {
            ((J2DView) jSceneViewPanel).getUserModelLoader()
                    .addUserModelLoaderListener((UserModelLoaderListener) getUserModelLoaderListener2D());
        }
        if (jSceneViewPanel instanceof OdaNetView) {
            ((OdaNetView) jSceneViewPanel).getUserModelLoader()
                    .addUserModelLoaderListener(getOdaNetModelLoaderListener());
        }

        // if the model is not loading anymore => resume immediately
        if (!jSceneViewPanel.getUserModelLoader().isLoading()) {
            // A panel of neither type gets no listener, so for it resume runs only here, when the
            // loader is already idle; a null panel passes both type checks and throws a
            // NullPointerException on the check above.
            resumeAfterModelLoad.resume();
        }

    }

    /**
     * Removes the matching listener from J2DView or OdaNetView panels.
     */
    public void removeUserModelLoaderListener(JSceneViewPanel<?, ?> jSceneViewPanel) {
        // Relies on the getters returning the very instances that were passed to add.
        if (jSceneViewPanel instanceof J2DView) {
            ((J2DView) jSceneViewPanel).getUserModelLoader()
                    .removeUserModelLoaderListener((UserModelLoaderListener) getUserModelLoaderListener2D());
        }
        if (jSceneViewPanel instanceof OdaNetView) {
            ((OdaNetView) jSceneViewPanel).getUserModelLoader()
                    .removeUserModelLoaderListener(getOdaNetModelLoaderListener());
        }
    }

    private UserModelLoaderListener2D getUserModelLoaderListener2D() {
        if (Objects.isNull(userModelLoaderListener2D)) {
            userModelLoaderListener2D = new UserModelLoaderListener2D() {
                @Override
                public void afterModelLoad(J2DNode userModelData, UserModelLoaderListenerSupport<J2DNode> listenerSupport) {
                    resumeAfterModelLoad.resume();

                }
            };
        }
        return userModelLoaderListener2D;
    }

    /**
     * Public, unlike the 2D getter; it creates the listener on the first call, and outside callers
     * get the same instance that was registered.
     */
    public OdaNetModelLoaderListener getOdaNetModelLoaderListener() {
        if (Objects.isNull(odaNetModelLoaderListener)) {
            odaNetModelLoaderListener = new OdaNetModelLoaderListener() {
                @Override
                public void afterModelLoad(OdaNetViewRoot userModelData, UserModelLoaderListenerSupport<OdaNetViewRoot> listenerSupport) {
                    resumeAfterModelLoad.resume();
                }
            };
        }
        return odaNetModelLoaderListener;
    }

}
