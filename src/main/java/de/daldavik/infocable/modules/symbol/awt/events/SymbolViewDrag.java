package de.daldavik.infocable.modules.symbol.awt.events;

import com.opendesign.core.OdGsView;
import com.opendesign.core.OdGsViewImpl;

import de.daldavik.infocable.modules.symbol.JOdaSymbolView;
import de.daldavik.infocable.modules.symbol.awt.SymbolViewAwtEvent;
import de.daldavik.infocable.modules.symbol.awt.SymbolViewAwtEventListener;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * 
 * Implements a move (=drag) listener that pans the view while the middle mouse button is dragged.
 * 
 * 
 */
public class SymbolViewDrag extends SymbolViewAwtEventListener {

    /**
     * Starts at the origin, so a drag with no middle press before it measures its first step from
     * (0, 0).
     */
    private Point lastDraggingPoint = new Point();

    /**
     * 
     * @param jOdaSceneView the {@link JOdaSymbolView} that calls the installation of this implementation.
     * 
     * @pre jOdaSceneView must not be null.
     * 
     */
    public SymbolViewDrag(JOdaSymbolView jOdaSceneView) {
        super(jOdaSceneView, SymbolViewAwtEvent.MouseControl);
    }

    @Override
    public void mousePressed(MouseEvent evt) {
        if (SwingUtilities.isMiddleMouseButton(evt)) {
            lastDraggingPoint = evt.getPoint();
        }
    }

    @Override
    public void mouseDragged(MouseEvent evt) {
        if (SwingUtilities.isMiddleMouseButton(evt)) {
            translateDisplay(evt.getPoint());
            // Each drag step pans only by the movement since the previous event, not since the
            // press.
            lastDraggingPoint = evt.getPoint();
            this.getJComponent().repaint();
        }
    }

    /**
     * 
     * translates the {@link JOdaSymbolView}'s view. Translation is described with a pan with the
     * center mouse button.
     * 
     * @param mousePosition the current position of the mouse while dragging.
     */
    private void translateDisplay(Point mousePosition) {
        try (OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
            // Only the first view of the device is panned.
            final OdGsView odGsView = getJComponent().getOdGsDevice().viewAt(0);
            final OdGsViewImpl odGsViewImpl = OdGsViewImpl.cast(odGsView);
            final int x = mousePosition.x - lastDraggingPoint.x;
            final int y = mousePosition.y - lastDraggingPoint.y;
            final double fieldHeight = odGsViewImpl.fieldHeight();
            final double fieldWidth = odGsViewImpl.fieldWidth();
            // The screen matrix scale turns pixels into view units, e.g. a 10 px move with
            // fieldWidth 200 and scale 400 pans by 5 units.
            final double x_scaled = x * (fieldWidth / odGsViewImpl.screenMatrix().GetItem(0, 0));
            final double y_scaled = y * (fieldHeight / odGsViewImpl.screenMatrix().GetItem(1, 1));
            // The offsets are negated so the drawing follows the mouse instead of moving against
            // it.
            odGsViewImpl.dolly(-x_scaled, -y_scaled, 0);
        } catch (Exception ex) {
            // Errors are logged and the pan step is skipped, so a failed step does not stop the
            // drag.
            OdErrorLogger.logThrowable(ex);
        }
    }
}
