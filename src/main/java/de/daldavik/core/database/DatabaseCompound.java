package de.daldavik.core.database;

/**
 * An object that holds a database.
 *
 * @param <D> type of the database
 */
public interface DatabaseCompound<D extends Database>
{
  public D getDatabase();
}
