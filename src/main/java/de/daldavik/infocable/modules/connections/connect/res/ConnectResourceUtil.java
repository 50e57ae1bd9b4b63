/*
 * Loads the "connect" resource bundle once, from this class's package path, and returns its
 * localized strings by key.
 */
package de.daldavik.infocable.modules.connections.connect.res;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

public class ConnectResourceUtil {

    private static final String BASE_NAME = FileUtil.getPackagePath(ConnectResourceUtil.class.getName()) + "/connect";

    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

    public static final String getString(String resourceKey) {
        // An unknown key throws MissingResourceException rather than returning null.
        return RESOURCE.getString(resourceKey);
    }

}
