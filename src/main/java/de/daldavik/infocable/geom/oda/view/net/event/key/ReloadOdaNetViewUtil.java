/*
 * Static helpers that find open net views through the scene view observer and reload their user
 * models, skipping any view whose loader is already busy.
 */
package de.daldavik.infocable.geom.oda.view.net.event.key;

import de.daldavik.cafm.geom.scene.view.SceneView;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.core.util.function.Resume;
import de.daldavik.infocable.geom.oda.model.net.OdaNetViewRoot;
import de.daldavik.infocable.geom.oda.model.net.loader.OdaNetModelLoader;
import de.daldavik.infocable.geom.oda.view.net.OdaNetView;

import java.util.Objects;

public class ReloadOdaNetViewUtil {
    
    private ReloadOdaNetViewUtil(){}
    
    /**
     * The Iterable queries the observer anew on each iterator() call, so each pass sees the views
     * open then; distinct() yields a root shared by several views only once.
     */
    public static Iterable<OdaNetViewRoot> getOdaNetViewRoots(){
        return () ->  { return SceneViewObserver.getInstance().stream(OdaNetView.class)
                                                               .map(SceneView::getSceneRoot)
                                                               .distinct().iterator();
        };
    }
    
    /**
     * Reloads only the first view found on the given root; if none is open, nothing happens and
     * the resume action is not run.
     */
    public static void reloadOdaNetModel(OdaNetViewRoot odaNetViewRoot, Resume resumeAfterModelLoad){
        SceneViewObserver.getInstance().stream(OdaNetView.class)
                                       .filter(odanetView -> Objects.equals(odanetView.getSceneRoot(), odaNetViewRoot))
                                       .findFirst()
                                       .ifPresent(odaNetView -> ReloadOdaNetViewUtil.reload(odaNetView, resumeAfterModelLoad));
    }
    
    public static void reload(OdaNetView odaNetView, Resume resumeAfterModelLoad){
        OdaNetModelLoader odaNetModelLoader = odaNetView.getUserModelLoader();
        // While a load is running the call is dropped, without clearing selection or running the
        // resume action.
        if(!odaNetModelLoader.isLoading()){
            odaNetView.getSceneSelectionModel().clearAll();
            odaNetModelLoader.loadUserModel(true, resumeAfterModelLoad);
        }
    }
    
}
