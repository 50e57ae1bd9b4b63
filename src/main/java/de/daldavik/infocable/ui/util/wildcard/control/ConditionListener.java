package de.daldavik.infocable.ui.util.wildcard.control;

import de.daldavik.infocable.ui.util.text.IfcaModelSupport;

/**
 * Definiert die Reaktion auf Veränderungen der {@link Condition} und des
 * expliziten Models.
 */
@FunctionalInterface
public interface ConditionListener {
	
	/**
	 * Wechselt das explizierte Model.
	 * 
	 * @param ifcaModelSupport das neue Model.
	 */
	public default void modelSupportChanged(IfcaModelSupport ifcaModelSupport) {
		// standardmäßig keine Reaktion
	}
	
	/**
	 * Wird aufgerufen, wenn sich die {@link Condition} geändert hat.
	 * 
	 * @param condition die neue {@link Condition}
	 */
	public void conditionChanged(Condition condition);
	
}
