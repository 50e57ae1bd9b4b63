package de.daldavik.cafm.geom.scene.graph;

import de.daldavik.cafm.geom.scene.entity.SceneObject;

import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Maps a picked scene object to its nearest ancestor (or itself) that the predicate accepts, so
 * that a click on a part stands for the whole; objects without such an ancestor map to null.
 */
public class SceneObjectProxyFunction implements Function<SceneObject, SceneObject> {

    private final Predicate<? super SceneObject> predicate;

    public SceneObjectProxyFunction(Predicate<? super SceneObject> predicate) {
        this.predicate = Objects.requireNonNull(predicate);
    }

    @Override
    public SceneObject apply(SceneObject sceneObject) {
        // A null input gives null. The object itself is tested before any ancestor.
        SceneObject current = sceneObject;
        while (current != null) {
            if (predicate.test(current)) {
                return current;
            }
            // The walk ends at an object that is not a hierarchy, after that object has been
            // tested.
            current = current instanceof SceneGraphHierarchy
                    ? ((SceneGraphHierarchy) current).getSceneGraphParent() : null;
        }
        return null;
    }
}
