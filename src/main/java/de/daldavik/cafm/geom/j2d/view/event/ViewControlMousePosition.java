/*
 * Tracks the mouse in world coordinates and draws them as text at the bottom left of the view.
 * mouseMoved stores the converted point and repaints only the bottom strip; mouseExited clears the
 * point so paintControl draws nothing.
 */
package de.daldavik.cafm.geom.j2d.view.event;

import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.j2d.view.event.info.J2DSceneGraphInformation;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import javax.vecmath.Point3d;

/**
 * Shows the world coordinates of the mouse in the lower left corner of the view.
 */
public class ViewControlMousePosition extends J2DViewPaintControl {

    /**
     * Null while the mouse is outside the view.
     */
    private Point3d mouseWorld;

    public ViewControlMousePosition(J2DView j2DView) {
        super(j2DView);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        mouseWorld = getJComponent().cnvViewToWorld(e.getPoint());
        if (isVisible()) {
            // Only the bottom 24 pixels are repainted, enough for the text whose baseline sits 6
            // pixels above the edge; the point is stored even while hidden so it is current when
            // shown again.
            getJComponent().repaint(0, getJComponent().getHeight() - 24, getJComponent().getWidth(), 24);
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        mouseWorld = null;
        getJComponent().repaint();
    }

    @Override
    protected void paintControl(Graphics2D graphics2D) {
        if (mouseWorld != null) {
            // DF writes a decimal comma and at most three decimals, so 12.3456 shows as 12,346.
            String text = "x=" + J2DSceneGraphInformation.DF.format(mouseWorld.x)
                    + "  y=" + J2DSceneGraphInformation.DF.format(mouseWorld.y);
            graphics2D.setColor(Color.GRAY);
            graphics2D.drawString(text, 6, getJComponent().getHeight() - 6);
        }
    }
}
