/*
 * Loads the resource bundle named "zone" at class initialization, with its base name built from
 * FileUtil.getPackagePath of this class's name, and returns its strings by key.
 */
package de.daldavik.infocable.geom.app.options.res;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

public class ZoneOptionsResourceUtil {
  private static final String BASE_NAME = FileUtil.getPackagePath(ZoneOptionsResourceUtil.class.getName()) + "/zone";
  private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

  private ZoneOptionsResourceUtil() {
    // empty constructor
  }

  public static String getString(String resourceKey) {
    return RESOURCE.getString(resourceKey);
  }

}
