/*
 * Loads the "loader" resource bundle once, at class initialization, from a base name built by
 * FileUtil.getPackagePath plus "/loader", and returns its strings by key.
 */
package de.daldavik.infocable.geom.app.db.net.reference.res;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

/**
 * Klasse für den Zugriff auf das Sprachbundle "loader" dieses Pakets.
 */
public class DxfReferenceLoaderResourceUtil {

    private static final String BASE_NAME = FileUtil.getPackagePath(DxfReferenceLoaderResourceUtil.class.getName()) + "/loader";
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

    private DxfReferenceLoaderResourceUtil() { }

    public static String getString(String resourceKey) {
        // An unknown key throws MissingResourceException rather than returning null.
        return RESOURCE.getString(resourceKey);
    }

}
