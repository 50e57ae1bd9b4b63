/*
 * Contract for turning a component's port nodes into a group of drawn lines. The target calculator
 * is supplied beforehand through the setter.
 */
package de.daldavik.infocable.modules.schema.serverschema.linecalculator;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.infocable.modules.schema.serverschema.SchemaComponent;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.linecalculatorshortest.TargetCalculatorHorizontalShortest;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;
import de.daldavik.infocable.modules.schema.serverschema.pathbuilder.simpleorthogonalpath.NoValidPathFound;

/**
 * TODO implement search and insert point , search point and update point
 */
public interface PortLineCalculator {
    
    /**
     * Throws NoValidPathFound when a line cannot be routed.
     */
    public J2DGroup calculateLines(SchemaComponent<J2DServerPortNode> portNodeComponent) throws NoValidPathFound;
    
    void setTargetCalculator(TargetCalculatorHorizontalShortest targetCalculator);
    
}
