/*
 * Paints a greyed copy of another icon. The icon is rendered into an image on the first paint, and
 * that image is reused afterwards; the reported size is always the wrapped icon's.
 */
package de.daldavik.core.ui.image;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.GrayFilter;
import javax.swing.Icon;

/**
 * Grey, lightened form of an icon, as shown for disabled components.
 */
public class DisabledIcon implements Icon
{
  private final Icon icon;

  private transient Image image;

  public DisabledIcon(Icon icon)
  {
    this.icon = icon;
  }

  @Override
  public int getIconWidth()
  {
    return(this.icon.getIconWidth());
  }

  @Override
  public int getIconHeight()
  {
    return(this.icon.getIconHeight());
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y)
  {
    if(this.image == null)
    {
      // BufferedImage needs positive sizes, so an empty icon yields a 1x1 image.
      int width = Math.max(1,this.getIconWidth());
      int height = Math.max(1,this.getIconHeight());
      BufferedImage buffer = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
      Graphics2D bg = buffer.createGraphics();

      try
      {
        this.icon.paintIcon(c,bg,0,0);
      }
      finally
      {
        bg.dispose();
      }

      // Kept for later paints, so later changes in how the wrapped icon paints are not shown.
      this.image = GrayFilter.createDisabledImage(buffer);
    }

    g.drawImage(this.image,x,y,c);
  }
}
