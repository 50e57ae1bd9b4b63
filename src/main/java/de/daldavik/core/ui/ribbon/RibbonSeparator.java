package de.daldavik.core.ui.ribbon;

import java.awt.Dimension;

import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Line between the components of a band (vertical) or between the choices of a popup window
 * (horizontal).
 */
public class RibbonSeparator extends JSeparator
{
  private static final long serialVersionUID = 1L;

  public enum Align
  {
    HORIZONTAL,
    VERTICAL
  }

  public RibbonSeparator(Align align)
  {
    super(align == Align.VERTICAL ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
  }

  /**
   * A vertical line keeps some height in layouts that give the components their preferred size.
   */
  @Override
  public Dimension getPreferredSize()
  {
    Dimension size = super.getPreferredSize();

    if(this.getOrientation() == SwingConstants.VERTICAL)
    {
      // A vertical line is at least 6 wide and 24 high, so it stays visible in a FlowLayout row.
      size.width = Math.max(size.width,6);
      size.height = Math.max(size.height,24);
    }
    else
    {
      // A horizontal line keeps at least 6 of height; its width comes from the layout.
      size.height = Math.max(size.height,6);
    }

    return(size);
  }

  @Override
  public Dimension getMaximumSize()
  {
    Dimension size = this.getPreferredSize();

    // The line stretches only along its own direction, for example across a BoxLayout column.
    return(this.getOrientation() == SwingConstants.VERTICAL
      ? new Dimension(size.width,Short.MAX_VALUE)
      : new Dimension(Short.MAX_VALUE,size.height));
  }
}
