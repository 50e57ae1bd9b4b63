/*
 * Loads the "route" resource bundle from this class's package once, at class initialization, and
 * returns its strings by key; ResourceBundle throws MissingResourceException for an unknown key.
 */
package de.daldavik.infocable.modules.route.cable.res;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

public class RouteResourceUtil {
    private static final String BASE_NAME = FileUtil.getPackagePath(RouteResourceUtil.class.getName()) + "/route";
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

    public static final String getString(final String resourceKey) {
        return RESOURCE.getString(resourceKey);
    }
}
