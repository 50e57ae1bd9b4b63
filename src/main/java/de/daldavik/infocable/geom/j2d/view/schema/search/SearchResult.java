package de.daldavik.infocable.geom.j2d.view.schema.search;

public enum SearchResult {

	/**
	 * Returned when a continued search has no further hits.
	 */
	REACHED_END, // Ende der Suchergebnisse
	NO_RESULT, // Keine Ergebnisse
	RESULT; // Suchergebnis
}
