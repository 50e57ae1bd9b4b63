/*
 * Shared cache that hands out one RenameableSignalpath and one ExistingSignalpath per signal path
 * id, so repeated lookups share objects. getExistingSignalpath builds on the renameable cache, and
 * clear empties both.
 */
package de.daldavik.infocable.modules.connections.signalpaths.model.factory;

import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.modules.connections.signalpaths.model.ExistingSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.RenameableSignalpath;

import java.util.HashMap;
import java.util.Map;

public class SignalpathFactory {

	private static SignalpathFactory instance;

	private Map<Long, ExistingSignalpath> exisiting;
	private Map<Long, RenameableSignalpath> renameable;

	{
		exisiting = new HashMap<>();
		renameable = new HashMap<>();
	}

	public static SignalpathFactory getInstance() {
		if (instance == null) {
			instance = new SignalpathFactory();
		}
		return instance;
	}

	public RenameableSignalpath getRenameableSignalpath(SignalPath signalpath) {
		// Keyed by id only, so a different SignalPath object with the same id gets the wrapper
		// made for the first one.
		RenameableSignalpath rs = renameable.get(signalpath.getId());
		if (rs == null) {
			rs = new RenameableSignalpath(signalpath);
			renameable.put(signalpath.getId(), rs);
		}
		return rs;
	}

	public ExistingSignalpath getExistingSignalpath(SignalPath signalpath) {
		ExistingSignalpath existing = exisiting.get(signalpath.getId());
		if (existing == null) {
			// Shares the cached renameable wrapper, so a rename made through either object is seen
			// by both.
			existing = new ExistingSignalpath(getRenameableSignalpath(signalpath));
			exisiting.put(signalpath.getId(), existing);
		}
		return existing;
	}

	public void clear() {
		exisiting.clear();
		renameable.clear();
	}

}
