package de.daldavik.core.database;

import de.daldavik.core.database.methods.DatabaseMethods;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A JDBC database session: connect and disconnect with listeners, a cache of prepared and callable
 * statements by key, transactions, and a registry of {@link DatabaseMethods} by class.
 */
public class Database
{
  protected static final Logger LOGGER = Logger.getLogger(Database.class.getName());

  private final List<DatabaseListener> listeners = new CopyOnWriteArrayList<>();

  private final Map<Class<?>,DatabaseMethods> methods = new LinkedHashMap<>();

  private DatabaseInfo databaseInfo;

  private DatabaseConnection databaseConnection;

  private boolean transaction;

  public Database()
  {
  }

  /**
   * Wraps an open JDBC connection.
   */
  public Database(Connection connection)
  {
    this.databaseConnection = new DatabaseConnection(connection);
  }

  /**
   * Keeps the connection parameters; {@link #connect(DatabaseInfo)} opens the connection.
   */
  public Database(DatabaseInfo databaseInfo)
  {
    this.databaseInfo = databaseInfo;
  }

  public static void loadDriver(String driverClass) throws ClassNotFoundException
  {
    Class.forName(driverClass);
  }

  /*-------------------------------------------------------------------------------------------------------------------
   *  Verbindung
   *-----------------------------------------------------------------------------------------------------------------*/

  /**
   * Loads the driver the info names and opens the connection; a failure is told to the listeners
   * with its message and gives false.
   */
  public boolean connect(DatabaseInfo databaseInfo)
  {
    if(this.isConnected())
    {
      this.disconnect();
    }

    this.databaseInfo = databaseInfo;
    this.listeners.forEach(l -> l.databaseConnect(this));

    try
    {
      if(databaseInfo.getDriverManager() != null)
      {
        loadDriver(databaseInfo.getDriverManager());
      }

      Connection connection = DriverManager.getConnection(databaseInfo.getUrl(),databaseInfo.getUser(),databaseInfo.getPasswd());
      this.databaseConnection = new DatabaseConnection(connection);
    }
    catch(ClassNotFoundException | SQLException | RuntimeException e)
    {
      LOGGER.log(Level.WARNING,e.getLocalizedMessage(),e);
      String message = e instanceof SQLException ? e.getLocalizedMessage() : e.toString();
      this.listeners.forEach(l -> l.databaseConnectingError(this,message));
      return(false);
    }

    this.listeners.forEach(l -> l.databaseConnected(this));
    return(true);
  }

  public void disconnect()
  {
    if(this.databaseConnection == null)
    {
      return;
    }

    this.listeners.forEach(l -> l.databaseDisconnect(this));
    this.clearConnection();
    this.listeners.forEach(l -> l.databaseDisconnected(this));
  }

  /**
   * Closes the cached statements and the connection; subclasses reset their own state first.
   */
  protected void clearConnection()
  {
    DatabaseConnection dbc = this.databaseConnection;

    if(dbc != null)
    {
      dbc.removePreparedStatements();

      try
      {
        dbc.getConnection().close();
      }
      catch(SQLException e)
      {
        LOGGER.log(Level.WARNING,e.getLocalizedMessage(),e);
      }
    }

    this.databaseConnection = null;
    this.transaction = false;
  }

  public boolean isConnected()
  {
    try
    {
      return(this.databaseConnection != null && this.databaseConnection.isConnected());
    }
    catch(SQLException e)
    {
      return(false);
    }
  }

  public DatabaseInfo getDatabaseInfo()
  {
    return(this.databaseInfo);
  }

  public DatabaseConnection getDatabaseConnection()
  {
    return(this.databaseConnection);
  }

  /**
   * The user of the session: the one of the connection parameters, else the one the driver reports.
   */
  public String getUser()
  {
    if(this.databaseInfo != null && this.databaseInfo.getUser() != null)
    {
      return(this.databaseInfo.getUser());
    }

    try
    {
      return(this.databaseConnection != null ? this.databaseConnection.getConnection().getMetaData().getUserName() : null);
    }
    catch(SQLException e)
    {
      return(null);
    }
  }

  public void addDatabaseListener(DatabaseListener listener)
  {
    this.listeners.add(listener);
  }

  public void removeDatabaseListener(DatabaseListener listener)
  {
    this.listeners.remove(listener);
  }

  /*-------------------------------------------------------------------------------------------------------------------
   *  Anweisungen
   *-----------------------------------------------------------------------------------------------------------------*/

  private DatabaseConnection connection() throws SQLException
  {
    if(this.databaseConnection == null)
    {
      throw new SQLException("Database is not connected.");
    }

    return(this.databaseConnection);
  }

  /**
   * A new statement on each call; the caller closes it.
   */
  public Statement createStatement() throws SQLException
  {
    return(this.connection().createStatement());
  }

  /**
   * The statement cached under the key, prepared from the SQL on first request.
   */
  public PreparedStatement getPreparedStatement(String key, String sql) throws SQLException
  {
    return(this.connection().getPreparedStatement(key,sql));
  }

  public PreparedStatement getPreparedStatement(String key, String sql, int resultSetType, int resultSetConcurrency) throws SQLException
  {
    return(this.connection().getPreparedStatement(key,sql,resultSetType,resultSetConcurrency));
  }

  /**
   * The callable statement cached under the key, prepared from the SQL on first request.
   */
  public CallableStatement prepareCall(String key, String sql) throws SQLException
  {
    return(this.connection().prepareCall(key,sql));
  }

  public void removePreparedStatement(String key)
  {
    if(this.databaseConnection != null)
    {
      try
      {
        this.databaseConnection.removePreparedStatement(key);
      }
      catch(SQLException e)
      {
        LOGGER.log(Level.FINE,e.getLocalizedMessage(),e);
      }
    }
  }

  public void removePreparedStatements()
  {
    if(this.databaseConnection != null)
    {
      this.databaseConnection.removePreparedStatements();
    }
  }

  /*-------------------------------------------------------------------------------------------------------------------
   *  Transaktionen
   *-----------------------------------------------------------------------------------------------------------------*/

  /**
   * Switches auto-commit off until the transaction is committed or rolled back.
   */
  public void startTransaction()
  {
    try
    {
      this.connection().setAutoCommit(false);
      this.transaction = true;
    }
    catch(SQLException e)
    {
      LOGGER.log(Level.SEVERE,e.getLocalizedMessage(),e);
    }
  }

  public void commitTransaction()
  {
    this.endTransaction(true);
  }

  public void rollbackTransaction()
  {
    this.endTransaction(false);
  }

  /**
   * A commit the database refuses rolls the transaction back and is thrown to the caller.
   */
  private void endTransaction(boolean commit)
  {
    SQLException refused = null;

    try
    {
      DatabaseConnection dbc = this.connection();

      if(!dbc.getAutoCommit())
      {
        if(commit)
        {
          try
          {
            dbc.getConnection().commit();
          }
          catch(SQLException e)
          {
            refused = e;
            dbc.getConnection().rollback();
          }
        }
        else
        {
          dbc.getConnection().rollback();
        }

        dbc.setAutoCommit(true);
      }
    }
    catch(SQLException e)
    {
      LOGGER.log(Level.SEVERE,e.getLocalizedMessage(),e);
    }
    finally
    {
      this.transaction = false;
    }

    if(refused != null)
    {
      throw new IllegalStateException(refused.getLocalizedMessage(),refused);
    }
  }

  /**
   * Whether a transaction was started and is not ended yet.
   */
  public boolean isTransactionSupport()
  {
    return(this.transaction && this.isConnected());
  }

  /*-------------------------------------------------------------------------------------------------------------------
   *  Methodenregister
   *-----------------------------------------------------------------------------------------------------------------*/

  @SuppressWarnings("unchecked")
  public synchronized <T extends DatabaseMethods> T getDatabaseMethods(Class<T> type)
  {
    return((T)this.methods.get(type));
  }

  public synchronized <T extends DatabaseMethods> T addDatabaseMethods(T databaseMethods)
  {
    this.methods.put(databaseMethods.getClass(),databaseMethods);
    return(databaseMethods);
  }

  public synchronized void removeDatabaseMethods(DatabaseMethods databaseMethods)
  {
    this.methods.values().remove(databaseMethods);
  }
}
