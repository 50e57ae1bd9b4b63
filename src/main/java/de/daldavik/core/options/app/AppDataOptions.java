package de.daldavik.core.options.app;

import de.daldavik.core.app.AppData;

import java.beans.PropertyChangeListener;

/**
 * Settings kept in the user's {@link AppData}; their changes are told as property changes.
 */
public interface AppDataOptions
{
  /**
   * Reads the settings from appData; saveOption writes them back there.
   */
  public void loadOption(AppData appData);

  public void saveOption(AppData appData);

  public void addPropertyChangeListener(PropertyChangeListener listener);
}
