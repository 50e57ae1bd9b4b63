package de.daldavik.core.database;

/**
 * Observer of a {@link Database}: connecting, connected, connecting error, disconnecting and
 * disconnected. Every callback has an empty default, so an implementation picks the ones it needs.
 */
public interface DatabaseListener
{
  /**
   * Each callback receives the database that fired it, so one listener can observe several
   * databases.
   */
  public default void databaseConnect(Database database)
  {
  }

  public default void databaseConnected(Database database)
  {
  }

  public default void databaseConnectingError(Database database, String message)
  {
  }

  public default void databaseDisconnect(Database database)
  {
  }

  public default void databaseDisconnected(Database database)
  {
  }
}
