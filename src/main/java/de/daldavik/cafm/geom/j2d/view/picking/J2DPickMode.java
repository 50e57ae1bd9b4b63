package de.daldavik.cafm.geom.j2d.view.picking;

import de.daldavik.cafm.geom.scene.view.picking.PickMode;

import java.awt.geom.Rectangle2D;

/**
 * How Java2D nodes are picked.
 */
public enum J2DPickMode implements PickMode {

    /** the outline of the shapes must be hit */
    GEOMETRY(new J2DGeometryPickTest()),
    /** a shape must be hit, inside or outline */
    INTERIOR(new J2DInteriorPickTest()),
    /** the bounds must be hit */
    BOUNDS((node, rectangle) -> {
        Rectangle2D bounds = node.getBounds2D(false);
        // Nodes without bounds are never hit.
        return bounds != null && bounds.intersects(rectangle);
    });

    /**
     * Each constant holds one test shared by all pickings, so a test must keep no state of its own
     * between picks.
     */
    private final PickTest2D pickTest;

    J2DPickMode(PickTest2D pickTest) {
        this.pickTest = pickTest;
    }

    public PickTest2D getPickTest() {
        return pickTest;
    }
}
