package de.daldavik.core.app.config;

import javax.swing.JComponent;

/**
 * A page of the program's settings: a named pane whose values are applied or dropped together.
 */
public interface ConfigOptionPane
{
  /**
   * The title of the page.
   */
  public String getName();

  /**
   * The component that shows the page's values; apply and cancel act on what it shows.
   */
  public JComponent getPane();

  /**
   * Whether the values on the page may be applied.
   */
  public boolean isOptionValid();

  /**
   * Keeps the values shown on the page.
   */
  public void apply();

  /**
   * Drops changed values and shows the kept ones again.
   */
  public void cancel();
}
