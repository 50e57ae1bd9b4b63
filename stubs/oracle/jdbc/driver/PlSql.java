/*
 * Part of the stand-in for the Oracle server (oracle.jdbc.driver.OracleDriver): reads an anonymous
 * PL/SQL block (declare ... begin ... end; or begin ... end;) into a tree of declarations,
 * statements and expressions, which PlSqlRun executes. The SQL statements inside the block stay
 * text; the places where they use the block's variables are marked, to be bound as parameters
 * when the statement runs.
 */
package oracle.jdbc.driver;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Parser and tree of an anonymous PL/SQL block.
 */
final class PlSql {

	/**
	 * SQL words that are never a variable, a column alias or a table alias.
	 */
	static final Set<String> KEYWORDS = Set.of("SELECT", "FROM", "WHERE", "AND", "OR", "NOT", "IN", "EXISTS", "BY",
			"ORDER", "GROUP", "HAVING", "UNION", "ALL", "MINUS", "INTERSECT", "DISTINCT", "SET", "VALUES", "INTO",
			"UPDATE", "DELETE", "INSERT", "ON", "JOIN", "LEFT", "RIGHT", "INNER", "OUTER", "FULL", "CROSS", "USING",
			"WITH", "START", "CONNECT", "PRIOR", "CASE", "WHEN", "THEN", "ELSE", "END", "IS", "NULL", "LIKE",
			"ESCAPE", "BETWEEN", "AS", "FOR", "NOWAIT", "ASC", "DESC", "ANY", "SOME", "TABLE", "RETURNING", "BULK",
			"COLLECT", "LEVEL", "ROWNUM", "NOCYCLE", "OF", "TRUE", "FALSE", "WAIT", "MERGE");

	/**
	 * Words after which a name is an alias (of a column or a table), not an expression.
	 */
	private static final Set<String> VALUE_WORDS = Set.of("AS", "NULL", "END", "TRUE", "FALSE", "LEVEL", "ROWNUM");

	private PlSql() {
	}

	/**
	 * Reads a block.
	 *
	 * @param source the text of the block
	 * @return the block
	 * @throws SQLException when the text is no block the parser knows
	 */
	static Block parse(String source) throws SQLException {
		Parser parser = new Parser(source);
		Block block = parser.block(null);
		parser.accept(";");
		if (parser.peek().kind != 'E') {
			throw parser.error("end of the block expected");
		}
		return block;
	}

	// ---------------------------------------------------------------------------------------------
	// Tokens
	// ---------------------------------------------------------------------------------------------

	/**
	 * A token: W word, Q quoted identifier, N number, S string literal, ? bind parameter (numbered
	 * in the order of the text), O operator, E end of the text.
	 */
	static final class Token {
		final char kind;
		final String text;
		final int start;
		final int end;
		final int bind;

		Token(char kind, String text, int start, int end, int bind) {
			this.kind = kind;
			this.text = text;
			this.start = start;
			this.end = end;
			this.bind = bind;
		}

		boolean is(String word) {
			return kind == 'W' && text.equalsIgnoreCase(word);
		}

		boolean op(String operator) {
			return kind == 'O' && text.equals(operator);
		}

		/**
		 * The name as Oracle compares it: a word in upper case, a quoted identifier as written.
		 */
		String name() {
			return kind == 'Q' ? text : text.toUpperCase(Locale.ROOT);
		}

		boolean keyword() {
			return kind == 'W' && KEYWORDS.contains(name());
		}
	}

	static List<Token> lex(String s) throws SQLException {
		List<Token> tokens = new ArrayList<>();
		int binds = 0;
		int i = 0;
		int n = s.length();
		while (i < n) {
			char c = s.charAt(i);
			char next = i + 1 < n ? s.charAt(i + 1) : 0;
			int start = i;
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '-' && next == '-') {
				while (i < n && s.charAt(i) != '\n') {
					i++;
				}
			} else if (c == '/' && next == '*') {
				i = s.indexOf("*/", i + 2);
				if (i < 0) {
					throw new SQLSyntaxErrorException("Unterminated comment", "42000", 1756);
				}
				i += 2;
			} else if (Character.isLetter(c)) {
				while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || "_$#".indexOf(s.charAt(i)) >= 0)) {
					i++;
				}
				tokens.add(new Token('W', s.substring(start, i), start, i, 0));
			} else if (Character.isDigit(c) || c == '.' && Character.isDigit(next)) {
				while (i < n && Character.isDigit(s.charAt(i))) {
					i++;
				}
				if (i + 1 < n && s.charAt(i) == '.' && Character.isDigit(s.charAt(i + 1)) || i < n && s.charAt(i) == '.' && start == i) {
					i++;
					while (i < n && Character.isDigit(s.charAt(i))) {
						i++;
					}
				}
				if (i + 1 < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')
						&& (Character.isDigit(s.charAt(i + 1)) || "+-".indexOf(s.charAt(i + 1)) >= 0)) {
					i += 2;
					while (i < n && Character.isDigit(s.charAt(i))) {
						i++;
					}
				}
				tokens.add(new Token('N', s.substring(start, i), start, i, 0));
			} else if (c == '\'' || c == '"') {
				StringBuilder text = new StringBuilder();
				i++;
				while (true) {
					if (i >= n) {
						throw new SQLSyntaxErrorException("Unterminated quoted text", "42000", 1756);
					}
					if (s.charAt(i) == c) {
						if (i + 1 < n && s.charAt(i + 1) == c) {
							text.append(c);
							i += 2;
							continue;
						}
						i++;
						break;
					}
					text.append(s.charAt(i++));
				}
				tokens.add(new Token(c == '\'' ? 'S' : 'Q', text.toString(), start, i, 0));
			} else if (c == '?') {
				i++;
				tokens.add(new Token('?', "?", start, i, ++binds));
			} else {
				String two = s.substring(i, Math.min(n, i + 2));
				String op = List.of(":=", "..", "||", "<=", ">=", "<>", "!=", "^=", "=>").contains(two) ? two : String.valueOf(c);
				i += op.length();
				tokens.add(new Token('O', op, start, i, 0));
			}
		}
		tokens.add(new Token('E', "", n, n, 0));
		return tokens;
	}

	// ---------------------------------------------------------------------------------------------
	// Tree
	// ---------------------------------------------------------------------------------------------

	/**
	 * A declared type: its name in upper case (NUMBER, VARCHAR2, P_TYPE.TYPNUMLIST, a local type,
	 * or the column of a %TYPE).
	 */
	static final class Type {
		final String name;
		final boolean anchored;

		Type(String name, boolean anchored) {
			this.name = name;
			this.anchored = anchored;
		}
	}

	/**
	 * A local TYPE: form T (TABLE OF), V (VARRAY OF), R (RECORD) or C (REF CURSOR).
	 */
	static final class TypeDecl {
		final String name;
		final char form;
		final Type element;
		final List<String> fields = new ArrayList<>();
		final List<Type> fieldTypes = new ArrayList<>();

		TypeDecl(String name, char form, Type element) {
			this.name = name;
			this.form = form;
			this.element = element;
		}
	}

	static final class Var {
		final String name;
		final Type type;
		final boolean constant;
		final Expr init;

		Var(String name, Type type, boolean constant, Expr init) {
			this.name = name;
			this.type = type;
			this.constant = constant;
			this.init = init;
		}
	}

	/**
	 * A local function (returns not null) or procedure.
	 */
	static final class Routine {
		final String name;
		final List<String> params = new ArrayList<>();
		final List<Type> paramTypes = new ArrayList<>();
		Type returns;
		Block body;

		Routine(String name) {
			this.name = name;
		}
	}

	/**
	 * A user-defined exception, with the Oracle error number of its PRAGMA EXCEPTION_INIT.
	 */
	static final class ExceptionDecl {
		final String name;
		int code;

		ExceptionDecl(String name) {
			this.name = name;
		}
	}

	static final class Handler {
		final List<String> names = new ArrayList<>();
		List<Stmt> body;
	}

	static final class Block {
		/**
		 * Declarations in their order: Var, TypeDecl, Routine, ExceptionDecl.
		 */
		final List<Object> decls = new ArrayList<>();
		boolean autonomous;
		List<Stmt> body;
		final List<Handler> handlers = new ArrayList<>();
	}

	abstract static class Stmt {
	}

	static final class Assign extends Stmt {
		final Expr target;
		final Expr value;

		Assign(Expr target, Expr value) {
			this.target = target;
			this.value = value;
		}
	}

	/**
	 * A procedure call or a collection method (EXTEND, DELETE, TRIM).
	 */
	static final class Call extends Stmt {
		final Ref ref;

		Call(Ref ref) {
			this.ref = ref;
		}
	}

	/**
	 * IF (conditions and their bodies, ELSE) and CASE (selector null for a searched CASE; without
	 * ELSE, otherwise is null).
	 */
	static final class Branch extends Stmt {
		final boolean isCase;
		Expr selector;
		final List<Expr> conditions = new ArrayList<>();
		final List<List<Stmt>> bodies = new ArrayList<>();
		List<Stmt> otherwise;

		Branch(boolean isCase) {
			this.isCase = isCase;
		}
	}

	/**
	 * FOR over a range (query null) or over the rows of a query; WHILE (condition) and LOOP (both
	 * null).
	 */
	static final class Loop extends Stmt {
		String var;
		Expr low;
		Expr high;
		boolean reverse;
		Sql query;
		Expr condition;
		List<Stmt> body;
	}

	static final class Exit extends Stmt {
		final Expr when;

		Exit(Expr when) {
			this.when = when;
		}
	}

	static final class Return extends Stmt {
		final Expr value;

		Return(Expr value) {
			this.value = value;
		}
	}

	static final class Forall extends Stmt {
		final String var;
		final Expr low;
		final Expr high;
		final Sql sql;

		Forall(String var, Expr low, Expr high, Sql sql) {
			this.var = var;
			this.low = low;
			this.high = high;
			this.sql = sql;
		}
	}

	/**
	 * EXECUTE IMMEDIATE text (cursor null) and OPEN cursor FOR text.
	 */
	static final class Dynamic extends Stmt {
		final Ref cursor;
		final Expr text;

		Dynamic(Ref cursor, Expr text) {
			this.cursor = cursor;
			this.text = text;
		}
	}

	/**
	 * COMMIT, ROLLBACK, NULL and RAISE [name].
	 */
	static final class Simple extends Stmt {
		final String word;
		final String name;

		Simple(String word, String name) {
			this.word = word;
			this.name = name;
		}
	}

	static final class Nested extends Stmt {
		final Block block;

		Nested(Block block) {
			this.block = block;
		}
	}

	static final class SqlStmt extends Stmt {
		final Sql sql;

		SqlStmt(Sql sql) {
			this.sql = sql;
		}
	}

	/**
	 * A SQL statement of the block: its tokens without the INTO clause of a query and without the
	 * INTO part of a RETURNING clause, the references to the block's variables in it (token ranges
	 * refStart to refEnd), the names it gives as aliases and the words that may name its tables.
	 */
	static final class Sql {
		final String source;
		final String kind;
		final List<Token> tokens = new ArrayList<>();
		final List<Integer> positions = new ArrayList<>();
		final List<Ref> refs = new ArrayList<>();
		final List<Integer> refStart = new ArrayList<>();
		final List<Integer> refEnd = new ArrayList<>();
		final Set<String> aliases = new HashSet<>();
		final Set<String> words = new HashSet<>();
		final List<Expr> into = new ArrayList<>();
		boolean bulk;
		final List<Token> returning = new ArrayList<>();

		Sql(String source, String kind) {
			this.source = source;
			this.kind = kind;
		}
	}

	abstract static class Expr {
	}

	static final class Lit extends Expr {
		final Object value;

		Lit(Object value) {
			this.value = value;
		}
	}

	static final class Bind extends Expr {
		final int index;

		Bind(int index) {
			this.index = index;
		}
	}

	/**
	 * A name path with optional arguments after each name: a variable, a record field, a collection
	 * element or method, a call, a constructor, a sequence pseudo-column.
	 */
	static final class Ref extends Expr {
		final List<String> names = new ArrayList<>();
		final List<String> written = new ArrayList<>();
		final List<List<Expr>> args = new ArrayList<>();

		String text() {
			return String.join(".", written);
		}
	}

	/**
	 * An operator: NOT and unary - (right null), the binary operators, IS NULL / IS NOT NULL
	 * (right null), IN / NOT IN (list), MULTISET EXCEPT / UNION / INTERSECT [DISTINCT].
	 */
	static final class Op extends Expr {
		final String op;
		final Expr left;
		final Expr right;
		final List<Expr> list;

		Op(String op, Expr left, Expr right, List<Expr> list) {
			this.op = op;
			this.left = left;
			this.right = right;
			this.list = list;
		}
	}

	/**
	 * SQL%ROWCOUNT, SQL%FOUND, SQL%NOTFOUND.
	 */
	static final class SqlAttr extends Expr {
		final String attr;

		SqlAttr(String attr) {
			this.attr = attr;
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Parser
	// ---------------------------------------------------------------------------------------------

	private static final class Parser {
		private final String source;
		private final List<Token> tokens;
		private int pos;
		/**
		 * The names of the variables in scope, innermost last.
		 */
		private final Deque<Set<String>> scopes = new ArrayDeque<>();

		Parser(String source) throws SQLException {
			this.source = source;
			this.tokens = lex(source);
		}

		Token peek() {
			return tokens.get(pos);
		}

		Token peek(int ahead) {
			return tokens.get(Math.min(pos + ahead, tokens.size() - 1));
		}

		Token next() {
			Token t = tokens.get(pos);
			if (t.kind != 'E') {
				pos++;
			}
			return t;
		}

		boolean take(String wordOrOp) {
			Token t = peek();
			if (t.is(wordOrOp) || t.op(wordOrOp)) {
				pos++;
				return true;
			}
			return false;
		}

		void accept(String wordOrOp) throws SQLException {
			if (!take(wordOrOp)) {
				throw error("'" + wordOrOp + "' expected");
			}
		}

		String identifier() throws SQLException {
			Token t = next();
			if (t.kind != 'W' && t.kind != 'Q') {
				throw error("identifier expected");
			}
			return t.name();
		}

		SQLException error(String message) {
			Token t = peek();
			int line = 1;
			for (int i = 0; i < t.start && i < source.length(); i++) {
				line += source.charAt(i) == '\n' ? 1 : 0;
			}
			return new SQLSyntaxErrorException("PLS-00103: " + message + " at '" + t.text + "' (line " + line
					+ ", offset " + t.start + ")", "42000", 6550);
		}

		void declare(String name) {
			scopes.peekLast().add(name);
		}

		boolean inScope(String name) {
			for (Set<String> scope : scopes) {
				if (scope.contains(name)) {
					return true;
				}
			}
			return false;
		}

		// --- blocks and declarations ---

		/**
		 * [DECLARE declarations] BEGIN statements [EXCEPTION handlers] END [name]; the parameters of
		 * a routine are declared in the scope the caller opened.
		 */
		Block block(Routine routine) throws SQLException {
			Block block = new Block();
			scopes.addLast(new HashSet<>());
			if (routine != null) {
				routine.params.forEach(this::declare);
			}
			if (routine != null || take("DECLARE")) {
				while (!peek().is("BEGIN")) {
					declaration(block);
				}
			}
			accept("BEGIN");
			block.body = statements();
			if (take("EXCEPTION")) {
				while (take("WHEN")) {
					Handler handler = new Handler();
					do {
						handler.names.add(identifier());
					} while (take("OR"));
					accept("THEN");
					handler.body = statements();
					block.handlers.add(handler);
				}
			}
			accept("END");
			// The name after END is skipped unchecked; Oracle rejects an END name that differs
			// from the routine's name.
			if (peek().kind == 'W') {
				next();
			}
			scopes.removeLast();
			return block;
		}

		void declaration(Block block) throws SQLException {
			if (take("PRAGMA")) {
				if (take("AUTONOMOUS_TRANSACTION")) {
					block.autonomous = true;
				} else {
					accept("EXCEPTION_INIT");
					accept("(");
					String name = identifier();
					accept(",");
					// The sign is dropped, so -20001 is kept as 20001; Oracle writes this number
					// negative, as SQLCODE gives it.
					take("-");
					int code = Integer.parseInt(next().text);
					accept(")");
					for (Object decl : block.decls) {
						if (decl instanceof ExceptionDecl && ((ExceptionDecl) decl).name.equals(name)) {
							((ExceptionDecl) decl).code = code;
						}
					}
				}
			} else if (take("TYPE")) {
				String name = identifier();
				accept("IS");
				TypeDecl type;
				if (take("TABLE")) {
					accept("OF");
					type = new TypeDecl(name, 'T', type());
					if (take("INDEX")) {
						accept("BY");
						// The index type is read and dropped, so a table INDEX BY VARCHAR2 is held
						// like any other TABLE OF; Oracle keys such a table by text.
						type();
					}
				} else if (take("VARRAY") || take("VARYING") && take("ARRAY")) {
					accept("(");
					// The size limit is read and not kept; Oracle raises an error when a VARRAY
					// grows past it.
					next();
					accept(")");
					accept("OF");
					type = new TypeDecl(name, 'V', type());
				} else if (take("RECORD")) {
					type = new TypeDecl(name, 'R', null);
					accept("(");
					do {
						type.fields.add(identifier());
						type.fieldTypes.add(type());
					} while (take(","));
					accept(")");
				} else {
					accept("REF");
					accept("CURSOR");
					type = new TypeDecl(name, 'C', null);
				}
				block.decls.add(type);
			} else if (peek().is("FUNCTION") || peek().is("PROCEDURE")) {
				boolean function = next().is("FUNCTION");
				Routine routine = new Routine(identifier());
				if (take("(")) {
					do {
						routine.params.add(identifier());
						while (take("IN") || take("OUT") || take("NOCOPY")) {
							// modes: the program's routines take their arguments by value
						}
						// A parameter's DEFAULT value, which Oracle accepts, is not read here; a
						// ',' or ')' must follow the type directly.
						routine.paramTypes.add(type());
					} while (take(","));
					accept(")");
				}
				if (function) {
					accept("RETURN");
					routine.returns = type();
				}
				if (!take("IS")) {
					accept("AS");
				}
				routine.body = block(routine);
				block.decls.add(routine);
			} else {
				String name = identifier();
				if (take("EXCEPTION")) {
					block.decls.add(new ExceptionDecl(name));
				} else {
					boolean constant = take("CONSTANT");
					Type type = type();
					// NOT NULL is read and not kept; Oracle requires an initial value for such a
					// variable and rejects assigning it null.
					if (take("NOT")) {
						accept("NULL");
					}
					Expr init = take(":=") || take("DEFAULT") ? expression() : null;
					block.decls.add(new Var(name, type, constant, init));
					declare(name);
				}
			}
			accept(";");
		}

		/**
		 * A type: a name path, an optional precision and scale, an optional %TYPE or %ROWTYPE.
		 */
		Type type() throws SQLException {
			StringBuilder name = new StringBuilder(identifier());
			while (take(".")) {
				name.append('.').append(identifier());
			}
			if (name.toString().equals("DOUBLE") && peek().is("PRECISION")) {
				next();
			}
			// Precision, scale and length are skipped; Oracle raises a value error when a value
			// exceeds them, as text longer than a VARCHAR2(10) does.
			if (take("(")) {
				while (!take(")")) {
					next();
				}
			}
			boolean anchored = false;
			// The attribute word is skipped, so %TYPE and %ROWTYPE give the same kind of Type;
			// Oracle tells them apart.
			if (take("%")) {
				next();
				anchored = true;
			}
			return new Type(name.toString(), anchored);
		}

		// --- statements ---

		List<Stmt> statements() throws SQLException {
			List<Stmt> statements = new ArrayList<>();
			while (true) {
				Token t = peek();
				if (t.kind == 'E' || t.is("END") || t.is("ELSE") || t.is("ELSIF") || t.is("WHEN") || t.is("EXCEPTION")) {
					return statements;
				}
				statements.add(statement());
			}
		}

		Stmt statement() throws SQLException {
			Token t = peek();
			if (t.kind == '?') {
				next();
				accept(":=");
				Stmt assign = new Assign(new Bind(t.bind), expression());
				accept(";");
				return assign;
			}
			if (t.kind != 'W' && !t.op("(")) {
				throw error("statement expected");
			}
			String word = t.kind == 'W' ? t.name() : "";
			Stmt statement;
			switch (word) {
				case "BEGIN":
				case "DECLARE":
					statement = new Nested(block(null));
					break;
				case "NULL":
				case "COMMIT":
				case "ROLLBACK":
					next();
					statement = new Simple(word, null);
					break;
				case "RAISE":
					next();
					statement = new Simple(word, peek().kind == 'W' ? identifier() : null);
					break;
				case "IF":
					statement = ifStatement();
					break;
				case "CASE":
					statement = caseStatement();
					break;
				case "FOR":
				case "WHILE":
				case "LOOP":
					statement = loop();
					break;
				case "FORALL": {
					next();
					String var = identifier();
					accept("IN");
					Expr low = expression();
					accept("..");
					Expr high = expression();
					scopes.addLast(new HashSet<>(Set.of(var)));
					statement = new Forall(var, low, high, sql());
					scopes.removeLast();
					break;
				}
				case "EXIT":
					next();
					statement = new Exit(take("WHEN") ? expression() : null);
					break;
				case "RETURN":
					next();
					statement = new Return(peek().op(";") ? null : expression());
					break;
				case "EXECUTE":
					next();
					accept("IMMEDIATE");
					statement = new Dynamic(null, expression());
					break;
				case "OPEN": {
					next();
					Ref cursor = ref();
					accept("FOR");
					statement = new Dynamic(cursor, expression());
					break;
				}
				case "SELECT":
				case "WITH":
				case "INSERT":
				case "UPDATE":
				case "DELETE":
				case "MERGE":
				case "LOCK":
				case "":
					statement = new SqlStmt(sql());
					break;
				default: {
					Ref ref = ref();
					statement = take(":=") ? new Assign(ref, expression()) : new Call(ref);
					break;
				}
			}
			accept(";");
			return statement;
		}

		Stmt ifStatement() throws SQLException {
			Branch branch = new Branch(false);
			next();
			do {
				branch.conditions.add(expression());
				accept("THEN");
				branch.bodies.add(statements());
			} while (take("ELSIF"));
			if (take("ELSE")) {
				branch.otherwise = statements();
			}
			accept("END");
			accept("IF");
			return branch;
		}

		Stmt caseStatement() throws SQLException {
			Branch branch = new Branch(true);
			next();
			if (!peek().is("WHEN")) {
				branch.selector = expression();
			}
			while (take("WHEN")) {
				branch.conditions.add(expression());
				accept("THEN");
				branch.bodies.add(statements());
			}
			if (take("ELSE")) {
				branch.otherwise = statements();
			}
			accept("END");
			accept("CASE");
			return branch;
		}

		Stmt loop() throws SQLException {
			Loop loop = new Loop();
			scopes.addLast(new HashSet<>());
			if (take("FOR")) {
				loop.var = identifier();
				accept("IN");
				loop.reverse = take("REVERSE");
				// Only a query in parentheses makes a query loop; Oracle also loops over a
				// declared cursor, and a CURSOR declaration is not read by this parser.
				if (peek().op("(") && (peek(1).is("SELECT") || peek(1).is("WITH"))) {
					next();
					loop.query = sql();
					accept(")");
				} else {
					loop.low = expression();
					accept("..");
					loop.high = expression();
				}
				declare(loop.var);
			} else if (take("WHILE")) {
				loop.condition = expression();
			}
			accept("LOOP");
			loop.body = statements();
			accept("END");
			accept("LOOP");
			scopes.removeLast();
			return loop;
		}

		/**
		 * A SQL statement, up to the ';' or the ')' that ends it.
		 */
		Sql sql() throws SQLException {
			int first = pos;
			int depth = 0;
			while (true) {
				Token t = peek();
				if (t.kind == 'E' || depth == 0 && (t.op(";") || t.op(")"))) {
					break;
				}
				depth += t.op("(") ? 1 : t.op(")") ? -1 : 0;
				next();
			}
			int last = pos;
			Sql sql = new Sql(source, tokens.get(first).name());
			// INTO of a query and RETURNING .. INTO of a DML statement, at the statement's own level
			int into = -1;
			int intoEnd = -1;
			int returning = -1;
			depth = 0;
			for (int i = first; i < last; i++) {
				Token t = tokens.get(i);
				depth += t.op("(") ? 1 : t.op(")") ? -1 : 0;
				if (depth == 0 && t.is("INTO") && into < 0 && (sql.kind.equals("SELECT") || sql.kind.equals("WITH") || returning >= 0)) {
					into = i;
				} else if (depth == 0 && t.is("FROM") && into >= 0 && intoEnd < 0) {
					intoEnd = i;
				} else if (depth == 0 && t.is("RETURNING") && !sql.kind.equals("SELECT")) {
					returning = i;
				}
			}
			if (into >= 0 && intoEnd < 0) {
				intoEnd = last;
			}
			int cut = into;
			if (into >= 0 && into >= 2 && tokens.get(into - 1).is("COLLECT") && tokens.get(into - 2).is("BULK")) {
				sql.bulk = true;
				cut = into - 2;
			}
			if (into >= 0) {
				int saved = pos;
				pos = into + 1;
				do {
					sql.into.add(ref());
				} while (take(","));
				pos = saved;
			}
			for (int i = first; i < last; i++) {
				if (i == returning) {
					sql.returning.addAll(tokens.subList(returning + 1, cut));
					i = last;
					break;
				}
				if (i == cut) {
					i = intoEnd - 1;
					continue;
				}
				sql.tokens.add(tokens.get(i));
				sql.positions.add(i);
			}
			references(sql);
			return sql;
		}

		/**
		 * Marks the block's variables in the statement, and notes its aliases and words.
		 */
		void references(Sql sql) throws SQLException {
			List<Token> ts = sql.tokens;
			for (int i = 0; i < ts.size(); i++) {
				Token t = ts.get(i);
				if (t.kind != 'W' && t.kind != 'Q') {
					continue;
				}
				Token previous = i > 0 ? ts.get(i - 1) : null;
				boolean alias = previous != null && !t.keyword()
						&& ((previous.kind == 'W' || previous.kind == 'Q') && (!previous.keyword() || VALUE_WORDS.contains(previous.name()))
						|| previous.kind == 'N' || previous.kind == 'S' || previous.op(")"));
				if (alias) {
					sql.aliases.add(t.name());
					continue;
				}
				if (!t.keyword()) {
					sql.words.add(t.name());
				}
				boolean qualified = previous != null && previous.op(".");
				Token following = i + 1 < ts.size() ? ts.get(i + 1) : null;
				if (qualified || t.keyword() || !inScope(t.name()) || following != null && following.op("=>")) {
					continue;
				}
				// the reference, parsed from the statement's tokens
				int saved = pos;
				pos = sql.positions.get(i);
				Ref ref = ref();
				int end = pos;
				pos = saved;
				int j = i;
				while (j < ts.size() && sql.positions.get(j) < end) {
					j++;
				}
				sql.refs.add(ref);
				sql.refStart.add(i);
				sql.refEnd.add(j);
				i = j - 1;
			}
		}

		// --- expressions ---

		Expr expression() throws SQLException {
			Expr left = and();
			while (take("OR")) {
				left = new Op("OR", left, and(), null);
			}
			return left;
		}

		Expr and() throws SQLException {
			Expr left = not();
			while (take("AND")) {
				left = new Op("AND", left, not(), null);
			}
			return left;
		}

		Expr not() throws SQLException {
			return take("NOT") ? new Op("NOT", not(), null, null) : comparison();
		}

		Expr comparison() throws SQLException {
			Expr left = additive();
			Token t = peek();
			if (t.kind == 'O' && List.of("=", "!=", "<>", "^=", "<", ">", "<=", ">=").contains(t.text)) {
				next();
				String op = t.text.equals("<>") || t.text.equals("^=") ? "!=" : t.text;
				return new Op(op, left, additive(), null);
			}
			if (take("IS")) {
				boolean not = take("NOT");
				accept("NULL");
				return new Op(not ? "IS NOT NULL" : "IS NULL", left, null, null);
			}
			boolean not = peek().is("NOT") && peek(1).is("IN");
			if (not) {
				next();
			}
			if (take("IN")) {
				accept("(");
				List<Expr> list = new ArrayList<>();
				do {
					list.add(expression());
				} while (take(","));
				accept(")");
				return new Op(not ? "NOT IN" : "IN", left, null, list);
			}
			return left;
		}

		Expr additive() throws SQLException {
			Expr left = multiplicative();
			while (true) {
				Token t = peek();
				if (t.op("+") || t.op("-") || t.op("||")) {
					next();
					left = new Op(t.text, left, multiplicative(), null);
				} else if (t.is("MULTISET")) {
					next();
					String op = next().name();
					if (!take("ALL") && take("DISTINCT")) {
						op += " DISTINCT";
					}
					left = new Op(op, left, multiplicative(), null);
				} else {
					return left;
				}
			}
		}

		Expr multiplicative() throws SQLException {
			Expr left = unary();
			while (peek().op("*") || peek().op("/")) {
				String op = next().text;
				left = new Op(op, left, unary(), null);
			}
			return left;
		}

		Expr unary() throws SQLException {
			if (take("-")) {
				return new Op("NEG", unary(), null, null);
			}
			take("+");
			return primary();
		}

		Expr primary() throws SQLException {
			Token t = peek();
			switch (t.kind) {
				case 'N':
					next();
					return new Lit(new BigDecimal(t.text));
				case 'S':
					next();
					return new Lit(t.text.isEmpty() ? null : t.text);
				case '?':
					next();
					return new Bind(t.bind);
				case 'O':
					if (t.op("(")) {
						next();
						Expr e = expression();
						accept(")");
						return e;
					}
					throw error("expression expected");
				default:
					break;
			}
			if (t.is("NULL")) {
				next();
				return new Lit(null);
			}
			if (t.is("TRUE") || t.is("FALSE")) {
				next();
				return new Lit(t.is("TRUE"));
			}
			if (t.is("SQL") && peek(1).op("%")) {
				next();
				next();
				return new SqlAttr(identifier());
			}
			return ref();
		}

		/**
		 * name [(args)] {. name [(args)]}; a named argument name => value is passed by position.
		 */
		Ref ref() throws SQLException {
			Ref ref = new Ref();
			do {
				Token t = peek();
				ref.names.add(identifier());
				ref.written.add(t.kind == 'Q' ? '"' + t.text + '"' : t.text);
				List<Expr> args = null;
				if (take("(")) {
					args = new ArrayList<>();
					if (!take(")")) {
						do {
							// Oracle matches a named argument to the parameter of that name, so
							// arguments named out of order end up in other places here.
							if ((peek().kind == 'W') && peek(1).op("=>")) {
								next();
								next();
							}
							args.add(expression());
						} while (take(","));
						accept(")");
					}
				}
				ref.args.add(args);
			} while (peek().op(".") && (peek(1).kind == 'W' || peek(1).kind == 'Q') && next() != null);
			return ref;
		}
	}

	/**
	 * The names of the columns a statement's result gives, keyed in order.
	 */
	static Map<String, Integer> index(List<String> names) {
		Map<String, Integer> index = new LinkedHashMap<>();
		for (int i = 0; i < names.size(); i++) {
			index.putIfAbsent(names.get(i), i);
		}
		return index;
	}
}
