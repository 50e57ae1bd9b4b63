/*
 * Holds one lazily created shared instance that carries the AccessControlSupport; getSupport
 * returns null until setSupport has been called on that instance.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.event;

public class AccessControlModule {

	// Module is a Singleton
	private static AccessControlModule module = null;

	private AccessControlSupport support;

	public static AccessControlModule getInstance() {
		if (module == null) {
			module = new AccessControlModule();
		}
		return module;
	}

	public AccessControlSupport getSupport() {
		return support;
	}

	public void setSupport(AccessControlSupport support) {
		this.support = support;
	}

}
