/*
 * Looks up rack view texts by key in the "rack" bundle beside this class, loaded once at class
 * initialization.
 */
package de.daldavik.infocable.geom.app.view.rack.res;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

/**
 * Resource string access for rack view.
 */
public class RackResourceUtil {

    private static final String BASE_NAME = FileUtil.getPackagePath(RackResourceUtil.class.getName()) + "/rack";
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);
    
    private RackResourceUtil() {}
    
    public static String getString(String resourceKey) {
        // Throws MissingResourceException for an unknown key.
        return RESOURCE.getString(resourceKey);
    }
}
