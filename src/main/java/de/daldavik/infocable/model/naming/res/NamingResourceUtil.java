/*
 * Loads the naming resource bundle once when the class is initialised and looks up its strings by
 * key.
 */
package de.daldavik.infocable.model.naming.res;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

/**
 * Klasse zum Lesen von Properties Ressourcen der Namensvergabe.
 *
 */
public class NamingResourceUtil {

  private static final String BASE_NAME = FileUtil.getPackagePath(NamingResourceUtil.class.getName()) + "/res";
  private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

  private NamingResourceUtil() {
  }

  public static String getString(String resourceKey) {
    // A missing key makes ResourceBundle throw MissingResourceException.
    return RESOURCE.getString(resourceKey);
  }
}
