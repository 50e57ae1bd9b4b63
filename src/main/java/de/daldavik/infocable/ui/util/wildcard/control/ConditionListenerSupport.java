package de.daldavik.infocable.ui.util.wildcard.control;

import de.daldavik.infocable.ui.util.text.IfcaModelSupport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handelt die Listener für die Veränderung der {@link Condition} ab. Dies gilt natürlich auch für eine Veränderung des
 * expliziten Models.
 */
public class ConditionListenerSupport implements Serializable {

	/** <code>serialVersionUID</code> */
	private static final long serialVersionUID = -3754942905364602774L;
	
	/**
	 * Die Liste der Listener
	 */
	private final transient List<ConditionListener> conditionListeners;
	
	public ConditionListenerSupport() {
		conditionListeners=new ArrayList<>(2);
	}
	
	/**
	 * Registriert einen neuen Listener.
	 * 
	 * @param conditionListener der neue Listener.
	 */
	public void addConditionListener(final ConditionListener conditionListener) {
		synchronized (conditionListeners) {
			// A listener that is already registered (by equals) is not added again, so it is
			// notified only once.
			if (!conditionListeners.contains(conditionListener))
				conditionListeners.add(conditionListener);
		}
	}
	
	/**
	 * Deregistriert einen Listener.
	 * 
	 * @param conditionListener der Listener, genau der, wie in {@link #addConditionListener} eingetragen.
	 */
	public void removeConditionListener(final ConditionListener conditionListener) {
		synchronized (conditionListeners) {
			// A listener that was never registered is ignored.
			conditionListeners.remove(conditionListener);
		}
	}
	
	/**
	 * Teilt mit, dass das Planungsmodel gewechselt hat.
	 * 
	 * @param ifcaModelSupport das neue Planungsmodel.
	 */
	public void fireIfcaModelSupportChanged(IfcaModelSupport ifcaModelSupport) {
		// Listeners are called on the caller's thread over a copy, outside the lock. A listener
		// may add or remove listeners meanwhile, but an exception from one stops the rest.
		Arrays.stream(getConditionListener()).forEach(l -> l.modelSupportChanged(ifcaModelSupport));
	} // fireIfcaModelSupportChanged

	/**
	 * Teilt mit, dass sich die aktuelle {@link Condition} geändert hat.
	 *
	 * @param condition die neue {@link Condition}.
	 */
	public void fireConditionChanged(Condition condition) {
		Arrays.stream(getConditionListener()).forEach(l -> l.conditionChanged(condition));
	} // fireConditionChanged
	
	/**
	 * @return ein Array der angemeldeten Listener.
	 */
	private ConditionListener[] getConditionListener() {
		final ConditionListener[] listeners;
		synchronized (conditionListeners) {
			// The copy is taken under the lock, so it matches the list at a single instant.
			listeners = conditionListeners.toArray(new ConditionListener[conditionListeners.size()]);
		}
		return listeners;
	} // getConditionListener
	
} // ConditionListenerSupport
