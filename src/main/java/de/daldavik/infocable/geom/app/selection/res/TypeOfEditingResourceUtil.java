package de.daldavik.infocable.geom.app.selection.res;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

/**
 * Liest Konfiguration aus der besprechenden properties-Datei aus.
 */
public class TypeOfEditingResourceUtil {
    private static final String BASE_NAME =
            FileUtil.getPackagePath(TypeOfEditingResourceUtil.class.getName()) + "/type";
    /**
     * The bundle is loaded once, when the class is initialised. If the bundle cannot be found,
     * class initialisation fails and every later use of this class fails too.
     */
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

    /** no instances */
    private TypeOfEditingResourceUtil() {
        // utility class
    }

    /**
     * Ruft den Wert für den angegebenen Parameter ab.
     * @param resourceKey Schlüssel des Parameters
     * @return Wert für den Parameter
     */
    public static String getString(String  resourceKey) {
        // An unknown key throws MissingResourceException and a null key throws
        // NullPointerException. Neither is caught here.
        return RESOURCE.getString(resourceKey);
    }
}
