/*
 * Loads, once at class initialization, the resource bundle named "exception" in this class's
 * package path and returns its strings by key; ResourceBundle.getString throws
 * MissingResourceException for an unknown key.
 */
package de.daldavik.infocable.geom.app.exception.res;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

public class ExceptionResourceUtil {

  private static final String BASE_NAME
          = String.format("%s/exception", FileUtil.getPackagePath(ExceptionResourceUtil.class.getName()));

  private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

  private ExceptionResourceUtil() {
  }

  public static String getString(String resourceKey) {
    return RESOURCE.getString(resourceKey);
  }

}
