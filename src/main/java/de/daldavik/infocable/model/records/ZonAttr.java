/*
 * Two constants, Normal and Minus, with no data or behaviour.
 */
package de.daldavik.infocable.model.records;

public enum ZonAttr {

	Normal, Minus;
	
}
