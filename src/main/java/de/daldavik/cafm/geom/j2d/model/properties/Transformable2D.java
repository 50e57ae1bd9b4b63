package de.daldavik.cafm.geom.j2d.model.properties;

import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;

import java.awt.geom.AffineTransform;

/**
 * A scene graph node that places its content with a transform.
 */
public interface Transformable2D extends SceneGraphNode {

    /**
     * @return the transform relative to the parent
     */
    AffineTransform getTransform();
}
