/*
 * Picks the end point of a port's connecting line on the port node's text area, at the middle of
 * one of its sides. HORIZONTAL components compare the text area's y with the node's middle point
 * and end on a horizontal edge; VERTICAL components compare x values and end on a vertical edge.
 * Edges are derived from the text area's location plus the width or height of getBounds2D(false).
 */
package de.daldavik.infocable.modules.patchassitent.linecalculator;

import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInput;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DTextAreaNode;

import java.awt.geom.Point2D;

public class LineTargetCalculator implements TargetCalculatorPatchAssistent {
    private final PatchAssistentInput.PatchAssistentComponentType patchAssistentComponentType;

    public LineTargetCalculator(PatchAssistentInput.PatchAssistentComponentType patchAssistentComponentType) {
        this.patchAssistentComponentType = patchAssistentComponentType;
    }

    @Override
    public Point2D.Double calculateTarget(J2DServerPortNode node) {
        Point2D.Double targetPoint = null;
        switch (patchAssistentComponentType) {
            case HORIZONTAL:
                // Calculate the point relatively to the textarea and node
                if (textAreaIsAboveNode(node)) {
                    // Calculate lowest point of textarea
                    targetPoint = calculateLowerPoint(node.getTextArea());
                } else {
                    // Calculate uppermost point of textarea
                    targetPoint = calculateUpperPoint(node.getTextArea());
                }
                break;
            case VERTICAL:
                // Calculate possible rightest point of textarea if node is on the right side.
                // Otherwise calculate leftest point.
                if (textAreaIsLeftOfNode(node)) {
                    targetPoint = calculateRightPoint(node.getTextArea());
                } else {
                    targetPoint = calculateLeftPoint(node.getTextArea());
                }
                break;
            default:
                break;
        }
        return targetPoint;
    }

    /**
     * Strictly greater, so a text area level with the node's middle goes to the else branch and
     * the line ends at location y plus height.
     */
    private boolean textAreaIsAboveNode(J2DServerPortNode node) {
        double yOfTextArea = node.getYCoordinateOfTextArea();
        double yOfNode = node.getMiddlePoint().getY();
        return yOfTextArea > yOfNode;
    }

    /**
     * Inclusive comparison, so a text area level with the node's middle counts as left and the
     * line ends on its right edge.
     */
    private boolean textAreaIsLeftOfNode(J2DServerPortNode node) {
        double xOfTextArea = node.getXCoordinateOfTextArea();
        double xOfNode = node.getMiddlePoint().getX();
        return xOfTextArea <= xOfNode;
    }

    private Point2D.Double calculateUpperPoint(J2DTextAreaNode textAreaNode) {
        double xOfTarget = getXOfTarget(textAreaNode);
        double yOfTarget = textAreaNode.getLocationY() + textAreaNode.getBounds2D(false).getHeight();
        return new Point2D.Double(xOfTarget, yOfTarget);
    }

    private Point2D.Double calculateRightPoint(J2DTextAreaNode textAreaNode) {
        double yOfTarget = getYOfTarget(textAreaNode);
        double xOfTarget = textAreaNode.getLocationX() + textAreaNode.getBounds2D(false).getWidth();
        return new Point2D.Double(xOfTarget, yOfTarget);
    }

    private Point2D.Double calculateLowerPoint(J2DTextAreaNode textAreaNode) {
        double xOfTarget = getXOfTarget(textAreaNode);
        double yOfTarget = textAreaNode.getLocationY();
        return new Point2D.Double(xOfTarget, yOfTarget);
    }

    private Point2D.Double calculateLeftPoint(J2DTextAreaNode textAreaNode) {
        double yOfTarget = getYOfTarget(textAreaNode);
        double xOfTarget = textAreaNode.getLocationX();
        return new Point2D.Double(xOfTarget, yOfTarget);
    }

    /**
     * Horizontal midpoint of the text area, shared by the upper and lower variants; getYOfTarget
     * does the same vertically for the left and right variants.
     */
    private double getXOfTarget(J2DTextAreaNode textAreaNode) {
        return textAreaNode.getLocationX() + 0.5 * textAreaNode.getBounds2D(false).getWidth();
    }

    private double getYOfTarget(J2DTextAreaNode textAreaNode) {
        return textAreaNode.getLocationY() + 0.5 * textAreaNode.getBounds2D(false).getHeight();
    }
}
