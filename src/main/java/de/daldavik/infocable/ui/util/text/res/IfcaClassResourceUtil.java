/*
 * Loads, once at class initialization, the bundle named "class" under this package's path, and
 * returns its strings by key for the display-text helpers.
 */
package de.daldavik.infocable.ui.util.text.res;

import de.daldavik.core.util.FileUtil;

import java.util.ResourceBundle;

public class IfcaClassResourceUtil {

  private final static String BASE_NAME = FileUtil.getPackagePath(IfcaClassResourceUtil.class.getName()) + "/class";
  private final static ResourceBundle RESOURCE = ResourceBundle.getBundle(BASE_NAME);

  //this class is not needed for instantiating
  private IfcaClassResourceUtil() {}
  
  public static String getString(final String resourceKey) {
    return RESOURCE.getString(resourceKey);
  }

  
}
