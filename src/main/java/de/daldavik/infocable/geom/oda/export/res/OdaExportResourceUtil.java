/*
 * Loads one resource bundle, built from this class's package path plus "export", once at class
 * load and returns localized texts by key; an unknown key throws MissingResourceException.
 */
package de.daldavik.infocable.geom.oda.export.res;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

public class OdaExportResourceUtil {

	private static final String BASE_NAME = FileUtil.getPackagePath(OdaExportResourceUtil.class.getName()) + "/export"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

	private OdaExportResourceUtil() {

	}

	public static final String getString(final String resourceKey) {
		return RESOURCE.getString(resourceKey);
	}

}
