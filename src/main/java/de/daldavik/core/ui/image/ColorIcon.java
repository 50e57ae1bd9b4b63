/*
 * Paints a filled rectangle of a changeable colour with a dark grey outline, at a fixed size.
 */
package de.daldavik.core.ui.image;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Rectangle of one colour with a dark outline.
 */
public class ColorIcon implements Icon
{
  private final Dimension size;

  private Color color;

  public ColorIcon(Color color, Dimension size)
  {
    this.color = color;
    // Own copy, so a later change to the caller's Dimension does not resize the icon.
    this.size = new Dimension(size);
  }

  public void setColor(Color color)
  {
    this.color = color;
  }

  @Override
  public int getIconWidth()
  {
    return(this.size.width);
  }

  @Override
  public int getIconHeight()
  {
    return(this.size.height);
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y)
  {
    if(this.color != null)
    {
      g.setColor(this.color);
      g.fillRect(x,y,this.size.width,this.size.height);
    }

    g.setColor(Color.DARK_GRAY);
    // drawRect covers width+1 by height+1 pixels, so one is subtracted to keep the outline inside
    // the icon; for example, 16x16 spans pixels 0 to 15. A null colour leaves only the outline.
    g.drawRect(x,y,this.size.width - 1,this.size.height - 1);
  }
}
