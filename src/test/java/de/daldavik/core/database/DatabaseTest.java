/*
 * Runs Database against a fresh in-memory HSQLDB for each test, holding one table T of id and
 * name. The statement tests check that prepared and callable statements are cached by key and
 * closed on removal or disconnect. The transaction tests cover commit, rollback and a commit
 * refused through a proxy connection, reconnecting to the same URL to see which rows were kept.
 * The id batch tests split id streams into comma-separated lists for IN clauses, and insert reuses
 * one cached statement throughout each test.
 */
package de.daldavik.core.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.LongStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * The database session on an in-memory HSQLDB: one cached statement per key, transactions that
 * commit or roll back, and id batches for IN lists.
 */
class DatabaseTest
{
  /**
   * Static so that it outlives the new instance JUnit creates for each test; each increment names
   * a new database, so the create table in connect never meets an existing T.
   */
  private static final AtomicInteger COUNT = new AtomicInteger();

  private Database database;

  @BeforeEach
  void connect() throws SQLException
  {
    // The counter is incremented here, so a later COUNT.get() in the same test gives this test's
    // database URL.
    this.database = new Database(DriverManager.getConnection("jdbc:hsqldb:mem:core" + COUNT.incrementAndGet(),"SA",""));

    try(Statement s = this.database.createStatement())
    {
      s.execute("create table T (ID bigint primary key, NAME varchar(20))");
    }
  }

  @AfterEach
  void disconnect()
  {
    this.database.disconnect();
  }

  private int count() throws SQLException
  {
    // Statements from createStatement are not taken from the cache, so this one is closed here
    // together with its result set.
    try(Statement s = this.database.createStatement();ResultSet rs = s.executeQuery("select count(*) from T"))
    {
      rs.next();
      return(rs.getInt(1));
    }
  }

  private void insert(long id) throws SQLException
  {
    // Taken from the cache under a fixed key, so every insert in a test reuses one statement; it
    // is not closed here because the cache closes it on removal or disconnect.
    PreparedStatement ps = this.database.getPreparedStatement("DatabaseTest#insert","insert into T (ID, NAME) values (?, ?)");
    ps.setLong(1,id);
    ps.setString(2,"n" + id);
    ps.executeUpdate();
  }

  @Nested
  class StatementCache
  {
    @Test
    void sameKeyGivesTheSameStatementAndOtherKeysOthers() throws SQLException
    {
      PreparedStatement first = database.getPreparedStatement("a","select ID from T");

      // An existing key returns the cached statement and ignores the new SQL, so asking for select
      // NAME still yields the select ID statement.
      assertSame(first,database.getPreparedStatement("a","select NAME from T"));
      // Only the key decides: the same SQL under another key gives a separate statement.
      assertNotSame(first,database.getPreparedStatement("b","select ID from T"));
      assertSame(database.getPreparedStatement("c","select ID from T",ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY),
                 database.getPreparedStatement("c","select ID from T",ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY));

      // Callable statements are cached by key in the same way.
      CallableStatement call = database.prepareCall("call","call abs(?)");
      assertSame(call,database.prepareCall("call","call abs(?)"));
    }

    @Test
    void removedStatementsAreClosedAndPreparedAnew() throws SQLException
    {
      PreparedStatement a = database.getPreparedStatement("a","select ID from T");
      PreparedStatement b = database.getPreparedStatement("b","select ID from T");

      // Removing one key closes only that statement, and the next request for the key prepares a
      // new one.
      database.removePreparedStatement("a");

      assertTrue(a.isClosed());
      assertFalse(b.isClosed());
      PreparedStatement again = database.getPreparedStatement("a","select NAME from T");
      assertNotSame(a,again);

      // Removing all of them closes every cached statement, including the one prepared again after
      // the single removal.
      database.removePreparedStatements();

      assertTrue(b.isClosed());
      assertTrue(again.isClosed());
      assertNotSame(b,database.getPreparedStatement("b","select ID from T"));
    }

    @Test
    void disconnectClosesTheCacheAndFurtherStatementsFail() throws SQLException
    {
      PreparedStatement a = database.getPreparedStatement("a","select ID from T");

      database.disconnect();

      assertTrue(a.isClosed());
      assertFalse(database.isConnected());
      // Once disconnected, asking for a statement throws instead of preparing one.
      assertThrows(SQLException.class,() -> database.getPreparedStatement("a","select ID from T"));
    }
  }

  @Nested
  class Transactions
  {
    @Test
    void rollbackDropsWhatCommitKept() throws SQLException
    {
      database.startTransaction();
      // isTransactionSupport is true only between a start and its commit or rollback.
      assertTrue(database.isTransactionSupport());
      insert(1);
      database.commitTransaction();
      assertFalse(database.isTransactionSupport());

      database.startTransaction();
      insert(2);
      insert(3);
      // On the same connection the uncommitted rows 2 and 3 are already visible, which gives 3.
      assertEquals(3,count());
      database.rollbackTransaction();

      assertFalse(database.isTransactionSupport());
      // Rollback removes rows 2 and 3 and keeps the committed row 1.
      assertEquals(1,count());
    }

    @Test
    void anUpdateAfterACommittedTransactionIsKeptOverADisconnect() throws SQLException
    {
      String url = "jdbc:hsqldb:mem:core" + COUNT.get();
      database.startTransaction();
      insert(1);
      database.commitTransaction();
      // Inserted after the commit, outside any transaction, and expected to survive the reconnect,
      // which shows that updates commit on their own again.
      insert(2);

      database.disconnect();
      // A new connection to the same URL sees only what was kept.
      database = new Database(DriverManager.getConnection(url,"SA",""));

      assertEquals(2,count());
    }

    @Test
    void aCommitTheDatabaseRefusesFailsAndLeavesTheConnectionCommittingEachUpdateAgain() throws SQLException
    {
      String url = "jdbc:hsqldb:mem:core" + COUNT.get();
      // A second connection to this test's database, opened before disconnect, to which the proxy
      // below forwards every call except commit.
      Connection open = DriverManager.getConnection(url,"SA","");
      database.disconnect();
      // The proxy refuses commit with an SQLException; an exception from a forwarded call arrives
      // wrapped, so its cause is rethrown in its place.
      database = new Database((Connection)Proxy.newProxyInstance(Connection.class.getClassLoader(),new Class<?>[] {Connection.class},(proxy,method,args) ->
      {
        if(method.getName().equals("commit"))
        {
          throw new SQLException("commit refused");
        }
        try
        {
          return(method.invoke(open,args));
        }
        catch(InvocationTargetException e)
        {
          throw e.getCause();
        }
      }));

      database.startTransaction();
      insert(1);
      // Database turns the refused commit into an IllegalStateException and ends the transaction
      // all the same.
      assertThrows(IllegalStateException.class,database::commitTransaction);
      assertFalse(database.isTransactionSupport());
      insert(2);

      database.disconnect();
      database = new Database(DriverManager.getConnection(url,"SA",""));

      // Two rows were inserted, one inside the refused transaction and one after it, and only one
      // is expected to remain.
      assertEquals(1,count());
    }

    @Test
    void commitWithoutStartDoesNoHarm() throws SQLException
    {
      insert(1);
      // Without a started transaction, commit and rollback leave the already written row 1 in
      // place.
      database.commitTransaction();
      database.rollbackTransaction();

      assertEquals(1,count());
    }
  }

  @Nested
  class IdBatches
  {
    @Test
    void idsComeInBatchesOfAtMostTheBatchSizeInTheirOrder()
    {
      // 2500 ids give two full batches and 500 left over, so for the second batch to start at 1001
      // BATCH_SIZE must be 1000.
      IdIterator<Long> it = new IdIterator<>(LongStream.rangeClosed(1,2500).boxed());
      List<String> batches = new ArrayList<>();

      while(it.hasNext())
      {
        batches.add(it.nextIds());
      }

      assertEquals(3,batches.size());
      assertEquals(IdIterator.BATCH_SIZE,batches.get(0).split(",").length);
      assertEquals(IdIterator.BATCH_SIZE,batches.get(1).split(",").length);
      assertEquals(500,batches.get(2).split(",").length);
      assertTrue(batches.get(0).startsWith("1,2,3,"));
      assertTrue(batches.get(1).startsWith("1001,"));
      assertTrue(batches.get(2).endsWith(",2500"));
      // When all ids are used up, nextIds throws just as next does on an exhausted iterator.
      assertThrows(NoSuchElementException.class,it::nextIds);
    }

    @Test
    void singleIdsAndBatchesShareOneSequence()
    {
      IdIterator<Long> it = new IdIterator<>(LongStream.rangeClosed(1,4).boxed());

      // next takes id 1 and nextIds continues from 2 with the rest, so both draw from one
      // sequence.
      assertEquals(1L,it.next());
      assertEquals("2,3,4",it.nextIds());
      assertFalse(it.hasNext());
    }

    @Test
    void batchesServeAsInLists() throws SQLException
    {
      for(long id = 1;id <= 1200;id++)
      {
        insert(id);
      }

      // There are 750 even ids up to 1500, and only the 600 of them up to 1200 exist in T.
      IdIterator<Long> it = new IdIterator<>(LongStream.rangeClosed(1,1500).filter(id -> id % 2 == 0).boxed());
      int found = 0;

      while(it.hasNext())
      {
        // Each batch is placed into an IN list, and the counts of all batches add up.
        try(Statement s = database.createStatement();ResultSet rs = s.executeQuery("select count(*) from T where ID in (" + it.nextIds() + ")"))
        {
          rs.next();
          found += rs.getInt(1);
        }
      }

      assertEquals(600,found);
    }
  }
}
