/*
 * Centres a component's port nodes and its port-area rectangle on the component's view middle
 * point. It reads and writes that state through the component. movePortArea shifts the nodes
 * first, then the port-area bound. In database-instance test mode it then derives the instance
 * translation from the first node's new location. moveBoundsAroundPortArea is a separate entry
 * point that centres the surrounding bounds the same way.
 */
package de.daldavik.infocable.modules.schema.serverschema.portplacer;

import de.daldavik.infocable.modules.patchassitent.PatchAssistentConstants;
import de.daldavik.infocable.modules.patchassitent.TestMode;
import de.daldavik.infocable.modules.schema.J2DRectangleUtil;
import de.daldavik.infocable.modules.schema.J2DSchemeComponent;
import de.daldavik.infocable.modules.schema.serverschema.J2DServerPortNodeUtil;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.vecmath.Point3d;

/** ----------------------------------------------------------------------------
 * Moves the ports and the port area of a j2d-component to the middle point
 * of its view
 * ----------------------------------------------------------------------------
 */
public class PortPlacer<T extends J2DServerPortNode> {
    
    public void movePortArea(J2DSchemeComponent component) {
        // The nodes must move before moveJ2DInstance runs, because that method reads a node
        // location after relocation.
        movePortNodes(component);
        moveBoundOfPortArea(component);
        if (PatchAssistentConstants.testmode == TestMode.DATABASE_INSTANCES) {
            moveJ2DInstance(component);
        }        
    }
    
    /**
     * movePortArea does not call this method, so callers centre the surrounding bounds on their
     * own.
     */
    public void moveBoundsAroundPortArea(J2DSchemeComponent component) {
        Rectangle2D.Double boundAroundPortArea = component.getBoundsAroundPortArea();
        Point2D.Double middlePoint = component.getMiddlePointOfView();
        Rectangle2D.Double movedBoundAroundPortArea = J2DRectangleUtil.moveRectangleToMiddlePoint(boundAroundPortArea, middlePoint);
        component.setBoundsAroundPortArea(movedBoundAroundPortArea);
    }

    private void moveBoundOfPortArea(J2DSchemeComponent component) {
        Point2D.Double middlePoint = component.getMiddlePointOfView();
        Rectangle2D.Double boundofPortArea = component.getBoundOfPortArea();
        Rectangle2D.Double movedBoundOfPortArea = J2DRectangleUtil.moveRectangleToMiddlePoint(boundofPortArea, middlePoint);
        component.setBoundOfPortArea(movedBoundOfPortArea);
    }

    private void movePortNodes(J2DSchemeComponent component) {
        List<T> portNodes = component.getPortNodes();
        Point2D middlePosition = component.getMiddlePointOfView();
        double minX = J2DServerPortNodeUtil.calculateMinX(portNodes);
        double maxX = J2DServerPortNodeUtil.calculateMaxX(portNodes);
        double minY = J2DServerPortNodeUtil.calculateMinY(portNodes);
        double maxY = J2DServerPortNodeUtil.calculateMaxY(portNodes);
        // This equals (minX + maxX) / 2. For example, minX 10 and maxX 30 give 20; a view middle x
        // of 50 then gives moveX 30.
        double middleX = maxX - ((maxX - minX) / 2);
        double middleY = maxY - (maxY - minY) / 2;
        double moveX = middlePosition.getX() - middleX;
        double moveY = middlePosition.getY() - middleY;
        // Every node gets the same offset, so their relative layout is kept.
        portNodes
        .forEach(nodePort -> nodePort.relocateNode(moveX, moveY));
    }
    
    /**
     * The instance is moved as its port nodes were, so that its own ports, at their mounting
     * points in it, stand under them.
     */
    private void moveJ2DInstance(J2DSchemeComponent component) {
        // This needs at least one port node: get(0) throws IndexOutOfBoundsException on an empty
        // list. Only the first node sets the translation for the whole instance.
        T portNode = (T) component.getPortNodes().get(0);
        Point3d mountingPoint = portNode.getJ2DportInstance().getInstallation().getMountingPoint();
        double horizontalDiff = portNode.getLocation().getX() - mountingPoint.getX();
        double verticalDiff = portNode.getLocation().getY() - mountingPoint.getY();
        // The translation is the node location minus its mounting point, with z fixed at 0. For
        // example, location (120,40) and mounting point (20,10) give (100,30,0).
        component.setJ2dInstanceTranslationPoint(new Point3d(horizontalDiff, verticalDiff, 0));
    }

}
