/*
 * Lets the user drag a rectangle with control and the left button held, paints it translucent
 * while dragging and zooms the main view to it on release. start and end hold the corners in
 * canvas pixels from press to release. The paint listener draws the fence only while both are set.
 * Installing or removing the listener also adds or removes it as a paint listener on the canvas.
 */
package de.daldavik.cafm.geom.oda.view.event.zoom;

import com.opendesign.core.OdGePoint2d;
import com.opendesign.core.OdGsViewImpl;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.event.awt.AwtEventControl;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.oda.opengGL.ui.OdaCanvasType;
import de.daldavik.cafm.geom.oda.view.JOdaSceneViewPanel;
import de.daldavik.cafm.geom.oda.view.event.OdaAwtEventListener;
import de.daldavik.cafm.geom.scene.view.painter.CanvasPaintListener;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import javax.swing.SwingUtilities;

/**
 * Zooms an ODA view to a fence drawn with the left mouse button while the control key is held.
 */
public class OdaFenceZoom extends OdaAwtEventListener implements CanvasPaintListener<OdaCanvasType> {

    /** The smallest fence in pixels that zooms; a smaller one is taken for a click. */
    private static final int MIN_FENCE = 4;

    /**
     * Fixed pixel corner where the fence began; null when no fence is being drawn.
     */
    private Point start;

    /**
     * Moving corner; set equal to start on the press, so the first paint shows an empty rectangle.
     */
    private Point end;

    public OdaFenceZoom(JOdaSceneViewPanel<?, ?> jOdaSceneViewPanel) {
        super(jOdaSceneViewPanel, AwtEventControl.MouseControl);
    }

    @Override
    public void installListeners() {
        super.installListeners();
        getCanvas().addPaintListener(this);
    }

    @Override
    public void deInstallListeners() {
        super.deInstallListeners();
        getCanvas().removePaintListener(this);
        // Clearing the corners drops a half-drawn fence, so re-enabling neither paints nor zooms a
        // stale one.
        start = null;
        end = null;
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        if (SwingUtilities.isLeftMouseButton(evt) && evt.isControlDown()) {
            start = evt.getPoint();
            end = start;
        }
    }

    @Override
    public void mouseDragged(MouseEvent evt) {
        if (Objects.nonNull(start)) {
            end = evt.getPoint();
            // Repaint so paint2D draws the fence with the new corner.
            getCanvas().repaint();
        }
    }

    @Override
    public void mouseReleased(MouseEvent evt) {
        if (Objects.nonNull(start)) {
            end = evt.getPoint();
            evt.consume();
            // Both sides must reach MIN_FENCE, e.g. a drag from (100, 100) to (103, 200) is only 3
            // pixels wide and does not zoom.
            if (Math.abs(end.x - start.x) >= MIN_FENCE && Math.abs(end.y - start.y) >= MIN_FENCE) {
                zoomWindow(start, end);
            }
            // Corners are cleared after a click-sized fence too, so the following display no
            // longer paints it.
            start = null;
            end = null;
            getCanvas().display();
        }
    }

    private void zoomWindow(Point corner1, Point corner2) {
        OdGsViewImpl view = OdGsViewImpl.cast(getJOdaSceneViewPanel().getMainOdGsView());
        if (Objects.isNull(view)) {
            return;
        }
        try (AutoCloseable lock = OdaLock.writeLock(getOdDbDatabase());
                OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
            // The corners are ordered so the first has the smallest x and largest y, and the
            // second the largest x and smallest y. Because device y grows downward, these are the
            // lower-left and upper-right corners whichever way the fence was dragged, e.g. start
            // (300, 50) and end (100, 200) give (100, 200) and (300, 50).
            view.zoomWindow(new OdGePoint2d(Math.min(corner1.x, corner2.x), Math.max(corner1.y, corner2.y)),
                    new OdGePoint2d(Math.max(corner1.x, corner2.x), Math.min(corner1.y, corner2.y)));
        } catch (Exception ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }

    @Override
    public Collection<OdaCanvasType> getCanvasTypes() {
        // The fence is painted only on the GLJPanel canvas type.
        return Collections.singletonList(OdaCanvasType.GLJPanel);
    }

    @Override
    public void paint2D(JSceneViewPanel<?, ?> jSceneViewPanel, OdaCanvasType canvasType, Graphics2D graphics2D) {
        if (Objects.nonNull(start) && Objects.nonNull(end)) {
            Rectangle2D fence = new Rectangle2D.Double();
            // setFrameFromDiagonal takes the corners in any order, so a fence dragged up or left
            // is drawn correctly.
            fence.setFrameFromDiagonal(start, end);
            Color color = getSelectionColor();
            // The fill uses the selection color at alpha 60 of 255, and the outline then uses the
            // full color.
            graphics2D.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 60));
            graphics2D.fill(fence);
            graphics2D.setColor(color);
            graphics2D.draw(fence);
        }
    }
}
