package de.daldavik.infocable.geom.app.options.database;

import de.daldavik.cafm.geom.scene.entity.SceneEntity;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.options.Options;
import de.daldavik.infocable.geom.app.options.database.manhole.ManholeViewOptions;
import de.daldavik.infocable.geom.app.options.database.net.NetViewOptions;
import de.daldavik.infocable.geom.app.options.database.rack.RackViewOptions;
import de.daldavik.infocable.geom.app.options.database.text.TextOptions;

import java.util.Optional;

/**
 * Maps a scene entity's type to its singleton option set.
 */
public interface ViewOptions {

    /**
     * Returns view options for given scene graph entity.
     *
     * @param sceneEntity scene graph entity.
     * @return Db setting by given entity.
     */
    static Options getViewOptions(SceneEntity sceneEntity) {
        // Only Net, Schacht and Rack are mapped; any other scene type gives null, so callers must
        // check the result.
        if (sceneEntity.getSceneType() == SceneType.Net) {
            return NetViewOptions.getInstance();
        }
        if (sceneEntity.getSceneType() == SceneType.Schacht) {
            return ManholeViewOptions.getInstance();
        }
        if (sceneEntity.getSceneType() == SceneType.Rack) {
            return RackViewOptions.getInstance();
        }
        return null;
    }

    /**
     * Returns text options for given scene graph entity.
     *
     * @param sceneEntity scene graph entity.
     * @return Db setting by given entity.
     */
    static Optional<TextOptions> getTextOptions(SceneEntity sceneEntity) {
        // Unlike getViewOptions, an unmapped scene type yields an empty Optional rather than null.
        // Schacht uses the front text options.
        if (sceneEntity.getSceneType() == SceneType.Net) {
            return Optional.of(NetViewOptions.getInstance().getNetTextOptions());
        }
        if (sceneEntity.getSceneType() == SceneType.Schacht) {
            return Optional.of(ManholeViewOptions.getInstance().getFrontTextOptions());
        }
        if (sceneEntity.getSceneType() == SceneType.Rack) {
            return Optional.of(RackViewOptions.getInstance().getRackTextOptions());
        }
        return Optional.empty();
    }

}
