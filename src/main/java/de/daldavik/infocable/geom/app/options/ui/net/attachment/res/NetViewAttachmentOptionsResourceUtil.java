/*
 * Loads the "options" bundle in this class's package once, when the class is initialised, and
 * returns its texts by key; an unknown key makes ResourceBundle.getString throw
 * MissingResourceException.
 */
package de.daldavik.infocable.geom.app.options.ui.net.attachment.res;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

public final class NetViewAttachmentOptionsResourceUtil {

    private static final String BASE_NAME = FileUtil.getPackagePath(NetViewAttachmentOptionsResourceUtil.class.getName()) + "/options";

    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

    private NetViewAttachmentOptionsResourceUtil() {
	// niemand soll das aufrufen
    }

    public static String getString(final String resourceKey) {
	return RESOURCE.getString(resourceKey);
    }
}
