package de.daldavik.core.ui.desktop;

import javax.swing.JInternalFrame;

/**
 * Listener for the internal frames of a {@link DesktopPane}; the callbacks do nothing unless
 * overridden.
 */
public abstract class JInternalFrameListener
{
  /**
   * A class rather than an interface, so a subclass overrides only the callbacks it needs.
   */
  public void internalFrameOpened(JInternalFrame internalFrame)
  {
  }

  public void internalFrameClosed(JInternalFrame internalFrame)
  {
  }

  public void internalFrameSelected(JInternalFrame internalFrame)
  {
  }
}
