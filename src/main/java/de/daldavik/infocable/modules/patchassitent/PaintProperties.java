package de.daldavik.infocable.modules.patchassitent;

/**
 * Klasse, welche die Konstanten für die Property einer <Code>J2DNode</Code> PaintJ2DInstance beinhaltet
 */
public enum PaintProperties {

	/**
	 * The names are used as property keys on J2DNode, so renaming a constant breaks stored
	 * properties.
	 */
	COLOR,
	STROKE,
	FILLCOLOR
}
