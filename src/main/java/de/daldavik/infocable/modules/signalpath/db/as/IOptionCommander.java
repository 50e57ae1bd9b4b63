/*
 * Adds a query for whether an option is active, and a stop flag.
 */
package de.daldavik.infocable.modules.signalpath.db.as;

public interface IOptionCommander extends ISwgOptions {
	
	public boolean isActive(long aType, long aSearchopt);
	public boolean isStopped();
	
}
