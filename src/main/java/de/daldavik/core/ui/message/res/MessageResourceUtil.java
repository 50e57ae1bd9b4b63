package de.daldavik.core.ui.message.res;

import de.daldavik.core.util.FileUtil;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the core, read from the bundle {@code res} of this package by the names of
 * the constants.
 */
public enum MessageResourceUtil
{
  RESTRICTION_ERROR;

  private static final String BASE_NAME = FileUtil.getPackagePath(MessageResourceUtil.class.getName()) + "/res";

  /**
   * The text of this message; the key, if the bundle does not hold it.
   */
  public String getString()
  {
    try
    {
      // ResourceBundle caches the bundle, so looking it up on every call stays cheap.
      return(ResourceBundle.getBundle(BASE_NAME).getString(this.name()));
    }
    catch(MissingResourceException e)
    {
      // A missing bundle throws this as well, so the key is shown then too.
      return(this.name());
    }
  }
}
