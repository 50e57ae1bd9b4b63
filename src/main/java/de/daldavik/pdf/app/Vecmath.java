package de.daldavik.pdf.app;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number helpers for laying out pages.
 */
public interface Vecmath
{
  /**
   * Rounds half up to the given number of decimal places; a negative number rounds to tens,
   * hundreds and so on: round(2.46, 1) = 2.5, round(2460, -2) = 2500.
   */
  public default double round(double value, int decimals)
  {
    // NaN and the infinities have no BigDecimal form, so they are returned unchanged.
    if(Double.isNaN(value) || Double.isInfinite(value))
    {
      return(value);
    }

    // valueOf uses the double's shortest decimal text, so 2.45 rounds to 2.5.
    return(BigDecimal.valueOf(value).setScale(decimals,RoundingMode.HALF_UP).doubleValue());
  }
}
