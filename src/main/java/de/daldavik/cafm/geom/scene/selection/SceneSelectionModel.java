/*
 * Adds to the highlight model an ordered set of selected objects and a mode that decides whether a
 * new selection replaces the old one. Adding and removing tell each SceneSelectionModelListener
 * exactly which objects changed, then fire the inherited change event. clearSelectedObjects and
 * clearAll use the same removal path, so listeners also hear about cleared objects.
 */
package de.daldavik.cafm.geom.scene.selection;

import de.daldavik.cafm.geom.scene.entity.SceneObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The selected (and highlighted) objects of a scene view. In {@link SceneSelectionMode#SINGLE}
 * an added selection replaces the previous one unless the control key is down; in
 * {@link SceneSelectionMode#FENCE} selections add up.
 */
public class SceneSelectionModel extends SceneHighlightModel {

    private final Collection<SceneObject> selectedObjects = new LinkedHashSet<>(2);
    private final List<SceneSelectionModelListener> listeners = new CopyOnWriteArrayList<>();
    private SceneSelectionMode selectionMode = SceneSelectionMode.SINGLE;

    public SceneSelectionMode getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(SceneSelectionMode selectionMode) {
        // Null falls back to SINGLE, so the mode is never null.
        this.selectionMode = selectionMode == null ? SceneSelectionMode.SINGLE : selectionMode;
    }

    /**
     * @return the selected objects in the order they were selected, backed by this model
     */
    public Collection<SceneObject> getSelectedObjects() {
        return selectedObjects;
    }

    public int numSelected() {
        return selectedObjects.size();
    }

    public boolean isSelected(SceneObject sceneObject) {
        return selectedObjects.contains(sceneObject);
    }

    public void addToSelectedObjects(SceneObject[] sceneObjects, boolean ctrlDownMask) {
        Collection<SceneObject> toAdd = nonNull(sceneObjects);
        // In SINGLE mode without the control key, selected objects missing from the new set are
        // removed first, and objects in both stay selected without being reported. Example: with
        // {a, b} selected, adding [b, c] reports {a} removed and then {c} added, leaving {b, c}.
        if (selectionMode == SceneSelectionMode.SINGLE && !ctrlDownMask) {
            Collection<SceneObject> removed = new ArrayList<>(selectedObjects);
            removed.removeAll(toAdd);
            if (!removed.isEmpty()) {
                selectedObjects.removeAll(removed);
                listeners.forEach(l -> l.selectionRemoved(this, removed, ctrlDownMask));
            }
        }
        // Drops objects that are already selected, so listeners see only new ones.
        toAdd.removeAll(selectedObjects);
        if (!toAdd.isEmpty()) {
            selectedObjects.addAll(toAdd);
            listeners.forEach(l -> l.selectionAdded(this, toAdd, ctrlDownMask));
        }
        // Fires even when nothing changed, unlike the removal path.
        fireStateChanged();
    }

    public void removeFromSelectedObjects(SceneObject[] sceneObjects, boolean ctrlDownMask) {
        Collection<SceneObject> removed = nonNull(sceneObjects);
        // Keeps only objects that are actually selected, so objects that aren't selected are never
        // reported as removed.
        removed.retainAll(selectedObjects);
        if (!removed.isEmpty()) {
            selectedObjects.removeAll(removed);
            listeners.forEach(l -> l.selectionRemoved(this, removed, ctrlDownMask));
            fireStateChanged();
        }
    }

    public void clearSelectedObjects() {
        if (!selectedObjects.isEmpty()) {
            // Passes a snapshot array, so listeners receive the cleared objects with ctrlDownMask
            // false.
            removeFromSelectedObjects(selectedObjects.toArray(new SceneObject[0]), false);
        }
    }

    /**
     * Clears the selection and the highlighting.
     */
    public void clearAll() {
        // Selection is cleared before highlighting, so selection listeners are told before the
        // highlight change event.
        clearSelectedObjects();
        clearHighlightedObjects();
    }

    public void addSelectionModelListener(SceneSelectionModelListener listener) {
        // Ignores null and duplicates, so each listener hears each change once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSelectionModelListener(SceneSelectionModelListener listener) {
        listeners.remove(listener);
    }

    public SceneSelectionModelListener[] getSelectionModelListeners() {
        return listeners.toArray(new SceneSelectionModelListener[0]);
    }
}
