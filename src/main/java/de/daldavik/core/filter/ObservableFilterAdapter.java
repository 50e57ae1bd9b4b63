package de.daldavik.core.filter;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * An {@link ObservableFilter} made of a predicate; it is on from the start.
 *
 * @param <T> type of the filtered objects
 */
public class ObservableFilterAdapter<T> extends ObservableFilter<T>
{
  private final Predicate<? super T> predicate;

  /**
   * Copy-on-write, so a listener may add or remove listeners while being notified.
   */
  private final List<ObservableFilterListener<T>> listeners = new CopyOnWriteArrayList<>();

  /**
   * Volatile, so test sees a switch made on another thread.
   */
  private volatile boolean enabled = true;

  public ObservableFilterAdapter(Predicate<? super T> predicate)
  {
    this.predicate = Objects.requireNonNull(predicate);
  }

  @Override
  public boolean test(T t)
  {
    // A disabled filter returns true before the predicate, which is then never called.
    return(!this.enabled || this.predicate.test(t));
  }

  @Override
  public boolean isEnabled()
  {
    return(this.enabled);
  }

  /**
   * Switches the filter; a change is told to the listeners.
   */
  @Override
  public void setEnabled(boolean enabled)
  {
    // Setting the current state again tells nobody. The state is changed before notifying, so
    // listeners see the new value.
    if(this.enabled != enabled)
    {
      this.enabled = enabled;
      this.listeners.forEach(l -> l.filterChanged(this));
    }
  }

  @Override
  public void addFilterListener(ObservableFilterListener<T> listener)
  {
    this.listeners.add(listener);
  }

  @Override
  public void removeFilterListener(ObservableFilterListener<T> listener)
  {
    this.listeners.remove(listener);
  }
}
