/*
 * Contract for creating new signal paths, filling in a path's data with an optional
 * name-uniqueness check and automatic mode, and applying an automatic name.
 */
package de.daldavik.infocable.modules.connections.signalpaths.model.factory;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.modules.connections.connect.model.SignalData;

import java.util.Optional;

public interface ISignalpathCreator {

	Optional<SignalPath> createNewSignalpath();

	IfcaDatabase getDatabase();

	boolean createNewSignalpathData(SignalPath signalPath, SignalData signalData, boolean checkUniqueName, boolean auto);

	void getAutomaticName(SignalPath signalPath);
}
