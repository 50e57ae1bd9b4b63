/*
 * Gives the minimum gap between a port area and its text areas as 7 per two occupied ports,
 * computed for the upper or lower areas. The calculate methods read the component directly and
 * neither read nor write the minSpaceAbove/minSpaceBelow fields, which only the plain getters and
 * setters touch.
 */
package de.daldavik.infocable.modules.schema.serverschema.splittingposition;

import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponent;

public class MininmalNumberOfSpaceBetweenPortAreaAndTextArea {

    private double minSpaceAbove;
    private double minSpaceBelow;

    public double calculateMinSpaceAbove(ServerSchemeComponent component) {
        int numberOfOccupiedNodesInUpperAreas = component.numberOfPortsInLeftUpperArea()
                + component.numberOfPortsInRightUpperArea();
        // Floating-point division keeps half steps: 3 upper ports give 3 / 2.0 * 7 = 10.5.
        return numberOfOccupiedNodesInUpperAreas / 2d * 7;
    }

    public double calculateMinSpaceBelow(ServerSchemeComponent component) {
        int numberOfOccupiedNodesInLowerAreas = component.numberOfPortsInLeftLowerArea()
                + component.numberOfPortsInRightLowerArea();

        return numberOfOccupiedNodesInLowerAreas / 2d * 7;

    }

    public double getMinSpaceAbove() {
        return minSpaceAbove;
    }

    public void setMinSpaceAbove(double minSpaceAbove) {
        this.minSpaceAbove = minSpaceAbove;
    }

    public double getMinSpaceBelow() {
        return minSpaceBelow;
    }

    public void setMinSpaceBelow(double minSpaceBelow) {
        this.minSpaceBelow = minSpaceBelow;
    }
}
