/*
 * Pairs one port node with one target point for path calculation in a mutable holder whose two
 * fields stay null until the matching setter runs.
 */
package de.daldavik.infocable.modules.schema.serverschema.linecalculator.linecalculatorshortest;

import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNodeImpl;

import java.awt.geom.Point2D;

/**
 * Hält einen PortNode zusammen mit einem Zielpunkt für die Pfadberechnung.
 */
public class NodeForPathCalculation {

    private J2DServerPortNodeImpl portNode;
    private Point2D.Double targetPoint;

    public J2DServerPortNodeImpl getPortNode() {
        return portNode;
    }

    public void setPortNode(J2DServerPortNodeImpl portNode) {
        this.portNode = portNode;
    }

    public Point2D.Double getTargetPoint() {
        return targetPoint;
    }

    public void setTargetPoint(Point2D.Double targetPoint) {
        // Keeps the given point object itself rather than a copy, so later changes to it show
        // through getTargetPoint.
        this.targetPoint = targetPoint;
    }
}
