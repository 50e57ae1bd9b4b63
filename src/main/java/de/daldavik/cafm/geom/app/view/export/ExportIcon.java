/*
 * Paints 16 by 16 pixel export icons in dark grey with antialiasing: an outlined upright or lying
 * sheet, or a three by three grid of dots for raster.
 */
package de.daldavik.cafm.geom.app.view.export;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

/**
 * The small icons of the export choices: a sheet upright or lying, or a raster of dots.
 */
final class ExportIcon implements Icon {

    static final int SIZE = 16;

    enum Kind { PORTRAIT, LANDSCAPE, RASTER }

    private final Kind kind;

    ExportIcon(Kind kind) {
        this.kind = kind;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Drawing on a copy keeps the hint, translation and colour set here from leaking to the
        // caller; the finally block disposes the copy even when drawing fails.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.translate(x, y);
            g2.setColor(Color.DARK_GRAY);
            switch (kind) {
                case PORTRAIT:
                    g2.draw(new Rectangle2D.Double(4, 1, 8, 13));
                    break;
                case LANDSCAPE:
                    g2.draw(new Rectangle2D.Double(1, 4, 13, 8));
                    break;
                default:
                    for (int i = 0; i < 3; i++) {
                        for (int j = 0; j < 3; j++) {
                            // Dots 2 pixels wide start at 2, 7 and 12 on each axis; the last ends
                            // at 14, inside the 16 pixel icon.
                            g2.fill(new Ellipse2D.Double(2 + 5 * i, 2 + 5 * j, 2, 2));
                        }
                    }
                    break;
            }
        } finally {
            g2.dispose();
        }
    }

    @Override
    public int getIconWidth() {
        return SIZE;
    }

    @Override
    public int getIconHeight() {
        return SIZE;
    }
}
