package de.daldavik.core.util.function;

import java.util.function.UnaryOperator;

/**
 * Gives the object that stands for the given one, for instance the node that is picked instead of a
 * part of it.
 *
 * @param <T> type of the objects
 */
@FunctionalInterface
public interface ProxyFunction<T> extends UnaryOperator<T>
{
  /**
   * Whether an object stands for the given one.
   */
  public default boolean hasProxy(T t)
  {
    return(this.apply(t) != null);
  }

  /**
   * The object that stands for the given one, or null.
   */
  public default T getProxy(T t)
  {
    return(this.apply(t));
  }
}
