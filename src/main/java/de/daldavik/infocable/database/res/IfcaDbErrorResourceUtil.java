/*
 * Loads the bundle named "db" in this class's package once, when the class loads, and returns its
 * strings by key; an unknown key makes ResourceBundle throw MissingResourceException.
 */
package de.daldavik.infocable.database.res;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

public class IfcaDbErrorResourceUtil {

    private static final String BASE_NAME = FileUtil.getPackagePath(IfcaDbErrorResourceUtil.class.getName()) + "/db";
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

    private IfcaDbErrorResourceUtil() {
    }
    
    public static final String getString(final String resourceKey) {
        return RESOURCE.getString(resourceKey);
    }
    
}
