package de.daldavik.infocable.database;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.core.app.Version;
import de.daldavik.core.database.DatabaseInfo;
import de.daldavik.core.ui.ribbon.RibbonStatusbar;
import de.daldavik.infocable.database.methods.ProjectMethods;
import de.daldavik.infocable.model.Planning;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.ConnectionSupport;
import de.daldavik.infocable.modules.connections.ConnectionSupportImpl;

import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import oracle.server.StandInDatabase;

import org.hsqldb.Database;
import org.hsqldb.server.Server;

/**
 * The program's database on the Oracle stand-in, for tests of the database layer: starts the
 * stand-in in this JVM on a new database in the test's directory (alias "database" of the test
 * dbalias.properties) with the user IFCA, the project "Projekt", its BEZ planning and the PLV
 * planning on it, and connects the program through the Oracle driver and the thin URL, as at its
 * logon. One test class at a time logs on before all its tests and off after them.
 */
public final class StandInTestSupport
{
  private static Server server;

  private static IfcaDatabase database;

  private static ConnectionSupport earlierConnectionSupport;

  private static ConnectionSupport connectionSupport;

  private StandInTestSupport()
  {
  }

  /**
   * Starts the stand-in on a new database in the directory and gives the program's database,
   * connected to it as the user IFCA.
   */
  public static IfcaDatabase logOn(Path dir) throws Exception
  {
    server = StandInDatabase.start("--alias","database","--dir",dir.toString(),"--user","ifca","--password","ifca");
    Version.createCurrentVersion(new Version("infocable","1.0"));
    database = new IfcaDatabase();
    // A false return from connect fails the class's setup, so no test runs against an unconnected
    // database.
    assertTrue(database.connect(new DatabaseInfo("oracle.jdbc.driver.OracleDriver",
      "jdbc:oracle:thin:@//localhost:15232/ifca","ifca","ifca")));
    return(database);
  }

  /**
   * Disconnects the program's database and shuts the stand-in and its database down, without a
   * checkpoint: a new start on the directory reads what was written from the database's log.
   */
  public static void logOff()
  {
    // a main window opened since has set its own support
    if(connectionSupport != null && ConnectionModule.getInstance().getConnectionSupport() == connectionSupport)
    {
      ConnectionModule.getInstance().setConnectionSupport(earlierConnectionSupport);
    }
    // Cleared so that a second log-off without a new useConnectionSupport leaves the module's
    // support alone.
    connectionSupport = null;
    database.disconnect();
    server.shutdownWithCatalogs(Database.CLOSEMODE_IMMEDIATELY);
  }

  /**
   * Gives the connection module a support on the database, as the program's start does; the
   * log-off gives the earlier one back.
   */
  public static void useConnectionSupport()
  {
    // Kept so that the log-off can give it back. A second call before the log-off keeps the first
    // support made here as the earlier one.
    earlierConnectionSupport = ConnectionModule.getInstance().getConnectionSupport();
    connectionSupport = new ConnectionSupportImpl(database,new RibbonStatusbar());
    ConnectionModule.getInstance().setConnectionSupport(connectionSupport);
  }

  /**
   * The plannings of the user's first project as the logon lists them, the BEZ planning first.
   */
  public static List<Planning> getPlannings() throws SQLException
  {
    ProjectMethods projects = ProjectMethods.getInstance(database);
    // Throws IndexOutOfBoundsException when the user has no project.
    return(projects.getPlannings(projects.getProjects().get(0)));
  }

  /**
   * Runs the statement with the values as its parameters.
   */
  public static void update(String sql, Object... values) throws SQLException
  {
    try(PreparedStatement ps = prepare(sql,values))
    {
      ps.executeUpdate();
    }
  }

  /**
   * The number in the first column of the query's first row, with the values as its parameters;
   * -1 when there is no row.
   */
  public static long queryLong(String sql, Object... values) throws SQLException
  {
    try(PreparedStatement ps = prepare(sql,values); ResultSet rs = ps.executeQuery())
    {
      // The -1 stands only for a missing row. An SQL NULL in the first column reads as 0, because
      // that is what getLong returns for NULL.
      return(rs.next() ? rs.getLong(1) : -1);
    }
  }

  /**
   * Runs the statements in turn, the tables marked with '~' in those of the current planning.
   */
  public static void execute(String... statements) throws SQLException
  {
    try(Statement s = database.createStatement())
    {
      for(String sql : statements)
      {
        // Only this path rewrites '~' tables through prepareSql. SQL passed to update and
        // queryLong must name its tables directly.
        s.execute(database.prepareSql(sql));
      }
    }
  }

  private static PreparedStatement prepare(String sql, Object... values) throws SQLException
  {
    // The statement is not closed here. The caller's try-with-resources owns it.
    PreparedStatement ps = database.getDatabaseConnection().getConnection().prepareStatement(sql);

    for(int i = 0; i < values.length; i++)
    {
      // JDBC parameters count from 1, so values[0] binds to the first '?'.
      ps.setObject(i + 1,values[i]);
    }

    return(ps);
  }
}
