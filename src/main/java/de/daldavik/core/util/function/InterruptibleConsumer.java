package de.daldavik.core.util.function;

/**
 * Takes two values in work that stops when its thread is interrupted.
 *
 * @param <T> type of the first value
 * @param <U> type of the second value
 */
@FunctionalInterface
public interface InterruptibleConsumer<T,U>
{
  public void accept(T t, U u) throws InterruptedException;
}
