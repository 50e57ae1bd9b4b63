/*
 * Shared look of selection fences: a blue outline, the same blue at alpha 40 of 255 for the fill,
 * and a 1 px line dashed 4 on, 4 off.
 */
package de.daldavik.cafm.geom.app.view.monitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

/**
 * The look of selection fences.
 */
public interface SelectionSymbolConstants {

    Color FENCE_COLOR = new Color(0, 120, 215);
    Color FENCE_FILL_COLOR = new Color(0, 120, 215, 40);
    Stroke FENCE_STROKE = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{4f, 4f}, 0f);
}
