package de.daldavik.ifca.core.ui.selectable.res;

import de.daldavik.core.util.FileUtil;

import java.util.MissingResourceException;
import java.util.Optional;
import java.util.ResourceBundle;

public final class SelectableResourceUtil {

	/**
	 * The bundle sits in this class's package under the base name "selection".
	 */
	private static final String BASE_NAME = FileUtil.getPackagePath(SelectableResourceUtil.class.getName()) + "/" + "selection";

	private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

	private SelectableResourceUtil() {
		;
	}

	/**
	 * retrieve the resource text by the {@code resourceKey}
	 * @param resourceKey
	 * @return the text for the {@code resourceKey} or the {@code resourceKey} itself if there is no appropriate text
	 */
	public static String getString(String resourceKey) {
		try {
			// getString already throws on a missing key, so the catch below handles the fallback
			// to the key.
			return Optional.ofNullable(RESOURCE.getString(resourceKey)).orElse(resourceKey);
		} catch (MissingResourceException e) {
			return resourceKey;
		}
	}
}
