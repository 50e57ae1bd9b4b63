/*
 * Base for controls that draw in pixel coordinates over their view: addNotify adds this object as
 * a paint listener of the view, and removeNotify removes it. Only the VIEW_FOREGROUND stage is
 * requested, and each paint call reaches paintControl only while the visible flag is set.
 * Subclasses combine this drawing with the event handling inherited from the view control base.
 */
package de.daldavik.cafm.geom.j2d.view.event;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.j2d.view.painter.J2DCanvasType;
import de.daldavik.cafm.geom.scene.view.painter.CanvasPaintListener;

import java.awt.Graphics2D;
import java.util.Collection;
import java.util.List;

/**
 * A control that paints over its view while it is visible.
 */
public abstract class J2DViewPaintControl extends J2DViewControl implements CanvasPaintListener<J2DCanvasType> {

    /**
     * Starts true, so a new control paints as soon as it is registered.
     */
    private boolean visible = true;

    protected J2DViewPaintControl(J2DView j2DView) {
        super(j2DView);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        // The flag is read only while painting, so without this repaint a change would show only
        // at the next unrelated repaint.
        getJComponent().repaint();
    }

    @Override
    public void addNotify() {
        super.addNotify();
        getJComponent().addPaintListener(this);
    }

    @Override
    public void removeNotify() {
        // Unregisters before the superclass teardown, the reverse of the order in addNotify.
        getJComponent().removePaintListener(this);
        super.removeNotify();
    }

    @Override
    public Collection<J2DCanvasType> getCanvasTypes() {
        // The foreground view stage draws in pixels on top of the model, so the control is never
        // hidden by scene content.
        return List.of(J2DCanvasType.VIEW_FOREGROUND);
    }

    @Override
    public void paint2D(JSceneViewPanel<?, ?> jSceneViewPanel, J2DCanvasType canvasType, Graphics2D graphics2D) {
        if (visible) {
            paintControl(graphics2D);
        }
    }

    /**
     * @param graphics2D a graphics in view coordinates
     */
    protected abstract void paintControl(Graphics2D graphics2D);
}
