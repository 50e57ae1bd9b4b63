package de.daldavik.infocable.oracle.imports.res;

import de.daldavik.core.util.FileUtil;

import java.util.Objects;
import java.util.ResourceBundle;

public final class ImportResourceUtil {
  private final static String BASE_NAME
          = FileUtil.getPackagePath(ImportResourceUtil.class.getName()) + "/import";
  /**
   * The bundle is loaded lazily on first access. Loading is not synchronized, so concurrent first
   * calls may each load it.
   */
  private static ResourceBundle RESOURCE;

  /**
   * Get the value of a resource string by specifying a certain key.
   *
   * @param resourceKey the key of the resource string
   * @return the actual string value of the resource
   */
  public static final String getString(final String resourceKey) {
    if (Objects.isNull(RESOURCE)) {
      createResource();
    }
    // An unknown key makes ResourceBundle throw MissingResourceException.
    return RESOURCE.getString(resourceKey);
  }

  /**
   * Calling this again replaces the bundle, for example to reload it after a locale change.
   */
  public static void createResource() {
    ImportResourceUtil.RESOURCE = ResourceBundle.getBundle(BASE_NAME);
  }

}
