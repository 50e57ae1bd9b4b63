package de.daldavik.core.app;

import javax.swing.ToolTipManager;

/**
 * The delays of the program's tooltips, as the Swing tooltip manager holds them.
 */
public final class ToolTipDelay
{
  private static final ToolTipDelay INSTANCE = new ToolTipDelay();

  private ToolTipDelay()
  {
  }

  public static ToolTipDelay getInstance()
  {
    return(INSTANCE);
  }

  /**
   * Milliseconds the mouse rests before a tooltip shows.
   */
  public int getCurrentInitialDelay()
  {
    return(ToolTipManager.sharedInstance().getInitialDelay());
  }
}
