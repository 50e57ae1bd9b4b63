package de.daldavik.core.filter;

import java.util.function.Predicate;

/**
 * A filter that can be switched on and off and that tells its listeners when it changed. A filter
 * that is off lets every object pass.
 *
 * @param <T> type of the filtered objects
 */
public abstract class ObservableFilter<T> implements Predicate<T>
{
  /**
   * When false, test has to accept every object, whatever the filter's own condition.
   */
  public abstract boolean isEnabled();

  public abstract void setEnabled(boolean enabled);

  /**
   * Listeners are told whenever the filter changes.
   */
  public abstract void addFilterListener(ObservableFilterListener<T> listener);

  public abstract void removeFilterListener(ObservableFilterListener<T> listener);
}
