/*
 * Draws a ring of twelve spokes and animates it with a Swing timer that advances a step counter
 * and repaints every 80 ms. addNotify starts the timer and removeNotify stops it, so it runs only
 * while the panel is in a displayable hierarchy.
 */
package de.daldavik.cafm.ui.clock.spin.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * A busy indicator: a ring of spokes whose highlight runs round like the hand of a clock while
 * the panel is shown.
 */
public class SpinPanel extends JComponent {

    private static final long serialVersionUID = 1L;
    private static final int SPOKES = 12;
    private static final int DELAY_MS = 80;

    private final Timer timer;
    private int step;

    public SpinPanel() {
        timer = new Timer(DELAY_MS, e -> {
            // Wraps back to 0 after spoke 11, so step always names a spoke.
            step = (step + 1) % SPOKES;
            repaint();
        });
        setPreferredSize(new Dimension(48, 48));
        setOpaque(false);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        timer.start();
    }

    @Override
    public void removeNotify() {
        // Stopping here keeps the timer from ticking on after the panel is removed.
        timer.stop();
        super.removeNotify();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // The smaller side sets the scale so the ring fits; a 48 by 48 panel gives spokes from
            // radius 10.56 to 21.6.
            int size = Math.min(getWidth(), getHeight());
            double outer = size * 0.45;
            double inner = size * 0.22;
            g2.translate(getWidth() / 2.0, getHeight() / 2.0);
            g2.setStroke(new BasicStroke((float) Math.max(2, size / 14.0), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            Color color = UIManager.getColor("Label.foreground");
            if (color == null) {
                color = Color.DARK_GRAY;
            }
            for (int i = 0; i < SPOKES; i++) {
                // The spoke of the current step is darkest; the ones behind it fade out.
                int age = (step - i + SPOKES) % SPOKES;
                // Each step behind the current spoke loses 16 alpha, since 200 / 12 is 16 in
                // integer division: age 0 gives 255 and age 11 gives 79, so the floor of 40 is not
                // reached with twelve spokes.
                int alpha = 255 - age * (200 / SPOKES);
                g2.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.max(40, alpha)));
                // Subtracting a quarter turn puts spoke 0 at the top; since y grows downward,
                // rising i runs clockwise.
                double angle = 2 * Math.PI * i / SPOKES - Math.PI / 2;
                double cos = Math.cos(angle);
                double sin = Math.sin(angle);
                g2.drawLine((int) Math.round(inner * cos), (int) Math.round(inner * sin),
                        (int) Math.round(outer * cos), (int) Math.round(outer * sin));
            }
        } finally {
            g2.dispose();
        }
    }
}
