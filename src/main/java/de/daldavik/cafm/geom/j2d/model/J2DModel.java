package de.daldavik.cafm.geom.j2d.model;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.model.SceneModel;
import de.daldavik.cafm.geom.scene.model.SceneModelListener;

import java.awt.Graphics2D;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The model of a Java2D scene: a root node of a given scene type.
 */
public class J2DModel implements SceneModel<J2DNode> {

    private final SceneType sceneType;
    /**
     * Copy-on-write lets a listener add or remove listeners while being notified without breaking
     * the iteration.
     */
    private final List<SceneModelListener> modelListeners = new CopyOnWriteArrayList<>();
    private J2DNode sceneRoot;

    /**
     * A model of the kind, with an empty group as its root.
     */
    public J2DModel(SceneType sceneType) {
        this.sceneType = Objects.requireNonNull(sceneType);
        setSceneRoot(new J2DGroup());
    }

    @Override
    public SceneType getSceneType() {
        return sceneType;
    }

    @Override
    public J2DNode getSceneRoot() {
        return sceneRoot;
    }

    /**
     * Replaces the root; the new root belongs to this model from now on.
     */
    public void setSceneRoot(J2DNode newSceneRoot) {
        J2DNode oldSceneRoot = this.sceneRoot;
        if (oldSceneRoot != newSceneRoot) {
            // The old root is detached only while it still reports this model, so a root already
            // set on another model keeps that one.
            if (oldSceneRoot != null && oldSceneRoot.getSceneModel() == this) {
                oldSceneRoot.setSceneModel(null);
            }
            this.sceneRoot = newSceneRoot;
            if (newSceneRoot != null) {
                newSceneRoot.setSceneModel(this);
            }
            // Listeners are told only of a real change, after the old root is detached and the new
            // one attached.
            modelListeners.forEach(l -> l.sceneRootChanged(this, oldSceneRoot, newSceneRoot));
        }
    }

    public void addModelListener(SceneModelListener listener) {
        // Null and duplicate listeners are ignored, so each listener is told once per change.
        if (listener != null && !modelListeners.contains(listener)) {
            modelListeners.add(listener);
        }
    }

    public void removeModelListener(SceneModelListener listener) {
        modelListeners.remove(listener);
    }

    /**
     * Paints the visible root on a graphics in world coordinates.
     */
    public void paint(Graphics2D g) {
        J2DNode root = sceneRoot;
        if (root != null && root.isVisible()) {
            // The root paints on a copy, so its transform and clip changes do not stay on the
            // caller's graphics.
            Graphics2D rootGraphics = (Graphics2D) g.create();
            try {
                root.paint(rootGraphics);
            } finally {
                rootGraphics.dispose();
            }
        }
    }
}
