/*
 * Each action removes exactly one rack, the instance fixed at construction, from the rack view it
 * was built for.
 */
package de.daldavik.infocable.geom.j2d.view.rack.popup;

import de.daldavik.infocable.geom.j2d.view.rack.J2DRackView;
import de.daldavik.infocable.model.instance.Instance;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Schließt das angegebene Rack im RackView.
 */
class CloseRackActionListener2D implements ActionListener {
    /**
     * Both fields are fixed at construction, so every action on this listener targets the same
     * view and rack.
     */
    private final J2DRackView rackView;
    private final Instance rackInstance;
    
    /**
     * Konstruktor CloseRackActionListener2D using fields.
     * 
     * @param rackView
     * @param rackInstance
     */
    CloseRackActionListener2D(final J2DRackView rackView, final Instance rackInstance) {
        this.rackView = rackView;
        this.rackInstance = rackInstance;
    }
    
    /**
     * (Kein Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The rack is removed on each action.
        rackView.removeRack(rackInstance);
    }
    
}
