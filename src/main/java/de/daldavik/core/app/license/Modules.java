package de.daldavik.core.app.license;

/**
 * The licensed modules of the program.
 */
public enum Modules
{
  INFOCABLE,
  ZONE;

  /**
   * The licence this session holds for the module.
   */
  public LicenseType getLicenseType()
  {
    // Never asks the server; gives NoLicense until the module is checked out.
    return(LicenseManager.getInstance().getLicenseType(this));
  }
}
