/*
 * Holds the single attribute instances used to draw selected and highlighted objects in Java2D
 * views: a blue selection look and an orange highlight.
 */
package de.daldavik.cafm.geom.app.view.selection.config;

import de.daldavik.cafm.geom.j2d.model.FillShape;
import de.daldavik.cafm.geom.j2d.model.J2DAttributes;
import de.daldavik.cafm.geom.j2d.model.J2DLineAttributes;

import java.awt.Color;

/**
 * The looks of selected and highlighted objects in Java2D views.
 */
public final class GraphicOptions {

    private static final J2DAttributes SELECTION = new J2DAttributes(new Color(0, 120, 215), new J2DLineAttributes(3, 0));
    /**
     * Both constants are shared mutable objects handed out as they are, so a change made through a
     * getter affects every view that uses them.
     */
    private static final FillShape HIGHLIGHT = new FillShape(new Color(255, 140, 0), 3f);

    static {
        // Gives the highlight its own fixed line attributes; otherwise getLineAttributes would
        // build a new object from the line style on every call.
        HIGHLIGHT.setLineAttributes(new J2DLineAttributes(3, 0));
    }

    private GraphicOptions() {
    }

    public static J2DAttributes getSelectionAttributes2D() {
        return SELECTION;
    }

    public static FillShape getHighlightAttributes2D() {
        return HIGHLIGHT;
    }
}
