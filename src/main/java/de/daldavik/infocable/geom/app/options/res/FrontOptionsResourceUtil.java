/*
 * Loads the resource bundle named "front" at class initialization, with its base name built from
 * FileUtil.getPackagePath of this class's name, and returns its strings by key.
 */
package de.daldavik.infocable.geom.app.options.res;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

public class FrontOptionsResourceUtil {
  private static final String BASE_NAME = FileUtil.getPackagePath(FrontOptionsResourceUtil.class.getName()) + "/front";
  private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

  private FrontOptionsResourceUtil() {
    // empty constructor
  }

  public static String getString(String resourceKey) {
    return RESOURCE.getString(resourceKey);
  }
}
