package de.daldavik.infocable.modules.connections.gui.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.KeyStroke;

/**
 * <p>{@link JButton}, der auf das Drücken der Escape-Taste mit einem Klick auf
 * den Button reagiert.
 */
public class CancelButton extends JButton {

    /**
     * Fixed version number for Java serialization of this Swing component.
     */
    private static final long serialVersionUID = 1;

    /**
     * Action command that marks the Escape binding, so the listener can tell it apart from other
     * commands.
     */
    private static final String CancelButtonEscapePressed = "CancelButtonEscapePressed";

    /**
     * Standardkonstruktor.
     * @param title Überschrift für den Button
     * @see JButton#JButton(String)
     */
    public CancelButton(String title) {
        super(title);
        ActionListener al = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                String cmd = event.getActionCommand();
                // Only the Escape binding triggers the click. Other action commands reaching this
                // listener are ignored.
                if(cmd.equals(CancelButtonEscapePressed)) {
                    doClick();
                }
            }
        };
        // WHEN_IN_FOCUSED_WINDOW makes Escape work anywhere in the window, not only when this
        // button has focus.
        registerKeyboardAction(al, CancelButtonEscapePressed, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), WHEN_IN_FOCUSED_WINDOW);
    }
}
