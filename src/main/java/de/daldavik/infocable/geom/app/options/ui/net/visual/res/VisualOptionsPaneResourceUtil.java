/*
 * Loads the "options" resource bundle from this class's package once, at class initialization, and
 * returns the pane's display strings by key.
 */
package de.daldavik.infocable.geom.app.options.ui.net.visual.res;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

public class VisualOptionsPaneResourceUtil {

    private static final String BASE_NAME = FileUtil.getPackagePath(VisualOptionsPaneResourceUtil.class.getName()) + "/options";
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

    private VisualOptionsPaneResourceUtil() {}

    public static String getString(String resourceKey) {
        return RESOURCE.getString(resourceKey);
    }
}
