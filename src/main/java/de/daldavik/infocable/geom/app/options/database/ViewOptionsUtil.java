/*
 * Maps a scene entity to the options singletons for its scene type and handles only Net and Rack
 * scenes; every other type yields null or an empty Optional. The typed text-option getters reuse
 * getTextOptions and keep the result only when it is an instance of the requested subclass.
 */
package de.daldavik.infocable.geom.app.options.database;

import de.daldavik.cafm.geom.scene.entity.SceneEntity;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.options.Options;
import de.daldavik.infocable.geom.app.options.database.net.NetViewOptions;
import de.daldavik.infocable.geom.app.options.database.rack.RackViewOptions;
import de.daldavik.infocable.geom.app.options.database.text.NetTextOptions;
import de.daldavik.infocable.geom.app.options.database.text.RackTextOptions;
import de.daldavik.infocable.geom.app.options.database.text.TextOptions;

import java.util.Optional;

/**
 * Utility class for getting view options objects.
 */
public class ViewOptionsUtil {

    private ViewOptionsUtil() {
    }

    public static Options getViewOptions(SceneEntity sceneGraphEntity) {
        if (sceneGraphEntity.getSceneType() == SceneType.Net) {
            return NetViewOptions.getInstance();
        }
        if (sceneGraphEntity.getSceneType() == SceneType.Rack) {
            return RackViewOptions.getInstance();
        }
        // Callers must handle null here, including for Schacht scenes.
        return null;
    }

    public static Optional<RackTextOptions> getRackTextOptions(SceneEntity sceneGraphEntity) {
        // Empty when the entity has no text options or when they are not RackTextOptions;
        // getNetTextOptions below uses the same filter-and-cast pattern for NetTextOptions.
        return getTextOptions(sceneGraphEntity).filter(RackTextOptions.class::isInstance)
                .map(RackTextOptions.class::cast);
    }

    public static Optional<NetTextOptions> getNetTextOptions(SceneEntity sceneGraphEntity) {
        return getTextOptions(sceneGraphEntity).filter(NetTextOptions.class::isInstance)
                .map(NetTextOptions.class::cast);

    }

    public static Optional<TextOptions> getTextOptions(SceneEntity sceneGraphEntity) {
        TextOptions textOptions = null;
        if (sceneGraphEntity.getSceneType() == SceneType.Net) {
            textOptions = NetViewOptions.getInstance().getNetTextOptions();
        }
        // The two checks exclude each other, so at most one assignment happens, and textOptions
        // stays null for any other scene type.
        if (sceneGraphEntity.getSceneType() == SceneType.Rack) {
            textOptions = RackViewOptions.getInstance().getRackTextOptions();
        }
        return Optional.ofNullable(textOptions);
    }

}
