/*
 * Returns localized strings by key from one resource bundle, loaded once at class initialization
 * from a base name built from this class's package path plus "/reservierung".
 */
package de.daldavik.infocable.modules.namenreservierung.res;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

public class NamenReservierungsModulResourceUtil {

    private static final String BASE_NAME = FileUtil.getPackagePath(NamenReservierungsModulResourceUtil.class.getName())
            + "/reservierung";
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

    private NamenReservierungsModulResourceUtil() {
    }

    public static String getString(String resourceKey) {
        return RESOURCE.getString(resourceKey);
    }

}
