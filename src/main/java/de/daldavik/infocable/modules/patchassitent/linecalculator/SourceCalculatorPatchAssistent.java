/*
 * Contract for the start point of a port's line, chosen with the line's target known.
 */
package de.daldavik.infocable.modules.patchassitent.linecalculator;

import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

import java.awt.geom.Point2D;

public interface SourceCalculatorPatchAssistent {
    Point2D.Double calculateSource(J2DServerPortNode node, Point2D.Double target);
}
