package de.daldavik.cafm.geom.scene.properties;

/**
 * The selection state of a scene object.
 */
public enum SelectableStatus {
    /**
     * Neither highlighted nor selected.
     */
    DEFAULT,
    HIGHLIGHTED,
    SELECTED
}
