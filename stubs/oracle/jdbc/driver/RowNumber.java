/*
 * Part of the stand-in for the Oracle JDBC thin client and server (see OracleDriver): the Oracle
 * server numbers rows with the analytic function ROW_NUMBER() OVER (ORDER BY ...), of which the
 * HSQLDB stand-in server knows only the form without ORDER BY; this rewrites the plain form of it
 * into HSQLDB's ROWNUM() over rows that come in that order.
 */
package oracle.jdbc.driver;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites {@code ROW_NUMBER() OVER (ORDER BY x)} in the select list of a query block, query block
 * by query block (subqueries first). A block is rewritten only in the plain case: one FROM item
 * (a table, view or subquery, with or without alias), no DISTINCT, GROUP BY or HAVING, and x
 * without {@code ?} parameters. The FROM item becomes the derived table {@code (SELECT * FROM item
 * ORDER BY x)} under the item's alias (or its name), whose rows HSQLDB keeps in that order, and
 * the function {@code ROWNUM()}, which numbers the rows of the block as they pass its WHERE
 * clause, before the block's own ORDER BY: the numbers Oracle gives. Any other block stays as it
 * is.
 */
final class RowNumber {

	private static final Pattern ANALYTIC = Pattern.compile("\\brow_number\\s*\\(\\s*\\)\\s*over\\s*\\(", Pattern.CASE_INSENSITIVE);
	private static final Pattern ORDER_BY = Pattern.compile("\\s*order\\s+by\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern FROM_END = Pattern.compile(
			"\\b(where|group\\s+by|order\\s+by|having|connect\\s+by|start\\s+with|for\\s+update)\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern GROUPED = Pattern.compile("\\b(distinct|unique|group\\s+by|having)\\b", Pattern.CASE_INSENSITIVE);

	private RowNumber() {
	}

	/**
	 * The statement with its plain {@code ROW_NUMBER() OVER (ORDER BY ..)} as {@code ROWNUM()}
	 * over ordered rows.
	 *
	 * @param sql statement
	 */
	static String rewrite(String sql) {
		if (!ANALYTIC.matcher(ConnectBy.unquoted(sql)).find()) {
			return sql;
		}
		return OuterJoin.eachBlock(sql, RowNumber::rewrite, (block, compound) -> number(block));
	}

	/**
	 * One query block: its own (depth 0) {@code ROW_NUMBER() OVER (ORDER BY x)}, when it is plain.
	 */
	private static String number(String sql) {
		String flat = OuterJoin.flat(sql);
		Matcher select = OuterJoin.SELECT.matcher(flat);
		Matcher from = OuterJoin.FROM.matcher(flat);
		Matcher analytic = ANALYTIC.matcher(flat);
		if (!select.lookingAt() || !analytic.find() || GROUPED.matcher(flat).find()) {
			return sql;
		}
		int begin = analytic.start();
		int close = flat.indexOf(')', analytic.end());
		String window = sql.substring(analytic.end(), close);
		if (analytic.find() || !from.find(close)) {
			return sql;
		}
		if (!ORDER_BY.matcher(window).lookingAt() || ConnectBy.unquoted(window).indexOf('?') >= 0) {
			return sql;
		}

		Matcher end = FROM_END.matcher(flat);
		int itemEnd = end.find(from.end()) ? end.start() : sql.length();
		List<String> items = OuterJoin.split(sql, flat, from.end(), itemEnd, OuterJoin.COMMA);
		if (items.size() != 1 || OuterJoin.JOIN.matcher(flat.substring(from.end(), itemEnd)).find()) {
			return sql;
		}
		String item = items.get(0);
		Matcher name = OuterJoin.ITEM.matcher(item);
		return sql.substring(0, begin) + "ROWNUM()" + sql.substring(close + 1, from.end())
				+ " (SELECT * FROM " + item + " " + window.trim() + ")" + (name.matches() ? " " + name.group(1) : "")
				+ " " + sql.substring(itemEnd);
	}
}
