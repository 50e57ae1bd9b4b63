/*
 * Contract for the end point of a port's line, derived from the port node alone.
 */
package de.daldavik.infocable.modules.patchassitent.linecalculator;

import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

import java.awt.geom.Point2D;

public interface TargetCalculatorPatchAssistent {
    Point2D.Double calculateTarget(J2DServerPortNode node);
}
