/*
 * Looks up strings in the "load" resource bundle under this class's package path. The bundle is
 * loaded once, when the class initializes, and getString throws for unknown keys.
 */
package de.daldavik.infocable.geom.j2d.model.rack.loader.res;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

public class InstallationLoaderResourceUtil {

    private static final String BASE_NAME = FileUtil.getPackagePath(InstallationLoaderResourceUtil.class.getName()) + "/load";
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

    private InstallationLoaderResourceUtil() {
    }

    public static String getString(String resourceKey) {
        return RESOURCE.getString(resourceKey);
    }
}
