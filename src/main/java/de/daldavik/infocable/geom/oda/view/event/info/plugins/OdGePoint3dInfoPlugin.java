/*
 * Formats a 3D point's X, Y and Z values as labelled lines of general info for the object info
 * plugins. It returns null for any other object and when reading the point fails.
 */
package de.daldavik.infocable.geom.oda.view.event.info.plugins;

import com.opendesign.core.OdGePoint3d;

import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.util.Objects;

class OdGePoint3dInfoPlugin extends AbstractOdDbObjectInfoPlugin {
	OdGePoint3dInfoPlugin(AbstractOdaInformationPluginSupport odaInformationPluginSupport) {
		super(odaInformationPluginSupport);
	}

	@Override
	protected String getGeneralInfo(Object object) {
		if (test(object)) {
			try {
				// The coordinates are read inside a memory transaction that try-with-resources
				// closes before the string is returned or before an exception reaches the outer
				// catch.
				try (var autoCloseableTransaction = OdaMemoryTransaction.validateOdaMemoryTransaction()) {
					var odGePoint3d = (OdGePoint3d) object;
					return getDoubleInfo("odGePoint3d.getX():", odGePoint3d.getX())
							+ getDoubleInfo("odGePoint3d.getY():", odGePoint3d.getY())
							+ getDoubleInfo("odGePoint3d.getZ():", odGePoint3d.getZ());
				}
			} catch (Exception ex) {
				OdErrorLogger.logThrowable(ex);
			}
		}
		// Reached for non-point input and after a logged failure.
		return null;
	}

	@Override
	public boolean test(Object object) {
		return Objects.nonNull(object) && object instanceof OdGePoint3d;
	}
}
