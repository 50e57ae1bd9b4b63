package de.daldavik.cafm.geom.app.view.event;

import javax.swing.KeyStroke;

/**
 * A view control that can be switched on and off from the popup menu of its view.
 */
public interface PopupViewActionControl {

    String getName();

    /**
     * @return the key that switches the control, or null
     */
    default KeyStroke getKeyStroke() {
        return null;
    }

    /**
     * True while the control is on; setSelected(!isSelected()) switches it.
     */
    boolean isSelected();

    void setSelected(boolean selected);
}
