/*
 * Looks up tooltip texts by key in the "tooltip" bundle beside this class, loaded once when the
 * class initializes.
 */
package de.daldavik.infocable.geom.app.view.res;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

public class TooltipResourceUtil {

    private static final String BASE_NAME = FileUtil.getPackagePath(TooltipResourceUtil.class.getName()) + "/tooltip";
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);
    
    /**
     * Resolved during class initialization and must stay below RESOURCE, because static fields
     * initialize in order.
     */
    public static final String UNKNOWN = getString("c0d0f9e2-dd30-4e65-afb3-bcf8fb669c95");
    
    public static final String getString(String resourceKey) {
        return RESOURCE.getString(resourceKey);
    }
    
}
