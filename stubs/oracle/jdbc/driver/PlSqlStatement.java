/*
 * Part of the stand-in for the Oracle server (oracle.jdbc.driver.OracleDriver): an anonymous
 * PL/SQL block sent by the program, prepared (prepareStatement, prepareCall: an
 * OracleCallableStatement with IN and OUT bind parameters) or run at once (Statement.execute). It
 * runs the block with PlSqlRun in the session of the connection that sends it.
 */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import oracle.jdbc.OracleCallableStatement;

/**
 * The statement of a block.
 */
final class PlSqlStatement implements InvocationHandler {

	private static final Pattern BLOCK = Pattern.compile("(?is)(\\s|--[^\\n]*(\\n|$)|/\\*.*?\\*/)*(DECLARE|BEGIN)\\b");

	/**
	 * How to open another session of a connection's user, for autonomous transactions.
	 */
	private static final Map<Connection, Callable<Connection>> SESSIONS = Collections.synchronizedMap(new WeakHashMap<>());

	private final Connection connection;
	private final String sql;
	private final PlSql.Block block;
	private final Map<Integer, Object> in = new HashMap<>();
	private final Map<Integer, Integer> inTypes = new HashMap<>();
	private final List<Statement> cursors = new ArrayList<>();
	private Map<Integer, Object> out = Map.of();
	private boolean wasNull;
	private boolean closed;

	private PlSqlStatement(Connection connection, String sql, PlSql.Block block) {
		this.connection = connection;
		this.sql = sql;
		this.block = block;
	}

	/**
	 * Whether the SQL is an anonymous block (its first word DECLARE or BEGIN).
	 */
	static boolean isBlock(Object sql) {
		return sql instanceof String && BLOCK.matcher((String) sql).lookingAt();
	}

	/**
	 * Notes how to open another session of the connection's user.
	 */
	static void register(Connection connection, Callable<Connection> session) {
		SESSIONS.put(connection, session);
	}

	/**
	 * Another session of the connection's user, or null if there is none to have (inside the
	 * server).
	 */
	static Connection session(Connection connection) throws SQLException {
		Callable<Connection> session = SESSIONS.get(connection);
		try {
			return session != null ? session.call() : null;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}

	/**
	 * The prepared statement of a block.
	 */
	static Statement prepare(Connection connection, String sql) throws SQLException {
		return (Statement) Proxy.newProxyInstance(OracleDriver.class.getClassLoader(),
				new Class<?>[]{OracleCallableStatement.class}, new PlSqlStatement(connection, sql, PlSql.parse(sql)));
	}

	/**
	 * Runs a block sent with Statement.execute, executeUpdate or executeLargeUpdate.
	 *
	 * @return what the method returns for a block: no result set, no count of rows
	 */
	static Object execute(Connection connection, String sql, String method) throws SQLException {
		if (method.equals("executeQuery")) {
			throw new SQLException("ORA-06550: a PL/SQL block returns no result set", "65000", 6550);
		}
		List<Statement> cursors = new ArrayList<>();
		try {
			PlSqlRun.run(connection, PlSql.parse(sql), Map.of(), Map.of(), cursors);
		} finally {
			for (Statement cursor : cursors) {
				cursor.close();
			}
		}
		return method.equals("execute") ? (Object) Boolean.FALSE : method.equals("executeLargeUpdate") ? (Object) 0L : (Object) 0;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		int index = args != null && args.length > 0 && args[0] instanceof Integer ? (Integer) args[0] : 0;
		switch (name) {
			case "execute":
			case "executeUpdate":
			case "executeLargeUpdate":
				if (args != null && args.length > 0) {
					throw new SQLException("A prepared statement runs its own SQL");
				}
				closeCursors();
				out = PlSqlRun.run(connection, block, in, inTypes, cursors);
				return name.equals("execute") ? (Object) Boolean.FALSE : name.equals("executeLargeUpdate") ? (Object) 0L : (Object) 0;
			case "setNull":
				in.put(index, null);
				inTypes.put(index, (Integer) args[1]);
				return null;
			// These calls are accepted and ignored in this stub: the type registered for an OUT
			// parameter does not change what a getter returns, and query timeout, fetch size and
			// max rows have no effect. The Oracle driver honours them, for instance cancelling a
			// statement that runs past its query timeout.
			case "registerOutParameter":
			case "clearWarnings":
			case "setQueryTimeout":
			case "setEscapeProcessing":
			case "setPoolable":
			case "setFetchSize":
			case "setMaxRows":
				return null;
			case "clearParameters":
				in.clear();
				inTypes.clear();
				return null;
			case "close":
				closeCursors();
				closed = true;
				return null;
			case "isClosed":
				return closed;
			case "wasNull":
				return wasNull;
			case "getConnection":
				return connection;
			case "getUpdateCount":
				return -1;
			case "getMoreResults":
				return false;
			case "getResultSet":
			case "getWarnings":
				return null;
			case "unwrap":
				if (((Class<?>) args[0]).isInstance(proxy)) {
					return proxy;
				}
				throw new SQLException("Not a wrapper for " + args[0]);
			case "isWrapperFor":
				return ((Class<?>) args[0]).isInstance(proxy);
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			case "toString":
				return sql;
			default:
				break;
		}
		if (name.startsWith("set") && index > 0 && args.length >= 2) {
			Object value = args[1];
			in.put(index, value instanceof Boolean ? (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO : PlSqlRun.normalize(value));
			inTypes.remove(index);
			return null;
		}
		if (name.startsWith("get") && index > 0) {
			return out(name, index);
		}
		throw new SQLFeatureNotSupportedException(name + " on a PL/SQL block");
	}

	/**
	 * The value of an OUT parameter, as the getter asks for it.
	 */
	private Object out(String getter, int index) throws SQLException {
		Object v = out.get(index);
		wasNull = v == null;
		switch (getter) {
			case "getLong":
				return v == null ? 0L : PlSqlRun.number(v).longValue();
			case "getInt":
				return v == null ? 0 : PlSqlRun.number(v).intValue();
			case "getShort":
				return v == null ? (short) 0 : PlSqlRun.number(v).shortValue();
			case "getByte":
				return v == null ? (byte) 0 : PlSqlRun.number(v).byteValue();
			case "getDouble":
				return v == null ? 0d : PlSqlRun.number(v).doubleValue();
			case "getFloat":
				return v == null ? 0f : PlSqlRun.number(v).floatValue();
			case "getBigDecimal":
				return PlSqlRun.number(v);
			case "getBoolean":
				return v != null && (v instanceof Boolean ? (Boolean) v : PlSqlRun.number(v).signum() != 0);
			case "getString":
			case "getNString":
				return PlSqlRun.text(v);
			case "getTimestamp":
			case "getDate":
				if (v == null || v instanceof Timestamp && getter.equals("getTimestamp")) {
					return v;
				}
				return new java.sql.Date(((java.util.Date) v).getTime());
			case "getCursor":
			case "getObject":
				if (getter.equals("getCursor") && !(v instanceof ResultSet)) {
					throw new SQLException("ORA-17004: parameter " + index + " holds no cursor", "99999", 17004);
				}
				return v;
			default:
				throw new SQLFeatureNotSupportedException(getter + " on a PL/SQL block");
		}
	}

	private void closeCursors() throws SQLException {
		for (Statement cursor : cursors) {
			cursor.close();
		}
		cursors.clear();
	}
}
