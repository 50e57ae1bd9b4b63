/*
 * Runs an HSQLDB server in Oracle syntax mode for the whole class. It logs on through
 * IfcaApplication.login by alias and queries the connection. It also checks that a connect to a
 * port with no server fails and reports one error to a DatabaseListener.
 */
package de.daldavik.infocable.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseInfo;
import de.daldavik.core.database.DatabaseListener;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.hsqldb.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The logon path: the alias of dbalias.properties gives the Oracle URL, which reaches the database
 * stand-in through Database.connect; a refused connect reaches the listener.
 */
class IfcaApplicationLogonTest
{
  private static Server server;

  @BeforeAll
  static void startServer() throws Exception
  {
    // Port 15221 and the in-memory database ifca are what the aliases must reach; the silent
    // setting and the null log writer keep the server quiet.
    server = new Server();
    server.setSilent(true);
    server.setLogWriter(null);
    server.setPort(15221);
    server.setDatabaseName(0,"ifca");
    server.setDatabasePath(0,"mem:ifca");
    server.start();

    try(Connection c = DriverManager.getConnection("jdbc:hsqldb:hsql://localhost:15221/ifca","SA","");
        Statement s = c.createStatement())
    {
      // Oracle syntax lets the later select 1 from dual run.
      s.execute("SET DATABASE SQL SYNTAX ORA TRUE");
      s.execute("CREATE SCHEMA INFOCABLE AUTHORIZATION DBA");
    }
  }

  @AfterAll
  static void stopServer()
  {
    server.stop();
  }

  @Test
  void aliasConnectsThroughOracleUrlInBothPortForms() throws Exception
  {
    IfcaApplication app = new IfcaApplication(new String[0]);

    for(String alias : new String[] {"test","twoports"})
    {
      Database database = new Database();
      // No parent component is passed; the returned info names the alias and holds an Oracle thin
      // URL even though the server is HSQLDB.
      DatabaseInfo dbi = app.login(null,database,alias,"SA","");

      assertNotNull(dbi);
      assertEquals(alias,dbi.getName());
      assertTrue(dbi.getUrl().startsWith("jdbc:oracle:thin:@"),dbi.getUrl());
      assertTrue(database.isConnected());

      try(Statement s = database.createStatement();ResultSet rs = s.executeQuery("select 1 from dual"))
      {
        assertTrue(rs.next());
      }

      // Each database is disconnected before the next alias, which keeps the two logons apart.
      database.disconnect();
      assertFalse(database.isConnected());
    }

    // The arguments are host, service and port, yet the URL puts the port before the service: h, s
    // and 1521 give @//h:1521/s.
    assertEquals("jdbc:oracle:thin:@//h:1521/s",app.patchURL("h","s","1521"));
  }

  @Test
  void failedConnectReachesListener()
  {
    List<String> errors = new ArrayList<>();
    Database database = new Database();
    database.addDatabaseListener(new DatabaseListener()
    {
      @Override
      public void databaseConnectingError(Database db, String message)
      {
        errors.add(message);
      }
    });

    // No server listens on port 15229 in this test, so the connect is refused.
    DatabaseInfo dbi = new DatabaseInfo("oracle.jdbc.driver.OracleDriver","jdbc:oracle:thin:@//localhost:15229/ifca","SA","");

    assertFalse(database.connect(dbi));
    assertFalse(database.isConnected());
    // Exactly one error message reaches the listener for the one failed attempt.
    assertEquals(1,errors.size());
  }
}
