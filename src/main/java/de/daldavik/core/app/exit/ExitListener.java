package de.daldavik.core.app.exit;

/**
 * Told by {@link Exit} when the program ends: first {@link #beforeExit()} on all listeners, then
 * {@link #exit()} on all listeners.
 */
public abstract class ExitListener
{
  /**
   * Time to save state while everything is still open.
   */
  public void beforeExit()
  {
  }

  /**
   * Time to release resources.
   */
  public void exit()
  {
  }
}
