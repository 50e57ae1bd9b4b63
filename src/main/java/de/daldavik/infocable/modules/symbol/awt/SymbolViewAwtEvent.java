/*
 * Attaches and detaches one listener object on a symbol view's components for one kind of AWT
 * input, so that a listener chooses its event kind once and calls add or remove without knowing
 * which components are involved. Key listeners go on both the GL panel and the view component
 * itself, mouse and focus listeners only on the GL panel. Each constant's add and remove methods
 * act on the same components, so every remove undoes its add when given the same listener
 * instance.
 */
package de.daldavik.infocable.modules.symbol.awt;

import com.jogamp.opengl.awt.GLJPanel;

public enum SymbolViewAwtEvent {

    /**
     * Registers on both the GL panel and the view component, so key events reach the listener
     * whichever of the two holds the focus.
     */
    KeyControl {
        @Override public void addAwtEventListener(SymbolViewAwtEventListener symbolViewAwtEventListener) {
            getGLJPanel(symbolViewAwtEventListener).addKeyListener(symbolViewAwtEventListener);
            symbolViewAwtEventListener.getJComponent().addKeyListener(symbolViewAwtEventListener);
        }
        @Override public void removeAwtListener(SymbolViewAwtEventListener symbolViewAwtEventListener) {
            getGLJPanel(symbolViewAwtEventListener).removeKeyListener(symbolViewAwtEventListener);
            symbolViewAwtEventListener.getJComponent().removeKeyListener(symbolViewAwtEventListener);
        }
    },
    /**
     * One listener instance is registered for wheel, motion and button events, so a subclass
     * overrides only the callbacks it needs.
     */
    MouseControl {
        @Override public void addAwtEventListener(SymbolViewAwtEventListener symbolViewAwtEventListener) {
            final GLJPanel glJPanel = getGLJPanel(symbolViewAwtEventListener);
            glJPanel.addMouseWheelListener(symbolViewAwtEventListener);
            glJPanel.addMouseMotionListener(symbolViewAwtEventListener);
            glJPanel.addMouseListener(symbolViewAwtEventListener);
        }
        @Override public void removeAwtListener(SymbolViewAwtEventListener symbolViewAwtEventListener) {
            final GLJPanel glJPanel = getGLJPanel(symbolViewAwtEventListener);
            glJPanel.removeMouseWheelListener(symbolViewAwtEventListener);
            glJPanel.removeMouseMotionListener(symbolViewAwtEventListener);
            glJPanel.removeMouseListener(symbolViewAwtEventListener);
        }
    },
    /**
     * Delegates to the other two constants instead of repeating their registrations.
     */
    MouseAndKeyControl {
        @Override public void addAwtEventListener(SymbolViewAwtEventListener symbolViewAwtEventListener) {
            KeyControl.addAwtEventListener(symbolViewAwtEventListener);
            MouseControl.addAwtEventListener(symbolViewAwtEventListener);
        }
        // Removes in the reverse of the adding order.
        @Override public void removeAwtListener(SymbolViewAwtEventListener symbolViewAwtEventListener) {
            MouseControl.removeAwtListener(symbolViewAwtEventListener);
            KeyControl.removeAwtListener(symbolViewAwtEventListener);
        }
    },
    FocusControl {
        @Override public void addAwtEventListener(SymbolViewAwtEventListener symbolViewAwtEventListener) {
            getGLJPanel(symbolViewAwtEventListener).addFocusListener(symbolViewAwtEventListener);
        }
        @Override public void removeAwtListener(SymbolViewAwtEventListener symbolViewAwtEventListener) {
            getGLJPanel(symbolViewAwtEventListener).removeFocusListener(symbolViewAwtEventListener);
        }
    };

    /**
     * Looks up the panel through the listener's view on every call rather than caching it.
     */
    GLJPanel getGLJPanel(SymbolViewAwtEventListener symbolViewAwtEventListener) {
        return symbolViewAwtEventListener.getJComponent().getGLJPanel();
    }

    /**
     * 
     * Adds the given listener to the components of its view for this kind of event.
     * 
     * @param symbolViewAwtEventListener
     *            the {@link SymbolViewAwtEventListener} to add
     * 
     */
    public abstract void addAwtEventListener(SymbolViewAwtEventListener symbolViewAwtEventListener);

    /**
     * Must get the same listener instance that was added, because AWT removes a listener only when
     * it finds that same object.
     */
    public abstract void removeAwtListener(SymbolViewAwtEventListener symbolViewAwtEventListener);
}
