/*
 * Wraps one JDBC connection and keeps prepared and callable statements in a single map by key, so
 * callers running the same SQL again reuse one statement. The key methods, the removal methods and
 * the map share this object's monitor through synchronized, while the plain delegating methods
 * take no lock. A statement found closed under its key is prepared anew from the SQL passed and
 * replaces the entry. Removing all statements closes each one and empties the map but leaves the
 * connection open.
 */
package de.daldavik.core.database;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An open JDBC connection with a cache of prepared statements: one statement per key, prepared on
 * first request and handed out again for the same key until it is removed.
 */
public class DatabaseConnection
{
  private static final Logger LOGGER = Logger.getLogger(DatabaseConnection.class.getName());

  private final Connection connection;

  /**
   * Insertion order is kept, so removePreparedStatements closes statements in the order they were
   * first cached; prepared and callable statements share one key space.
   */
  private final Map<String,PreparedStatement> statements = new LinkedHashMap<>();

  public DatabaseConnection(Connection connection)
  {
    this.connection = connection;
  }

  public Connection getConnection()
  {
    return(this.connection);
  }

  public boolean isConnected() throws SQLException
  {
    // The null check comes first, so a wrapper made without a connection reports false instead of
    // throwing.
    return(this.connection != null && !this.connection.isClosed());
  }

  public Statement createStatement() throws SQLException
  {
    return(this.connection.createStatement());
  }

  /**
   * The cached statement of the key, or null when none was prepared under it.
   */
  public synchronized PreparedStatement getPreparedStatement(String key)
  {
    // Neither prepares nor checks for a closed statement, so a closed one can be returned.
    return(this.statements.get(key));
  }

  public synchronized PreparedStatement getPreparedStatement(String key, String sql) throws SQLException
  {
    PreparedStatement ps = this.statements.get(key);

    // The SQL only matters when preparing: a later call with the same key but other SQL gets the
    // statement of the first SQL until that one is closed or removed.
    if(ps == null || ps.isClosed())
    {
      ps = this.connection.prepareStatement(sql);
      this.statements.put(key,ps);
    }

    return(ps);
  }

  public synchronized PreparedStatement getPreparedStatement(String key, String sql, int resultSetType, int resultSetConcurrency) throws SQLException
  {
    PreparedStatement ps = this.statements.get(key);

    if(ps == null || ps.isClosed())
    {
      // The result set type and concurrency also apply only here; a cached statement keeps the
      // values it was first prepared with.
      ps = this.connection.prepareStatement(sql,resultSetType,resultSetConcurrency);
      this.statements.put(key,ps);
    }

    return(ps);
  }

  /**
   * The callable statement cached under the key, prepared from the SQL on first request.
   */
  public synchronized CallableStatement prepareCall(String key, String sql) throws SQLException
  {
    PreparedStatement ps = this.statements.get(key);

    // instanceof is false for null, so this covers a missing key as well as a plain prepared
    // statement cached under the same key, which is replaced by a callable one.
    if(!(ps instanceof CallableStatement) || ps.isClosed())
    {
      ps = this.connection.prepareCall(sql);
      this.statements.put(key,ps);
    }

    return((CallableStatement)ps);
  }

  public synchronized void removePreparedStatement(String key) throws SQLException
  {
    // The entry is removed before closing, so it is gone from the map even when close throws.
    PreparedStatement ps = this.statements.remove(key);

    if(ps != null)
    {
      ps.close();
    }
  }

  public synchronized void removePreparedStatements()
  {
    for(PreparedStatement ps : this.statements.values())
    {
      try
      {
        ps.close();
      }
      catch(SQLException e)
      {
        // A failing close is only logged and the loop goes on, so one bad statement does not stop
        // the others from being closed.
        LOGGER.log(Level.FINE,e.getLocalizedMessage(),e);
      }
    }

    this.statements.clear();
  }

  public boolean getAutoCommit() throws SQLException
  {
    return(this.connection.getAutoCommit());
  }

  public void setAutoCommit(boolean autoCommit) throws SQLException
  {
    this.connection.setAutoCommit(autoCommit);
  }
}
