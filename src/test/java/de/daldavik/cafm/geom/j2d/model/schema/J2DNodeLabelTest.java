/*
 * Checks that a cloned label gets its own text shape: new text and font on the copy leave the
 * original's text, plain style and size 12 as they were.
 */
package de.daldavik.cafm.geom.j2d.model.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.daldavik.cafm.geom.j2d.shape.J2DTextShape;

import java.awt.Font;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

/**
 * A label of a schema and its copy.
 */
class J2DNodeLabelTest {

    @Test
    void changingTheTextOfACopyLeavesTheTextOfTheOriginalAsItIs() throws Exception {
        J2DNodeLabel label = new J2DNodeLabel(new Point3d(), 5.0, new J2DTextShape("Port 1"), null, 1.0);
        J2DNodeLabel copy = (J2DNodeLabel) label.clone();

        copy.getTextShape().setText("Port 2");
        copy.getTextShape().setTextFont(new Font(Font.DIALOG, Font.BOLD, 20));

        assertEquals("Port 1", label.getText());
        assertEquals(Font.PLAIN, label.getTextShape().getFontStyle());
        assertEquals(12.0, label.getTextShape().getFontSize());
        assertEquals("Port 2", copy.getText());
        // The label at the origin with 5.0 as its second argument places its text at x = 5, and
        // the copy keeps that location.
        assertEquals(new Point3d(5.0, 0, 0), copy.getTextShape().getLocation());
    }
}
