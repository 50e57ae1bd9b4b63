package de.daldavik.core.app.license;

/**
 * What a licence allows: everything, or nothing.
 */
public enum LicenseType
{
  /**
   * Also what getLicenseType gives for a module whose licence is not held.
   */
  NoLicense,
  FullLicense
}
