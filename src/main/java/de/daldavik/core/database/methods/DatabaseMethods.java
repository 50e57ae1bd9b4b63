package de.daldavik.core.database.methods;

import de.daldavik.core.database.Database;

/**
 * Base of a group of SQL methods bound to one {@link Database}; an instance is registered at the
 * database with {@link Database#addDatabaseMethods} and found again by its class.
 */
public abstract class DatabaseMethods
{
  /**
   * Fixed at construction; an instance serves only the database it was made for.
   */
  private final Database database;

  public DatabaseMethods(Database database)
  {
    this.database = database;
  }

  public Database getDatabase()
  {
    return(this.database);
  }
}
