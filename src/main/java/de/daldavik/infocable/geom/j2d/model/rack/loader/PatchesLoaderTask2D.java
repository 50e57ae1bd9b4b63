/*
 * Loader task that runs PpvLoader.loadVisiblePpvs for a rack view.
 */
package de.daldavik.infocable.geom.j2d.model.rack.loader;

import de.daldavik.cafm.geom.scene.model.loader.AbstractLoader;
import de.daldavik.infocable.geom.app.options.database.rack.RackViewOptions;
import de.daldavik.infocable.geom.j2d.view.rack.J2DRackView;
import de.daldavik.infocable.geom.j2d.view.rack.ppv.PpvLoader;

import java.util.Objects;

public class PatchesLoaderTask2D extends AbstractLoader {
    
    /**
     * Task name, made of the simple class name plus a fixed suffix.
     */
    public static final String PATCHES_LOADER_TASK = PatchesLoaderTask2D.class.getSimpleName() + "#patchesLoaded";
    /**
     * Read once when the task is created: true only when patches are shown and hover-only display
     * is off.
     */
    private final boolean showPatches = RackViewOptions.getInstance().showPatches() && !RackViewOptions.getInstance().showPatchesHover();    
    private final J2DRackView j2DRackView;

    PatchesLoaderTask2D(J2DRackView rackView) {
        super(PATCHES_LOADER_TASK);
        // A null view fails here with NullPointerException rather than later in perform.
        this.j2DRackView = Objects.requireNonNull(rackView) ;
    }

    public void perform() throws Throwable {
        final PpvLoader ppvLoader = new PpvLoader(j2DRackView);
        ppvLoader.loadVisiblePpvs(showPatches);
    }
}
