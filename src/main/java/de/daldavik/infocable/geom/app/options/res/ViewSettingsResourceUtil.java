/*
 * Loads the "settings" resource bundle at class initialization, with its base name built from
 * FileUtil.getPackagePath of this class's name, and returns strings by key, using the key itself
 * when the lookup yields null.
 */
package de.daldavik.infocable.geom.app.options.res;

import de.daldavik.core.util.FileUtil;

import java.util.Optional;
import java.util.ResourceBundle;

public class ViewSettingsResourceUtil {
  private static final String BASE_NAME = FileUtil.getPackagePath(ViewSettingsResourceUtil.class.getName())
      + "/settings";
  private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

  private ViewSettingsResourceUtil() {
    // empty constructor
  }

  public static String getString(String resourceKey) {
    return Optional.ofNullable(RESOURCE.getString(resourceKey)).orElse(resourceKey);
  }
}
