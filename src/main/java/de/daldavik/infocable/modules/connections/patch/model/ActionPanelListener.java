package de.daldavik.infocable.modules.connections.patch.model;

import de.daldavik.infocable.model.catalog.Protocol;

import java.util.Collection;

/**
 * Receives updates about protocols and about whether the connect action is enabled.
 */
public interface ActionPanelListener {
	/**
	 * Update der Protokolle. Diese können den Kabeln zugewiesen werden, nachdem
	 * die Aktion 'ConnectAction' aktiviert wurde.
	 *
	 * @param protocols
	 */
	public void protocolsChanged(Collection<Protocol> protocols);

	/**
	 * Update des Zustandes der Aktion 'ConnectAction'.
	 *
	 * @param flag
	 */
	public void enableConnectAction(boolean flag);
}
