package de.daldavik.infocable.modules.gruppen.core.model;

import de.daldavik.core.app.data.records.DataState;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.group.GroupInstance;

/**
 * Objektservice für Erzeugnisgruppen.
 * 
 */
public interface GroupInstances extends GroupIfcaData {

	/**
	 * Fügt eine neue Erzeugnisgruppe hinzu.
	 * 
	 * @param groupInstance Nicht {@code null}.
	 * @return
	 */
	int addGroupInstance(GroupInstance groupInstance);

	/**
	 * Löscht die spezifizierte Erzeugnisgruppe.
	 * 
	 * @param groupInstance Nicht {@code null}.
	 * @return
	 */
	GroupInstance deleteGroupInstance(GroupInstance groupInstance);

	/**
	 * Entfernt die Erzeugnisgruppe.
	 * 
	 * @param groupInstance Nicht {@code null}.
	 */
	void removeGroupInstance(GroupInstance groupInstance);
	
	/**
	 * Liefert die Anzahl der k-Objekte, die noch in der {@code groupInstance}
	 * vorhanden sind.
	 * 
	 * @param groupInstance Nicht {@code null}.
	 * @return Die Anzahl, die noch nicht gelöscht worden sind.
	 */
	default long numNetObjects(GroupInstance groupInstance) {
		// Objects with no recorded state (null) count as present; only those marked Deleted are
		// skipped.
		return groupInstance.stream().filter(ko -> {
			// States are looked up in the NetObjects service, not in this object's own change map.
			final DataState dataState = getNetObjects().getDataState(ko);
			return dataState != DataState.Deleted;
		}).count();
	}

	/**
	 * Liefert das NetObjects-Objekt.
	 * 
	 * @return
	 */
	NetObjects getNetObjects();
}
