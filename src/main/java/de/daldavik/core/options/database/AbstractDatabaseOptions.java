package de.daldavik.core.options.database;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseListener;
import de.daldavik.core.options.Options;

/**
 * Settings kept in the database for the user, under the name of an application and a key. Once a
 * database is set they are loaded from it, and loaded again whenever it connects anew.
 */
public abstract class AbstractDatabaseOptions extends Options
{
  private final String applicationName;

  private final String optionKey;

  private final DatabaseListener databaseListener = new DatabaseListener()
  {
    @Override
    public void databaseConnected(Database database)
    {
      // Reloads from the database on every connect, with this object's application name and key.
      loadOptions(database,getApplicationName(),getOptionKey());
    }
  };

  private Database database;

  protected AbstractDatabaseOptions(String applicationName, String optionKey)
  {
    this.applicationName = applicationName;
    this.optionKey = optionKey;
  }

  public String getApplicationName()
  {
    return(this.applicationName);
  }

  public String getOptionKey()
  {
    return(this.optionKey);
  }

  /**
   * Takes the settings from the database: loads them now if it is connected, and on each connect.
   */
  public void setDatabase(Database database)
  {
    // Setting the same database again adds no second listener and does not reload.
    if(this.database == database)
    {
      return;
    }

    if(this.database != null)
    {
      // Detached first, so connects of the old database no longer reload these settings.
      this.database.removeDatabaseListener(this.databaseListener);
    }

    this.database = database;

    if(database != null)
    {
      database.addDatabaseListener(this.databaseListener);

      // A database that is already connected fires no connect event for the new listener, so the
      // settings are loaded here.
      if(database.isConnected())
      {
        this.loadOptions(database,this.applicationName,this.optionKey);
      }
    }
  }

  /**
   * Called both from setDatabase and from the listener on each connect.
   */
  public abstract void loadOptions(Database database, String applicationName, String optionKey);

  public abstract void saveOptions(Database database, String applicationName, String optionKey);
}
