package de.daldavik.core.util.language;

/**
 * English wording helpers.
 */
public final class EnglishUtil
{
  private EnglishUtil()
  {
  }

  /**
   * The ordinal of the number: 1st, 2nd, 3rd, 4th, 11th, 12th, 13th, 21st, ...
   */
  public static String getNumberSuffix(int number)
  {
    int n = Math.abs(number);
    String suffix;

    if(n % 100 >= 11 && n % 100 <= 13)
    {
      suffix = "th";
    }
    else
    {
      switch(n % 10)
      {
        case 1:
          suffix = "st";
          break;
        case 2:
          suffix = "nd";
          break;
        case 3:
          suffix = "rd";
          break;
        default:
          suffix = "th";
          break;
      }
    }

    return(number + suffix);
  }
}
