/*
 * Tests where a server port node's text area lies relative to the node's middle point.
 */
package de.daldavik.infocable.modules.schema.serverschema.instancelabels;

import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

public class PortNodeUtil {

    protected static boolean portNodeIsAboveTextArea(J2DServerPortNode portNode) {
        // True only when the text area's minimum Y is strictly less than the middle point's Y.
        // Equal values give false.
        if(portNode.getTextArea().getBounds2D(false).getY() < portNode.getYCoordinateOfMiddlePoint()){
            return true;
        }
        return false;
    }
}
