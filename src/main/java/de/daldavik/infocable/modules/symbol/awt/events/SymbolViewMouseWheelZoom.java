package de.daldavik.infocable.modules.symbol.awt.events;

import com.opendesign.core.OdGsView;
import com.opendesign.core.OdGsViewImpl;

import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.infocable.modules.symbol.JOdaSymbolView;
import de.daldavik.infocable.modules.symbol.awt.SymbolViewAwtEvent;
import de.daldavik.infocable.modules.symbol.awt.SymbolViewAwtEventListener;
import de.daldavik.infocable.modules.symbol.geom.oda.view.SymboleLinetypeScale;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.core.exception.OdaException;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.Dimension;
import java.awt.event.MouseWheelEvent;

import javax.swing.SwingUtilities;

/**
 * 
 * Implements a zoom middle mouse wheel listener of the {@link JOdaSymbolView} that zooms the first
 * {@link OdGsView} of the {@link JOdaSymbolView}'s device around the mouse position.
 * 
 * 
 */
public class SymbolViewMouseWheelZoom extends SymbolViewAwtEventListener {

    private static final int SIGNUM_POSITIVE = 1;
    private static final int SIGNUM_NEGATIVE = -1;

    /**
     * 
     * @param jOdaSceneView
     *            the {@link JOdaSymbolView} that calls the installation of this implementation.
     * 
     * @pre jOdaSceneView must not be null.
     * 
     */
    public SymbolViewMouseWheelZoom(JOdaSymbolView jOdaSceneView) {
        super(jOdaSceneView, SymbolViewAwtEvent.MouseControl);
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent evt) {
        float zoomFactor = getWheelZoomFactor(evt);
        // A factor above 1 zooms in; for wheel rotation 0 or more it is mirrored, e.g. 1.2 becomes
        // 0.8, which zooms out.
        if (evt.getWheelRotation() >= 0) {
            zoomFactor = 2.0f - zoomFactor;
        }
        // Zooming out is always allowed; zooming in stops once the model diagonal reaches the
        // minimum length.
        if ((zoomFactor < 1.0) || getJComponent()
                .getDiagonalMeter() > SceneViewConstants.MIN_ODA_MODEL_DIAGONAL_LENGTH) {
            zoomByFactor(zoomFactor, evt);
            getJComponent().repaint();
        }
    }

    private float getWheelZoomFactor(MouseWheelEvent evt) {
        if (evt.isControlDown()) {
            // Ctrl gives a fine step of 2.5% per notch instead of 20%.
            return 1.025f;
        } else {
            return 1.2f;
        }
    }

    /**
     * 
     * zooms the view with a zoom factor.
     * 
     * @param zoomFactor
     *            the factor to zoom
     * @param evt
     *            the mouse event
     */
    private void zoomByFactor(double zoomFactor, MouseWheelEvent evt) {
        // Deferred to the event thread, and the engine lock is held while the view changes.
        SwingUtilities.invokeLater(() -> {
            try (AutoCloseable autoCloseable = OdaLock
                    .weakLock(getJComponent().getOdDbDatabase());
                    OdaMemoryTransaction odaMemoryTransaction = new OdaMemoryTransaction()) {
                final OdGsView odGsView = getJComponent().getOdGsDevice().viewAt(0);
                final OdGsViewImpl odGsViewImpl = OdGsViewImpl.cast(odGsView);
                // The mouse point is moved to the centre, the zoom is applied there, and the view
                // is moved back, so the point under the cursor stays in place.
                dollyToCenter(odGsViewImpl, evt);
                odGsViewImpl.zoom(zoomFactor);
                dollyToMouse(odGsViewImpl, evt);
                SymboleLinetypeScale.setLinetypeScaleMultiplier(getJComponent());
            } catch (Exception ex) {
                if (ex instanceof OdaException) {
                    // not logged
                } else {
                    OdErrorLogger.logThrowable(ex);
                }
                // On failure the panel is not redisplayed; OdaException is skipped silently, other
                // errors are logged.
                return;
            }
            getJComponent().getGLJPanel().display();
        });
    }

    /**
     * 
     * dolly the {@link OdGsViewImpl} to the center of the GLJPanel.
     * 
     * @param odGsViewImpl
     *            the {@link OdGsViewImpl}
     * @param evt
     *            the mouse event
     */
    private void dollyToCenter(OdGsViewImpl odGsViewImpl, MouseWheelEvent evt) {
        dollyWithFactor(odGsViewImpl, evt, SIGNUM_NEGATIVE);
    }

    /**
     * 
     * dolly the {@link OdGsViewImpl} to the mouse position.
     * 
     * @param odGsViewImpl
     *            the {@link OdGsViewImpl}
     * @param evt
     *            the mouse event
     * 
     */
    private void dollyToMouse(OdGsViewImpl odGsViewImpl, MouseWheelEvent evt) {
        dollyWithFactor(odGsViewImpl, evt, SIGNUM_POSITIVE);
    }

    /**
     * 
     * Dollies the view by the offset of the mouse position from the center of the GLJPanel, scaled
     * to the field size of the view.
     * 
     * The signum factor is set to -1 if the drawing must be dolly to the center of the
     * {@link JOdaSymbolView}'s GLJPanel and 1 to dolly to the mouse.
     * 
     * @param odGsViewImpl
     *            the dolly of this {@link OdGsViewImpl}.
     * @param evt
     *            the {@link MouseWheelEvent} containing the mouse coordinates relative to the
     *            GLJPanel.
     * @param signum
     *            the direction of the dolly.
     * @see #dollyToCenter(OdGsViewImpl, MouseWheelEvent)
     * @see #dollyToMouse(OdGsViewImpl, MouseWheelEvent)
     * 
     * 
     */
    private void dollyWithFactor(OdGsViewImpl odGsViewImpl, MouseWheelEvent evt, int signum) {
        final Dimension dimension = getJComponent().getGLJPanel().getSize();
        final double panelWidth = dimension.getWidth();
        final double panelHeight = dimension.getHeight();
        // Mouse position as a fraction of the panel, e.g. x = 300 on a 400 px panel gives 0.75.
        final double xFactor = evt.getX() / panelWidth;
        final double yFactor = evt.getY() / panelHeight;
        final double odaWidth = odGsViewImpl.fieldWidth();
        final double odaHeight = odGsViewImpl.fieldHeight();
        // Offset from the centre in view units, e.g. 0.75 of width 200 gives 150 - 100 = 50.
        final double dollyX = (odaWidth * xFactor) - (odaWidth / 2.0);
        final double dollyY = (odaHeight * yFactor) - (odaHeight / 2.0);
        // The Y sign is opposite to X because screen Y grows downwards.
        odGsViewImpl.dolly(-signum * dollyX, signum * dollyY, 0);
    }
}
