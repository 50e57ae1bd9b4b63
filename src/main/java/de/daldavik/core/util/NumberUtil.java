package de.daldavik.core.util;

/**
 * Number helpers.
 */
public final class NumberUtil
{
  private NumberUtil()
  {
  }

  /**
   * The number the text gives, surrounding blanks ignored, or the default for null or any other
   * text.
   */
  public static int parseInt(String text, int defaultValue)
  {
    if(text == null)
    {
      return(defaultValue);
    }

    try
    {
      // " 42 " gives 42. Values outside the int range, such as "3000000000", give the default.
      return(Integer.parseInt(text.trim()));
    }
    catch(NumberFormatException e)
    {
      return(defaultValue);
    }
  }
}
