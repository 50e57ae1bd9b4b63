/*
 * Loads the "uniquename" resource bundle from this class's package once and looks up strings by
 * key.
 */
package de.daldavik.infocable.modules.name.test;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

public class UniqueNameResourceUtil {

    private static final String BASE_NAME = FileUtil.getPackagePath(UniqueNameResourceUtil.class.getName()) + "/uniquename";
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

    /**
     * Throws MissingResourceException for an unknown key.
     */
    public static final String getString(String resourceKey) {
        return RESOURCE.getString(resourceKey);
    }

}
