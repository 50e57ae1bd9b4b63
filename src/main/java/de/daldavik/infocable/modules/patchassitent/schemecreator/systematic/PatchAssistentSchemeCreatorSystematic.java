/*
 * Builds a horizontal or vertical scheme by changing the given component in place and returning
 * that same object. The steps run in a fixed order: ports are assigned to areas and the resulting
 * node holder is stored on the scheme component, text areas are calculated from the rule texts,
 * port lines are computed and attached along with their paths, and finally each port node's text
 * area is added as a child. The three calculators must be injected through setters before use.
 */
package de.daldavik.infocable.modules.patchassitent.schemecreator.systematic;

import de.daldavik.cafm.geom.j2d.model.J2DGroup;
import de.daldavik.infocable.modules.patchassitent.linecalculator.PortLineCalculatorPatchAssistent;
import de.daldavik.infocable.modules.patchassitent.nodes.J2DServerPortNodePatchAssistent;
import de.daldavik.infocable.modules.patchassitent.schemecreator.J2DPatchAssistentComponent;
import de.daldavik.infocable.modules.patchassitent.schemecreator.J2DPatchAssistentSchemeUtil;
import de.daldavik.infocable.modules.patchassitent.schemecreator.NoValidPatchAssistentSchemeFoundException;
import de.daldavik.infocable.modules.patchassitent.textareaplacer.TextAreaSystematicCalculator;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DNodeHolder;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DServerPortNode;
import de.daldavik.infocable.modules.schema.serverschema.nodes.J2DTextGroup;
import de.daldavik.infocable.modules.schema.serverschema.portassigner.PortAreaAssigner;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class PatchAssistentSchemeCreatorSystematic  {

	private PortLineCalculatorPatchAssistent portLineCalculator;
	private PortAreaAssigner portAreaAssigner;
	private TextAreaSystematicCalculator textAreaLocationCalculator;
	

    public J2DPatchAssistentComponent calculateScheme(J2DPatchAssistentComponent j2dComponent, HashMap<J2DServerPortNodePatchAssistent,J2DTextGroup> ruleTexts) throws NoValidPatchAssistentSchemeFoundException {

    	// The assigner returns a new node holder built from the scheme component, which replaces
    	// the component's holder before any later step receives the component.
    	J2DNodeHolder nodeHolder = portAreaAssigner.assignPortsToAreas(j2dComponent.getSchemeComponent());
    	j2dComponent.getSchemeComponent().setServernodeHolder(nodeHolder);

    	// This must run before addTextAreas, which only picks up text areas that have been set on
    	// the port nodes by then.
    	textAreaLocationCalculator.calculateTextAreas(j2dComponent,ruleTexts);

    	// Lines are calculated from the scheme component after area assignment, so they follow the
    	// node holder stored above.
    	J2DGroup portLines = portLineCalculator.calculateLines(j2dComponent.getSchemeComponent());
    	addLinesToComponent(j2dComponent, portLines);
    	addTextAreas(j2dComponent);
    	return j2dComponent;
    }

    private void addLinesToComponent(J2DPatchAssistentComponent j2dComponent, J2DGroup portLines) {
    	j2dComponent.getSchemeComponent().setPortLines(portLines);
		// Paths are added only after the port lines are stored on the scheme component, since the
		// utility receives the whole component.
		J2DPatchAssistentSchemeUtil.addPathes(j2dComponent);
	}
    
	private void addTextAreas(J2DPatchAssistentComponent component) {

		List<J2DServerPortNode> portNodes = component.getPortNodes();
		for (J2DServerPortNode node : portNodes) {
			// Nodes without a text area are skipped; for example, with three port nodes of which
			// one has none, two text areas are added as children.
			if(Objects.nonNull(node.getTextArea())) {
				component.addChild(node.getTextArea());		
			}
		}
	}

	public void setPortLineCalculator(PortLineCalculatorPatchAssistent portLineCalculator) {
		this.portLineCalculator = portLineCalculator;
	}

	public void setPortAreaAssigner(PortAreaAssigner portAreaAssigner) {
		this.portAreaAssigner = portAreaAssigner;		
	}

	public void setTextAreaLocationCalculator(TextAreaSystematicCalculator textAreaLocationCalculator) {
		this.textAreaLocationCalculator = textAreaLocationCalculator;
	}
	
	
}
