/*
 * Lets the user zoom a symbol view to a rectangle dragged with the left mouse button. A press
 * stores the start corner, each drag stores the current corner and repaints, and paintComponent
 * draws the rectangle over the GL panel from those two points. On release the view is zoomed to
 * the rectangle spanned by the start corner and the release point, and both corners are cleared.
 * Holding Control during press, drag or release suppresses the fence.
 */
package de.daldavik.infocable.modules.symbol.awt.events;

import com.opendesign.core.OdGePoint2d;
import com.opendesign.core.OdGsView;

import de.daldavik.cafm.geom.app.view.selection.config.GraphicOptions;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.infocable.modules.symbol.JOdaSymbolView;
import de.daldavik.infocable.modules.symbol.awt.SymbolViewAwtEvent;
import de.daldavik.infocable.modules.symbol.awt.SymbolViewAwtEventListener;
import de.daldavik.infocable.modules.symbol.geom.oda.view.SymboleLinetypeScale;
import de.daldavik.infocable.modules.symbol.geom.openGL.GLJPanelPaintListener;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.core.exception.OdaException;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Objects;

import javax.swing.SwingUtilities;

/**
 * 
 * Implements a zoom fence listener: dragging with the left mouse button draws a rectangle, the view
 * is zoomed to it when the button is released.
 * 
 * 
 */
public class SymbolViewFenceZoom extends SymbolViewAwtEventListener implements GLJPanelPaintListener {

    /**
     * Set on a left press without Control, cleared on every left release; null means no fence is
     * in progress.
     */
    private Point startPoint;
    /**
     * Updated on each left drag and only used for drawing; the zoom itself uses the release point.
     */
    private Point endPoint;

    /**
     * 
     * @param jOdaSceneView the {@link JOdaSymbolView} that calls the installation of this implementation.
     * 
     * @pre jOdaSceneView must not be null.
     * 
     */
    public SymbolViewFenceZoom(JOdaSymbolView jOdaSceneView) {
        super(jOdaSceneView, SymbolViewAwtEvent.MouseControl);
    }

    @Override
    public void installListeners() {
        super.installListeners();
        // Also hooks into the panel's painting so the rectangle can be drawn on top of the
        // rendered scene.
        this.getJComponent().getGLJPanel().addGLJPanelPaintListener(this);
    }

    @Override
    public void deInstallListeners() {
        // Removes the paint hook first, so no rectangle is drawn once mouse input is no longer
        // handled.
        this.getJComponent().getGLJPanel().removeGLJPanelPaintListener(this);
        super.deInstallListeners();
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        // A Control press leaves the previous start point in place, which is null after any
        // earlier left release.
        if (SwingUtilities.isLeftMouseButton(evt) && isEnabled() && !evt.isControlDown()) {
            startPoint = evt.getPoint();
        }
    }

    @Override
    public void mouseDragged(MouseEvent evt) {
        if (SwingUtilities.isLeftMouseButton(evt) && isEnabled() && !evt.isControlDown()) {
            endPoint = evt.getPoint();
            this.getJComponent().repaint();
        }
    }

    @Override
    public void paintComponent(Graphics graphics) {
        // Draws only when both corners exist and differ, so a simple click draws nothing.
        if (Objects.nonNull(startPoint) && Objects.nonNull(endPoint) && (startPoint.distance(endPoint) > 0D)) {
            final Rectangle2D rectangle2D = new Rectangle2D.Double();
            // Works on a copy of the graphics so the color change does not affect later painting
            // with the caller's object.
            final Graphics2D graphics2D = (Graphics2D) graphics.create();
            final Color selectionColor = GraphicOptions.getSelectionAttributes2D().getColor();
            rectangle2D.setFrameFromDiagonal(startPoint, endPoint);
            // Uses the selection color with alpha 150 of 255, making the outline semi-transparent.
            graphics2D.setColor(new Color(selectionColor.getRed(), selectionColor.getGreen(), selectionColor.getBlue(), 150));
            graphics2D.draw(rectangle2D);
        }
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
        // A Control release still repaints and clears both corners, which erases any drawn
        // rectangle without zooming.
        if (SwingUtilities.isLeftMouseButton(evt) && isEnabled()) {
            if (!evt.isControlDown()) {
                zoomFence(evt);
            }
            this.getJComponent().repaint();
            startPoint = endPoint = null;
        }
    }

    /**
     * 
     * zooms on the selected {@link Rectangle2D}.
     * 
     * @param evt
     *            the mouse event
     */
    private void zoomFence(MouseEvent evt) {
        final Point mouseEventPoint = evt.getPoint();
        // Requires an area above 10 square pixels and a model diagonal above the minimum; for
        // example start (0,0) and release (3,4) give 12 and zoom, while (2,5) gives 10 and do not.
        if ((this.square(mouseEventPoint) > 10) && (getJComponent().getDiagonalMeter() > SceneViewConstants.MIN_ODA_MODEL_DIAGONAL_LENGTH)) {
            // Copies the start point because mouseReleased sets the field to null right after this
            // call, before the queued task runs.
            final Point sPoint = new Point(startPoint);
            SwingUtilities.invokeLater(() -> {
                // Holds the database lock and a memory transaction for the whole zoom; both are
                // closed when the try block ends.
                try (AutoCloseable autoCloseable = OdaLock.weakLock(getJComponent().getOdDbDatabase()); OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
                    final OdGsView odGsView = getJComponent().getOdGsDevice().viewAt(0);
                    odGsView.zoomWindow(new OdGePoint2d(sPoint.x, sPoint.y), new OdGePoint2d(mouseEventPoint.x, mouseEventPoint.y));
                    // Recomputes the linetype scale for the new zoom level.
                    SymboleLinetypeScale.setLinetypeScaleMultiplier(getJComponent());
                } catch (Exception ex) {
                    // An OdaException is dropped without logging, other exceptions are logged; in
                    // both cases the return skips the redraw.
                    if (ex instanceof OdaException) {
                      // not logged
                    } else {
                        OdErrorLogger.logThrowable(ex);
                    }
                    return;
                }
                // Redraws the panel only after a successful zoom.
                getJComponent().getGLJPanel().display();
            });
        }
    }

    /**
     * 
     * Returns the area of the rectangle between the start point and the given point, or 0 if there is
     * no start point.
     * 
     * @param mouseEventPoint
     *            the mouse point
     * @return the area of the rectangle
     */
    private double square(Point mouseEventPoint) {
        // Without a start point the area is 0, so zoomFence does nothing.
        if (Objects.nonNull(startPoint)) {
            return Math.abs(startPoint.x - mouseEventPoint.x) * Math.abs(startPoint.y - mouseEventPoint.y);
        } else {
            return 0D;
        }
    }
}
