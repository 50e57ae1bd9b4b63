/*
 * Toggles a dialog that holds a view's option panel, either by Alt+V on the canvas or through the
 * popup action interface. Subclasses supply the options and the panel. The options are created
 * once on first use and then kept. The dialog is built the first time it is shown and reused after
 * that, until the control is removed from its view, which disposes it.
 */
package de.daldavik.cafm.geom.app.view.event.handler;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.event.JSceneViewPanelAwtEventListener;
import de.daldavik.cafm.geom.app.view.event.PopupViewActionControl;
import de.daldavik.cafm.geom.app.view.event.awt.AwtEventControl;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Opens a dialog with the options of a view (Alt+V or from the popup menu).
 *
 * @param <T> type of the options
 */
public abstract class ViewOptionsDialogControlListener<T> extends JSceneViewPanelAwtEventListener
        implements PopupViewActionControl {

    private static final KeyStroke KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.ALT_DOWN_MASK);

    private JDialog dialog;
    private T options;

    protected ViewOptionsDialogControlListener(JSceneViewPanel<?, ?> jSceneViewPanel) {
        super(jSceneViewPanel, AwtEventControl.KeyControl);
    }

    /**
     * @return the options shown in the dialog
     */
    protected abstract T createDefaultOptions();

    /**
     * @return the panel editing the options
     */
    protected abstract Container getOptionPanel();

    public T getOptions() {
        if (options == null) {
            options = createDefaultOptions();
        }
        return options;
    }

    protected String getDialogTitle() {
        return getJComponent().getSceneType().name();
    }

    @Override
    public String getName() {
        return getDialogTitle();
    }

    @Override
    public KeyStroke getKeyStroke() {
        return KEY_STROKE;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Compares the whole stroke, so V with extra modifiers such as Shift does not match. The
        // event is consumed so that controls checking isConsumed skip it.
        if (KeyStroke.getKeyStrokeForEvent(e).equals(KEY_STROKE)) {
            e.consume();
            setSelected(!isSelected());
        }
    }

    @Override
    public boolean isSelected() {
        // Selection means the dialog is visible, so a dialog hidden by its own close button counts
        // as off.
        return dialog != null && dialog.isVisible();
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            // Makes sure the options exist before getOptionPanel is called.
            getOptions();
            if (dialog == null) {
                // The owner is the window holding the view, or null when the view is in no window,
                // which yields an ownerless dialog.
                Window owner = SwingUtilities.getWindowAncestor(getJComponent());
                dialog = new JDialog(owner);
                dialog.getContentPane().add(getOptionPanel(), BorderLayout.CENTER);
                dialog.pack();
                dialog.setLocationRelativeTo(getJComponent());
            }
            // Set on every showing because the view's scene type, and with it the title, can
            // change between showings.
            dialog.setTitle(getDialogTitle());
            dialog.setVisible(true);
        } else if (dialog != null) {
            dialog.setVisible(false);
        }
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Dropping the disposed dialog makes the next showing build a new one, owned by whatever
        // window then holds the view.
        if (dialog != null) {
            dialog.dispose();
            dialog = null;
        }
    }
}
