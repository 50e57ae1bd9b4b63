package de.daldavik.core.ui.ribbon;

import de.daldavik.core.ui.Statusbar;

/**
 * Status bar at the foot of a window with a ribbon.
 */
public class RibbonStatusbar extends Statusbar
{
  private static final long serialVersionUID = 1L;
}
