/*
 * Builds a scheme creator with its label bounds calculator and paths calculator taken from their
 * factories; createScheme uses both, calculating areas first and then creating paths.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.schemeunsystematic;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.labelgroupsboundscalculator.LabelGroupsBoundsCalculatorFactory;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.pathes.PathesCalculatorFactory;

public class UnsystematicSchemeCreatorFactory {

	public static UnsystematicSchemeCreator create() {
		UnsystematicSchemeCreator schemeCreator = new UnsystematicSchemeCreator();
		schemeCreator.setLabelBoundsCalculator(LabelGroupsBoundsCalculatorFactory.create());
		schemeCreator.setPathesCalculator(PathesCalculatorFactory.create());
		return schemeCreator;
	}
}
