/*
 * Sides TOP, BOTTOM, LEFT, RIGHT matched to component-bound distances, or NONE.
 */
package de.daldavik.infocable.modules.patchassitent.unsystematicscheme.areas;

public enum Area {
	LEFT,
	RIGHT,
	TOP,
	BOTTOM,
	NONE;
}
