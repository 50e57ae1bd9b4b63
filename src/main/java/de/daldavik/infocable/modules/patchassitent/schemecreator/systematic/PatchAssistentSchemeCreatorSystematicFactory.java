/*
 * Assembles a systematic scheme creator for one component type and passes that type to every
 * collaborator that depends on layout direction: the port line calculator, group calculator, port
 * area assigner, text area calculators and location calculator. A single GroupCalculator instance
 * is shared by the port area assigner and the proportional location calculator, so both group port
 * nodes in the same way. The text calculator delegates to a calculator for grouped port nodes,
 * which in turn uses the location calculator.
 */
package de.daldavik.infocable.modules.patchassitent.schemecreator.systematic;

import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInput;
import de.daldavik.infocable.modules.patchassitent.linecalculator.PortLineCalculatorFactory;
import de.daldavik.infocable.modules.patchassitent.nodes.J2DServerPortNodePatchAssistent;
import de.daldavik.infocable.modules.patchassitent.textareaplacer.GroupCalculator;
import de.daldavik.infocable.modules.patchassitent.textareaplacer.LocationCalculatorForTextAreasProportional;
import de.daldavik.infocable.modules.patchassitent.textareaplacer.PortAreaAssignerPatchAssistent;
import de.daldavik.infocable.modules.patchassitent.textareaplacer.TextAreaCalculatorForGroupedPortNodes;
import de.daldavik.infocable.modules.patchassitent.textareaplacer.TextAreaSystematicCalculator;

public class PatchAssistentSchemeCreatorSystematicFactory {

    /**
     * Each call builds a completely new object graph, so the horizontal and vertical creators
     * share no calculators.
     */
    public static PatchAssistentSchemeCreatorSystematic create(PatchAssistentInput.PatchAssistentComponentType patchAssistentComponentType) {

		PatchAssistentSchemeCreatorSystematic  creator = new PatchAssistentSchemeCreatorSystematic();

    	creator.setPortLineCalculator(PortLineCalculatorFactory.createForPatchAssistent(patchAssistentComponentType));
    	
    	// This one instance is reused below by the location calculator, tying area assignment and
    	// text placement to the same grouping.
    	GroupCalculator<J2DServerPortNodePatchAssistent> groupCalculator = new GroupCalculator<J2DServerPortNodePatchAssistent>(patchAssistentComponentType);
		PortAreaAssignerPatchAssistent<J2DServerPortNodePatchAssistent> portAreaAssigner = new PortAreaAssignerPatchAssistent<J2DServerPortNodePatchAssistent>(patchAssistentComponentType);
		portAreaAssigner.setGroupCalculator(groupCalculator);
		creator.setPortAreaAssigner(portAreaAssigner);

		// The delegation chain runs text calculator, then grouped text area calculator, then
		// location calculator, with each one constructed with the same component type.
		TextAreaSystematicCalculator textCalculator = new TextAreaSystematicCalculator<J2DServerPortNodePatchAssistent>(patchAssistentComponentType);
		TextAreaCalculatorForGroupedPortNodes textAreaCalculator = new TextAreaCalculatorForGroupedPortNodes<J2DServerPortNodePatchAssistent>(patchAssistentComponentType);
		textCalculator.setTextAreaCalculatorForGroupedPortNodes(textAreaCalculator);
		
		LocationCalculatorForTextAreasProportional locationCalculator = new LocationCalculatorForTextAreasProportional<J2DServerPortNodePatchAssistent>(patchAssistentComponentType);
		textAreaCalculator.setlLocationCalculator(locationCalculator);
		// This reuses the group calculator already given to the port area assigner instead of
		// creating a second one.
		locationCalculator.setGroupCalculator(groupCalculator);
		
		creator.setTextAreaLocationCalculator(textCalculator);
		return creator;
	}
}
