package de.daldavik.core.ui.image;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Icons drawn on top of each other, the first at the bottom. Each layer has an alignment made of
 * the flags {@link #CENTER}, {@link #LEFT}, {@link #RIGHT}, {@link #BOTTOM} and {@link #TOP}
 * (for example 12 = bottom right); a direction without a flag is centred. The layered icon is as
 * large as its largest layer.
 */
public class LayeredIcon implements Icon
{
  private static final int CENTER = 1;

  private static final int LEFT = 2;

  private static final int RIGHT = 4;

  private static final int BOTTOM = 8;

  private static final int TOP = 16;

  private final Icon[] icons;

  private final int[] alignments;

  private final int width;

  private final int height;

  public LayeredIcon(Icon[] icons, int[] alignments)
  {
    if(icons.length != alignments.length)
    {
      throw new IllegalArgumentException(icons.length + " != " + alignments.length);
    }

    // Copies of the arrays, so the caller can reuse them. The icons themselves are shared.
    this.icons = icons.clone();
    this.alignments = alignments.clone();

    int w = 0;
    int h = 0;

    // Null layers are allowed; they are skipped and do not count for the size. No layers gives a
    // 0x0 icon.
    for(Icon icon : icons)
    {
      if(icon != null)
      {
        w = Math.max(w,icon.getIconWidth());
        h = Math.max(h,icon.getIconHeight());
      }
    }

    this.width = w;
    this.height = h;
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
    for(int i = 0; i < this.icons.length; i++)
    {
      Icon icon = this.icons[i];

      if(icon != null)
      {
        icon.paintIcon(c,g,x + this.offsetX(icon,this.alignments[i]),y + this.offsetY(icon,this.alignments[i]));
      }
    }
  }

  /**
   * Left edge of the layer within the icon.
   */
  int offsetX(Icon icon, int alignment)
  {
    // LEFT is checked before RIGHT, so a layer with both flags is placed at the left. CENTER is
    // never tested; it behaves like no flag.
    if((alignment & LEFT) != 0)
    {
      return(0);
    }

    if((alignment & RIGHT) != 0)
    {
      return(this.width - icon.getIconWidth());
    }

    // Rounds down. For example, a 16 wide layer in a 21 wide icon starts at 2.
    return((this.width - icon.getIconWidth()) / 2);
  }

  /**
   * Upper edge of the layer within the icon.
   */
  int offsetY(Icon icon, int alignment)
  {
    // TOP wins over BOTTOM when both are set.
    if((alignment & TOP) != 0)
    {
      return(0);
    }

    if((alignment & BOTTOM) != 0)
    {
      return(this.height - icon.getIconHeight());
    }

    return((this.height - icon.getIconHeight()) / 2);
  }
}
