/*
 * Picks points and fence rectangles in a scene of a root group, a group moved 100 along x, a 10 by
 * 10 box in it and a 2 by 2 box inside that box. The tests check hits through the parent
 * translation, nested nodes listed before their parents, both pick modes, and what pickability,
 * visibility, an exception filter and a proxy function change.
 */
package de.daldavik.cafm.geom.j2d.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.J2DTransformGroup;
import de.daldavik.cafm.geom.j2d.model.schema.J2DBoxNode;
import de.daldavik.cafm.geom.j2d.view.picking.J2DPickMode;
import de.daldavik.cafm.geom.j2d.view.picking.J2DPicking;

import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.function.Predicate;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Picking in a Java2D scene: nodes are hit in world coordinates, through the transforms of their
 * ancestors.
 */
class J2DPickingTest {

    private J2DView view;
    private J2DTransformGroup moved;
    private J2DBoxNode box;
    private J2DBoxNode inner;

    @BeforeEach
    void setUp() {
        view = new J2DView();
        J2DGroup root = new J2DGroup();
        moved = new J2DTransformGroup();
        moved.setTranslation(new Point3d(100, 0, 0));
        box = new J2DBoxNode(new Rectangle2D.Double(0, 0, 10, 10), 1.0);
        inner = new J2DBoxNode(new Rectangle2D.Double(2, 2, 2, 2), 1.0);
        box.addChild(inner);
        moved.addChild(box);
        root.addChild(moved);
        view.getSceneModel().setSceneRoot(root);
    }

    /**
     * Every picking in these tests uses a tolerance of 1.0 model units.
     */
    private static J2DPicking picking(J2DPickMode mode) {
        J2DPicking picking = new J2DPicking(null);
        picking.setPickMode(mode);
        picking.setPickModelTolerance(1.0);
        return picking;
    }

    @Test
    void picksNodeUnderPointThroughParentTransformAndNothingOutside() {
        J2DPicking picking = picking(J2DPickMode.INTERIOR);
        // The point 108, 8 lies in the box, which the translation moves to 100..110 on x.
        assertEquals(List.of(box), picking.pickAtPoint(view, new Point3d(108, 8, 0)));
        assertTrue(picking.pickAtPoint(view, new Point3d(50, 5, 0)).isEmpty());
        // where the box would be without the translation of its parent
        assertTrue(picking.pickAtPoint(view, new Point3d(8, 8, 0)).isEmpty());
    }

    @Test
    void nestedNodeComesBeforeItsParent() {
        assertEquals(List.of(inner, box), picking(J2DPickMode.INTERIOR).pickAtPoint(view, new Point3d(103, 3, 0)));
    }

    @Test
    void geometryModeHitsOutlineOnly() {
        J2DPicking picking = picking(J2DPickMode.GEOMETRY);
        // In geometry mode the inner point 107, 7 misses, while 110, 7 on the box's right edge
        // hits.
        assertTrue(picking.pickAtPoint(view, new Point3d(107, 7, 0)).isEmpty());
        assertEquals(List.of(box), picking.pickAtPoint(view, new Point3d(110, 7, 0)));
    }

    @Test
    void hiddenAndUnpickableNodesAreNotPickedUnlessExcepted() {
        box.setPickable(false);
        assertTrue(picking(J2DPickMode.INTERIOR).pickAtPoint(view, new Point3d(108, 8, 0)).isEmpty());
        // The subclass makes the box an exception, so it is picked though it is not pickable.
        J2DPicking excepting = new J2DPicking(null) {
            @Override
            protected Predicate<J2DNode> filterExceptions() {
                return node -> node == box;
            }
        };
        excepting.setPickMode(J2DPickMode.INTERIOR);
        excepting.setPickModelTolerance(1.0);
        assertEquals(List.of(box), excepting.pickAtPoint(view, new Point3d(108, 8, 0)));
        box.setPickable(true);
        // Hiding the parent group keeps the box from being picked even though it is pickable
        // again.
        moved.setVisible(false);
        assertTrue(picking(J2DPickMode.INTERIOR).pickAtPoint(view, new Point3d(108, 8, 0)).isEmpty());
    }

    @Test
    void proxyFunctionReplacesHitAndFenceNeedsWholeBounds() {
        J2DPicking picking = picking(J2DPickMode.INTERIOR);
        // The proxy turns a hit on the inner box into the outer box, so only the box is reported.
        picking.setProxyFunction(node -> node == inner ? box : node);
        assertEquals(List.of(box), picking.pickAtPoint(view, new Point3d(103, 3, 0)));
        // The fence 101..105 by 1..5 holds the whole inner box at 102..104 by 2..4 but only part
        // of the box, so only the inner box is taken.
        assertEquals(List.of(inner), picking(J2DPickMode.INTERIOR)
                .pickInFence(view, new Rectangle2D.Double(101, 1, 4, 4)));
        assertEquals(List.of(inner, box), picking(J2DPickMode.INTERIOR)
                .pickInFence(view, new Rectangle2D.Double(99, -1, 12, 12)));
    }

    @Test
    void fenceTakesNodeWhoseShapesLieInsideThoughAChildOfItLeavesIt() {
        // The new child spans x = -4..2 and y = -2..-1, so in world coordinates it reaches past
        // the fence's left and lower edges; the box is still taken.
        box.addChild(new J2DBoxNode(new Rectangle2D.Double(-4, -2, 6, 1), 1.0));
        assertEquals(List.of(inner, box), picking(J2DPickMode.INTERIOR)
                .pickInFence(view, new Rectangle2D.Double(99, -1, 12, 12)));
    }
}
