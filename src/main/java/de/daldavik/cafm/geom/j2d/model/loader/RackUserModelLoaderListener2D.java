/*
 * Handles the end of one load of a rack view's user model. When loading finishes, it unregisters
 * itself and then fits and repaints the view on the Swing event thread; an interrupted load only
 * unregisters it.
 */
package de.daldavik.cafm.geom.j2d.model.loader;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListenerSupport;

import java.util.Objects;

import javax.swing.SwingUtilities;

/**
 * Listens to one load of a rack view: afterwards the view is fitted to its racks and the
 * listener leaves.
 */
public class RackUserModelLoaderListener2D implements UserModelLoaderListener2D {

    private final J2DView rackView;

    public RackUserModelLoaderListener2D(J2DView rackView) {
        this.rackView = Objects.requireNonNull(rackView);
    }

    @Override
    public void afterModelLoad(J2DNode userModelData, UserModelLoaderListenerSupport<J2DNode> listenerSupport) {
        // Removing itself here keeps later loads through the same support from refitting the view
        // again.
        listenerSupport.removeUserModelLoaderListener(this);
        // invokeLater runs the fit and repaint on the Swing event dispatch thread, after this
        // callback returns.
        SwingUtilities.invokeLater(() -> {
            rackView.fitView();
            rackView.revalidateRepaint();
        });
    }

    @Override
    public void interrupted(J2DNode userModelData, UserModelLoaderListenerSupport<J2DNode> listenerSupport) {
        listenerSupport.removeUserModelLoaderListener(this);
    }
}
