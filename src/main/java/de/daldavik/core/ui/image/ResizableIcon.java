package de.daldavik.core.ui.image;

import java.awt.Dimension;

import javax.swing.Icon;

/**
 * Icon that can be drawn in any size.
 */
public interface ResizableIcon extends Icon
{
  /**
   * Sets the size in which the icon is drawn from now on.
   */
  public void setDimension(Dimension dimension);
}
