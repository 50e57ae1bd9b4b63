/*
 * An empty class in the markers package. It has no fields, constructors or methods.
 */
package de.daldavik.infocable.modules.patchassitent.markers;

public class MarkerForKompaktansicht {
}
