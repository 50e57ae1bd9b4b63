/*
 * Adapts an EditCanvasPaint2D callback to the canvas paint listener mechanism on the model
 * foreground layer. On each paint it asks the current AWT event monitor's support for the mouse
 * position snapped to model coordinates. It passes that position, together with the modifier flags
 * of the monitor's current event, to the wrapped callback. When there is no monitor, no support or
 * no snapped position, nothing is painted.
 */
package de.daldavik.infocable.geom.app.selection;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.monitor.AWTEventMonitor;
import de.daldavik.cafm.geom.app.view.monitor.AWTEventMonitorFactory;
import de.daldavik.cafm.geom.app.view.monitor.AWTEventMonitorSupport;
import de.daldavik.cafm.geom.app.view.painter.AbstractCanvasPaint2DListenerWrapper;
import de.daldavik.cafm.geom.j2d.view.painter.J2DCanvasType;

import java.awt.AWTEvent;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.util.Objects;
import java.util.Optional;

import javax.vecmath.Point3d;

class EditCanvasPaint2DListenerWrapper extends AbstractCanvasPaint2DListenerWrapper {

    private final EditCanvasPaint2D editCanvasPaint2D;

    /**
     * Tritt im Zusammenhang mit dem {@link AWTEventMonitor} in Aktion.
     */
    EditCanvasPaint2DListenerWrapper(
            EditCanvasPaint2D canvasPaint2D
    ) {
        // Registers for the model foreground layer; a null callback is rejected here, so
        // paintOnCanvas2D never has to check for one.
        super(J2DCanvasType.MODEL_FOREGROUND);
        editCanvasPaint2D = Objects.requireNonNull(canvasPaint2D);
    }

    protected void paintOnCanvas2D(JSceneViewPanel<?, ?> jSceneViewPanel, J2DCanvasType j2DCanvasType, Graphics2D graphics2D) {
        getOptionalAWTEventMonitorSupport()
                .ifPresent(awtEventMonitorSupport
                        -> Optional.ofNullable(awtEventMonitorSupport.snapModelCoordinatesAtMousePosition(jSceneViewPanel))
                                .ifPresent(modelMousePosition
                                        -> editCanvasPaint2D.paintOnCanvas(jSceneViewPanel, graphics2D, modelMousePosition, getModifiersEx())));
    }

    /**
     * Reads the extended modifiers from the monitor's current event; with no event, or an event
     * that is not an InputEvent, the result is 0, meaning no modifier keys or buttons.
     */
    private int getModifiersEx() {
        AWTEvent currentAWTEvent = AWTEventMonitorFactory.getInstance().getAWTEventMonitor().getCurrentAWTEvent();
        if (Objects.nonNull(currentAWTEvent) && (currentAWTEvent instanceof InputEvent)) {
            return ((InputEvent) currentAWTEvent).getModifiersEx();
        }
        return 0;
    }

    /**
     * Empty when the factory has no monitor or the monitor has no support, and in either case
     * paintOnCanvas2D skips drawing.
     */
    private Optional<AWTEventMonitorSupport> getOptionalAWTEventMonitorSupport() {
        return Optional.ofNullable(AWTEventMonitorFactory.getInstance().getAWTEventMonitor())
                .map(AWTEventMonitor::getAWTEventMonitorSupport);
    }

}
