package de.daldavik.infocable.modules.gruppen.core.model;

import de.daldavik.infocable.geom.oda.view.front.OdaRackView;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.group.GroupInstance;

/**
 * Stellt Operationen zur Verfügung, die in der Anwendung für Erzeugnisgruppen
 * realisiert werden müssen.
 * 
 */
public interface GroupInstanceOperations {

	/**
	 * Öffnet die OdaRackView der Erzeugnisgruppe.
	 * 
	 * @param groupInstance
	 * @return
	 */
	OdaRackView openOdaRackView(GroupInstance groupInstance);

	/**
	 * Wählt die k-Objects in der Netzansicht aus.
	 * 
	 * @param netObjects Nicht {@code null}.
	 */
	void selectGroupInstanceNetObjects(NetObject[] netObjects);

	/**
	 * Zeigt eine k-Objekt-Ansicht für die Erzeugnisgruppe an.
	 * 
	 * @param groupInstance Nicht {@code null}.
	 */
	default void showGroupInstanceInNetView(GroupInstance groupInstance) {
		// Locking the group keeps size and toArray consistent, so the array matches the contents
		// at that moment.
		synchronized (groupInstance) {
			showGroupInstanceNetObjects(groupInstance.toArray(new NetObject[groupInstance.size()]));
		}
	}

	/**
	 * Stellt eine k-Objekt-Ansicht für eine Liste von k-Objekten dar.
	 * 
	 * @param netObjects Nicht {@code null}.
	 */
	void showGroupInstanceNetObjects(NetObject[] netObjects);

	/**
	 * Wird aufgerufen, wenn eine neue Erzeugnisgruppe angelegt worden ist.
	 * 
	 * @param groupInstance Nicht {@code null}.
	 */
	void groupInstanceCreated(GroupInstance groupInstance);

	/**
	 * Wird aufgerufen, wenn Stammdaten einer Erzeugnisgruppe geändert worden
	 * sind.
	 * 
	 * @param groupInstance Nicht {@code null}.
	 */
	void groupInstanceUpdated(GroupInstance groupInstance);

	/**
	 * Für den Aufruf einer Operation zum Löschen einer Erzeugnisgruppe.
	 * 
	 * @param groupInstance Nicht {@code null}.
	 */
	void groupInstanceDeleted(GroupInstance groupInstance);

}
