/*
 * Reports whether the ZONE module licence is checked out, trying a checkout first when it is not.
 * A single instance is created lazily through a holder class. The Zones option consults it before
 * showing zones.
 */
package de.daldavik.infocable.geom.app.options.database.net;

import de.daldavik.core.app.license.LicenseException;
import de.daldavik.core.app.license.LicenseManager;
import de.daldavik.core.app.license.Modules;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Checks the licence of the ZONE module.
 */
public class ZoneLicense {

	private ZoneLicense() {
	}
	
	/**
	 * @return
	 */
	public static ZoneLicense getInstance() {
		return ZoneLicenseHolder.INSTANCE;
	}

	/**
	 * The holder class is loaded on the first getInstance call, which creates the single instance
	 * at that point.
	 */
	private static class ZoneLicenseHolder {
		private static final ZoneLicense INSTANCE = new ZoneLicense();
	}
	
	/**
	 * @param licenseCheck
	 */
	public void setZonesAllowed(ZonesLicenseCheck licenseCheck) {
		Objects.requireNonNull(licenseCheck, "ZonesAllowed could not be set to null.");
	}

	/** 
	 * @return the zoneLicenseCheckedOut
	 */
	public boolean isZoneLicenseCheckedOut() {
		if(!LicenseManager.getInstance().isCheckedOut(Modules.ZONE)) {
			try {
				LicenseManager.getInstance().checkOut(Modules.ZONE);
			} catch (LicenseException ex) {
				// A failed checkout is only logged, and the result then comes from the licence
				// manager's state.
				Logger.getLogger(ZoneOptions.class.getName()).log(Level.INFO, ex.getLocalizedMessage(), ex);
			}		
		}
		return LicenseManager.getInstance().isCheckedOut(Modules.ZONE);
	}

}
