package de.daldavik.cafm.geom.app.view.event.awt;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;

/**
 * A control of a view, listening to the AWT events of the view; the event methods ignore their
 * events unless a control overrides them.
 */
public interface AwtEventListener
        extends KeyListener, MouseWheelListener, MouseMotionListener, MouseListener, FocusListener {

    /**
     * @return the view this control belongs to
     */
    JComponent getJComponent();

    /**
     * Called when the control has been added to its view.
     */
    default void addNotify() {
    }

    /**
     * Called when the control has been removed from its view.
     */
    default void removeNotify() {
    }

    /**
     * All event methods are empty, so a control overrides only the events it handles and ignores
     * the rest.
     */
    @Override
    default void keyTyped(KeyEvent e) {
    }

    @Override
    default void keyPressed(KeyEvent e) {
    }

    @Override
    default void keyReleased(KeyEvent e) {
    }

    @Override
    default void mouseWheelMoved(MouseWheelEvent e) {
    }

    @Override
    default void mouseDragged(MouseEvent e) {
    }

    @Override
    default void mouseMoved(MouseEvent e) {
    }

    @Override
    default void mouseClicked(MouseEvent e) {
    }

    /**
     * A mouse method is reached only when the control was installed with MouseControl.
     */
    @Override
    default void mousePressed(MouseEvent e) {
    }

    @Override
    default void mouseReleased(MouseEvent e) {
    }

    @Override
    default void mouseEntered(MouseEvent e) {
    }

    @Override
    default void mouseExited(MouseEvent e) {
    }

    /**
     * Focus events, like key events, arrive only with KeyControl.
     */
    @Override
    default void focusGained(FocusEvent e) {
    }

    @Override
    default void focusLost(FocusEvent e) {
    }
}
