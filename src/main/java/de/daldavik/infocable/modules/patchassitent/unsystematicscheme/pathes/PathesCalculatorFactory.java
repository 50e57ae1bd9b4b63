/*
 * Wires a PathesCalculator with new instances of its five collaborators through setters; the grid
 * matrix stays unset because createPathes builds it.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.pathes;

import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.gridpreparer.GridPreparer;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath.GridShortestPathCalculator;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath.PortGroupSorterForPathesCalculation;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath.SourceForPathCalculator;
import de.daldavik.infocable.modules.patchassitent.unsystematicscheme.shortestpath.TargetForPathCalculator;

public class PathesCalculatorFactory {

	/**
	 * Every call returns a fresh calculator with its own collaborators; since PathesCalculator
	 * holds per-run state in fields, runs that may overlap need separate instances.
	 */
	public static PathesCalculator create() {
		PathesCalculator pathesCalculator = new PathesCalculator();
		GridPreparer gridPreparer = new GridPreparer();
		GridShortestPathCalculator gridShortestPathCalculator = new GridShortestPathCalculator();
		pathesCalculator.setGridShortestPathCalculator(gridShortestPathCalculator);
		pathesCalculator.setGridPreparer(gridPreparer);
		SourceForPathCalculator sourceForPathCalculator = new SourceForPathCalculator();
		pathesCalculator.setSourceForPathCalculator(sourceForPathCalculator);
		TargetForPathCalculator targetForPathCalculator = new TargetForPathCalculator();
		pathesCalculator.setTargetForPathCalculator(targetForPathCalculator);
		PortGroupSorterForPathesCalculation sorter = new PortGroupSorterForPathesCalculation();
		pathesCalculator.setPortGroupSorterForPathesCalculation(sorter);
		
		return pathesCalculator;
	}
}
