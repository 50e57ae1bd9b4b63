package de.daldavik.infocable.modules.signalpath.db.model;

import de.daldavik.infocable.model.records.Location;

import java.util.Optional;

/**
 * This is a placeholder for all options to calculate SWG's.
 */
public interface CalculateSwgOptions {
	/**
	 * Retrieves the PPV allocated direction
	 * 
	 * @return The direction
	 */
	Optional<Location> getPPVDirection(); 
	
	/**
	 * Whether the graph is built with directed edges.
	 */
	boolean isDirected();
	
	/**
	 * Spinne option passed on to the graph calculation.
	 */
	boolean isSpinne();
}
