package de.daldavik.cafm.geom.oda.view.options;

import java.util.Objects;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.options.database.AbstractDatabaseOptions;

/**
 * Database options of the views of one scene type; they are stored under the scene type's name
 * as option key.
 */
public abstract class AbstractSceneDatabaseOptions extends AbstractDatabaseOptions {

    private final SceneType sceneType;

    /**
     * @param applicationName the application the options are stored for
     * @param sceneType the scene type of the views the options apply to
     */
    protected AbstractSceneDatabaseOptions(String applicationName, SceneType sceneType) {
        // The enum constant name is the option key, e.g. "Net". Renaming a constant loses the
        // stored options. A null scene type fails here with the message "sceneType".
        super(applicationName, Objects.requireNonNull(sceneType, "sceneType").name());
        this.sceneType = sceneType;
    }

    public SceneType getSceneType() {
        return sceneType;
    }
}
