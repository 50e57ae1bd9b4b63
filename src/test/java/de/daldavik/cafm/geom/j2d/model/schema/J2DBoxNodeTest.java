/*
 * Checks that a cloned box node gets its own rectangle box: setting fill, paint and shape on the
 * copy's rect box leaves the original's first fill shape unfilled, in the default colour and at
 * its built size.
 */
package de.daldavik.cafm.geom.j2d.model.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.daldavik.cafm.geom.j2d.model.FillShape;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

/**
 * A box of a schema and its copy.
 */
class J2DBoxNodeTest {

    @Test
    void fillingTheBoxOfACopyLeavesTheBoxOfTheOriginalAsItIs() throws Exception {
        J2DBoxNode box = new J2DBoxNode(new Rectangle2D.Double(0, 0, 10, 10), 2.0);
        box.build();
        J2DBoxNode copy = (J2DBoxNode) box.clone();

        copy.getRectBox().setFill(true);
        copy.getRectBox().setPaint(Color.RED);
        copy.getRectBox().setShape(new Rectangle2D.Double(0, 0, 1, 1));

        FillShape original = box.getFillShapes().get(0);
        assertFalse(original.isFill());
        assertEquals(FillShape.DEF_COLOR, original.getPaint());
        // The 10 by 10 rectangle with the factor 2.0 gives bounds of 20 by 20.
        assertEquals(new Rectangle2D.Double(0, 0, 20, 20), original.getShape().getBounds2D());
        assertEquals(Color.RED, copy.getFillShapes().get(0).getPaint());
    }
}
