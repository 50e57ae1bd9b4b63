/*
 * Keeps an insertion-ordered set of highlighted scene objects and sends each change listener a
 * ChangeEvent when a call actually changes the set. Arrays from callers pass through nonNull,
 * which drops nulls and duplicates, so a null array or null elements are ignored.
 * getHighlightedObjects returns the live set, and changes made through it send no event.
 */
package de.daldavik.cafm.geom.scene.selection;

import de.daldavik.cafm.geom.scene.entity.SceneObject;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The highlighted objects of a scene view; change listeners (the view) are told of every change.
 */
public class SceneHighlightModel {

    private final Collection<SceneObject> highlightedObjects = new LinkedHashSet<>(2);
    private final Collection<ChangeListener> changeListeners = new CopyOnWriteArrayList<>();

    /**
     * @return the highlighted objects, backed by this model
     */
    public Collection<SceneObject> getHighlightedObjects() {
        return highlightedObjects;
    }

    public boolean isHighlighted(SceneObject sceneObject) {
        return highlightedObjects.contains(sceneObject);
    }

    /**
     * ctrlDownMask is not used here; adding only objects that are already highlighted fires
     * nothing.
     */
    public void addToHighlightedObjects(SceneObject[] sceneObjects, boolean ctrlDownMask) {
        if (highlightedObjects.addAll(nonNull(sceneObjects))) {
            fireStateChanged();
        }
    }

    public void removeFromHighlightedObjects(SceneObject[] sceneObjects, boolean ctrlDownMask) {
        if (highlightedObjects.removeAll(nonNull(sceneObjects))) {
            fireStateChanged();
        }
    }

    /**
     * Checks for emptiness first so that clearing an empty set sends no event.
     */
    public void clearHighlightedObjects() {
        if (!highlightedObjects.isEmpty()) {
            highlightedObjects.clear();
            fireStateChanged();
        }
    }

    public void addChangeListener(ChangeListener changeListener) {
        changeListeners.add(Objects.requireNonNull(changeListener));
    }

    public void removeChangeListener(ChangeListener changeListener) {
        changeListeners.remove(changeListener);
    }

    protected void fireStateChanged() {
        ChangeEvent event = new ChangeEvent(this);
        // The copy-on-write list lets a listener remove itself during notification; a listener
        // that throws stops the ones after it.
        changeListeners.forEach(l -> l.stateChanged(event));
    }

    /**
     * Shared with SceneSelectionModel; returns a fresh mutable set the caller may change, e.g. {a,
     * null, a} gives {a}.
     */
    static Collection<SceneObject> nonNull(SceneObject[] sceneObjects) {
        Collection<SceneObject> objects = new LinkedHashSet<>(2);
        if (sceneObjects != null) {
            Arrays.stream(sceneObjects).filter(Objects::nonNull).forEach(objects::add);
        }
        return objects;
    }
}
