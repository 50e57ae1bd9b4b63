/*
 * Predicate matching scene objects that StructureConstants classifies under the keys "SCHRANK" or
 * "GESTELL".
 */
package de.daldavik.infocable.geom.app.selection;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.infocable.model.constants.StructureConstants;

import java.util.function.Predicate;

public class PredicateRackObject implements Predicate<SceneObject> {

    /**
     * Shared instance, usable everywhere because the predicate holds no state.
     */
    public static final PredicateRackObject IS_RACK_OBJECT = new PredicateRackObject();

    @Override
    public boolean test(SceneObject sceneObject) {
        return StructureConstants.testSceneObject(sceneObject, "SCHRANK", "GESTELL");
    }

}
