package de.daldavik.cafm.geom.j2d.view.event;

import de.daldavik.cafm.geom.j2d.view.J2DView;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

/**
 * A control acting on a left click while its key is held down.
 */
public abstract class AbstractMouseKeyEventHandler extends J2DViewControl {

    private final int keyCode;
    /**
     * Set and cleared only by this control's key events; read when a click arrives.
     */
    private volatile boolean keyPressed;

    protected AbstractMouseKeyEventHandler(J2DView j2DView, int keyCode) {
        super(j2DView);
        this.keyCode = keyCode;
    }

    /**
     * @return true while the key of the control is held down
     */
    public boolean isKeyPressed() {
        return keyPressed;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == keyCode) {
            keyPressed = true;
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == keyCode) {
            keyPressed = false;
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
        // The key's release may reach another component once focus moves, so the flag is cleared
        // here; otherwise later plain left clicks would still act.
        keyPressed = false;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (keyPressed && SwingUtilities.isLeftMouseButton(e)) {
            // Consumed to mark the click as handled for listeners that run after this one.
            e.consume();
            mouseKeyAction(getJComponent().cnvViewToWorld(e.getPoint()));
        }
    }

    /**
     * Acts on the world point clicked.
     */
    protected abstract void mouseKeyAction(Point3d worldPoint);
}
