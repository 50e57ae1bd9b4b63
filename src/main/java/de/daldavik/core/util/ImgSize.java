package de.daldavik.core.util;

import java.awt.Dimension;

/**
 * The sizes icons are made in: small for menus, tables and buttons with text on the side, large
 * for ribbon buttons with the text below.
 */
public enum ImgSize
{
  SMALL(16),
  LARGE(32);

  private final int size;

  ImgSize(int size)
  {
    this.size = size;
  }

  /**
   * A new dimension of the size, so a caller may change it.
   */
  public Dimension getSize()
  {
    // Dimension is mutable, so each call makes a new one. For example, LARGE gives 32 x 32.
    return(new Dimension(this.size,this.size));
  }
}
