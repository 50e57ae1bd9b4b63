package de.daldavik.cafm.geom.j2d.model.loader;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.scene.model.loader.AbstractLoader;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoader;

import java.util.Objects;

/**
 * Loads the user model of a Java2D scene into its root node.
 */
public class J2DUserModelLoader extends UserModelLoader<J2DNode> {

    /**
     * The root the user model goes into; never null.
     */
    private final J2DNode sceneRoot;

    public J2DUserModelLoader(J2DNode sceneRoot) {
        this.sceneRoot = Objects.requireNonNull(sceneRoot);
    }

    @Override
    public J2DNode getSceneRoot() {
        return sceneRoot;
    }

    /**
     * Removes the children of the root.
     */
    @Override
    protected void clearUserModel() {
        // Only a group has children to remove; any other root is kept as it is.
        if (sceneRoot instanceof J2DGroup) {
            ((J2DGroup) sceneRoot).clear();
        }
    }

    @Override
    protected void perform(AbstractLoader loader) {
        super.perform(loader);
    }
}
