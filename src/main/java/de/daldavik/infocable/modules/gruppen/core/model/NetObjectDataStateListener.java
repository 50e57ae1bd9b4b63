package de.daldavik.infocable.modules.gruppen.core.model;

import de.daldavik.core.app.data.records.DataState;
import de.daldavik.infocable.model.core.NetObject;

/**
 * Übermittelt, ob sich der DataState eines NetObjects geändert hat.
 * 
 */
@FunctionalInterface
public interface NetObjectDataStateListener {

	/**
	 * Wird aufgerufen wenn sich der DataState geändert hat.
	 * 
	 * @param netObjectView
	 * @param oldDataState
	 * @param newDataState
	 */
	void netObjectDataStateChanged(NetObject netObjectView, DataState oldDataState, DataState newDataState);
}
