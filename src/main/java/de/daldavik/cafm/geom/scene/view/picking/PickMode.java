package de.daldavik.cafm.geom.scene.view.picking;

/**
 * A way of picking scene objects; each kind of view has its own modes.
 */
public interface PickMode {
}
