/*
 * Stores property values in an insertion-ordered map keyed by each key's name, so two key objects
 * with the same name reach one entry, and every method locks the instance. Values come back
 * wrapped in Optional, and null is never stored because setProperty turns a null value into a
 * removal.
 */
package de.daldavik.core.app.data.properties;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Keeps the properties of a piece of data by the names of their keys.
 */
public class DataPropertiesSupport implements DataProperties
{
  private final Map<String,Object> properties = new LinkedHashMap<>();

  @Override
  @SuppressWarnings("unchecked")
  public synchronized <T> Optional<T> getProperty(DataPropertyKey<T> key)
  {
    return(Optional.ofNullable((T)this.properties.get(key.getName())));
  }

  /**
   * Stores the value; null removes the property.
   */
  @Override
  public synchronized <T> void setProperty(DataPropertyKey<T> key, T value)
  {
    if(value == null)
    {
      this.properties.remove(key.getName());
    }
    else
    {
      this.properties.put(key.getName(),value);
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public synchronized <T> Optional<T> removeProperty(DataPropertyKey<T> key)
  {
    return(Optional.ofNullable((T)this.properties.remove(key.getName())));
  }

  /**
   * Whether all the keys have a value.
   */
  public synchronized boolean hasProperty(DataPropertyKey<?>... keys)
  {
    // With no keys given, allMatch yields true.
    return(Arrays.stream(keys).allMatch(k -> this.properties.containsKey(k.getName())));
  }

  public synchronized Stream<String> getDataPropertyKeyNames()
  {
    // The names are copied to a list while the lock is held, so the returned stream does not read
    // the map after the method returns.
    return(this.properties.keySet().stream().toList().stream());
  }

  @Override
  public synchronized String toString()
  {
    return(this.properties.toString());
  }
}
