package de.daldavik.core.app.license;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/**
 * The licence server stand-in refuses every module: nothing is checked out, and no module has a full
 * licence.
 */
class LicenseManagerTest
{
  @ParameterizedTest
  @EnumSource(Modules.class)
  void everyModuleIsRefused(Modules module)
  {
    assertThrows(LicenseException.class,() -> LicenseManager.getInstance().checkOut(module));
    // The second call checks that a refused module is refused again, rather than the earlier
    // answer being kept as a success.
    assertThrows(LicenseException.class,() -> LicenseManager.getInstance().checkOut(module));

    // A refused checkout never leaves the module marked as checked out.
    assertFalse(LicenseManager.getInstance().isCheckedOut(module));
    assertNotEquals(LicenseType.FullLicense,module.getLicenseType());
  }
}
