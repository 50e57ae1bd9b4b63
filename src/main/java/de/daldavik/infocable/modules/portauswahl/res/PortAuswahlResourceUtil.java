/*
 * Loads the module's resource bundle once, during class initialization, from a base name built
 * from this class's package path; getString throws MissingResourceException for an unknown key.
 */
package de.daldavik.infocable.modules.portauswahl.res;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

/**
 * Greift auf die Ressourcendateien für das Portauswahl-Modul zu.
 */
public class PortAuswahlResourceUtil {

    private static final String BASE_NAME = FileUtil.getPackagePath(PortAuswahlResourceUtil.class.getName()) + "/portauswahl";

    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

    private PortAuswahlResourceUtil() {
    }

    public static String getString(String resourceKey) {
        return RESOURCE.getString(resourceKey);
    }
}
