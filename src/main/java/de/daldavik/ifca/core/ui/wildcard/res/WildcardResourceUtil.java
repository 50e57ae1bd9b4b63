/*
 * Looks up localized strings by key from a resource bundle named wildcard, found under the package
 * path of this class; the bundle is loaded once, when the class initializes.
 */
package de.daldavik.ifca.core.ui.wildcard.res;

import de.daldavik.core.util.FileUtil;

import java.util.Optional;
import java.util.ResourceBundle;

public final class WildcardResourceUtil {
    private static final String BASE_NAME = FileUtil.getPackagePath(WildcardResourceUtil.class.getName()) + "/wildcard";
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);
    
    private WildcardResourceUtil(){}
    
    
    public static String getString(String resourceKey){
        return Optional.ofNullable(RESOURCE.getString(resourceKey)).orElse(resourceKey);
    }
}
