package de.daldavik.infocable.geom.app.options.ui.net.reference.res;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

public class DxfReferencesResourceUtil {

    /**
     * The bundle is looked up once when the class loads; a missing "options" bundle makes class
     * initialisation fail rather than each lookup.
     */
    private static final String BASE_NAME = FileUtil.getPackagePath(DxfReferencesResourceUtil.class.getName()) + "/options";
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

    // a non-public constructor disables instantiation
    private DxfReferencesResourceUtil() {
    }

    /**
     * gets the string for the given resourceKey.
     *
     * @param resourceKey the resource key which specifies the string to hand.
     * @return the string for the given resourceKey.
     *
     */
    public static String getString(String resourceKey) {
        // Throws MissingResourceException for an unknown key instead of returning null.
        return RESOURCE.getString(resourceKey);
    }

}
