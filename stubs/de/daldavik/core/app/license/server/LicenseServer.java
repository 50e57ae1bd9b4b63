/*
 * Stand-in for the licence server that de.daldavik.core.app.license.LicenseManager asks for the
 * licences of the program's modules. The real licence server cannot be had, so this stand-in
 * refuses every request: nothing is checked out and no module has a licence. It holds no key and
 * grants nothing.
 */
package de.daldavik.core.app.license.server;

import de.daldavik.core.app.license.LicenseException;
import de.daldavik.core.app.license.LicenseType;

public final class LicenseServer
{
  private static final LicenseServer INSTANCE = new LicenseServer();

  private LicenseServer()
  {
  }

  public static LicenseServer getInstance()
  {
    return(INSTANCE);
  }

  /**
   * Asks for a licence of the module for the user on the host.
   *
   * @return the type of the granted licence
   * @throws LicenseException always: the stand-in refuses every request
   */
  public LicenseType checkOut(String module, String user, String host) throws LicenseException
  {
    throw new LicenseException("The licence server refused module " + module + " for " + user + "@" + host + ".");
  }
}
