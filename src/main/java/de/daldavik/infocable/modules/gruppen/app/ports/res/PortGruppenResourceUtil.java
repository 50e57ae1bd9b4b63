/*
 * Loads the port-group text bundle once and looks up its strings by key.
 */
package de.daldavik.infocable.modules.gruppen.app.ports.res;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

/**
 * Convenience methods for {@link ResourceBundle}.
 *
 */
public class PortGruppenResourceUtil {
	
	
	/**
	 * The bundle lies in this class's package under the name portgruppen and is loaded at class
	 * initialization with the default locale.
	 */
	private static final String BASE_NAME = FileUtil.getPackagePath(PortGruppenResourceUtil.class.getName()) + "/portgruppen";
	
	
	private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);
	
	
	private PortGruppenResourceUtil() {
		// no public c'tor
	}
	
	
	public static String getString(String resourceKey) {
		// An unknown key throws MissingResourceException.
		return RESOURCE.getString(resourceKey);
	}

}
