package de.daldavik.core.ui;

/**
 * A window or component whose input can be blocked for a while, for example during a long job.
 */
public interface Disableable
{
  public boolean isDisabled();

  /**
   * Blocks (true) or releases (false) the input.
   */
  public void setDisabled(boolean disabled);
}
