/*
 * Part of the stand-in for the Oracle JDBC thin client and server (see OracleDriver): the Oracle
 * server inserts, updates and deletes through an inline view (DML on a key-preserved view,
 * "insert into (select ..)"), as the program writes the tables of a BEZ planning, which the HSQLDB
 * stand-in server cannot parse; this rewrites such a statement into one on the view's table.
 */
package oracle.jdbc.driver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites {@code INSERT INTO (v) ..}, {@code UPDATE (v) [alias] SET .. [WHERE w]} and
 * {@code DELETE [FROM] (v) [alias] [WHERE w]} whose inline view v is {@code SELECT list FROM table
 * [WHERE c]} on one table, as Oracle runs them on the rows of that table: the insert goes into the
 * table (into the columns of the list when the statement names none; the condition c does not
 * restrict it), the update and delete take the table's rows that meet c and w. Any other
 * statement, and a rewrite that would change the order of the {@code ?} parameters, stays as it
 * is.
 */
final class InlineView {

	private static final Pattern DML = Pattern.compile("\\s*(insert\\s+into|update|delete(?:\\s+from)?)\\s*(?=\\()",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern VIEW = Pattern.compile(
			"(?is)\\s*select\\s+(.+?)\\s+from\\s+([A-Za-z_][\\w$#]*(?:\\s*\\.\\s*[A-Za-z_][\\w$#]*)?)\\s*(?:\\bwhere\\b(.*))?");
	private static final Pattern ALIAS = Pattern.compile("\\s*(?!(?i:set|where|values|select)\\b)([A-Za-z_][\\w$#]*)");
	private static final Pattern SET = Pattern.compile("\\bset\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern WHERE_END = Pattern.compile("\\breturning\\b", Pattern.CASE_INSENSITIVE);

	private InlineView() {
	}

	/**
	 * The statement on the table of its inline view.
	 *
	 * @param sql statement
	 */
	static String rewrite(String sql) {
		Matcher dml = DML.matcher(sql);
		if (!dml.lookingAt()) {
			return sql;
		}
		String flat = OuterJoin.flat(sql);
		int close = flat.indexOf(')', dml.end());
		String inner = close < 0 ? "" : sql.substring(dml.end() + 1, close);
		Matcher view = VIEW.matcher(OuterJoin.flat(inner));
		if (!view.matches()) {
			return sql;
		}
		String table = inner.substring(view.start(2), view.end(2)).replaceAll("\\s", "");
		String condition = view.start(3) >= 0 ? "(" + inner.substring(view.start(3)).trim() + ")" : null;
		String rest = sql.substring(close + 1);
		String verb = dml.group(1).toLowerCase().replaceAll("\\s+", " ");

		if (verb.startsWith("insert")) {
			String list = inner.substring(view.start(1), view.end(1)).trim();
			boolean columns = rest.trim().startsWith("(") && !OuterJoin.SELECT.matcher(rest.trim().substring(1)).lookingAt();
			return sql.substring(0, dml.end()) + " " + table + (columns || list.equals("*") ? "" : " (" + list + ")") + rest;
		}

		// UPDATE and DELETE: the view's condition joins the statement's WHERE clause, first.
		Matcher alias = ALIAS.matcher(rest);
		String name = alias.lookingAt() ? alias.group(1) : null;
		int after = name != null ? alias.end() : 0;
		String flatRest = OuterJoin.flat(rest);
		Matcher where = OuterJoin.WHERE.matcher(flatRest);
		Matcher set = SET.matcher(flatRest);
		boolean filtered = where.find(after);
		Matcher end = WHERE_END.matcher(flatRest);
		int whereEnd = end.find(filtered ? where.end() : after) ? end.start() : rest.length();
		if (condition != null && ConnectBy.unquoted(condition).indexOf('?') >= 0
				&& ConnectBy.unquoted(rest.substring(0, filtered ? where.start() : whereEnd)).indexOf('?') >= 0
				|| verb.equals("update") && !set.find(after)) {
			return sql;
		}
		String target = (verb.equals("update") ? "update " : "delete from ") + table + (name != null ? " " + name : "");
		if (condition == null) {
			return target + rest.substring(after);
		}
		if (filtered) {
			return target + rest.substring(after, where.end()) + " " + condition + " AND (" + rest.substring(where.end(), whereEnd).trim()
					+ ") " + rest.substring(whereEnd);
		}
		return target + rest.substring(after, whereEnd) + " WHERE " + condition + rest.substring(whereEnd);
	}
}
