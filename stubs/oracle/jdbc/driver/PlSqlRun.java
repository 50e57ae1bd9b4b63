/*
 * Part of the stand-in for the Oracle server (oracle.jdbc.driver.OracleDriver): runs an anonymous
 * PL/SQL block read by PlSql, statement by statement, in the session that sends it. Its SQL
 * statements go to the server through that session's connection, with the same translations as
 * the session's plain statements; the block's variables they use are bound as parameters, after
 * Oracle's rule that a column of the statement's tables goes before a variable of the same name.
 * The block's work is one unit: an error that leaves it undoes what it did. An autonomous block
 * (PRAGMA AUTONOMOUS_TRANSACTION) runs in a session of its own while the caller's transaction is
 * open.
 */
package oracle.jdbc.driver;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import oracle.jdbc.driver.PlSql.Ref;

/**
 * One run of a block.
 */
final class PlSqlRun {

	/**
	 * The collection types of the package P_TYPE, with the type of their elements.
	 */
	private static final Map<String, String> PACKAGE_COLLECTIONS = Map.of(
			"P_TYPE.TYPNUMLIST", "NUMBER", "P_TYPE.TYPSZLIST", "VARCHAR2");

	/**
	 * Oracle's predefined exceptions and their error numbers.
	 */
	private static final Map<String, Integer> PREDEFINED = Map.of("NO_DATA_FOUND", 1403, "TOO_MANY_ROWS", 1422,
			"DUP_VAL_ON_INDEX", 1, "ZERO_DIVIDE", 1476, "VALUE_ERROR", 6502, "INVALID_NUMBER", 1722,
			"CASE_NOT_FOUND", 6592, "COLLECTION_IS_NULL", 6531, "SUBSCRIPT_BEYOND_COUNT", 6533);

	/**
	 * Oracle's FLOAT(p) counts binary digits up to 126; the stand-in server's FLOAT is a double.
	 */
	private static final Pattern FLOAT_PRECISION = Pattern.compile("(?i)\\bFLOAT\\s*\\(\\s*\\d+\\s*\\)");

	private static final Pattern DELETE = Pattern.compile("(?is)^\\s*DELETE\\s+(FROM\\s+)?");

	private final Connection connection;
	private final Map<Integer, Object> in;
	private final Map<Integer, Integer> inTypes;
	private final Map<Integer, Object> out = new HashMap<>();
	private final List<Statement> cursors;
	private final Map<String, PreparedStatement> statements = new HashMap<>();
	private final Map<String, Set<String>> columns = new HashMap<>();
	private final Map<String, String> routineTypes = new HashMap<>();
	private Savepoint savepoint;
	private Integer rowCount;
	private SQLException raised;

	private PlSqlRun(Connection connection, Map<Integer, Object> in, Map<Integer, Integer> inTypes, List<Statement> cursors) {
		this.connection = connection;
		this.in = in;
		this.inTypes = inTypes;
		this.cursors = cursors;
	}

	/**
	 * Runs a block as one call of the session: with auto-commit on its work is committed at its
	 * end, and an error that leaves the block undoes its work.
	 *
	 * @param caller the session that sends the block
	 * @param block the block
	 * @param in the values of its bind parameters, by number
	 * @param inTypes the SQL types of the parameters set to null
	 * @param cursors receives the statements of the cursors the block hands out
	 * @return the values the block assigned to its bind parameters, by number
	 * @throws SQLException an error of the block or of one of its statements
	 */
	static Map<Integer, Object> run(Connection caller, PlSql.Block block, Map<Integer, Object> in,
			Map<Integer, Integer> inTypes, List<Statement> cursors) throws SQLException {
		Connection own = block.autonomous && !caller.getAutoCommit() ? PlSqlStatement.session(caller) : null;
		Connection connection = own != null ? own : caller;
		PlSqlRun run = new PlSqlRun(connection, in, inTypes, cursors);
		boolean autoCommit = connection.getAutoCommit();
		try {
			if (autoCommit) {
				connection.setAutoCommit(false);
			} else {
				run.savepoint = connection.setSavepoint();
			}
			try {
				run.block(block, null);
			} catch (Signal signal) {
				if (signal.exit) {
					// EXIT outside a loop is caught here only when it runs, after the statements
					// before it, which the rollback below then undoes. Oracle rejects such a block
					// when it compiles it and runs none of it.
					throw error(6550, "EXIT must appear inside a loop");
				}
			}
			if (autoCommit) {
				connection.commit();
			} else if (run.savepoint != null) {
				try {
					connection.releaseSavepoint(run.savepoint);
				} catch (SQLException e) {
					// a DDL statement of the block has ended the transaction and its savepoint
				}
			}
			return run.out;
		} catch (SQLException | RuntimeException e) {
			try {
				if (run.savepoint != null) {
					connection.rollback(run.savepoint);
				} else {
					connection.rollback();
				}
			} catch (SQLException rollback) {
				// a DDL statement of the block has ended the transaction and its savepoint
			}
			if (e instanceof RuntimeException) {
				throw new SQLException(e.toString(), "65000", 6550, e);
			}
			throw e;
		} finally {
			run.close();
			if (autoCommit) {
				connection.setAutoCommit(true);
			}
			if (own != null) {
				own.close();
			}
		}
	}

	private void close() {
		for (PreparedStatement ps : statements.values()) {
			try {
				ps.close();
			} catch (SQLException e) {
				// nothing more to release
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Values
	// ---------------------------------------------------------------------------------------------

	/**
	 * A variable: its declared type (null for the record of a cursor loop) and value.
	 */
	private static final class Slot {
		final PlSql.Type type;
		final boolean constant;
		Object value;

		Slot(PlSql.Type type, boolean constant, Object value) {
			this.type = type;
			this.constant = constant;
			this.value = value;
		}
	}

	/**
	 * A record: a declared RECORD, or a row of a query; the hints are the types to bind its null
	 * fields with.
	 */
	private static final class Record {
		final Map<String, Integer> index;
		final Object[] values;
		final String[] hints;
		final char[] kinds;

		Record(Map<String, Integer> index, Object[] values, String[] hints, char[] kinds) {
			this.index = index;
			this.values = values;
			this.hints = hints;
			this.kinds = kinds;
		}

		int field(String name) throws SQLException {
			Integer i = index.get(name);
			if (i == null) {
				throw error(6550, "PLS-00302: component '" + name + "' must be declared");
			}
			return i;
		}

		Record copy() {
			return new Record(index, values.clone(), hints, kinds);
		}
	}

	/**
	 * A nested table or varray: its elements by index, up to the highest index it holds room for.
	 */
	private static final class Coll {
		final char kind;
		final PlSql.TypeDecl record;
		String hint;
		final TreeMap<Integer, Object> items = new TreeMap<>();
		int next;

		Coll(char kind, PlSql.TypeDecl record, String hint) {
			this.kind = kind;
			this.record = record;
			this.hint = hint;
		}

		Coll empty() {
			return new Coll(kind, record, hint);
		}

		Coll copy() {
			Coll copy = empty();
			copy.items.putAll(items);
			copy.next = next;
			return copy;
		}

		void add(Object value) {
			items.put(++next, value);
		}

		Object get(int i) throws SQLException {
			if (!items.containsKey(i)) {
				// An index below 1 gives ORA-06533 here, where Oracle raises ORA-06532 (subscript
				// outside of limit). A deleted element inside the count gives ORA-01403 in both.
				throw i >= 1 && i <= next ? error(1403, "no data found") : error(6533, "Subscript beyond count");
			}
			return items.get(i);
		}

		void set(int i, Object value) throws SQLException {
			// Only indexes 1 to next can be set here. An INDEX BY table therefore gets no new
			// element on assignment, where Oracle creates it. An index below 1 gives ORA-06533,
			// not Oracle's ORA-06532.
			if (i < 1 || i > next) {
				throw error(6533, "Subscript beyond count");
			}
			items.put(i, value);
		}
	}

	private static final class Scope {
		final Scope parent;
		final Map<String, Slot> vars = new HashMap<>();
		final Map<String, PlSql.TypeDecl> types = new HashMap<>();
		final Map<String, PlSql.Routine> routines = new HashMap<>();
		final Map<String, Integer> exceptions = new HashMap<>();

		Scope(Scope parent) {
			this.parent = parent;
		}
	}

	/**
	 * EXIT (exit) and RETURN (value) on their way to the loop or routine they end.
	 */
	private static final class Signal extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final boolean exit;
		final transient Object value;

		Signal(boolean exit, Object value) {
			super(null, null, false, false);
			this.exit = exit;
			this.value = value;
		}
	}

	/**
	 * A user-defined exception raised by RAISE.
	 */
	private static final class Raised extends SQLException {
		private static final long serialVersionUID = 1L;
		final String name;

		Raised(String name, int code) {
			super(code != 0 ? String.format("ORA-%05d: %s", code, name) : "ORA-06510: PL/SQL: unhandled user-defined exception " + name,
					"65000", code != 0 ? code : 6510);
			this.name = name;
		}
	}

	static SQLException error(int code, String message) {
		return new SQLException(String.format("ORA-%05d: %s", code, message), code == 1403 ? "02000" : "65000", code);
	}

	/**
	 * A value as the block holds it: numbers as BigDecimal, dates as Timestamp.
	 */
	static Object normalize(Object v) {
		if (v instanceof Double || v instanceof Float) {
			return BigDecimal.valueOf(((Number) v).doubleValue());
		}
		if (v instanceof Number && !(v instanceof BigDecimal)) {
			return new BigDecimal(v.toString());
		}
		if (v instanceof java.util.Date && !(v instanceof Timestamp)) {
			return new Timestamp(((java.util.Date) v).getTime());
		}
		if (v instanceof Character) {
			return v.toString();
		}
		return v;
	}

	static BigDecimal number(Object v) throws SQLException {
		Object n = normalize(v);
		if (n == null || n instanceof BigDecimal) {
			return (BigDecimal) n;
		}
		if (n instanceof String) {
			try {
				return new BigDecimal(((String) n).trim());
			} catch (NumberFormatException e) {
				throw error(6502, "PL/SQL: numeric or value error: character to number conversion error");
			}
		}
		throw error(6502, "PL/SQL: numeric or value error");
	}

	/**
	 * A value as text, numbers as Oracle writes them (0.5 as .5).
	 */
	static String text(Object v) {
		Object n = normalize(v);
		if (n instanceof BigDecimal) {
			String t = ((BigDecimal) n).stripTrailingZeros().toPlainString();
			return t.startsWith("0.") ? t.substring(1) : t.startsWith("-0.") ? "-" + t.substring(2) : t;
		}
		if (n instanceof Boolean) {
			return (Boolean) n ? "TRUE" : "FALSE";
		}
		return n == null ? null : n.toString();
	}

	private static Boolean bool(Object v) throws SQLException {
		if (v == null || v instanceof Boolean) {
			return (Boolean) v;
		}
		throw error(6550, "PLS-00382: expression is of wrong type");
	}

	private static boolean isTrue(Object v) throws SQLException {
		return Boolean.TRUE.equals(bool(v));
	}

	/**
	 * The kind of a type: N number, I integer, F float, S text, B boolean, D date, C collection,
	 * R record, K cursor, A any other (a %TYPE, the record of a cursor loop).
	 */
	private static char kind(PlSql.Type type, Scope scope) {
		if (type == null || type.anchored) {
			return 'A';
		}
		if (PACKAGE_COLLECTIONS.containsKey(type.name)) {
			return 'C';
		}
		PlSql.TypeDecl decl = typeDecl(type.name, scope);
		if (decl != null) {
			return decl.form == 'R' ? 'R' : decl.form == 'C' ? 'K' : 'C';
		}
		switch (type.name) {
			case "INT":
			case "INTEGER":
			case "PLS_INTEGER":
			case "BINARY_INTEGER":
			// NATURAL and POSITIVE take any integer here. Oracle raises ORA-06502 on a negative
			// NATURAL or a POSITIVE of 0, and none of these kinds gets the overflow check Oracle
			// makes on PLS_INTEGER.
			case "NATURAL":
			case "POSITIVE":
			case "SMALLINT":
				return 'I';
			case "FLOAT":
			case "REAL":
			case "DOUBLE":
			case "BINARY_DOUBLE":
			case "BINARY_FLOAT":
				return 'F';
			case "NUMBER":
			case "DECIMAL":
			case "NUMERIC":
				return 'N';
			case "VARCHAR2":
			case "VARCHAR":
			case "CHAR":
			case "NVARCHAR2":
			case "NCHAR":
			case "CLOB":
			case "LONG":
				return 'S';
			case "BOOLEAN":
				return 'B';
			case "DATE":
			case "TIMESTAMP":
				return 'D';
			case "SYS_REFCURSOR":
				return 'K';
			default:
				return 'A';
		}
	}

	/**
	 * The type to bind a null of a kind of value with.
	 */
	private static String hint(char kind) {
		switch (kind) {
			case 'N':
			case 'I':
				return "BIGINT";
			case 'F':
				return "DOUBLE";
			case 'S':
				return "VARCHAR(4000)";
			case 'B':
				return "BOOLEAN";
			case 'D':
				return "TIMESTAMP";
			default:
				return null;
		}
	}

	/**
	 * The type to bind a null of an SQL type with.
	 */
	static String hint(int sqlType) {
		switch (sqlType) {
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.REAL:
				return "DOUBLE";
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.BIGINT:
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
				return "BIGINT";
			case Types.DATE:
			case Types.TIMESTAMP:
				return "TIMESTAMP";
			case Types.BOOLEAN:
				return "BOOLEAN";
			default:
				return "VARCHAR(4000)";
		}
	}

	/**
	 * The type a value is bound with: the server takes the parameter as this type, wherever it
	 * stands in the statement.
	 */
	private static String castType(Object v, String hint) {
		if (v instanceof Boolean) {
			return "BOOLEAN";
		}
		if (v instanceof BigDecimal) {
			BigDecimal d = ((BigDecimal) v).stripTrailingZeros();
			if ("DOUBLE".equals(hint) || d.scale() > 0) {
				return "DOUBLE";
			}
			return d.precision() - d.scale() <= 18 ? "BIGINT" : "DECIMAL(38)";
		}
		if (v instanceof String) {
			return "VARCHAR(" + Math.max(4000, ((String) v).length()) + ")";
		}
		if (v instanceof java.util.Date) {
			return "TIMESTAMP";
		}
		if (v instanceof byte[]) {
			return "VARBINARY(" + Math.max(16, ((byte[]) v).length) + ")";
		}
		return hint != null ? hint : "VARCHAR(4000)";
	}

	/**
	 * A parameter of the type a value is bound with; a null of no known type is left to the server
	 * to type from where it stands.
	 */
	private static String parameter(Object v, String hint) {
		return v == null && hint == null ? "?" : "CAST(? AS " + castType(v, hint) + ")";
	}

	private static Object convert(Object v, char kind) throws SQLException {
		if (v == null) {
			return null;
		}
		switch (kind) {
			// The declared scale of NUMBER(p,s) is not applied, so 1.26 assigned to a NUMBER(5,1)
			// stays 1.26. Oracle stores 1.3.
			case 'N':
			case 'F':
				return number(v);
			case 'I':
				return number(v).setScale(0, RoundingMode.HALF_UP);
			case 'S':
				// A declared VARCHAR2 or CHAR length is not kept, so a longer text is stored
				// whole, where Oracle raises ORA-06502. CHAR values are not blank-padded to their
				// length as Oracle pads them.
				return text(v);
			case 'B':
				return bool(v);
			case 'C':
				return v instanceof Coll ? ((Coll) v).copy() : v;
			case 'R':
				return v instanceof Record ? ((Record) v).copy() : v;
			default:
				return normalize(v);
		}
	}

	private static PlSql.TypeDecl typeDecl(String name, Scope scope) {
		for (Scope s = scope; s != null; s = s.parent) {
			PlSql.TypeDecl decl = s.types.get(name);
			if (decl != null) {
				return decl;
			}
		}
		return null;
	}

	private static Slot slot(String name, Scope scope) {
		for (Scope s = scope; s != null; s = s.parent) {
			Slot slot = s.vars.get(name);
			if (slot != null) {
				return slot;
			}
		}
		return null;
	}

	private static Scope routineScope(String name, Scope scope) {
		for (Scope s = scope; s != null; s = s.parent) {
			if (s.routines.containsKey(name)) {
				return s;
			}
		}
		return null;
	}

	private static Record record(PlSql.TypeDecl decl, Scope scope) {
		char[] kinds = new char[decl.fields.size()];
		String[] hints = new String[kinds.length];
		for (int i = 0; i < kinds.length; i++) {
			kinds[i] = kind(decl.fieldTypes.get(i), scope);
			hints[i] = hint(kinds[i]);
		}
		return new Record(PlSql.index(decl.fields), new Object[kinds.length], hints, kinds);
	}

	/**
	 * A new, empty collection of a collection type.
	 */
	private static Coll collection(PlSql.Type type, Scope scope) {
		String element = PACKAGE_COLLECTIONS.get(type.name);
		PlSql.Type elementType = element != null ? new PlSql.Type(element, false) : typeDecl(type.name, scope).element;
		PlSql.TypeDecl record = typeDecl(elementType.name, scope);
		char kind = kind(elementType, scope);
		return new Coll(kind, record != null && record.form == 'R' ? record : null, hint(kind));
	}

	private static Coll coll(Object v) throws SQLException {
		if (v == null) {
			throw error(6531, "Reference to uninitialized collection");
		}
		if (!(v instanceof Coll)) {
			throw error(6550, "PLS-00302: not a collection");
		}
		return (Coll) v;
	}

	private static int index(Object v) throws SQLException {
		BigDecimal i = number(v);
		if (i == null) {
			throw error(6502, "PL/SQL: numeric or value error: NULL index");
		}
		return i.setScale(0, RoundingMode.HALF_UP).intValueExact();
	}

	// ---------------------------------------------------------------------------------------------
	// Blocks and statements
	// ---------------------------------------------------------------------------------------------

	private void block(PlSql.Block block, Scope parent) throws SQLException {
		Scope scope = new Scope(parent);
		declare(block, scope);
		body(block, scope);
	}

	private void declare(PlSql.Block block, Scope scope) throws SQLException {
		for (Object decl : block.decls) {
			if (decl instanceof PlSql.Var) {
				PlSql.Var var = (PlSql.Var) decl;
				char kind = kind(var.type, scope);
				// A collection variable without an initializer starts null, an INDEX BY table too,
				// so COUNT on it gives ORA-06531. In Oracle an INDEX BY table starts empty and
				// needs no constructor.
				Object value = var.init != null ? convert(eval(var.init, scope), kind)
						: kind == 'R' ? record(typeDecl(var.type.name, scope), scope) : null;
				scope.vars.put(var.name, new Slot(var.type, var.constant, value));
			} else if (decl instanceof PlSql.TypeDecl) {
				scope.types.put(((PlSql.TypeDecl) decl).name, (PlSql.TypeDecl) decl);
			} else if (decl instanceof PlSql.Routine) {
				scope.routines.put(((PlSql.Routine) decl).name, (PlSql.Routine) decl);
			} else {
				scope.exceptions.put(((PlSql.ExceptionDecl) decl).name, ((PlSql.ExceptionDecl) decl).code);
			}
		}
	}

	private void body(PlSql.Block block, Scope scope) throws SQLException {
		try {
			// Only SQLException reaches the handlers. An ArithmeticException, such as
			// intValueExact on an index beyond the int range, passes WHEN OTHERS and comes out of
			// run as error 6550. Oracle raises a value error there that OTHERS catches.
			statements(block.body, scope);
		} catch (SQLException e) {
			for (PlSql.Handler handler : block.handlers) {
				if (handles(handler, e, scope)) {
					SQLException outer = raised;
					raised = e;
					try {
						statements(handler.body, scope);
					} finally {
						raised = outer;
					}
					return;
				}
			}
			throw e;
		}
	}

	private static boolean handles(PlSql.Handler handler, SQLException e, Scope scope) {
		for (String name : handler.names) {
			if (name.equals("OTHERS") || e instanceof Raised && ((Raised) e).name.equals(name)) {
				return true;
			}
			Integer code = PREDEFINED.get(name);
			for (Scope s = scope; code == null && s != null; s = s.parent) {
				code = s.exceptions.get(name);
			}
			if (code != null && code != 0 && e.getErrorCode() == code) {
				return true;
			}
		}
		return false;
	}

	private void statements(List<PlSql.Stmt> statements, Scope scope) throws SQLException {
		for (PlSql.Stmt statement : statements) {
			statement(statement, scope);
		}
	}

	private void statement(PlSql.Stmt statement, Scope scope) throws SQLException {
		if (Thread.currentThread().isInterrupted()) {
			throw error(1013, "user requested cancel of current operation");
		}
		if (statement instanceof PlSql.Assign) {
			PlSql.Assign assign = (PlSql.Assign) statement;
			Object value = eval(assign.value, scope);
			if (assign.target instanceof PlSql.Bind) {
				out.put(((PlSql.Bind) assign.target).index, value instanceof Coll ? ((Coll) value).copy() : value);
			} else {
				assign((Ref) assign.target, value, scope);
			}
		} else if (statement instanceof PlSql.Call) {
			call(((PlSql.Call) statement).ref, scope);
		} else if (statement instanceof PlSql.Branch) {
			branch((PlSql.Branch) statement, scope);
		} else if (statement instanceof PlSql.Loop) {
			loop((PlSql.Loop) statement, scope);
		} else if (statement instanceof PlSql.Exit) {
			PlSql.Exit exit = (PlSql.Exit) statement;
			if (exit.when == null || isTrue(eval(exit.when, scope))) {
				throw new Signal(true, null);
			}
		} else if (statement instanceof PlSql.Return) {
			PlSql.Return ret = (PlSql.Return) statement;
			throw new Signal(false, ret.value != null ? eval(ret.value, scope) : null);
		} else if (statement instanceof PlSql.Forall) {
			forall((PlSql.Forall) statement, scope);
		} else if (statement instanceof PlSql.Dynamic) {
			dynamic((PlSql.Dynamic) statement, scope);
		} else if (statement instanceof PlSql.Simple) {
			simple((PlSql.Simple) statement, scope);
		} else if (statement instanceof PlSql.Nested) {
			block(((PlSql.Nested) statement).block, scope);
		} else {
			rowCount = sql(((PlSql.SqlStmt) statement).sql, scope, false);
		}
	}

	private void simple(PlSql.Simple statement, Scope scope) throws SQLException {
		switch (statement.word) {
			case "COMMIT":
				connection.commit();
				savepoint = null;
				break;
			case "ROLLBACK":
				connection.rollback();
				savepoint = null;
				break;
			case "RAISE":
				if (statement.name == null) {
					if (raised == null) {
						throw error(6550, "PLS-00367: a RAISE statement with no exception name must be inside an exception handler");
					}
					throw raised;
				}
				Integer code = PREDEFINED.get(statement.name);
				if (code != null) {
					// The message of a predefined exception raised by name is its name, e.g.
					// "ORA-01403: NO_DATA_FOUND", not Oracle's text "ORA-01403: no data found".
					// Handlers match by number, so they still catch it.
					throw error(code, statement.name);
				}
				for (Scope s = scope; s != null; s = s.parent) {
					if (s.exceptions.containsKey(statement.name)) {
						throw new Raised(statement.name, s.exceptions.get(statement.name));
					}
				}
				throw error(6550, "PLS-00201: identifier '" + statement.name + "' must be declared");
			default:
				break;
		}
	}

	private void branch(PlSql.Branch branch, Scope scope) throws SQLException {
		Object selector = branch.selector != null ? eval(branch.selector, scope) : null;
		for (int i = 0; i < branch.conditions.size(); i++) {
			Object condition = eval(branch.conditions.get(i), scope);
			if (branch.selector != null ? Integer.valueOf(0).equals(compare(selector, condition)) : isTrue(condition)) {
				statements(branch.bodies.get(i), scope);
				return;
			}
		}
		if (branch.otherwise != null) {
			statements(branch.otherwise, scope);
		} else if (branch.isCase) {
			throw error(6592, "CASE not found while executing CASE statement");
		}
	}

	private void loop(PlSql.Loop loop, Scope scope) throws SQLException {
		try {
			if (loop.query != null) {
				Rows rows = query(loop.query, scope);
				for (Object[] row : rows.values) {
					Scope inner = new Scope(scope);
					inner.vars.put(loop.var, new Slot(null, true, new Record(rows.index, row, rows.hints, null)));
					statements(loop.body, inner);
				}
			} else if (loop.var != null) {
				BigDecimal low = number(eval(loop.low, scope));
				BigDecimal high = number(eval(loop.high, scope));
				if (low == null || high == null) {
					throw error(6502, "PL/SQL: numeric or value error");
				}
				long from = low.setScale(0, RoundingMode.HALF_UP).longValueExact();
				long to = high.setScale(0, RoundingMode.HALF_UP).longValueExact();
				for (long i = loop.reverse ? to : from; loop.reverse ? i >= from : i <= to; i += loop.reverse ? -1 : 1) {
					Scope inner = new Scope(scope);
					inner.vars.put(loop.var, new Slot(new PlSql.Type("PLS_INTEGER", false), true, BigDecimal.valueOf(i)));
					statements(loop.body, inner);
				}
			} else {
				while (loop.condition == null || isTrue(eval(loop.condition, scope))) {
					statements(loop.body, scope);
				}
			}
		} catch (Signal signal) {
			if (!signal.exit) {
				throw signal;
			}
		}
	}

	/**
	 * FORALL runs its statement once for each index of the range; a range of an empty collection
	 * (FIRST..LAST both null) runs it no time.
	 */
	private void forall(PlSql.Forall forall, Scope scope) throws SQLException {
		BigDecimal low = number(eval(forall.low, scope));
		BigDecimal high = number(eval(forall.high, scope));
		int total = 0;
		if (low != null && high != null) {
			for (long i = low.longValue(); i <= high.longValue(); i++) {
				Scope inner = new Scope(scope);
				inner.vars.put(forall.var, new Slot(new PlSql.Type("PLS_INTEGER", false), true, BigDecimal.valueOf(i)));
				total += sql(forall.sql, inner, i > low.longValue());
			}
		}
		rowCount = total;
	}

	private void dynamic(PlSql.Dynamic dynamic, Scope scope) throws SQLException {
		String text = text(eval(dynamic.text, scope));
		if (text == null) {
			throw error(6535, "statement string in EXECUTE IMMEDIATE is NULL or 0 length");
		}
		if (dynamic.cursor == null) {
			if (text.trim().regionMatches(true, 0, "CREATE", 0, 6)) {
				text = FLOAT_PRECISION.matcher(text).replaceAll("FLOAT");
			}
			try (Statement s = connection.createStatement()) {
				rowCount = s.execute(text) ? 0 : Math.max(0, s.getUpdateCount());
			}
		} else {
			Statement s = connection.createStatement();
			cursors.add(s);
			assign(dynamic.cursor, s.executeQuery(text), scope);
		}
	}

	private void call(Ref ref, Scope scope) throws SQLException {
		int n = ref.names.size();
		String last = ref.names.get(n - 1);
		List<PlSql.Expr> args = ref.args.get(n - 1);
		if (n == 1 && routineScope(last, scope) != null) {
			invoke(last, args, scope);
		} else if (n == 2 && slot(ref.names.get(0), scope) != null && List.of("EXTEND", "DELETE", "TRIM").contains(last)) {
			Coll c = coll(slot(ref.names.get(0), scope).value);
			int count = args != null && !args.isEmpty() ? index(eval(args.get(0), scope)) : -1;
			switch (last) {
				case "EXTEND":
					// EXTEND(0) and TRIM(0) act as if the count were 1, where Oracle does nothing
					// for 0. TRIM stops quietly at an empty collection, where Oracle raises
					// SUBSCRIPT_BEYOND_COUNT. A VARRAY's size limit is not checked on EXTEND,
					// where Oracle raises ORA-06532.
					for (int i = 0; i < Math.max(count, 1); i++) {
						c.add(c.record != null ? record(c.record, scope) : null);
					}
					break;
				case "TRIM":
					for (int i = 0; i < Math.max(count, 1) && c.next > 0; i++) {
						c.items.remove(c.next--);
					}
					break;
				default:
					if (count < 0) {
						c.items.clear();
						c.next = 0;
					} else {
						// DELETE reads only its first argument, so DELETE(m, n) removes element m
						// alone. Oracle removes m through n.
						c.items.remove(count);
					}
					break;
			}
		} else if (n == 1 && last.equals("RAISE_APPLICATION_ERROR")) {
			// Any code is taken with its sign dropped, and a third argument is never read. Oracle
			// accepts only -20000 to -20999 and raises ORA-21000 for any other code.
			int code = Math.abs(index(eval(args.get(0), scope)));
			throw new SQLException(String.format("ORA-%05d: %s", code, text(eval(args.get(1), scope))), "72000", code);
		} else {
			List<Object> values = values(args, scope);
			StringBuilder sql = new StringBuilder("{call ").append(ref.text()).append('(');
			for (int i = 0; i < values.size(); i++) {
				sql.append(i > 0 ? ", ?" : "?");
			}
			try (CallableStatement cs = connection.prepareCall(sql.append(")}").toString())) {
				for (int i = 0; i < values.size(); i++) {
					cs.setObject(i + 1, values.get(i));
				}
				cs.execute();
			}
		}
	}

	private Object invoke(String name, List<PlSql.Expr> args, Scope scope) throws SQLException {
		Scope definition = routineScope(name, scope);
		PlSql.Routine routine = definition.routines.get(name);
		List<Object> values = values(args, scope);
		if (values.size() != routine.params.size()) {
			throw error(6550, "PLS-00306: wrong number or types of arguments in call to '" + name + "'");
		}
		Scope local = new Scope(definition);
		for (int i = 0; i < values.size(); i++) {
			PlSql.Type type = routine.paramTypes.get(i);
			// Each parameter is a converted copy of its argument, and nothing is copied back when
			// the routine ends. An OUT or IN OUT parameter therefore never changes the caller's
			// variable, unlike Oracle.
			local.vars.put(routine.params.get(i), new Slot(type, false, convert(values.get(i), kind(type, definition))));
		}
		try {
			declare(routine.body, local);
			body(routine.body, local);
		} catch (Signal signal) {
			if (signal.exit) {
				throw signal;
			}
			return routine.returns != null ? convert(signal.value, kind(routine.returns, definition)) : null;
		}
		if (routine.returns != null) {
			throw error(6503, "PL/SQL: Function returned without value");
		}
		return null;
	}

	private List<Object> values(List<PlSql.Expr> args, Scope scope) throws SQLException {
		List<Object> values = new ArrayList<>();
		if (args != null) {
			for (PlSql.Expr arg : args) {
				values.add(eval(arg, scope));
			}
		}
		return values;
	}

	// ---------------------------------------------------------------------------------------------
	// Names
	// ---------------------------------------------------------------------------------------------

	private void assign(Ref target, Object value, Scope scope) throws SQLException {
		Slot slot = slot(target.names.get(0), scope);
		if (slot == null) {
			throw error(6550, "PLS-00201: identifier '" + target.names.get(0) + "' must be declared");
		}
		if (slot.constant) {
			throw error(6550, "PLS-00363: expression '" + target.names.get(0) + "' cannot be used as an assignment target");
		}
		List<PlSql.Expr> subscript = target.args.get(0);
		if (target.names.size() == 1 && subscript == null) {
			slot.value = convert(value, kind(slot.type, scope));
			return;
		}
		Object container = slot.value;
		if (subscript != null) {
			Coll c = coll(container);
			int i = index(eval(subscript.get(0), scope));
			if (target.names.size() == 1) {
				c.set(i, convert(value, c.kind));
				return;
			}
			container = c.get(i);
		}
		if (!(container instanceof Record) || target.names.size() != 2) {
			throw error(6550, "PLS-00302: component '" + target.names.get(target.names.size() - 1) + "' must be declared");
		}
		Record record = (Record) container;
		int field = record.field(target.names.get(1));
		record.values[field] = record.kinds != null ? convert(value, record.kinds[field]) : normalize(value);
	}

	/**
	 * The value of a name path and the type to bind a null of it with.
	 */
	private Object[] value(Ref ref, Scope scope) throws SQLException {
		String first = ref.names.get(0);
		Slot slot = slot(first, scope);
		if (slot != null) {
			Object v = slot.value;
			String hint = hint(kind(slot.type, scope));
			for (int k = 0; k < ref.names.size(); k++) {
				if (k > 0) {
					String name = ref.names.get(k);
					if (v instanceof Record) {
						Record record = (Record) v;
						int field = record.field(name);
						v = record.values[field];
						hint = record.hints[field];
					} else {
						Object attribute = attribute(v, name, ref.args.get(k), scope);
						if (attribute != this) {
							v = attribute;
							hint = "BIGINT";
							continue;
						}
						throw error(6550, "PLS-00302: component '" + name + "' must be declared");
					}
				}
				if (ref.args.get(k) != null) {
					Coll c = coll(v);
					v = c.get(index(eval(ref.args.get(k).get(0), scope)));
					hint = c.hint;
				}
			}
			return new Object[]{v, hint};
		}
		int n = ref.names.size();
		String last = ref.names.get(n - 1);
		if (n == 1 && routineScope(first, scope) != null) {
			Scope definition = routineScope(first, scope);
			PlSql.Type returns = definition.routines.get(first).returns;
			return new Object[]{invoke(first, ref.args.get(0), scope), hint(kind(returns, definition))};
		}
		String type = String.join(".", ref.names);
		PlSql.TypeDecl decl = typeDecl(type, scope);
		if (ref.args.get(n - 1) != null && (PACKAGE_COLLECTIONS.containsKey(type) || decl != null && decl.form != 'R')) {
			Coll c = collection(new PlSql.Type(type, false), scope);
			for (Object v : values(ref.args.get(n - 1), scope)) {
				c.add(convert(v, c.kind));
			}
			return new Object[]{c, null};
		}
		for (int k = 0; k < n - 1; k++) {
			if (ref.args.get(k) != null) {
				throw error(6550, "PLS-00201: identifier '" + ref.names.get(k) + "' must be declared");
			}
		}
		return sqlValue(ref, last, scope);
	}

	/**
	 * COUNT, FIRST, LAST, EXISTS(i), NEXT(i), PRIOR(i) of a collection; this run itself when the
	 * name is no attribute.
	 */
	private Object attribute(Object v, String name, List<PlSql.Expr> args, Scope scope) throws SQLException {
		switch (name) {
			case "COUNT":
				return BigDecimal.valueOf(coll(v).items.size());
			case "FIRST":
				return coll(v).items.isEmpty() ? null : BigDecimal.valueOf(coll(v).items.firstKey());
			case "LAST":
				return coll(v).items.isEmpty() ? null : BigDecimal.valueOf(coll(v).items.lastKey());
			case "EXISTS":
				return v != null && coll(v).items.containsKey(index(eval(args.get(0), scope)));
			case "NEXT": {
				Integer i = coll(v).items.higherKey(index(eval(args.get(0), scope)));
				return i == null ? null : BigDecimal.valueOf(i);
			}
			case "PRIOR": {
				Integer i = coll(v).items.lowerKey(index(eval(args.get(0), scope)));
				return i == null ? null : BigDecimal.valueOf(i);
			}
			default:
				return this;
		}
	}

	/**
	 * A function of the server (a built-in function, a routine of a package, a sequence's NEXTVAL
	 * or CURRVAL) evaluated by the server; a routine the stand-in holds as a procedure returns its
	 * result through its first (OUT) parameter, also when it is named without parentheses.
	 */
	private Object[] sqlValue(Ref ref, String last, Scope scope) throws SQLException {
		List<PlSql.Expr> args = ref.args.get(ref.names.size() - 1);
		List<Object> values = values(args, scope);
		if (ref.names.size() == 2 && "PROCEDURE".equals(routineType(ref.names.get(0), last))) {
			StringBuilder sql = new StringBuilder("{? = call ").append(ref.text()).append('(');
			for (int i = 0; i < values.size(); i++) {
				sql.append(i > 0 ? ", ?" : "?");
			}
			try (CallableStatement cs = connection.prepareCall(sql.append(")}").toString())) {
				cs.registerOutParameter(1, Types.OTHER);
				for (int i = 0; i < values.size(); i++) {
					cs.setObject(i + 2, values.get(i));
				}
				cs.execute();
				return new Object[]{normalize(cs.getObject(1)), null};
			}
		}
		StringBuilder sql = new StringBuilder("select ").append(ref.text());
		List<Object> binds = new ArrayList<>();
		if (args != null) {
			sql.append('(');
			for (int i = 0; i < values.size(); i++) {
				sql.append(i > 0 ? ", " : "").append("CAST(? AS ").append(castType(values.get(i), null)).append(')');
				binds.add(values.get(i));
			}
			sql.append(')');
		}
		Rows rows = query(sql.append(" from DUAL").toString(), binds);
		return new Object[]{rows.values.get(0)[0], rows.hints[0]};
	}

	private String routineType(String schema, String name) throws SQLException {
		String key = schema + "." + name;
		if (!routineTypes.containsKey(key)) {
			Rows rows = query("select ROUTINE_TYPE from INFORMATION_SCHEMA.ROUTINES where ROUTINE_SCHEMA=? and ROUTINE_NAME=?",
					List.of(schema, name));
			routineTypes.put(key, rows.values.isEmpty() ? null : (String) rows.values.get(0)[0]);
		}
		return routineTypes.get(key);
	}

	// ---------------------------------------------------------------------------------------------
	// Expressions
	// ---------------------------------------------------------------------------------------------

	private Object eval(PlSql.Expr e, Scope scope) throws SQLException {
		if (e instanceof PlSql.Lit) {
			return ((PlSql.Lit) e).value;
		}
		if (e instanceof PlSql.Bind) {
			return in.get(((PlSql.Bind) e).index);
		}
		if (e instanceof Ref) {
			return value((Ref) e, scope)[0];
		}
		if (e instanceof PlSql.SqlAttr) {
			switch (((PlSql.SqlAttr) e).attr) {
				case "ROWCOUNT":
					return rowCount == null ? null : BigDecimal.valueOf(rowCount);
				case "FOUND":
					return rowCount == null ? null : rowCount > 0;
				case "NOTFOUND":
					return rowCount == null ? null : rowCount == 0;
				default:
					return false;
			}
		}
		PlSql.Op op = (PlSql.Op) e;
		switch (op.op) {
			case "OR": {
				Boolean l = bool(eval(op.left, scope));
				if (Boolean.TRUE.equals(l)) {
					return true;
				}
				Boolean r = bool(eval(op.right, scope));
				return Boolean.TRUE.equals(r) ? Boolean.TRUE : l == null || r == null ? null : Boolean.FALSE;
			}
			case "AND": {
				Boolean l = bool(eval(op.left, scope));
				if (Boolean.FALSE.equals(l)) {
					return false;
				}
				Boolean r = bool(eval(op.right, scope));
				return Boolean.FALSE.equals(r) ? Boolean.FALSE : l == null || r == null ? null : Boolean.TRUE;
			}
			case "NOT": {
				Boolean b = bool(eval(op.left, scope));
				return b == null ? null : !b;
			}
			case "IS NULL":
				return eval(op.left, scope) == null;
			case "IS NOT NULL":
				return eval(op.left, scope) != null;
			case "IN":
			case "NOT IN": {
				Object v = eval(op.left, scope);
				boolean unknown = v == null;
				for (PlSql.Expr item : op.list) {
					Integer c = compare(v, eval(item, scope));
					if (c != null && c == 0) {
						return op.op.equals("IN");
					}
					unknown |= c == null;
				}
				return unknown ? null : op.op.equals("NOT IN");
			}
			case "NEG": {
				BigDecimal v = number(eval(op.left, scope));
				return v == null ? null : v.negate();
			}
			case "||": {
				String l = text(eval(op.left, scope));
				String r = text(eval(op.right, scope));
				String t = (l == null ? "" : l) + (r == null ? "" : r);
				return t.isEmpty() ? null : t;
			}
			default:
				break;
		}
		Object l = eval(op.left, scope);
		Object r = eval(op.right, scope);
		switch (op.op) {
			case "=":
			case "!=":
			case "<":
			case ">":
			case "<=":
			case ">=": {
				Integer c = compare(l, r);
				if (c == null) {
					return null;
				}
				return op.op.equals("=") ? c == 0 : op.op.equals("!=") ? c != 0 : op.op.equals("<") ? c < 0
						: op.op.equals(">") ? c > 0 : op.op.equals("<=") ? c <= 0 : c >= 0;
			}
			case "+":
			case "-":
			case "*":
			case "/": {
				BigDecimal a = number(l);
				BigDecimal b = number(r);
				if (a == null || b == null) {
					return null;
				}
				if (op.op.equals("/") && b.signum() == 0) {
					throw error(1476, "divisor is equal to zero");
				}
				// Division keeps 34 significant digits (DECIMAL128), so 1/3 gives 34 threes.
				// Oracle NUMBER keeps about 38, so long quotients differ in their last digits.
				return op.op.equals("+") ? a.add(b) : op.op.equals("-") ? a.subtract(b) : op.op.equals("*") ? a.multiply(b)
						: a.divide(b, MathContext.DECIMAL128);
			}
			default:
				return multiset(op.op, l, r);
		}
	}

	private static Integer compare(Object a, Object b) throws SQLException {
		Object l = normalize(a);
		Object r = normalize(b);
		if (l == null || r == null) {
			return null;
		}
		if (l instanceof BigDecimal || r instanceof BigDecimal) {
			return number(l).compareTo(number(r));
		}
		if (l instanceof Timestamp && r instanceof Timestamp) {
			return ((Timestamp) l).compareTo((Timestamp) r);
		}
		if (l instanceof Boolean && r instanceof Boolean) {
			return ((Boolean) l).compareTo((Boolean) r);
		}
		return text(l).compareTo(text(r));
	}

	private static boolean same(Object a, Object b) throws SQLException {
		return a == null ? b == null : b != null && Integer.valueOf(0).equals(compare(a, b));
	}

	/**
	 * MULTISET UNION, EXCEPT and INTERSECT, ALL (the default) or DISTINCT.
	 */
	private static Object multiset(String op, Object a, Object b) throws SQLException {
		if (a == null || b == null) {
			return null;
		}
		Coll left = coll(a);
		List<Object> right = new ArrayList<>(coll(b).items.values());
		List<Object> result = new ArrayList<>();
		if (op.startsWith("UNION")) {
			result.addAll(left.items.values());
			result.addAll(right);
		} else {
			boolean except = op.startsWith("EXCEPT");
			for (Object x : left.items.values()) {
				int found = -1;
				for (int i = 0; i < right.size() && found < 0; i++) {
					found = same(x, right.get(i)) ? i : -1;
				}
				if (found >= 0) {
					right.remove(found);
				}
				if (found >= 0 != except) {
					result.add(x);
				}
			}
		}
		Coll c = left.empty();
		for (Object x : result) {
			boolean seen = false;
			for (int i = 1; op.endsWith("DISTINCT") && i <= c.next && !seen; i++) {
				seen = same(x, c.items.get(i));
			}
			if (!seen) {
				c.add(x);
			}
		}
		return c;
	}

	// ---------------------------------------------------------------------------------------------
	// SQL statements
	// ---------------------------------------------------------------------------------------------

	/**
	 * The rows of a query: the index of its column names, their types to bind nulls with, the
	 * values.
	 */
	private static final class Rows {
		Map<String, Integer> index;
		String[] hints;
		final List<Object[]> values = new ArrayList<>();
	}

	/**
	 * Runs a SQL statement of the block.
	 *
	 * @param append whether BULK COLLECT adds to the collections (the later runs of a FORALL)
	 * @return the number of rows it processed
	 */
	private int sql(PlSql.Sql sql, Scope scope, boolean append) throws SQLException {
		List<Object> binds = new ArrayList<>();
		String text = render(sql, scope, binds);
		if (sql.kind.equals("SELECT") || sql.kind.equals("WITH")) {
			Rows rows = query(text, binds);
			into(sql, rows, scope, append);
			return rows.values.size();
		}
		if (!sql.returning.isEmpty()) {
			String columns = sql.source.substring(sql.returning.get(0).start, sql.returning.get(sql.returning.size() - 1).end);
			// RETURNING ... INTO is served by a SELECT run before the statement, made by turning a
			// leading DELETE [FROM] into "select <returned expressions> from". For a DELETE this
			// gives the removed rows' values, as Oracle does; other statements are not rewritten.
			// Oracle's RETURNING of an UPDATE gives the values after the change.
			into(sql, query(DELETE.matcher(text).replaceFirst("select " + columns + " from "), binds), scope, append);
		}
		PreparedStatement ps = prepare(text, binds);
		return ps.executeUpdate();
	}

	private void into(PlSql.Sql sql, Rows rows, Scope scope, boolean append) throws SQLException {
		if (sql.into.isEmpty()) {
			return;
		}
		if (sql.bulk) {
			for (int j = 0; j < sql.into.size(); j++) {
				Ref target = (Ref) sql.into.get(j);
				Slot slot = slot(target.names.get(0), scope);
				if (slot == null || target.names.size() != 1 || kind(slot.type, scope) != 'C') {
					throw error(6550, "PLS-00497: cannot mix between single row and multi-row (BULK) in INTO list");
				}
				Coll c = append && slot.value instanceof Coll ? (Coll) slot.value : collection(slot.type, scope);
				if (rows.hints.length > j && rows.hints[j] != null) {
					c.hint = rows.hints[j];
				}
				for (Object[] row : rows.values) {
					c.add(convert(row[j], c.kind));
				}
				slot.value = c;
			}
			return;
		}
		if (rows.values.isEmpty()) {
			throw error(1403, "no data found");
		}
		if (rows.values.size() > 1) {
			throw error(1422, "exact fetch returns more than requested number of rows");
		}
		Object[] row = rows.values.get(0);
		Ref first = (Ref) sql.into.get(0);
		Slot slot = slot(first.names.get(0), scope);
		if (sql.into.size() == 1 && first.names.size() == 1 && slot != null && slot.value instanceof Record) {
			Record record = (Record) slot.value;
			// A single record target takes the row's columns by position. Extra columns are
			// ignored, and extra fields keep their values, where Oracle rejects a column count
			// that differs from the record's fields.
			for (int i = 0; i < row.length && i < record.values.length; i++) {
				record.values[i] = record.kinds != null ? convert(row[i], record.kinds[i]) : row[i];
			}
			return;
		}
		if (sql.into.size() != row.length) {
			throw error(sql.into.size() < row.length ? 913 : 947, sql.into.size() < row.length ? "too many values" : "not enough values");
		}
		for (int i = 0; i < row.length; i++) {
			assign((Ref) sql.into.get(i), row[i], scope);
		}
	}

	private Rows query(PlSql.Sql sql, Scope scope) throws SQLException {
		List<Object> binds = new ArrayList<>();
		String text = render(sql, scope, binds);
		return query(text, binds);
	}

	private Rows query(String text, List<Object> binds) throws SQLException {
		PreparedStatement ps = prepare(text, binds);
		Rows rows = new Rows();
		try (ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData meta = rs.getMetaData();
			List<String> names = new ArrayList<>();
			rows.hints = new String[meta.getColumnCount()];
			for (int i = 1; i <= rows.hints.length; i++) {
				names.add(meta.getColumnLabel(i).toUpperCase());
				rows.hints[i - 1] = hint(meta.getColumnType(i));
			}
			rows.index = PlSql.index(names);
			while (rs.next()) {
				Object[] row = new Object[rows.hints.length];
				for (int i = 0; i < row.length; i++) {
					row[i] = normalize(rs.getObject(i + 1));
				}
				rows.values.add(row);
			}
		}
		return rows;
	}

	private PreparedStatement prepare(String text, List<Object> binds) throws SQLException {
		PreparedStatement ps = statements.get(text);
		if (ps == null) {
			ps = connection.prepareStatement(text);
			statements.put(text, ps);
		}
		for (int i = 0; i < binds.size(); i++) {
			ps.setObject(i + 1, binds.get(i));
		}
		return ps;
	}

	/**
	 * The statement's text with its references to the block's variables and its bind parameters
	 * as typed parameters, their values added to binds.
	 */
	private String render(PlSql.Sql sql, Scope scope, List<Object> binds) throws SQLException {
		Set<String> tableColumns = sql.refs.isEmpty() ? Set.of() : columns(sql);
		StringBuilder text = new StringBuilder();
		List<PlSql.Token> tokens = sql.tokens;
		int r = 0;
		for (int i = 0; i < tokens.size(); i++) {
			PlSql.Token t = tokens.get(i);
			if (i > 0) {
				boolean adjacent = sql.positions.get(i) == sql.positions.get(i - 1) + 1;
				text.append(adjacent ? sql.source.substring(tokens.get(i - 1).end, t.start) : " ");
			}
			if (r < sql.refs.size() && sql.refStart.get(r) == i) {
				Ref ref = sql.refs.get(r);
				int end = sql.refEnd.get(r++);
				String name = ref.names.get(0);
				boolean column = ref.args.get(0) == null && (sql.aliases.contains(name) || ref.names.size() == 1 && tableColumns.contains(name));
				if (column) {
					text.append(sql.source, t.start, tokens.get(end - 1).end);
				} else {
					Object[] value = value(ref, scope);
					text.append(parameter(value[0], (String) value[1]));
					binds.add(value[0]);
				}
				i = end - 1;
			} else if (t.kind == '?') {
				Object value = in.get(t.bind);
				Integer type = inTypes.get(t.bind);
				text.append(parameter(value, type != null ? hint(type) : null));
				binds.add(value);
			} else {
				text.append(sql.source, t.start, t.end);
			}
		}
		return text.toString();
	}

	/**
	 * The columns of the tables and views a statement may name, as the server describes them.
	 */
	private Set<String> columns(PlSql.Sql sql) throws SQLException {
		List<Object> missing = new ArrayList<>();
		for (String word : sql.words) {
			if (!columns.containsKey(word)) {
				missing.add(word);
				columns.put(word, new HashSet<>());
			}
		}
		if (!missing.isEmpty()) {
			StringBuilder text = new StringBuilder("select TABLE_NAME, COLUMN_NAME from INFORMATION_SCHEMA.COLUMNS where TABLE_NAME in (");
			for (int i = 0; i < missing.size(); i++) {
				text.append(i > 0 ? ", ?" : "?");
			}
			for (Object[] row : query(text.append(')').toString(), missing).values) {
				columns.get((String) row[0]).add((String) row[1]);
			}
		}
		Set<String> all = new HashSet<>();
		for (String word : sql.words) {
			all.addAll(columns.get(word));
		}
		return all;
	}
}
