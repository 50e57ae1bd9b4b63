package de.daldavik.cafm.geom.scene.selection;

import de.daldavik.cafm.geom.scene.entity.SceneObject;

import java.util.Collection;

/**
 * Listener told when objects are added to or removed from a selection.
 */
public interface SceneSelectionModelListener {

    /**
     * Receives only the objects newly added to the selection.
     */
    default void selectionAdded(SceneSelectionModel selectionModel, Collection<SceneObject> sceneObjects,
            boolean ctrlDownMask) {
    }

    /**
     * Receives only objects that were selected before the call.
     */
    default void selectionRemoved(SceneSelectionModel selectionModel, Collection<SceneObject> sceneObjects,
            boolean ctrlDownMask) {
    }
}
