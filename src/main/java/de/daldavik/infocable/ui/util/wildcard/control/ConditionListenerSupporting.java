package de.daldavik.infocable.ui.util.wildcard.control;

/**
 * Die Klasse bietet die {@link ConditionListenerSupport} an.
 */
public interface ConditionListenerSupporting {
	
	/**
	 * @return der Unterstützer.
	 */
	public ConditionListenerSupport getConditionListenerSupport();
	
}
