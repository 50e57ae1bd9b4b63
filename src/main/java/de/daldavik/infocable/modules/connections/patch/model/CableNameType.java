/*
 * Lists the three values a cable name type can take.
 */
package de.daldavik.infocable.modules.connections.patch.model;

public enum CableNameType {
	ALGORITHM, FREE, SYSTEM
}
