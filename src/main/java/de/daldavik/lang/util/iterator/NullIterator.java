package de.daldavik.lang.util.iterator;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An empty iterator that is also an empty iterable, for loops over something that is missing.
 *
 * @param <T> type of the elements
 */
public class NullIterator<T> implements Iterator<T>, Iterable<T>
{
  @Override
  public boolean hasNext()
  {
    return(false);
  }

  @Override
  public T next()
  {
    throw new NoSuchElementException();
  }

  @Override
  public Iterator<T> iterator()
  {
    // Every loop gets the same iterator; it holds no state that could be used up.
    return(this);
  }
}
