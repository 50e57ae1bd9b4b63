package de.daldavik.infocable.modules.gruppen.core.model;

import de.daldavik.core.app.data.records.DataState;
import de.daldavik.infocable.database.methods.IfcaWriteAccess;
import de.daldavik.infocable.model.core.NetObject;

/**
 * Enthält Client-seitige Informationen über geänderte NetObjects.
 * 
 */
public interface GroupIfcaData extends IfcaWriteAccess {

	/**
	 * Meldet einen Listener an, der informiert wird,
	 * wenn sich ein DataState ändert.
	 *
	 * @param netObjectDataStateListener
	 */
	void addNetObjectDataStateListener(
			NetObjectDataStateListener netObjectDataStateListener);

	/**
	 * Entfernt den Listener.
	 *
	 * @param netObjectDataStateListener
	 */
	void removeNetObjectDataStateListener(
			NetObjectDataStateListener netObjectDataStateListener);

	/**
	 * Liefert die Anzahl der NetObjects, für die der DataState verwaltet wird.
	 * 
	 * @return
	 */
	default int numChangedData() {
		// The default reports zero tracked objects for implementations that keep no state.
		return 0;
	}
	
	/**
	 * Setzt den DataState eines NetObject und liefert den alten zurück.
	 * 
	 * @param netObjectView
	 * @param newDataState
	 * @return
	 */
	default DataState setDataState(NetObject netObjectView, DataState newDataState) {
		// Implementations that do not track states reject writes; callers must expect this
		// exception.
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Liefert den DataState, falls es sich geändert hat.
	 * 
	 * @param netObjectView
	 * @return der DataState oder {@code null} wenn sich das NetObject im
	 *         Urzustand befindet
	 */
	DataState getDataState(NetObject netObjectView);

	/**
	 * Liefert die k-Obj, die einem bestimmten DataState zugeordnet sind.
	 *
	 * @param dataState
	 * @return
	 */
	NetObject[] getChangedNetObjects(DataState dataState);

	/**
	 * Löscht die Informationen über die geänderten NetObjects.
	 */
	void clearChangedData();

}
