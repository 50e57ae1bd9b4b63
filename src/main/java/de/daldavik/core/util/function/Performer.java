package de.daldavik.core.util.function;

/**
 * A piece of work that may fail with an exception of the type.
 *
 * @param <E> type of the exception
 */
@FunctionalInterface
public interface Performer<E extends Throwable>
{
  public void perform() throws E;
}
