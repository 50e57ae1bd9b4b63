/*
 * Supplies fallback SWG options: no PPV direction, an undirected calculation, and isSpinne
 * switched on.
 */
package de.daldavik.infocable.modules.signalpath.db.model;

import de.daldavik.infocable.model.records.Location;

import java.util.Optional;

public class DefaultSwgOptions implements CalculateSwgOptions {
	@Override
	public Optional<Location> getPPVDirection() {
		return Optional.empty();
	}

	@Override
	public boolean isDirected() {
		return false;
	}

	@Override
	public boolean isSpinne() {
		return true;
	}
}
