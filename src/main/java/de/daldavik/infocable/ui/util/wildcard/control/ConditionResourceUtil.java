package de.daldavik.infocable.ui.util.wildcard.control;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

/**
 * Diese Klasse bietet für Ressourcen dieses Themas eine kompakte Implementierung an. Aktuell handelt es sich lediglich
 * um Text.
 */
class ConditionResourceUtil {
	/**
	 * The bundle is named "condition" and sits in this class's package. It is loaded once when the
	 * class initialises, and a missing bundle fails that initialisation.
	 */
	private static final String BASE_NAME = FileUtil.getPackagePath(ConditionResourceUtil.class.getName()) + "/" + "condition";
	private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

	private ConditionResourceUtil() {
	} // ConditionResourceUtil

	public static String getString(final String resourceKey) {
		// An unknown key throws MissingResourceException.
		return RESOURCE.getString(resourceKey);
	} // getString

} // ConditionResourceUtil
