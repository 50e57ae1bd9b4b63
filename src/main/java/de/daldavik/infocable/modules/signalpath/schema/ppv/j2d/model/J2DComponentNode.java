/*
 * Draws a component as its port nodes plus a black outline of its own bounds. Callers must supply
 * the port list through setPortNodes before paint or the occupied-port query. Ports are painted
 * first, so the outline lies on top of them. A surrounding rectangle is stored through its setter
 * and getter, and nothing else here reads it.
 */
package de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.model;

import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNodeImpl;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.stream.Collectors;

public class J2DComponentNode extends J2DNode {

    private List<J2DServerPortNode> portNodes;

    protected Rectangle2D surrundingRectangle;

    @Override
    public void paint(Graphics2D g) {
        // Dereferences portNodes directly, so setPortNodes must have been called before painting.
        portNodes.forEach(node -> node.paint(g));

        g.setColor(Color.BLACK);
        // A node with no bounds yet still paints its ports and only skips the outline.
        if (getBounds2D(false) != null) {
            g.draw(this.getBounds2D(false));
        }
    }

    public void setPortNodes(List<J2DServerPortNode> portNodes) {
        this.portNodes = portNodes;
    }

    public void setSurroundingRectangle(Rectangle2D rectangle) {
        this.surrundingRectangle = rectangle;
    }

    public Rectangle2D getSurrundingRectangle() {
        return surrundingRectangle;
    }

    public List<J2DServerPortNode> getPortNodes() {
        return portNodes;
    }

    /**
     * Returns a new list of only the occupied ports, in their original order; an empty port list
     * gives an empty result.
     */
    public List<J2DServerPortNode> getOccupiedPortNodes() {
        return portNodes.stream().filter(node -> node.isOccupied()).collect(Collectors.toList());
    }

    /**
     * Static variant of the same filter for implementation-typed lists that have no owning
     * component node.
     */
    public static List<J2DServerPortNodeImpl> filterOccupiedNodes(List<J2DServerPortNodeImpl> nodes) {
        return nodes.stream().filter(node -> node.isOccupied()).collect(Collectors.toList());
    }

    public boolean intersects(Rectangle2D rect) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
