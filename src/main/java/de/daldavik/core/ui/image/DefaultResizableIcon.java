/*
 * Wraps an Icon and paints it stretched to the width and height set through setDimension, starting
 * from the wrapped icon's own size. Scaling is applied to a copy of the Graphics, so the caller's
 * transform stays untouched.
 */
package de.daldavik.core.ui.image;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * Makes any icon resizable: it is drawn scaled to the set size, at first its own size.
 */
public class DefaultResizableIcon implements ResizableIcon
{
  private final Icon icon;

  private int width;

  private int height;

  public DefaultResizableIcon(Icon icon)
  {
    this.icon = icon;
    this.width = icon.getIconWidth();
    this.height = icon.getIconHeight();
  }

  @Override
  public void setDimension(Dimension dimension)
  {
    this.width = dimension.width;
    this.height = dimension.height;
  }

  @Override
  public int getIconWidth()
  {
    return(this.width);
  }

  @Override
  public int getIconHeight()
  {
    return(this.height);
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y)
  {
    int iconWidth = this.icon.getIconWidth();
    int iconHeight = this.icon.getIconHeight();

    // When the sizes are the same, the icon is painted directly without any transform.
    if(iconWidth == this.width && iconHeight == this.height)
    {
      this.icon.paintIcon(c,g,x,y);
      return;
    }

    // A wrapped icon without area cannot be scaled, since its size is the divisor below.
    if(iconWidth <= 0 || iconHeight <= 0)
    {
      return;
    }

    Graphics2D g2 = (Graphics2D)g.create();

    try
    {
      g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      g2.translate(x,y);
      // For example, a 16x16 icon set to 32x24 is scaled by 2.0 horizontally and 1.5 vertically;
      // translating first keeps x and y unscaled.
      g2.scale((double)this.width / iconWidth,(double)this.height / iconHeight);
      this.icon.paintIcon(c,g2,0,0);
    }
    finally
    {
      g2.dispose();
    }
  }
}
