/*
 * Loads the symbol view's text resources once, when the class initializes, and looks strings up by
 * key through a static method.
 */
package de.daldavik.infocable.modules.symbol.res;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

/**
 * SymbolViewResourceUtil
 */
public class SymbolViewResourceUtil {

  /**
   * The bundle base name is the package path of this class, as built by FileUtil, followed by
   * "/symbol".
   */
  private static final String BASE_NAME = FileUtil.getPackagePath(SymbolViewResourceUtil.class.getName()) + "/symbol";

  private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

  private SymbolViewResourceUtil() {
  }

  /**
   * Holt den String aus der Resource-Datei
   */
  public static String getString(String resourceKey) {
    return RESOURCE.getString(resourceKey);
  }
}
