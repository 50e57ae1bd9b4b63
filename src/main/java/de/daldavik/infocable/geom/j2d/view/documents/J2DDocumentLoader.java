/*
 * Starts attachment bracket building for one 2D view after that view's scene model has loaded. The
 * constructor registers the view with the net or rack builder singleton, depending on the scene
 * type. afterModelLoad then hands the build to this loader's own fixed-size pool, so the dispatch
 * in buildBrackets runs off the calling thread. A view of any other scene type is neither
 * registered nor built. The view has to be registered before a build, because the net builder
 * reads the view's bracket list when it adds nodes.
 */
package de.daldavik.infocable.geom.j2d.view.documents;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.loader.UserModelLoaderListener2D;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListenerSupport;
import de.daldavik.infocable.geom.j2d.view.J2DIfcaView;
import de.daldavik.infocable.geom.j2d.view.net.J2DNetView;
import de.daldavik.infocable.geom.j2d.view.rack.J2DRackView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Receives model events according to the current state of scene loading.
 */
public class J2DDocumentLoader implements UserModelLoaderListener2D {

    /**
     * Sized to the number of available processors; each loader owns its own pool, shut down when
     * its view is disposed.
     */
    private final ThreadPoolExecutor threadPool;
    private final Collection<Future<?>> futures;
    private final J2DIfcaView j2DIfcaView;

    public J2DDocumentLoader(J2DIfcaView view) {
        // The cast works because newFixedThreadPool returns a ThreadPoolExecutor, and purge is
        // only available on that type.
        threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        futures = new ArrayList<>(2);

        // A null view fails here with a NullPointerException, before any builder registration
        // happens.
        this.j2DIfcaView = Objects.requireNonNull(view);
        if (j2DIfcaView.getSceneType() == SceneType.Net) {
            NetBracketBuilder.getInstance().addView((J2DNetView) view);
        } else if (j2DIfcaView.getSceneType() == SceneType.Rack) {
            RackBracketBuilder.getInstance().addView((J2DRackView) view);
        }

    }

    @Override
    public void afterModelLoad(J2DNode userModelData, UserModelLoaderListenerSupport<J2DNode> listenerSupport) {
        // The Runnable cast selects submit(Runnable). The build runs asynchronously, so brackets
        // appear after this method has returned.
        threadPool.submit((Runnable) this::buildBrackets);
    }

    @Override
    public void interrupted(J2DNode userModelData, UserModelLoaderListenerSupport<J2DNode> listenerSupport) {
        // purge removes cancelled tasks that are still waiting in the pool's queue.
        threadPool.purge();
        try {
            futures.stream()
                    .map(future -> {
                        future.cancel(true);
                        return future;
                    })
                    .forEachOrdered(future -> {
                        try {
                            future.get();
                        } catch (InterruptedException | ExecutionException ex) {
                            Logger.getLogger(J2DDocumentLoader.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    });
        } finally {
            // The list is cleared in finally, so it ends up empty even if cancelling or waiting
            // throws.
            futures.clear();
        }
    }

    /**
     * Shuts the pool down when the view is disposed; a bracket build already started still ends.
     */
    public void dispose() {
        // Tasks already queued still run; any later afterModelLoad submission is rejected by the
        // executor.
        threadPool.shutdown();
    }

    /**
     * Calls the appropriate concrete DocumentBuilder.
     *
     */
    private void buildBrackets() {
        if (j2DIfcaView.getSceneType() == SceneType.Net) {
            NetBracketBuilder.getInstance().buildBrackets((J2DNetView) j2DIfcaView);
        } else if (j2DIfcaView.getSceneType() == SceneType.Rack) {
            RackBracketBuilder.getInstance().buildBrackets((J2DRackView) j2DIfcaView);
        }
    }
}
