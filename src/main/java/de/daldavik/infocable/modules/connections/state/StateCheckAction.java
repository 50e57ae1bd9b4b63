package de.daldavik.infocable.modules.connections.state;

/**
 * Constants for actions needed by {@link ActiveState#check(java.awt.Component)}.
 */
public enum StateCheckAction {
	/**
	 * no active state was set. The session can continue at will.
	 */
	NOTHING,

	/**
	 * the active state was set inside the method.
	 */
	SESSION
}
