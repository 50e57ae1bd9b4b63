/*
 * Maps a scene type to its StructureVisibility and routes visibility queries and changes through
 * it. Net uses the net accessor, Schacht the front accessor and Rack the rack accessor; any other
 * type yields an empty Optional. The three accessors throw UnsupportedOperationException unless an
 * implementer overrides them, so a mapped scene type needs the matching override.
 */
package de.daldavik.infocable.geom.app.options.model.structure;

import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.util.function.ReturnCode;
import de.daldavik.infocable.model.catalog.Structure;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public interface StructureVisibilitySupport {

    /**
     * invoked if a content set becomes the (in-)visible flag of the given
     * sceneType.
     */
    public default ReturnCode setVisible(SceneObject sceneRoot, SceneType sceneType, boolean visible) {
        // Returns Continue when the current state already matches. Otherwise it returns Success,
        // even for a scene type with no structure visibility, where nothing is changed.
        if (isVisible(sceneType) != visible) {
            getStructureVisibility(sceneType).ifPresent(structureVisibility -> {
                structureVisibility.setVisible(visible);
            });
            return ReturnCode.Success;
        } else {
            return ReturnCode.Continue;
        }
    }

    /**
     * determins whether the bim-objects which have the given sceneType should
     * be displayed.
     *
     */
    public default boolean isVisible(SceneType sceneType) {
        // A scene type with no structure visibility counts as not visible, so setVisible with true
        // returns Success for it without any effect.
        return getStructureVisibility(sceneType).filter(StructureVisibility::isVisible).isPresent();
    }

    public default List<Structure> getStructures(SceneType sceneType) {
        // For scene types that are not mapped, Collections.emptyList is returned, which cannot be
        // modified.
        return getStructureVisibility(sceneType).map(StructureVisibility::getStructures).orElse(Collections.emptyList());
    }

    public default Optional<StructureVisibility> getStructureVisibility(SceneType sceneType) {
        StructureVisibility structureVisibility = null;
        // Only one of these checks can match because the scene types are distinct constants; for
        // any other type the value stays null.
        if (sceneType == SceneType.Net) {
            structureVisibility = getNetStructureVisibility();
        }
        if (sceneType == SceneType.Schacht) {
            structureVisibility = getFrontStructureVisibility();
        }
        if (sceneType == SceneType.Rack) {
            structureVisibility = getRackStructureVisibility();
        }
        return Optional.ofNullable(structureVisibility);
    }

    public default StructureVisibility getNetStructureVisibility() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public default StructureVisibility getFrontStructureVisibility() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public default StructureVisibility getRackStructureVisibility() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
