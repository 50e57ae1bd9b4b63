package de.daldavik.cafm.geom.scene.view;

/**
 * Whether a scene view shows its model flat or in space.
 */
public enum SceneViewDimension {
    /**
     * The constant names are kept as written, since renaming them changes name() and valueOf().
     */
    TwoDimensional,
    ThreeDimensional
}
