package de.daldavik.cafm.geom.oda.view.tooltip;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.util.Objects;

import javax.swing.JToolTip;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Shows tooltips over an OpenGL canvas, which draws over Swing's own tooltips, in a window of its
 * own. One tooltip is shown at a time for all canvases.
 */
public class OpenGLJPanelToolTipManager {

    /** Distance of the tooltip from the mouse. */
    private static final int OFFSET = 16;

    /**
     * One window shared by all canvases. It is read and replaced only while holding the class
     * lock.
     */
    private static JWindow toolTipWindow;

    private final Component canvas;

    public OpenGLJPanelToolTipManager(Component canvas) {
        this.canvas = Objects.requireNonNull(canvas);
    }

    /**
     * Shows the tooltip below right of its point; {@code null} or a tooltip without text hides
     * the shown one.
     */
    public void setOdaTooltip(OdaTooltip odaTooltip) {
        // Anything with no text to show, or a canvas that is not showing, only hides the current
        // tooltip.
        if (Objects.isNull(odaTooltip) || Objects.isNull(odaTooltip.getText()) || odaTooltip.getText().isEmpty()
                || !canvas.isShowing()) {
            hideOdaToolTipWindow();
            return;
        }
        // Shown later on the event thread, so show checks the canvas again there.
        SwingUtilities.invokeLater(() -> show(odaTooltip));
    }

    private void show(OdaTooltip odaTooltip) {
        if (!canvas.isShowing()) {
            return;
        }
        Window owner = SwingUtilities.getWindowAncestor(canvas);
        synchronized (OpenGLJPanelToolTipManager.class) {
            // A window's owner is fixed when it is made, so a canvas in another window needs a new
            // one. The old window is disposed first. hide takes the same class lock, which this
            // thread already holds.
            if (Objects.isNull(toolTipWindow) || toolTipWindow.getOwner() != owner) {
                hide();
                toolTipWindow = new JWindow(owner);
                // Not focusable, so the tooltip does not take the focus from the canvas.
                toolTipWindow.setFocusableWindowState(false);
            }
            JToolTip toolTip = new JToolTip();
            toolTip.setTipText(odaTooltip.getText());
            toolTipWindow.getContentPane().removeAll();
            toolTipWindow.getContentPane().add(toolTip);
            Dimension size = toolTip.getPreferredSize();
            toolTipWindow.setSize(size);
            Point location = odaTooltip.getLocation();
            SwingUtilities.convertPointToScreen(location, canvas);
            // Example: a mouse at screen (200, 300) puts the tooltip at (216, 316).
            toolTipWindow.setLocation(location.x + OFFSET, location.y + OFFSET);
            toolTipWindow.setVisible(true);
        }
    }

    /**
     * Hides the shown tooltip.
     */
    public static void hideOdaToolTipWindow() {
        // Queued on the event thread after any show already queued, so a hide that follows a show
        // wins.
        SwingUtilities.invokeLater(OpenGLJPanelToolTipManager::hide);
    }

    private static synchronized void hide() {
        if (Objects.nonNull(toolTipWindow)) {
            toolTipWindow.setVisible(false);
            toolTipWindow.dispose();
            toolTipWindow = null;
        }
    }
}
