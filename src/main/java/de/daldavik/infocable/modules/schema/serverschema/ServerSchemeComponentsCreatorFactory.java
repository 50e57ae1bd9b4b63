/*
 * Wires a ServerSchemeComponentCreator with all of its collaborators. It combines a horizontal
 * text area placer that uses the shortest horizontal target calculator, a port placer, grid
 * creators for text areas and line areas, a port area assigner with its counter, and an orthogonal
 * shortest-path line calculator. The objects created here with new are fresh on each call, so two
 * creators from this factory do not share them.
 */
package de.daldavik.infocable.modules.schema.serverschema;

import de.daldavik.infocable.modules.schema.serverschema.boundscalculator.BoundsForServerSchemeCalculatorFactory;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.GridInvalidator;
import de.daldavik.infocable.modules.schema.serverschema.gridlayout.GridLayoutCreatorFactory;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.PortLineCalculator;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.PortLineCalculatorFactory;
import de.daldavik.infocable.modules.schema.serverschema.linecalculator.TargetCalculatorHorizontalShortestImpl;
import de.daldavik.infocable.modules.schema.serverschema.portassigner.PortAreaAssignerImpl;
import de.daldavik.infocable.modules.schema.serverschema.portplacer.PortPlacer;
import de.daldavik.infocable.modules.schema.serverschema.splittingposition.NumberOfPortsPerAreaCounter;
import de.daldavik.infocable.modules.schema.serverschema.textareaplacer.TextAreaPlacerHorizontalComponent;

public class ServerSchemeComponentsCreatorFactory {

	public static ServerSchemeComponentCreator getCreator(SchemeGroupConstants constants) {
		ServerSchemeComponentCreator creator = new ServerSchemeComponentCreator();
		BoundsForServerSchemeCalculatorFactory.createCalculator();
		PortPlacer portPlacer = new PortPlacer<>();
		
		TextAreaPlacerHorizontalComponent textAreaPlacerHorizontalComponent = new TextAreaPlacerHorizontalComponent();
		textAreaPlacerHorizontalComponent.setTargetCalculator(new TargetCalculatorHorizontalShortestImpl());
		// The text area placer gets its own GridInvalidator, separate from the one at the creator
		// level that createPortLines uses.
		textAreaPlacerHorizontalComponent.setInvalidator(new GridInvalidator());
		creator.setTextAreaPlacer(textAreaPlacerHorizontalComponent);
		creator.setPortPlacer(portPlacer);
		// The constants are used here only to build the text-area grid creator;
		// calculateJ2DComponent receives constants again on each call.
		creator.setGridLayoutCreator(GridLayoutCreatorFactory.createGridLayoutCreatorForTextAreas(constants));
		creator.setGridLayoutCreatorLines(GridLayoutCreatorFactory.createGridLayoutCreatorForLineAreas());
		GridInvalidator invalidator = new GridInvalidator();
		creator.setInvalidator(invalidator);
		NumberOfPortsPerAreaCounter counter = new NumberOfPortsPerAreaCounter<>();
		PortAreaAssignerImpl portAssigern = new PortAreaAssignerImpl<>();
		portAssigern.setCounter(counter);
		creator.setPortAreaAssigner(portAssigern);
		// The line calculator comes from its factory, which decides the routing strategy, here the
		// orthogonal shortest path.
		PortLineCalculator portLineCalculator = PortLineCalculatorFactory.createCalculatorShortestPathOrthogonal();
		creator.setPortLineCalculator(portLineCalculator);
		return creator;
	}
	
	
	
	
	
}
