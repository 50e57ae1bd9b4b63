package de.daldavik.infocable.modules.algorithm.ui.res;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

/**
 * Static holder for the initialization resource bundle; the bundle is loaded once when the class
 * initializes, so a missing bundle fails that initialization rather than a later lookup.
 */
public class InitializationResourceUtil {

    /**
     * Der Basisname der Ressource
     */
    private static final String BASE_NAME;
    /** die Ressource */
    private static final ResourceBundle RESOURCE;
    
    static {
        // inicialize static attributes of the class
        BASE_NAME = FileUtil.getPackagePath(InitializationResourceUtil.class.getName()) + "/initialization";
        RESOURCE = ResourceBundle.getBundle(BASE_NAME);
    }
    /**
     * Privater Konstruktor
     */
    private InitializationResourceUtil() {
    }
    
    /**
     * Liefert einen String aus der Ressource.
     *
     * @param resourceKey Der Schlssel in der Ressource.
     * @return Den Text zum Schlssel.
     */
    public static String getString(String resourceKey) {
        // An unknown key throws MissingResourceException instead of returning null.
        return RESOURCE.getString(resourceKey);
    }
}
