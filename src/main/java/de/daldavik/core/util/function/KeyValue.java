package de.daldavik.core.util.function;

import java.util.Objects;

/**
 * A changeable pair of a key and a value.
 *
 * @param <K> type of the key
 * @param <V> type of the value
 */
public class KeyValue<K,V>
{
  private K key;

  private V value;

  public KeyValue(K key, V value)
  {
    this.key = key;
    this.value = value;
  }

  public K getKey()
  {
    return(this.key);
  }

  public void setKey(K key)
  {
    this.key = key;
  }

  public V getValue()
  {
    return(this.value);
  }

  public void setValue(V value)
  {
    this.value = value;
  }

  /**
   * Whether key and value are both set.
   */
  public boolean nonNull()
  {
    return(Objects.nonNull(this.key) && Objects.nonNull(this.value));
  }

  @Override
  public boolean equals(Object obj)
  {
    return(obj instanceof KeyValue && Objects.equals(this.key,((KeyValue<?,?>)obj).key) && Objects.equals(this.value,((KeyValue<?,?>)obj).value));
  }

  @Override
  public int hashCode()
  {
    return(Objects.hash(this.key,this.value));
  }

  @Override
  public String toString()
  {
    return(this.key + "=" + this.value);
  }
}
