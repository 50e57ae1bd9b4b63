/*
 * Builds a rectangle around the component's port-area bounds, enlarged by the minimum spaces above
 * and below that MininmalNumberOfSpaceBetweenPortAreaAndTextArea computes. It spans the full x
 * range of the whole component.
 */
package de.daldavik.infocable.modules.schema.serverschema.splittingposition;

import de.daldavik.infocable.modules.schema.serverschema.ServerSchemeComponent;

import java.awt.geom.Rectangle2D;

public class BoundsAroundPortAreaCalculator {

    public Rectangle2D.Double calculate(ServerSchemeComponent component) {
        Rectangle2D.Double boundsAroundPortArea = component.getBoundsAroundPortArea();
        MininmalNumberOfSpaceBetweenPortAreaAndTextArea calculator = new MininmalNumberOfSpaceBetweenPortAreaAndTextArea();
        double minSpaceAbove = calculator.calculateMinSpaceAbove(component);
        double minSpaceBelow = calculator.calculateMinSpaceBelow(component);
        // The rectangle starts minSpaceBelow before the bounds' y, and its height adds both
        // spaces. For example, y 100 and height 50 with above 10 and below 20 give y 80 and height
        // 80.
        double yOfNotValidArea = boundsAroundPortArea.getY() - minSpaceBelow;
        double heightOfNotValidArea = boundsAroundPortArea.getHeight() + minSpaceAbove + minSpaceBelow;
        double xOfNotValid = component.getBoundsOfComponent().getX();
        double widthOfNotValidArea = component.getBoundsOfComponent().getWidth();
        return new Rectangle2D.Double(xOfNotValid, yOfNotValidArea, widthOfNotValidArea, heightOfNotValidArea);
    }

}
