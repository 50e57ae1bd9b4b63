/*
 * Orders port nodes by their middle points, along the axis picked by the component type passed to
 * the constructor. With no type, or the type HORIZONTAL, nodes are sorted by x ascending, and ties
 * go by y descending. With VERTICAL, they are sorted by y ascending, and ties go by x descending.
 */
package de.daldavik.infocable.modules.schema.serverschema.portplacer;

import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInput.PatchAssistentComponentType;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

import java.awt.geom.Point2D;
import java.util.Objects;

public class J2DServerPortNodeComperatorImpl<E extends J2DServerPortNode> implements J2DServerPortNodeComperator<E> {

    private PatchAssistentComponentType patchAssistentComponentType;

    public J2DServerPortNodeComperatorImpl() {
    }

    public J2DServerPortNodeComperatorImpl(PatchAssistentComponentType patchAssistentComponentType) {
        this.patchAssistentComponentType = patchAssistentComponentType;
    }

    @Override
    public int compare(E portNode1, E portNode2) {
        int compared = 0;
        // A null type is handled the same as HORIZONTAL. Any other value leaves compared at 0, so
        // every pair counts as equal.
        if (Objects.isNull(this.patchAssistentComponentType) || PatchAssistentComponentType.HORIZONTAL.equals(this.patchAssistentComponentType)) {
            compared = this.compareHorizontal(portNode1, portNode2);
        } else if (PatchAssistentComponentType.VERTICAL.equals(this.patchAssistentComponentType)) {
            compared = this.compareVertical(portNode1, portNode2);
        }
        return compared;
    }

    private int compareHorizontal(E portNode1, E portNode2) {
        Point2D middlePoint1 = portNode1.getMiddlePoint();
        Point2D middlePoint2 = portNode2.getMiddlePoint();
        // The coordinates are compared for exact equality, so a tie needs identical x values. For
        // example, (10,5) against (10,8) gives Double.compare(8,5) > 0, which puts the higher-y
        // node first.
        if (middlePoint1.getX() == middlePoint2.getX()) {
            return Double.compare(middlePoint2.getY(), middlePoint1.getY());           
        }
        return Double.compare(middlePoint1.getX(), middlePoint2.getX());
    }

    private int compareVertical(E portNode1, E portNode2) {
        Point2D middlePoint1 = portNode1.getMiddlePoint();
        Point2D middlePoint2 = portNode2.getMiddlePoint();
        // This mirrors compareHorizontal with the axes swapped: (5,10) against (8,10) puts the
        // node with x = 8 first.
        if (middlePoint1.getY() == middlePoint2.getY()) {            
            return Double.compare(middlePoint2.getX(), middlePoint1.getX());
        }
        return Double.compare(middlePoint1.getY(), middlePoint2.getY());
    }

}
