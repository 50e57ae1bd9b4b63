package de.daldavik.infocable.modules.route.cable.ui;

import de.daldavik.infocable.model.route.CTVertex;

/**
 * Schnittstelle zur Kommunikation zwischen dem Benutzer-Dialog und dem Aufrufer
 */
public interface ShowRouteLengthListener {
	/**
	 * Abbruch der Aktion
	 */
	void cancel();

	/**
	 * Anwenden von Vertex und L&auml;nge
	 * @param vertex Vertex
	 * @param length L&auml;nge
	 */
	void apply(CTVertex vertex, double length);
}
