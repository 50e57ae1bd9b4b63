package de.daldavik.core.util;

import java.awt.Color;

/**
 * Color helpers.
 */
public final class ColorUtil
{
  /**
   * Share of the way to white a brighter color goes.
   */
  private static final float FACTOR = 0.3f;

  private ColorUtil()
  {
  }

  /**
   * The color moved towards white, keeping its alpha; unlike {@link Color#brighter()} this also
   * lightens black and dark, saturated colors.
   */
  public static Color brighter(Color color)
  {
    return(new Color(lighten(color.getRed()),lighten(color.getGreen()),lighten(color.getBlue()),color.getAlpha()));
  }

  private static int lighten(int value)
  {
    // Moves the channel 30% of its distance to 255. For example, 0 gives 77 (76.5 rounded) and 200
    // gives 217 (216.5 rounded).
    return(Math.min(255,Math.round(value + (255 - value) * FACTOR)));
  }
}
