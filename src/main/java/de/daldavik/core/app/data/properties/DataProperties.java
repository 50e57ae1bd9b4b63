package de.daldavik.core.app.data.properties;

import java.util.Optional;

/**
 * Data carrying properties under {@link DataPropertyKey}s.
 */
public interface DataProperties
{
  /**
   * Empty when the data has no value under the key.
   */
  public <T> Optional<T> getProperty(DataPropertyKey<T> key);

  public <T> void setProperty(DataPropertyKey<T> key, T value);

  /**
   * Removes the property and gives its former value.
   */
  public <T> Optional<T> removeProperty(DataPropertyKey<T> key);
}
