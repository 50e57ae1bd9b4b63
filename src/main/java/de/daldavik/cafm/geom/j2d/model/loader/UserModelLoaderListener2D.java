package de.daldavik.cafm.geom.j2d.model.loader;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListener;

/**
 * Listener of the load of a Java2D scene.
 */
public interface UserModelLoaderListener2D extends UserModelLoaderListener<J2DNode> {
}
