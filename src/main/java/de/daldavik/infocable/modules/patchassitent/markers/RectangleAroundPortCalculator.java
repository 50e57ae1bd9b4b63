/*
 * Returns a port node's bounds as the rectangle for its marker, with no padding added. This
 * differs from CircleAroundPortCalculator, which enlarges its circle by 1.5.
 */
package de.daldavik.infocable.modules.patchassitent.markers;

import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

import java.awt.geom.Rectangle2D;

public final class RectangleAroundPortCalculator {

    protected RectangleAroundPortCalculator(){}

    public Rectangle2D calculateRectangle(J2DServerPortNode portNode) {
        return portNode.getBounds2D(false);
    }
}
