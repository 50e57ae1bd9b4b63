package de.daldavik.infocable.geom.app.options.database.net;

import de.daldavik.core.app.license.LicenseException;
import de.daldavik.core.app.license.LicenseManager;
import de.daldavik.core.app.license.Modules;

/**
 * Checks out the licence of the ZONE module if needed.
 */
public interface ZonesLicenseCheck {
	/**
	 * Returns true when the ZONE licence is already checked out or checkout succeeds, and false
	 * when checkout throws a LicenseException.
	 */
	default boolean isLicenseCheckedOut(){
		try {
			if(!LicenseManager.getInstance().isCheckedOut(Modules.ZONE)) {
				LicenseManager.getInstance().checkOut(Modules.ZONE);
			}
			return true;
		} catch (LicenseException ex) {
			return false;
		}
	}
}
