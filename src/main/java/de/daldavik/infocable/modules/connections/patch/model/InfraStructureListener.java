package de.daldavik.infocable.modules.connections.patch.model;

/**
 * Bringt im Wesentlichen in Erfahrung, welcher Schrank bzw. welches
 * Verteilgerät gewählt wurde.
 *
 */
public interface InfraStructureListener {
	/**
	 * Zurückgegebenes Objekt ist ein Instance.
	 */
	public Object getInfrastructure();

	/**
	 * Class type of the selected infrastructure.
	 */
	public ClassType getClassType();

	/**
	 * Jeder Port der Infrastruktur wird in einer Tabelle dargestellt.
	 */
	public void fillPortList();

	/**
	 * Gefüllte Tabelle wird wieder gelöscht.
	 */
	public void clearPortList();
}
