package de.daldavik.cafm.geom.scene.selection;

/**
 * How objects are selected with the mouse: one object per click, or all objects in a fence.
 */
public enum SceneSelectionMode {
    SINGLE,
    FENCE
}
