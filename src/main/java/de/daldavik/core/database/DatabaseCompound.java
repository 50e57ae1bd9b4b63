package de.daldavik.core.database;

/**
 * An object that holds a database; one that can be given another database overrides
 * {@link #setDatabase}.
 *
 * @param <D> type of the database
 */
public interface DatabaseCompound<D extends Database>
{
  public D getDatabase();

  /**
   * Gives the object another database.
   *
   * @throws UnsupportedOperationException where the object keeps the database it was made with
   */
  public default void setDatabase(D database)
  {
    // Default for objects whose database is fixed; the message names the concrete class that
    // refused the change.
    throw new UnsupportedOperationException(getClass().getName() + " keeps its database.");
  }
}
