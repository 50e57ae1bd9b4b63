/*
 * Draws a scale bar at the bottom right: 100 pixels are converted to world units at the current
 * scale, that length is rounded down to 1, 2 or 5 times a power of ten, and the bar is drawn with
 * end ticks and its length centred above.
 */
package de.daldavik.cafm.geom.j2d.view.event;

import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.j2d.view.event.info.J2DSceneGraphInformation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

/**
 * Shows a scale bar in the lower right corner: a round world length of about 100 pixels.
 */
public class ViewControlRuler extends J2DViewPaintControl {

    private static final double TARGET_PIXELS = 100.0;

    public ViewControlRuler(J2DView j2DView) {
        super(j2DView);
    }

    /**
     * @return the largest length of 1, 2 or 5 times a power of ten not longer than the target
     */
    static double getRulerLength(double worldLength) {
        // The negated test also catches NaN; zero, negative, NaN and infinite input give 0, so
        // paintControl draws nothing.
        if (!(worldLength > 0) || Double.isInfinite(worldLength)) {
            return 0;
        }
        // The largest power of ten not above the length: 37.5 gives 10, then 50 is too long and 20
        // is returned.
        double power = Math.pow(10, Math.floor(Math.log10(worldLength)));
        for (double factor : new double[]{5, 2, 1}) {
            if (factor * power <= worldLength) {
                return factor * power;
            }
        }
        return power;
    }

    @Override
    protected void paintControl(Graphics2D graphics2D) {
        J2DView view = getJComponent();
        // Scale 2.5 turns 100 pixels into 40 world units, which rounds down to 20, drawn as 50
        // pixels.
        double length = getRulerLength(TARGET_PIXELS / view.getScale());
        double pixels = length * view.getScale();
        if (pixels > 0) {
            // The bar ends 10 pixels from the right and bottom edges and grows leftwards by its
            // pixel length.
            double x1 = view.getWidth() - 10;
            double x0 = x1 - pixels;
            double y = view.getHeight() - 10;
            graphics2D.setColor(Color.DARK_GRAY);
            graphics2D.draw(new Line2D.Double(x0, y, x1, y));
            graphics2D.draw(new Line2D.Double(x0, y - 4, x0, y));
            graphics2D.draw(new Line2D.Double(x1, y - 4, x1, y));
            String text = J2DSceneGraphInformation.DF.format(length);
            // The text width is measured so the label is centred over the bar, its baseline 6
            // pixels above it.
            graphics2D.drawString(text, (float) (x0 + (pixels - graphics2D.getFontMetrics().stringWidth(text)) / 2),
                    (float) (y - 6));
        }
    }
}
