package de.daldavik.infocable.modules.gruppen.core.model;

import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.group.GroupInstance;

import java.util.Optional;

/**
 * Stellt einen model-Service dar, der die Bearbeitung von Verknüpfungen des
 * k-Obj mit einer Erzeugnisgruppe unterstützt.
 * 
 */
public interface NetObjects extends GroupIfcaData {

	/**
	 * Returns null when no group is set; an invalid index is passed straight to the group.
	 */
	default NetObject getNetObject(int rfolge) {
		return Optional.ofNullable(getGroupInstance()).map(groupInstance -> groupInstance.get(rfolge)).orElse(null);
	}

	/**
	 * Fügt das Objekt an der Position {@code rfolge} im Kontext der Erzeugnisgruppe
	 * hinzu.
	 * 
	 * @param rfolge
	 * @param netObject
	 * @return {@code true}, wenn das Objekt hinzugefügt wurde.
	 */
	default boolean addNetObjectAt(int rfolge, NetObject netObject) {
		// Only indices 0 to size-1 are accepted, so appending at the end via index size returns
		// false; use addNetObject for that.
		return Optional.ofNullable(getGroupInstance()).filter(groupInstance -> rfolge >= 0 && groupInstance.size() > rfolge).map(groupInstance -> {
			groupInstance.add(rfolge, netObject);
			return true;
		}).orElse(Boolean.FALSE);
	}

	/**
	 * Fügt hinzu. Wenn bereits vorhanden wird es nicht hinzugefügt!
	 * 
	 * @param netObject
	 * @return
	 */
	default boolean addNetObject(NetObject netObject) {
		// Duplicates are rejected by contains, so an object appears at most once when added this
		// way.
		return Optional.ofNullable(getGroupInstance()).filter(groupInstance -> !groupInstance.contains(netObject)).map(groupInstance -> {
			return groupInstance.add(netObject);
		}).orElse(Boolean.FALSE);
	}

	/**
	 * Löscht das NetObject im Kontext der Erzeugnisgruppe.
	 *
	 * @return
	 */
	boolean removeNetObject(NetObject netObject);

	/**
	 * Löscht die gelöschten Objekte aus der Liste.
	 */
	void removeDeletedNetObjects();

	/**
	 * Verschiebt ein k-Objekt im Kontext der Erzeugnisgruppe.
	 *
	 * @param fromRfolge Alte Position.
	 * @param toRfolge   Neue Position.
	 */
	void moveRFolge(int fromRfolge, int toRfolge);

	GroupInstance getGroupInstance();
	void setGroupInstance(GroupInstance groupInstance);
}
