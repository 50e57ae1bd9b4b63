package de.daldavik.core.ui.ribbon;

/**
 * Where the window of a drop-down or choice button opens, relative to the button.
 */
public enum RibbonPopupWindowPosition
{
  /** Below the button, with the left edges in line. */
  LEFT
}
