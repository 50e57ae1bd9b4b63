package de.daldavik.core.database;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Iterates over ids, one at a time or in batches of at most {@link #BATCH_SIZE} as a comma-separated
 * list for an SQL "IN (...)" clause, so that no list grows past the database's limit.
 *
 * @param <T> type of the ids
 */
public class IdIterator<T> implements Iterator<T>
{
  public static final int BATCH_SIZE = 1000;

  private final Iterator<T> ids;

  public IdIterator(Stream<T> ids)
  {
    // The stream is read lazily through one iterator, so next and nextIds share it and may be
    // mixed.
    this.ids = ids.iterator();
  }

  @Override
  public boolean hasNext()
  {
    return(this.ids.hasNext());
  }

  @Override
  public T next()
  {
    return(this.ids.next());
  }

  /**
   * The next batch of ids, joined by commas.
   */
  public String nextIds()
  {
    // An exhausted iterator throws rather than returning an empty string, which would make an
    // empty "IN ()".
    if(!this.ids.hasNext())
    {
      throw new NoSuchElementException();
    }

    Stream.Builder<String> batch = Stream.builder();

    // At most BATCH_SIZE ids per call: 2500 ids give batches of 1000, 1000 and 500.
    for(int i = 0;i < BATCH_SIZE && this.ids.hasNext();i++)
    {
      batch.add(String.valueOf(this.ids.next()));
    }

    return(batch.build().collect(Collectors.joining(",")));
  }
}
