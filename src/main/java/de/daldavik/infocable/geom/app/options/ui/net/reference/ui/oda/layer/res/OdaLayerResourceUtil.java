/*
 * Loads the bundle named "layer" in this class's package path once, when the class loads, and
 * looks up the layer UI texts in it by key.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.res;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

public class OdaLayerResourceUtil {
	
	private static final String BASE_NAME = FileUtil.getPackagePath(OdaLayerResourceUtil.class.getName()) + "/layer";
	private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

	private OdaLayerResourceUtil() {
		// Nicht instanziierbar
	}
	
	public static String getString(String resourceKey) {
		// A key missing from the bundle throws MissingResourceException.
		return RESOURCE.getString(resourceKey);
	}

}
