package de.daldavik.cafm.geom.j2d.view.event;

import de.daldavik.cafm.geom.j2d.view.J2DView;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Fits the view to its model on a double click with the middle mouse button.
 */
public class MouseViewControlFit extends J2DViewControl {

    public MouseViewControlFit(J2DView j2DView) {
        super(j2DView);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Only the second click of a middle double click fits; the first has a count of 1, and a
        // third click does nothing.
        if (SwingUtilities.isMiddleMouseButton(e) && e.getClickCount() == 2) {
            getJComponent().fitView();
        }
    }
}
