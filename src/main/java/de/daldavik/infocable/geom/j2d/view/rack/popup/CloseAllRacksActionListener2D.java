package de.daldavik.infocable.geom.j2d.view.rack.popup;

import de.daldavik.infocable.geom.j2d.view.rack.J2DRackView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Schließt alle Racks im RackView.
 */
class CloseAllRacksActionListener2D implements ActionListener {
    
    /** Attribute rackView */
    private final J2DRackView rackView;
    
    /**
     * Konstruktor CloseAllRacksActionListener2D using fields.
     * 
     * @param rackView
     */
    CloseAllRacksActionListener2D(final J2DRackView rackView) {
        this.rackView = rackView;
    }
    
    /**
     * (Kein Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Removes every rack node from the view, including the one the popup was opened on, so no
        // rack instance is needed here.
        rackView.clear();
    }
    
}
