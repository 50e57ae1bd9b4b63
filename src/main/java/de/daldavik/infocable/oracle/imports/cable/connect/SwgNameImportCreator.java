/*
 * Acts as the signal-path creator for import by validating and naming an existing SignalPath
 * rather than building one: createNewSignalpathData checks its name for uniqueness when asked, and
 * getAutomaticName may replace the name. A failed check returns false and leaves a formatted
 * message in a static text shared by all instances.
 */
package de.daldavik.infocable.oracle.imports.cable.connect;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.naming.UniqueNameMethods;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionMethods;
import de.daldavik.infocable.modules.connections.connect.model.SignalData;
import de.daldavik.infocable.modules.connections.signalpaths.model.factory.ISignalpathCreator;
import de.daldavik.infocable.oracle.imports.res.ImportResourceUtil;

import java.util.Optional;

public class SwgNameImportCreator implements ISignalpathCreator {
  private final IfcaDatabase database;
  private static String LAST_ERROR_TEXT = "";

  public SwgNameImportCreator(IfcaDatabase db) {
    database = db;
  }

  public String getLastErrorText() {
    return LAST_ERROR_TEXT;
  }

  @Override
  public Optional<SignalPath> createNewSignalpath() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public IfcaDatabase getDatabase() {
    return database;
  }

  @Override
  public boolean createNewSignalpathData(SignalPath swg, final SignalData sigDaten,
          final boolean checkUniqueName, final boolean autoSwg) {
    // Stays true when no uniqueness check is requested, so the call then always succeeds.
    Boolean rc = true;
    LAST_ERROR_TEXT = "";
    if (checkUniqueName) {
      rc = UniqueNameMethods.getInstance(database).isUniqueSwgName(swg.getName(), 0);
    }
    if (!rc) {
      LAST_ERROR_TEXT = String.format(ImportResourceUtil.getString("4ed75bb7-f2f2-4d55-8aa2-b7013e63c1ba"), swg.getName());
    }
    return rc;
  }

  @Override
  public void getAutomaticName(SignalPath swg) {
    // One-element array serves as an in/out argument; the generated name is applied only when
    // automaticSignalName returns true.
    final String swgName[] = new String[1];
    swgName[0] = swg.getName();
    if (ConnectionMethods.getInstance(database).automaticSignalName(swgName)) {
      swg.setName(swgName[0]);
    }
  }
}
