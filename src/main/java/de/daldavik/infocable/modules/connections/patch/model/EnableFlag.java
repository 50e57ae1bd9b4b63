package de.daldavik.infocable.modules.connections.patch.model;

/**
 * Einfaches Interface, welches dem implementierenden Objekt lediglich einen
 * enabled-Status erlaubt.
 */
public interface EnableFlag {
	/**
	 * true, wenn das Objekt aktiviert ist.
	 */
	public boolean isEnabled();

	/**
	 * Aktivieren bzw. Deaktivieren des Objektes.
	 * @param enable
	 */
	public void setEnabled(boolean enable);
}
