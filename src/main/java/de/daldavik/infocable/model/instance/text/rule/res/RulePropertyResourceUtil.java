/*
 * Serves strings from one resource bundle whose base name is this class's name passed through
 * FileUtil.getPackagePath plus "/rule". The bundle is loaded once, when the class initializes.
 */
package de.daldavik.infocable.model.instance.text.rule.res;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

public final class RulePropertyResourceUtil {
    
    private static final String BASE_NAME = FileUtil.getPackagePath(RulePropertyResourceUtil.class.getName()) + "/rule";
    
    private static final ResourceBundle RESOURCE =
        ResourceBundle.getBundle(BASE_NAME);
    
    
    private RulePropertyResourceUtil() {
        
    }
   
    public static String getString(String resourceKey) {
        // An unknown key throws MissingResourceException.
        return RESOURCE.getString(resourceKey);
    }
    
}
