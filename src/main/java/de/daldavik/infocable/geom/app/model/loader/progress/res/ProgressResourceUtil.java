/*
 * Holds one ResourceBundle named progress, located under the path derived from this class's
 * package. The bundle is loaded once when the class initializes and is read by key through a
 * static accessor.
 */
package de.daldavik.infocable.geom.app.model.loader.progress.res;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

public class ProgressResourceUtil {

    private static final String BASE_NAME = FileUtil.getPackagePath(ProgressResourceUtil.class.getName())
            + "/progress";

    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

    private ProgressResourceUtil() {
    }

    public static String getString(String resourceKey) {
        return RESOURCE.getString(resourceKey);
    }
}
