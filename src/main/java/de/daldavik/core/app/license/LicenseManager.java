package de.daldavik.core.app.license;

import de.daldavik.core.app.license.server.LicenseServer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.EnumMap;
import java.util.Map;

/**
 * The licences of this session. A module's licence is checked out from the licence server for the
 * user on this host and then held until the program ends; a module that was not checked out has no
 * licence.
 */
public final class LicenseManager
{
  private static final LicenseManager INSTANCE = new LicenseManager();

  /**
   * Holds only granted licences; NoLicense is never stored here.
   */
  private final Map<Modules,LicenseType> checkedOut = new EnumMap<>(Modules.class);

  private LicenseManager()
  {
  }

  public static LicenseManager getInstance()
  {
    return(INSTANCE);
  }

  /**
   * Asks the licence server for the module's licence, unless it is held already.
   *
   * @throws LicenseException when the server refuses
   */
  public synchronized void checkOut(Modules module) throws LicenseException
  {
    // A held licence is not asked for again, so the server sees at most one checkout per module
    // and session.
    if(this.checkedOut.containsKey(module))
    {
      return;
    }

    // The server is asked with the module's name, the user name and the host name.
    LicenseType type = LicenseServer.getInstance().checkOut(module.name(),System.getProperty("user.name"),getHostName());

    // A null answer counts as a refusal.
    if(type == null || type == LicenseType.NoLicense)
    {
      throw new LicenseException("No licence for module " + module + ".");
    }

    this.checkedOut.put(module,type);
  }

  public synchronized boolean isCheckedOut(Modules module)
  {
    return(this.checkedOut.containsKey(module));
  }

  /**
   * The type of the held licence, {@link LicenseType#NoLicense} when none is held.
   */
  public synchronized LicenseType getLicenseType(Modules module)
  {
    return(this.checkedOut.getOrDefault(module,LicenseType.NoLicense));
  }

  private static String getHostName()
  {
    try
    {
      return(InetAddress.getLocalHost().getHostName());
    }
    catch(UnknownHostException e)
    {
      // Without a resolvable host name, the request goes out with "localhost".
      return("localhost");
    }
  }
}
