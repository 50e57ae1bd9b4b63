/*
 * Builds one straight two-point line for each occupied port of a schema component, delegating both
 * ends to injected target and source calculators. Both calculators must be set before
 * calculateLines, as neither field is initialised here.
 */
package de.daldavik.infocable.modules.patchassitent.linecalculator;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.infocable.modules.schema.serverschema.SchemaComponent;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.J2DPath;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.Path;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

import java.awt.geom.Point2D;

public class PortLineCalculator implements PortLineCalculatorPatchAssistent {
    private TargetCalculatorPatchAssistent targetCalculator;
    private SourceCalculatorPatchAssistent sourceCalculator;

    @Override
    public J2DGroup calculateLines(SchemaComponent<J2DServerPortNode> components) {
        J2DGroup pathes = new J2DGroup();
        // Each path is also stored on its node, so the node and the returned group hold the same
        // object; a component without occupied ports yields an empty group.
        for (J2DServerPortNode node : components.getOccupiedPortNodesForThisComponent()) {
            J2DPath j2dPath = calculateLine(node);
            node.setPath(j2dPath);
            pathes.addChild(j2dPath);
        }
        return pathes;
    }

    private J2DPath calculateLine(J2DServerPortNode portNode) {
        // The target is computed first because the source calculator needs it to choose the side
        // of the port rectangle.
        Point2D.Double target = calculateTarget(portNode);
        Point2D.Double source = calculateSource(portNode, target);
        Path path = new Path();
        // Source at index 0 and target at index 1 make the line run from the port outward.
        path.addPoint(0, source);
        path.addPoint(1, target);
        return new J2DPath(path);
    }

    private Point2D.Double calculateSource(J2DServerPortNode portNode, Point2D.Double target) {
        return sourceCalculator.calculateSource(portNode, target);
    }

    private Point2D.Double calculateTarget(J2DServerPortNode node) {
        return targetCalculator.calculateTarget(node);
    }

    @Override
    public void setTargetCalculator(TargetCalculatorPatchAssistent targetCalculator) {
        this.targetCalculator = targetCalculator;
    }

    @Override
    public void setSourceCalculator(SourceCalculatorPatchAssistent sourceCalculator) {
        this.sourceCalculator = sourceCalculator;
    }
}
