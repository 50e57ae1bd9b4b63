package de.daldavik.infocable.modules.patchassitent;

/**
 * Enum, um Korridortests durchführen zu können.
 */
public enum TestMode {

	/**
	 * Erzeuge die Instanzen vom Korridortest
	 */
	OWN_INSTANCES,
	/**
	 * Verwende Instanzen aus der Datenbank für den Korridortest
	 */
	DATABASE_INSTANCES
}
