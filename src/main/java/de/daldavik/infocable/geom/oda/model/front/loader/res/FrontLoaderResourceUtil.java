/*
 * Looks up display strings for the front loaders from a resource bundle named loader in this
 * class's package; the bundle is loaded once, when the class is initialised.
 */
package de.daldavik.infocable.geom.oda.model.front.loader.res;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

public class FrontLoaderResourceUtil {
    
    private static final String BASE_NAME = FileUtil.getPackagePath(FrontLoaderResourceUtil.class.getName()) + "/loader";
    
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);
    
    private FrontLoaderResourceUtil() {
        super();
    }
    
    /**
     * Throws MissingResourceException when the key is not in the bundle.
     */
    public static String getString(final String resourceKey) {
        return RESOURCE.getString(resourceKey);
    }
}
