package de.daldavik.core.app.data.properties;

/**
 * The key of a property of data; keys of the same name are the same key.
 *
 * @param <T> type of the property's value
 */
@FunctionalInterface
public interface DataPropertyKey<T>
{
  /**
   * Properties are stored and found by this name alone.
   */
  public String getName();
}
