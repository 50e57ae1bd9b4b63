/*
 * Contract for turning a schema component's ports into a group of line graphics; both calculator
 * setters have to be called before calculateLines.
 */
package de.daldavik.infocable.modules.patchassitent.linecalculator;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.infocable.modules.schema.serverschema.SchemaComponent;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;

public interface PortLineCalculatorPatchAssistent {
    J2DGroup calculateLines(SchemaComponent<J2DServerPortNode> components);
    void setTargetCalculator(TargetCalculatorPatchAssistent targetCalculator);
    void setSourceCalculator(SourceCalculatorPatchAssistent sourceCalculator);
}
