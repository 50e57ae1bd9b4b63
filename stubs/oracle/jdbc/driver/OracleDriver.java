/*
 * Stand-in for the Oracle JDBC thin client (ojdbc, oracle.jdbc.driver.OracleDriver) and, through
 * it, for the Oracle server: it accepts the program's jdbc:oracle:thin: URLs and hands them on to
 * the HSQLDB server (org.hsqldb:hsqldb, Oracle syntax on) at the same host and port, with the
 * service (or SID) as database name and INFOCABLE as the schema of unqualified names. The
 * connections, statements and result sets it returns implement the Oracle interfaces the program
 * casts to (OracleCallableStatement, OracleResultSet). Inside the stand-in server it also serves
 * jdbc:default:connection, the session of a Java stored procedure, as Oracle's server-side driver
 * does.
 */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;

import org.hsqldb.error.ErrorCode;
import org.hsqldb.jdbc.JDBCDriver;

/**
 * JDBC driver for {@code jdbc:oracle:thin:@//host:port/service},
 * {@code jdbc:oracle:thin:@host:port:sid} and the descriptor form
 * {@code jdbc:oracle:thin:@(description=(address_list=(address=(protocol=tcp)(port=p)(host=h))...)(connect_data=(sid=s)))},
 * of which the first address is used.
 */
public class OracleDriver implements Driver {

	/**
	 * URL prefix of the thin client.
	 */
	public static final String URL_PREFIX = "jdbc:oracle:thin:@";

	/**
	 * URL of the calling session inside a Java stored procedure.
	 */
	public static final String DEFAULT_CONNECTION = "jdbc:default:connection";

	/**
	 * Savepoint at the start of a call of a Java stored procedure; see {@link ConnectionHandler}.
	 */
	public static final String JAVA_CALL = "JAVA_CALL";

	/**
	 * Schema of the program's tables; unqualified names resolve to it.
	 */
	public static final String SCHEMA = "INFOCABLE";

	private static final String DEFAULT_PORT = "1521";

	private static final Pattern EZCONNECT = Pattern.compile("//([^:/]+)(?::(\\d+))?/([^:/?]+)");
	private static final Pattern HOST_PORT_SID = Pattern.compile("([^:/]+):(\\d+):(\\w+)");
	private static final Pattern ADDRESS = Pattern.compile("\\(\\s*address\\s*=((?:\\s*\\([^()]*\\))+)\\s*\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern HOST = Pattern.compile("\\(\\s*host\\s*=\\s*([^)\\s]+)\\s*\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern PORT = Pattern.compile("\\(\\s*port\\s*=\\s*(\\d+)\\s*\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern SERVICE = Pattern.compile("\\(\\s*(?:sid|service_name)\\s*=\\s*([^)\\s]+)\\s*\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern FOR_UPDATE = Pattern.compile("\\bfor\\s+update\\b", Pattern.CASE_INSENSITIVE);
	private static final String LIST_ELEMENT = "(?:'[^']*'|\\?|[\\w.$#]+)";
	private static final Pattern ANY_LIST = Pattern.compile("(?<![!<>^])=\\s*ANY\\s*\\(\\s*(" + LIST_ELEMENT
			+ "(?:\\s*,\\s*" + LIST_ELEMENT + ")+)\\s*\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern DECODE_PARAMETER = Pattern.compile("\\bdecode\\s*\\(\\s*(\\?)\\s*,", Pattern.CASE_INSENSITIVE);
	private static final Pattern TABLE_FUNCTION = Pattern.compile(
			"\\b(table\\s*\\(\\s*[A-Za-z_][\\w$#]*(?:\\s*\\.\\s*[A-Za-z_][\\w$#]*)+)\\s*\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern NAMED_ARGUMENT = Pattern.compile("\\b[A-Za-z_]\\w*\\s*=>\\s*");
	private static final Pattern FUNCTION_CALL = Pattern.compile("^\\s*\\{\\s*\\?\\s*=\\s*call\\s+([\\w.]+)\\s*(\\(?)", Pattern.CASE_INSENSITIVE);
	private static final AtomicLong PREPARED_ANEW = new AtomicLong();

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		if (url.startsWith(DEFAULT_CONNECTION)) {
			Connection session = JDBCDriver.driverInstance.connect(DEFAULT_CONNECTION, info);
			// The connection implements only java.sql.Connection, so a cast or unwrap to
			// OracleConnection fails here. Oracle's driver returns connections that implement it.
			return session != null ? (Connection) Proxy.newProxyInstance(OracleDriver.class.getClassLoader(),
					new Class<?>[]{Connection.class}, new ConnectionHandler(session, true)) : null;
		}

		// Oracle folds unquoted user names to upper case, as the stand-in's users are stored.
		Properties props = new Properties();
		if (info != null) {
			props.putAll(info);
		}
		String user = props.getProperty("user");
		if (user != null) {
			props.setProperty("user", user.startsWith("\"") ? user.replace("\"", "") : user.toUpperCase());
		}

		Connection connection = new JDBCDriver().connect(toHsqldbUrl(url), props);
		if (connection == null) {
			throw new SQLException("No database at " + url);
		}
		try (Statement s = connection.createStatement()) {
			s.execute("SET SCHEMA " + SCHEMA);
		} catch (SQLException e) {
			connection.close();
			throw e;
		}
		Connection session = (Connection) Proxy.newProxyInstance(OracleDriver.class.getClassLoader(),
				new Class<?>[]{Connection.class}, new ConnectionHandler(connection, false));
		PlSqlStatement.register(session, () -> connect(url, info));
		return session;
	}

	/**
	 * The HSQLDB server URL for an Oracle thin URL.
	 *
	 * @param url Oracle thin URL
	 * @return {@code jdbc:hsqldb:hsql://host:port/service} with Oracle syntax on, and the column
	 *         names of the result set meta data as Oracle gives them: the labels (aliases)
	 * @throws SQLException if the URL names no host or service
	 */
	public static String toHsqldbUrl(String url) throws SQLException {
		String address = url.substring(URL_PREFIX.length()).trim();
		String host = null;
		String port = DEFAULT_PORT;
		String service = null;

		if (address.startsWith("(")) {
			Matcher a = ADDRESS.matcher(address);
			if (a.find()) {
				Matcher h = HOST.matcher(a.group(1));
				Matcher p = PORT.matcher(a.group(1));
				host = h.find() ? h.group(1) : null;
				port = p.find() ? p.group(1) : DEFAULT_PORT;
			}
			Matcher s = SERVICE.matcher(address);
			service = s.find() ? s.group(1) : null;
		} else {
			Matcher m = EZCONNECT.matcher(address);
			if (m.matches()) {
				host = m.group(1);
				port = m.group(2) != null ? m.group(2) : DEFAULT_PORT;
				service = m.group(3);
			} else if ((m = HOST_PORT_SID.matcher(address)).matches()) {
				host = m.group(1);
				port = m.group(2);
				service = m.group(3);
			}
		}

		if (host == null || service == null) {
			throw new SQLException("Invalid Oracle URL: " + url);
		}
		return "jdbc:hsqldb:hsql://" + host + ":" + port + "/" + service + ";sql.syntax_ora=true;get_column_name=false";
	}

	@Override
	public boolean acceptsURL(String url) {
		// Only thin URLs with '@' and the server-side URL are accepted here. Oracle's driver also
		// accepts other jdbc:oracle: forms, such as oci.
		return url != null && (url.startsWith(URL_PREFIX) || url.startsWith(DEFAULT_CONNECTION));
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		DriverPropertyInfo user = new DriverPropertyInfo("user", info != null ? info.getProperty("user") : null);
		DriverPropertyInfo password = new DriverPropertyInfo("password", info != null ? info.getProperty("password") : null);
		user.required = true;
		password.required = true;
		return new DriverPropertyInfo[]{user, password};
	}

	@Override
	public int getMajorVersion() {
		return 19;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		// Oracle's driver reports true here.
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Rewrites the Oracle-only forms that have an exact equivalent on the stand-in server:
	 * {@code = ANY(a, b)} becomes {@code IN (a, b)}; named arguments {@code name => value}
	 * are passed by position (the stand-in's routines declare their parameters in the order the
	 * program names them); a function call {@code {? = call f(..)}}, or {@code {? = call f}} without
	 * arguments, calls the stand-in's procedure {@code f} with the result as first (OUT) parameter,
	 * {@code {call f(?, ..)}}; a table function
	 * written without parentheses, {@code TABLE(pkg.f)}, is called as {@code TABLE(pkg.f())}; a
	 * parameter as first argument of DECODE takes the type of the first search value, which Oracle
	 * compares it with; the plain hierarchical queries become recursive ones ({@link ConnectBy}) and
	 * the plain {@code (+)} outer joins LEFT JOINs ({@link OuterJoin}), with the columns of their
	 * FROM items looked up on the server through {@code connection}, and {@code ROW_NUMBER() OVER
	 * (ORDER BY ..)} numbers rows that come in that order ({@link RowNumber}); LTRIM with a set of
	 * characters, DROP TABLE .. PURGE and SET TRANSACTION NAME as {@link OracleSyntax} writes them; DML on an inline
	 * view of one table is DML on that table ({@link InlineView}).
	 */
	static String translate(String sql, Connection connection) {
		if (sql == null) {
			return null;
		}
		String translated = ANY_LIST.matcher(InlineView.rewrite(sql)).replaceAll(" IN ($1)");
		translated = ConnectBy.rewrite(translated, item -> columns(connection, item));
		translated = OuterJoin.rewrite(translated, item -> columns(connection, item));
		translated = RowNumber.rewrite(translated);
		translated = typedDecode(TABLE_FUNCTION.matcher(translated).replaceAll("$1())"));
		translated = NAMED_ARGUMENT.matcher(translated).replaceAll("");
		translated = OracleSyntax.rewrite(translated);
		Matcher call = FUNCTION_CALL.matcher(translated);
		if (call.find()) {
			String rest = translated.substring(call.end());
			translated = "{call " + call.group(1) + "(?" + (call.group(2).isEmpty() ? ")" : rest.trim().startsWith(")") ? "" : ", ") + rest;
		}
		return translated;
	}

	/**
	 * @param unquoted statement with its quoted texts blanked
	 * @param from     the start of a function argument
	 * @return the index of the ',' or ')' that ends the argument (outside nested brackets), or the
	 *         length of the statement when none does
	 */
	static int argumentEnd(String unquoted, int from) {
		int end = from;
		for (int depth = 0; end < unquoted.length() && (depth > 0 || ",)".indexOf(unquoted.charAt(end)) < 0); end++) {
			depth += unquoted.charAt(end) == '(' ? 1 : unquoted.charAt(end) == ')' ? -1 : 0;
		}
		return end;
	}

	/**
	 * {@code DECODE(?, s, ..)} as {@code DECODE(CASE WHEN 1=0 THEN s ELSE ? END, s, ..)}: the
	 * parameter, unchanged, with the type of the first search value s (one without parameters).
	 */
	private static String typedDecode(String sql) {
		String unquoted = ConnectBy.unquoted(sql);
		Matcher decode = DECODE_PARAMETER.matcher(unquoted);
		StringBuilder out = new StringBuilder();
		int last = 0;
		while (decode.find()) {
			int end = argumentEnd(unquoted, decode.end());
			String search = sql.substring(decode.end(), end).trim();
			if (end < unquoted.length() && !search.isEmpty() && unquoted.substring(decode.end(), end).indexOf('?') < 0) {
				out.append(sql, last, decode.start(1)).append("CASE WHEN 1=0 THEN ").append(search).append(" ELSE ? END");
				last = decode.end(1);
			}
		}
		return out.append(sql.substring(last)).toString();
	}

	/**
	 * The column names of a FROM item, a table, view, subquery or table function with its alias,
	 * in their order, as the server describes the query of it; null if it cannot.
	 */
	private static Set<String> columns(Connection connection, String item) {
		try (PreparedStatement ps = connection.prepareStatement("select * from " + item)) {
			ResultSetMetaData meta = ps.getMetaData();
			Set<String> names = new LinkedHashSet<>();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				names.add(meta.getColumnLabel(i));
			}
			return names;
		} catch (SQLException e) {
			return null;
		}
	}

	private static Object call(Object target, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	private static Object unwrap(Object proxy, Object target, Method method, Object[] args) throws Throwable {
		Class<?> type = (Class<?>) args[0];
		if ("isWrapperFor".equals(method.getName())) {
			return type.isInstance(proxy) || type.isInstance(target);
		}
		return type.isInstance(proxy) ? proxy : call(target, method, args);
	}

	/**
	 * Connection that hands out Oracle-typed statements and translates the SQL it is given. In a
	 * Java stored procedure (server side) the statements resolve unqualified names in INFOCABLE,
	 * the schema that owns the procedures, not in the schema HSQLDB sets for the routine; there
	 * its work stays in the caller's transaction, which HSQLDB does not end inside a routine: a
	 * commit keeps the work done so far, a rollback undoes what was done since the last commit or
	 * the start of the call ({@link #JAVA_CALL}).
	 */
	private static final class ConnectionHandler implements InvocationHandler {

		private final Connection target;
		private final boolean serverSide;

		ConnectionHandler(Connection target, boolean serverSide) {
			this.target = target;
			this.serverSide = serverSide;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if (serverSide && method.getName().matches("createStatement|prepareStatement|prepareCall")) {
				try (Statement s = target.createStatement()) {
					s.execute("SET SCHEMA " + SCHEMA);
				}
			}
			switch (method.getName()) {
				case "createStatement":
					return StatementHandler.wrap((Connection) proxy, anew -> (Statement) call(target, method, args), false);
				case "prepareStatement":
				case "prepareCall": {
					if (PlSqlStatement.isBlock(args[0])) {
						return PlSqlStatement.prepare((Connection) proxy, (String) args[0]);
					}
					String sql = translate((String) args[0], target);
					boolean forUpdate = FOR_UPDATE.matcher(sql).find();
					// A row selected "for update" is written through its BLOB locator, which needs
					// an updatable result set here.
					boolean updatable = forUpdate && args.length == 1;
					Method prepare = updatable ? Connection.class.getMethod(method.getName(), String.class, int.class, int.class) : method;
					Object[] translated = updatable ? new Object[]{sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE} : args.clone();
					return StatementHandler.wrap((Connection) proxy, anew -> {
						Object[] sent = translated.clone();
						sent[0] = anew ? sql + "\n/* " + PREPARED_ANEW.incrementAndGet() + " */" : sql;
						return (Statement) call(target, prepare, sent);
					}, forUpdate);
				}
				case "commit":
				case "rollback":
					// Here a commit in a Java stored procedure only sets the savepoint again, and
					// a rollback returns to it. In Oracle, both end the caller's whole
					// transaction.
					if (serverSide && args == null) {
						try (Statement s = target.createStatement()) {
							s.execute((method.getName().equals("commit") ? "SAVEPOINT " : "ROLLBACK TO SAVEPOINT ") + JAVA_CALL);
						}
						return null;
					}
					return call(target, method, args);
				case "nativeSQL":
					return call(target, method, new Object[]{translate((String) args[0], target)});
				case "unwrap":
				case "isWrapperFor":
					return unwrap(proxy, target, method, args);
				case "equals":
					return proxy == args[0];
				case "hashCode":
					return System.identityHashCode(proxy);
				default:
					return call(target, method, args);
			}
		}
	}

	/**
	 * Prepares a statement on the stand-in server.
	 */
	private interface Preparation {

		/**
		 * @param anew true to prepare it under a text of its own, its SQL with a numbered
		 *             comment: the server shares one compiled statement between the statements
		 *             of the same SQL in a session, and once it has compiled that one again after
		 *             a change of the schema, it hands it to each statement of that SQL prepared
		 *             later without its id, which leaves that statement invalid
		 */
		Statement prepare(boolean anew) throws Throwable;
	}

	/**
	 * Statement whose result sets are Oracle result sets; callable statements are
	 * {@link OracleCallableStatement}s. A statement that the server has dropped is prepared
	 * again, as Oracle parses a statement anew after a change of the schema.
	 */
	private static final class StatementHandler implements InvocationHandler {

		private final Connection connection;
		private final Preparation preparation;
		private final boolean forUpdate;
		private final Map<Object, Object[]> settings = new LinkedHashMap<>();
		private Statement target;

		private StatementHandler(Connection connection, Preparation preparation, Statement target, boolean forUpdate) {
			this.connection = connection;
			this.preparation = preparation;
			this.target = target;
			this.forUpdate = forUpdate;
		}

		static Statement wrap(Connection connection, Preparation preparation, boolean forUpdate) throws Throwable {
			Statement statement = preparation.prepare(false);
			Class<?>[] types;
			if (statement instanceof CallableStatement) {
				types = new Class<?>[]{OracleCallableStatement.class};
			} else if (statement instanceof PreparedStatement) {
				// Plain and prepared statements implement only the java.sql interfaces, so a cast
				// to OracleStatement or OraclePreparedStatement fails. Oracle's driver returns
				// statements that implement them.
				types = new Class<?>[]{PreparedStatement.class};
			} else {
				types = new Class<?>[]{Statement.class};
			}
			return (Statement) Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), types,
					new StatementHandler(connection, preparation, statement, forUpdate));
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			switch (name) {
				case "getCursor":
					return ResultSetHandler.wrap((Statement) proxy, (ResultSet) ((CallableStatement) target).getObject((Integer) args[0]), false);
				case "getConnection":
					return connection;
				case "execute":
				case "executeQuery":
				case "executeUpdate":
				case "executeLargeUpdate":
				case "addBatch":
					if (args != null && !name.equals("addBatch") && PlSqlStatement.isBlock(args[0])) {
						return PlSqlStatement.execute(connection, (String) args[0], name);
					}
					if (args != null && args.length > 0 && args[0] instanceof String) {
						args = args.clone();
						args[0] = translate((String) args[0], target.getConnection());
					}
					break;
				case "unwrap":
				case "isWrapperFor":
					return unwrap(proxy, target, method, args);
				case "equals":
					return proxy == args[0];
				case "hashCode":
					return System.identityHashCode(proxy);
				default:
					// The last value of each parameter, its OUT registration and the settings of
					// the statement, to prepare it again with.
					if (name.startsWith("set") || name.equals("registerOutParameter")) {
						settings.put(method.getDeclaringClass() == Statement.class ? name
								: List.of(name.equals("registerOutParameter"), args[0]), new Object[]{method, args});
					}
					break;
			}

			Object result;
			try {
				result = call(target, method, args);
			} catch (SQLException e) {
				if (e.getErrorCode() != -ErrorCode.X_07502) {
					throw e;
				}
				// The server drops a statement compiled before a change of the schema when the
				// same SQL is prepared again in the session, or hands out one it knows by no id.
				Statement statement = preparation.prepare(true);
				for (Object[] setting : settings.values()) {
					call(statement, (Method) setting[0], (Object[]) setting[1]);
				}
				target.close();
				target = statement;
				result = call(target, method, args);
			}
			if (result instanceof ResultSet) {
				boolean query = "executeQuery".equals(name) || "getResultSet".equals(name);
				return ResultSetHandler.wrap((Statement) proxy, (ResultSet) result, forUpdate && query);
			}
			return result;
		}
	}

	/**
	 * Result set with Oracle's BLOB locators. For a row selected "for update" a blob written with
	 * setBytes is stored into the row, as an Oracle locator writes in place.
	 */
	private static final class ResultSetHandler implements InvocationHandler {

		private final Statement statement;
		private final ResultSet target;
		private final boolean forUpdate;

		private ResultSetHandler(Statement statement, ResultSet target, boolean forUpdate) {
			this.statement = statement;
			this.target = target;
			this.forUpdate = forUpdate;
		}

		static ResultSet wrap(Statement statement, ResultSet resultSet, boolean forUpdate) {
			if (resultSet == null) {
				return null;
			}
			return (ResultSet) Proxy.newProxyInstance(OracleDriver.class.getClassLoader(),
					new Class<?>[]{OracleResultSet.class}, new ResultSetHandler(statement, resultSet, forUpdate));
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			switch (method.getName()) {
				case "getBLOB": {
					Blob blob = getBlob(args[0]);
					return blob != null ? new BLOB(blob) : null;
				}
				case "getBlob":
					return getBlob(args[0]);
				case "getStatement":
					return statement;
				case "unwrap":
				case "isWrapperFor":
					return unwrap(proxy, target, method, args);
				case "equals":
					return proxy == args[0];
				case "hashCode":
					return System.identityHashCode(proxy);
				default:
					return call(target, method, args);
			}
		}

		private Blob getBlob(Object column) throws SQLException {
			Blob blob = column instanceof String ? target.getBlob((String) column) : target.getBlob((Integer) column);
			if (blob == null || !forUpdate || target.getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
				return blob;
			}
			return (Blob) Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[]{Blob.class},
					new LocatorHandler(target, column, blob));
		}
	}

	/**
	 * Blob of a row selected "for update": every change is stored into the row at once.
	 */
	private static final class LocatorHandler implements InvocationHandler {

		private final ResultSet row;
		private final Object column;
		private final Blob target;

		LocatorHandler(ResultSet row, Object column, Blob target) {
			this.row = row;
			this.column = column;
			this.target = target;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			Object result = call(target, method, args);
			// Only setBytes and truncate store the blob into the row. Writes through
			// setBinaryStream get no updateRow, while an Oracle locator writes those in place too.
			if ("setBytes".equals(method.getName()) || "truncate".equals(method.getName())) {
				if (column instanceof String) {
					row.updateBlob((String) column, target);
				} else {
					row.updateBlob((Integer) column, target);
				}
				row.updateRow();
			}
			return result;
		}
	}
}
