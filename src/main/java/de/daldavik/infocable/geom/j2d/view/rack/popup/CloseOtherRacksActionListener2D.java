/*
 * Each action removes every rack from the view except one kept rack instance. It reads the view's
 * current rack nodes, takes each node's user data as an Instance, and removes each one that is not
 * equal to the kept instance.
 */
package de.daldavik.infocable.geom.j2d.view.rack.popup;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.infocable.geom.j2d.view.rack.J2DRackView;
import de.daldavik.infocable.model.instance.Instance;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Schließt alle Racks im RackView außer dem angegebenen.
 */
class CloseOtherRacksActionListener2D implements ActionListener {
    
    /**
     * The view whose racks are removed; it supplies both the rack node list and the removal call.
     */
    private final J2DRackView rackView;
    /**
     * The rack to keep; it is compared with Objects.equals, so a null value matches no rack and
     * every rack is removed.
     */
    private final Instance rackInstance;
    
    /**
     * Konstruktor CloseOtherRacksActionListener2D using fields.
     * 
     * @param rackView
     * @param rackInstance
     */
    CloseOtherRacksActionListener2D(final J2DRackView rackView, final Instance rackInstance) {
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
        
        // Each rack node's user data is cast to Instance, so a node holding other user data throws
        // ClassCastException here.
        rackView
                .getRackNodes()
                .stream()
                .map(J2DNode::getUserData)
                .map(Instance.class::cast)
                .filter((rack) -> !Objects.equals(rack, rackInstance))
                .forEach((rack) -> rackView.removeRack(rack));
    }
    
}
