/*
 * Builds a fully wired J2DPatchAssistentComponentCreator from a database handle by attaching an
 * input splitter, an input preparer, a scheme creator and a rule text creator. The same input
 * preparer instance goes both to the component creator and to the unsystematic scheme creator, so
 * both share its bounds calculator and port node creator. The private helpers each build one
 * collaborator, and the public method puts them together.
 */
package de.daldavik.infocable.modules.patchassitent.schemecreator;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.modules.patchassitent.boundscalculator.BoundsForPatchAssistentCalculatorImpl;
import de.daldavik.infocable.modules.patchassitent.input.InputSplitter;
import de.daldavik.infocable.modules.patchassitent.input.InputSplitterFactory;
import de.daldavik.infocable.modules.patchassitent.input.PatchAssistentInput;
import de.daldavik.infocable.modules.patchassitent.nodes.J2DServerPortNodePatchAssistent;
import de.daldavik.infocable.modules.patchassitent.ruletext.RuleTextCreator;
import de.daldavik.infocable.modules.patchassitent.schemecreator.systematic.PatchAssistentSchemeCreatorSystematic;
import de.daldavik.infocable.modules.patchassitent.schemecreator.systematic.PatchAssistentSchemeCreatorSystematicFactory;
import de.daldavik.infocable.modules.patchassitent.schemecreator.unsystematic.PatchAssistentSchemeCreatorUnsystematic;
import de.daldavik.infocable.modules.patchassitent.schemecreator.unsystematic.PatchAssistentSchemeCreatorUnsystematicFactory;
import de.daldavik.infocable.modules.schema.portnodecreator.J2DPortNodeCreatorFactory;
import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.portareabounds.PortAreaBoundsCalculatorImpl;

public class PatchAssistentSchemeCreatorFactory {

    /**
     * The database reference passed in reaches the component creator, the input preparer and the
     * scheme creator, so all three work against the same database.
     */
    public static J2DPatchAssistentComponentCreator buildStandardSchemeCreator(IfcaDatabase database) {
    	J2DPatchAssistentComponentCreator j2dcomponentCreator = new J2DPatchAssistentComponentCreator<J2DServerPortNodePatchAssistent>(database);
    	
    	setInputSplitter(j2dcomponentCreator);
    	
    	InputForSchemeCreationPreparer<J2DServerPortNodePatchAssistent> inputCreator = createInputPreparer(database);
    	
    	j2dcomponentCreator.setInputPreparer(inputCreator);
        
        // This must come after createInputPreparer, because the scheme creator receives that
        // preparer and passes it on to its unsystematic creator.
        PatchassistentSchemeCreator schemeCreator = createSchemeCreator(database,inputCreator);

        j2dcomponentCreator.setSchemeCreator(schemeCreator);
        
        RuleTextCreator ruleTextCreator = new RuleTextCreator();
        j2dcomponentCreator.setRuleTextCreator(ruleTextCreator);
        
        return j2dcomponentCreator;
    }

	/**
	 * Horizontal and vertical are separate instances from the same factory, differing only in the
	 * component type handed to it.
	 */
	private static PatchassistentSchemeCreator createSchemeCreator(IfcaDatabase database, InputForSchemeCreationPreparer<J2DServerPortNodePatchAssistent> inputPreparer) {
		PatchAssistentSchemeCreatorUnsystematic unsystematicSchemeCreator = PatchAssistentSchemeCreatorUnsystematicFactory.create();
		// The unsystematic creator gets the shared preparer here but no database;
		// PatchassistentSchemeCreator sets the database on it each time an unsystematic scheme is
		// calculated.
		unsystematicSchemeCreator.setPreparer(inputPreparer);
		
		PatchassistentSchemeCreator schemeCreator = new PatchassistentSchemeCreator();
		schemeCreator.setUnsystematicCreator(unsystematicSchemeCreator);
		
		PatchAssistentSchemeCreatorSystematic horizontal = PatchAssistentSchemeCreatorSystematicFactory.create(PatchAssistentInput.PatchAssistentComponentType.HORIZONTAL);
		schemeCreator.setHorizontalCreator(horizontal);
		
		PatchAssistentSchemeCreatorSystematic vertical = PatchAssistentSchemeCreatorSystematicFactory.create(PatchAssistentInput.PatchAssistentComponentType.VERTICAL);
		schemeCreator.setVerticalCreator(vertical);
		
		// This database is the one later pushed into the unsystematic creator during calculation.
		schemeCreator.setDatabase(database);
		return schemeCreator;
	}

	
	/**
	 * The bounds calculator is composed with a fresh port area bounds calculator, and port nodes
	 * come from the factory's default creator for patch assistant port nodes.
	 */
	private static InputForSchemeCreationPreparer<J2DServerPortNodePatchAssistent> createInputPreparer(IfcaDatabase database) {
		InputForSchemeCreationPreparer<J2DServerPortNodePatchAssistent> inputCreator = new InputForSchemeCreationPreparer<J2DServerPortNodePatchAssistent>(database);
    	
        BoundsForPatchAssistentCalculatorImpl boundsForPatchAssistentCalculator = new BoundsForPatchAssistentCalculatorImpl();
        boundsForPatchAssistentCalculator.setPortAreaBoundsCalculatorImpl(new PortAreaBoundsCalculatorImpl());
        inputCreator.setBoundsCalculator(boundsForPatchAssistentCalculator);
        
        inputCreator.setPortNodeCreator(J2DPortNodeCreatorFactory.createDefaultJ2DServerPortNodePatchAssistent());
		return inputCreator;
	}

	/**
	 * The splitter is attached straight to the component creator rather than returned.
	 */
	private static void setInputSplitter(J2DPatchAssistentComponentCreator j2dcomponentCreator) {
		InputSplitter inputSplitter = InputSplitterFactory.create();
    	j2dcomponentCreator.setInputSplitter(inputSplitter);
	}


}
