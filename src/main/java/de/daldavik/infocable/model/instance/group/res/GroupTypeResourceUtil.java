package de.daldavik.infocable.model.instance.group.res;

import java.util.ResourceBundle;

public class GroupTypeResourceUtil {
  /**
   * The bundle base name is this class's package plus ".res", so the bundle must sit in that
   * package.
   */
  private static final String BASE_NAME = GroupTypeResourceUtil.class.getPackage().getName() + '.' + "res";
  /**
   * Loaded once when the class initializes; if the bundle is missing, class initialization fails.
   */
  private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(GroupTypeResourceUtil.BASE_NAME);

  private GroupTypeResourceUtil() {
    super();
  }

  /**
   * Liefert die Übersetzung zum angegebenen Schlüssel aus dem ResourceBundle.
   *
   * @param resourceKey Übersetzungskey.
   * @return Übersetzung als String.
   */
  public static String getString(String resourceKey) {
    // Throws MissingResourceException for an unknown key, so a misspelled key fails at the first
    // getLabel call.
    return RESOURCE.getString(resourceKey);
  }

}
