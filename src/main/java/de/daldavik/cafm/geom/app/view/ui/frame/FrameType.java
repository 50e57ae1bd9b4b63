package de.daldavik.cafm.geom.app.view.ui.frame;

import de.daldavik.cafm.geom.scene.view.SceneViewDimension;

/**
 * A kind of frame showing a scene view.
 */
public interface FrameType {

    long getId();

    String getName();

    /**
     * @return true if a frame of this kind may be opened more than once for the same content
     */
    default boolean isDuplicable() {
        // By default a content opens in one frame of this kind only.
        return false;
    }

    /**
     * @return true if only one frame of this kind may be open
     */
    default boolean isSingleFrame() {
        return false;
    }

    default SceneViewDimension getSceneViewDimension() {
        // By default the frame shows a two-dimensional view.
        return SceneViewDimension.TwoDimensional;
    }
}
