package de.daldavik.infocable.modules.zutrittskontrolle.event;

import de.daldavik.core.database.Database;

import javax.swing.JComponent;

/**
 * Receives selection, data, planning and connection changes of the access control views.
 */
public interface AccessControlListener {

	/** Ermoeglicht mittels Instanz, den entsprechenden Knoten zu aktivieren.
	 * @param object Die Instanz
	 * */
	public void setObject(Object object);

	/** Informiert den Empfaenger, ob der Treeknoten geaendert wurde.
	 * */
	public void treeSelectionChanged(Object object);
	
	public void tableSelectionChanged(Object object);

	public void tableDataChanged(JComponent component);

	public void planningChanged();

	public void databaseConnected(Database database);

}
