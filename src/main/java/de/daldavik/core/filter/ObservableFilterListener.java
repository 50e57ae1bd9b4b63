package de.daldavik.core.filter;

/**
 * Told when a filter changed, so that what it filters is filtered again.
 *
 * @param <T> type of the filtered objects
 */
@FunctionalInterface
public interface ObservableFilterListener<T>
{
  /**
   * Receives the filter that changed, so one listener can serve several filters.
   */
  public void filterChanged(ObservableFilter<T> filter);
}
