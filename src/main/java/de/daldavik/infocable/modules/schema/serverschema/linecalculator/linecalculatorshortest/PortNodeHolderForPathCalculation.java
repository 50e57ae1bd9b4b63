/*
 * Holds four lists of port nodes, one per side around the port area, as set from outside. getNodes
 * looks a list up by PositionInServerscheme for the path calculator, and getAllNodes joins all
 * four. The lists are stored and returned as given, with no copying or null checks, so every
 * setter should be called before either lookup.
 */
package de.daldavik.infocable.modules.schema.serverschema.linecalculator.linecalculatorshortest;

import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNodeImpl;

import java.util.LinkedList;
import java.util.List;

/**
 * Klasse für das Auffangen der Knoten, um sie für die weitere Linienberechnung anderen Klassen zur Verfügung zu stellen.
 *
 */
public class PortNodeHolderForPathCalculation {

    /**
     * The four list fields stay null until their setters are called.
     */
    private List<J2DServerPortNodeImpl> portsLeftToPortArea;
    private List<J2DServerPortNodeImpl> portsRightToPortArea;
    private List<J2DServerPortNodeImpl> portsAboveToPortArea;
    private List<J2DServerPortNodeImpl> portsBelowToPortArea;

    /**
     * Liefert eine Liste mit den J2DServerPortNodeImpl Objekten für die Linienberechnung.
     */
    protected List<J2DServerPortNodeImpl> getNodes(PositionInServerscheme positionInServerscheme) {
        // Each of the four enum constants has its own case, so the default branch is reached by no
        // constant. A null argument throws a NullPointerException at the switch. The stored list
        // itself is returned, so changes by the caller are visible here.
        switch (positionInServerscheme) {
            case LEFT:
                return portsLeftToPortArea;
            case ABOVE:
                return portsAboveToPortArea;
            case BELOW:
                return portsBelowToPortArea;
            case RIGHT:
                return portsRightToPortArea;
            default:
                return null;
        }

    }
    
    /**
     * Liefert alle Knoten für die Linienberechnung zurück.
     */
    public List<J2DServerPortNodeImpl> getAllNodes(){
        // A new list is built on each call, in the order left, above, below, right, which matches
        // the routing order of the path calculator. A list that was never set makes addAll throw a
        // NullPointerException.
        List<J2DServerPortNodeImpl> allNodes = new LinkedList<>();
        allNodes.addAll(portsLeftToPortArea);
        allNodes.addAll(portsAboveToPortArea);
        allNodes.addAll(portsBelowToPortArea);
        allNodes.addAll(portsRightToPortArea);
        
        return allNodes;
    }

    
    public List<J2DServerPortNodeImpl> getPortsLeftToPortArea() {
        return portsLeftToPortArea;
    }

    public void setPortsLeftToPortArea(List<J2DServerPortNodeImpl> portsLeftToPortArea) {
        this.portsLeftToPortArea = portsLeftToPortArea;
    }

    public List<J2DServerPortNodeImpl> getPortsRightToPortArea() {
        return portsRightToPortArea;
    }

    public void setPortsRightToPortArea(List<J2DServerPortNodeImpl> portsRightToPortArea) {
        this.portsRightToPortArea = portsRightToPortArea;
    }

    public List<J2DServerPortNodeImpl> getPortsAboveToPortArea() {
        return portsAboveToPortArea;
    }

    public void setPortsAboveToPortArea(List<J2DServerPortNodeImpl> portsAboveToPortArea) {
        this.portsAboveToPortArea = portsAboveToPortArea;
    }

    public List<J2DServerPortNodeImpl> getPortsBelowToPortArea() {
        return portsBelowToPortArea;
    }

    public void setPortsBelowToPortArea(List<J2DServerPortNodeImpl> portsBelowToPortArea) {
        this.portsBelowToPortArea = portsBelowToPortArea;
    }

}
