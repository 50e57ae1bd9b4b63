/*
 * Rubber-band zoom: a middle press with Shift records the start corner, each drag moves the end
 * corner and repaints so paint2D draws the outline in the view foreground, and the release
 * converts both corners to world coordinates and fits the view to that box. A non-null start marks
 * a drag in progress. The translate control ignores middle presses with Shift, so panning and box
 * zoom never run together.
 */
package de.daldavik.cafm.geom.j2d.view.event;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.j2d.view.painter.J2DCanvasType;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.cafm.geom.scene.view.painter.CanvasPaintListener;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

/**
 * Zooms the view to a rectangle dragged with the middle mouse button while Shift is held.
 */
public class MouseViewControlScaleRect extends J2DViewControl implements CanvasPaintListener<J2DCanvasType> {

    /**
     * Corners in view pixels; both are null when no drag is running.
     */
    private Point start;
    private Point end;

    public MouseViewControlScaleRect(J2DView j2DView) {
        super(j2DView);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        getJComponent().addPaintListener(this);
    }

    @Override
    public void removeNotify() {
        getJComponent().removePaintListener(this);
        super.removeNotify();
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (SwingUtilities.isMiddleMouseButton(e) && e.isShiftDown()) {
            start = e.getPoint();
            // Setting end at once lets getRectangle and paint2D work before the first drag event,
            // giving a zero-size box.
            end = start;
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (start != null) {
            end = e.getPoint();
            getJComponent().repaint();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (start != null) {
            Rectangle2D rectangle = getRectangle();
            // Cleared before fitting so that the repaint below no longer draws the outline.
            start = null;
            end = null;
            // Both sides must exceed 2 pixels, so a plain click or a thin stroke such as 100 by 2
            // pixels zooms nothing and fitBounds never gets a degenerate box.
            if (rectangle.getWidth() > 2 && rectangle.getHeight() > 2) {
                Point3d p1 = getJComponent().cnvViewToWorld(
                        new java.awt.geom.Point2D.Double(rectangle.getMinX(), rectangle.getMinY()));
                Point3d p2 = getJComponent().cnvViewToWorld(
                        new java.awt.geom.Point2D.Double(rectangle.getMaxX(), rectangle.getMaxY()));
                Rectangle2D world = new Rectangle2D.Double();
                // World y may run opposite to view y, so the top-left view corner can map to the
                // largest world y; building from the diagonal yields a proper rectangle either
                // way.
                world.setFrameFromDiagonal(p1.x, p1.y, p2.x, p2.y);
                getJComponent().fitBounds(world);
            }
            // Repaints even when no zoom happened, to erase the outline.
            getJComponent().repaint();
        }
    }

    private Rectangle2D getRectangle() {
        Rectangle2D rectangle = new Rectangle2D.Double();
        // setFrameFromDiagonal orders the corners, so dragging up or left still gives a positive
        // width and height.
        rectangle.setFrameFromDiagonal(start, end);
        return rectangle;
    }

    @Override
    public Collection<J2DCanvasType> getCanvasTypes() {
        return List.of(J2DCanvasType.VIEW_FOREGROUND);
    }

    @Override
    public void paint2D(JSceneViewPanel<?, ?> jSceneViewPanel, J2DCanvasType canvasType, Graphics2D graphics2D) {
        if (start != null && end != null) {
            graphics2D.setStroke(SceneViewConstants.CURSOR_BASIC_STROKE);
            graphics2D.setColor(SceneViewConstants.CURSOR_TOLERANCE_COLOR);
            graphics2D.draw(getRectangle());
        }
    }
}
