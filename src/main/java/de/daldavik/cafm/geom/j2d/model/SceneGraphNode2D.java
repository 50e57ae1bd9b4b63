package de.daldavik.cafm.geom.j2d.model;

import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;

/**
 * A node of a Java2D scene graph, which knows the model it belongs to.
 */
public interface SceneGraphNode2D extends SceneGraphNode {

    /**
     * Narrows the model to the Java2D model.
     */
    @Override
    J2DModel getSceneModel();

    void setSceneModel(J2DModel j2DModel);
}
