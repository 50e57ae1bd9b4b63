package de.daldavik.cafm.geom.j2d.model;

/**
 * A node without children that paints geometry of its own.
 */
public abstract class J2DLeaf extends J2DNode<Object> {

    /**
     * Subclasses supply the geometry; a leaf keeps the empty child array of J2DNode.
     */
    protected J2DLeaf() {
    }
}
