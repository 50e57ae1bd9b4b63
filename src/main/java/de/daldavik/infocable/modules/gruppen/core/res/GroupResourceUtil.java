package de.daldavik.infocable.modules.gruppen.core.res;

import java.util.ResourceBundle;

/**
 * Zugriff auf die Ressourcen des Gruppen-Moduls.
 * 
 */
public class GroupResourceUtil {

	/**
	 * The bundle is named group and lies in this class's package, for example
	 * ...core.res.group.properties.
	 */
	private static final String BASE_NAME = GroupResourceUtil.class.getPackage().getName() + ".group";

	/**
	 * The bundle is loaded once at class load; if it is missing, initialising the class fails.
	 */
	private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

	private GroupResourceUtil() {
	}

	/**
	 * Liefert den .properties-String des Gruppen-Moduls.
	 * 
	 * @param resourceKey
	 * @return
	 */
	public static String getString(String resourceKey) {
		// An unknown key throws MissingResourceException rather than returning null.
		return RESOURCE.getString(resourceKey);
	}
}
