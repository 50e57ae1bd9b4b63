/*
 * Part of the stand-in for the Oracle JDBC thin client and server (see OracleDriver): the Oracle
 * server runs hierarchical queries (START WITH ... CONNECT BY), which the HSQLDB stand-in server
 * cannot parse; this rewrites the plain form of them into recursive common table expressions.
 */
package oracle.jdbc.driver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Rewrites Oracle's hierarchical query blocks {@code SELECT .. FROM .. [WHERE ..] [START WITH s]
 * CONNECT BY [NOCYCLE] PRIOR a = b [GROUP BY|HAVING|ORDER BY ..]} (PRIOR on either side, or on
 * none) into a derived table over {@code WITH RECURSIVE}, query block by query block (subqueries
 * first), in Oracle's order: the FROM items are joined by the WHERE conditions that name two of
 * them, the hierarchy is walked over the joined rows (the rows meeting s at level 1, then the rows
 * whose b equals the a of a row one level up) and the other WHERE conditions filter the rows of
 * the walk. LEVEL is the level of a row; the rows come depth first, each after its parent, unless
 * the block orders them; a row whose a repeats that of an ancestor ends its branch (a loop, which
 * Oracle reports unless NOCYCLE is given). The operands a and b are columns, written with or
 * without their item's alias; a column without alias belongs to the one FROM item whose columns,
 * as the server describes them, hold it. Any other block, and a rewrite that would change the
 * order of the {@code ?} parameters, stays as it is. The query of an INSERT .. SELECT is rewritten
 * the same way.
 */
final class ConnectBy {

	private static final String WALK = "CONNECT_BY_ROWS";
	private static final String LEVEL_COLUMN = "CONNECT_BY_LEVEL";
	private static final String PATH_COLUMN = "CONNECT_BY_PATH";
	private static final Pattern HIERARCHY = Pattern.compile("\\bconnect\\s+by\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern CONNECT_BY = Pattern.compile("\\bconnect\\s+by(\\s+nocycle)?\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern START_WITH = Pattern.compile("\\bstart\\s+with\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern TAIL = Pattern.compile("\\b(group\\s+by|having|order\\s+by)\\b", Pattern.CASE_INSENSITIVE);
	private static final String COLUMN = "(?:([A-Za-z_][\\w$#]*)\\.)?([A-Za-z_][\\w$#]*)";
	private static final Pattern CONDITION = Pattern.compile(
			"\\s*(prior\\s+)?" + COLUMN + "\\s*=\\s*(prior\\s+)?" + COLUMN + "\\s*", Pattern.CASE_INSENSITIVE);
	private static final Pattern QUALIFIED = Pattern.compile(
			"(?<![\\w$#.\"])([A-Za-z_][\\w$#]*)\\.([A-Za-z_][\\w$#]*)(?![\\w$#\"(])");
	private static final Pattern BARE = Pattern.compile("\\s*" + QUALIFIED.pattern() + "\\s*");
	private static final Pattern LEVEL = Pattern.compile("(?<![\\w$#.\"])level(?![\\w$#\"])", Pattern.CASE_INSENSITIVE);
	private static final Pattern SUBQUERY = Pattern.compile("\\bselect\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern INSERT = Pattern.compile(
			"\\s*insert\\s+into\\s+[\\w$#.\"]+\\s*(\\([^()]*\\))?\\s*(?=select\\b)", Pattern.CASE_INSENSITIVE);

	private ConnectBy() {
	}

	/**
	 * The statement with its plain hierarchical query blocks as recursive queries.
	 *
	 * @param sql     statement
	 * @param columns the column names of a FROM item, given as its text with alias, in their order;
	 *                null when the item cannot be described
	 */
	static String rewrite(String sql, Function<String, Set<String>> columns) {
		if (!HIERARCHY.matcher(sql).find()) {
			return sql;
		}
		Matcher insert = INSERT.matcher(sql);
		if (insert.lookingAt()) {
			return sql.substring(0, insert.end()) + rewrite(sql.substring(insert.end()), columns);
		}
		return OuterJoin.eachBlock(sql, part -> rewrite(part, columns), (block, compound) -> walk(block, compound, columns));
	}

	/**
	 * One query block: when it is hierarchical, it selects from the walk instead.
	 *
	 * @param branch whether the block is one of a UNION's, whose ORDER BY would be the UNION's
	 */
	private static String walk(String sql, boolean branch, Function<String, Set<String>> columns) {
		String flat = OuterJoin.flat(sql);
		Matcher select = OuterJoin.SELECT.matcher(flat);
		Matcher from = OuterJoin.FROM.matcher(flat);
		Matcher connect = CONNECT_BY.matcher(flat);
		Matcher start = START_WITH.matcher(flat);
		if (!select.lookingAt() || !connect.find() || !from.find() || from.start() > connect.start()) {
			return sql;
		}
		boolean starts = start.find(from.end());
		boolean startFirst = starts && start.start() < connect.start();
		int begin = startFirst ? start.start() : connect.start();
		Matcher tail = TAIL.matcher(flat);
		int end = tail.find(starts ? Math.max(start.end(), connect.end()) : connect.end()) ? tail.start() : sql.length();
		String startWith = !starts ? null : sql.substring(start.end(), startFirst ? connect.start() : end).trim();
		String condition = sql.substring(connect.end(), starts && !startFirst ? start.start() : end);
		Matcher where = OuterJoin.WHERE.matcher(flat).region(from.end(), begin);
		boolean filtered = where.find();
		int itemsEnd = filtered ? where.start() : begin;
		if (branch && end < sql.length() || OuterJoin.JOIN.matcher(flat.substring(from.end(), itemsEnd)).find()) {
			return sql;
		}

		// The FROM items, each with its alias, and their columns (alias, name, name in the walk).
		List<String> items = OuterJoin.split(sql, flat, from.end(), itemsEnd, OuterJoin.COMMA);
		List<String> aliases = new ArrayList<>();
		List<String[]> walked = new ArrayList<>();
		Map<String, Integer> count = new HashMap<>();
		for (int i = 0; i < items.size(); i++) {
			Matcher item = OuterJoin.ITEM.matcher(items.get(i));
			String alias = item.matches() ? item.group(1) : WALK + i;
			items.set(i, item.matches() ? items.get(i) : items.get(i) + " " + alias);
			Set<String> names = columns.apply(items.get(i));
			if (names == null) {
				return sql;
			}
			aliases.add(alias);
			for (String name : names) {
				walked.add(new String[]{alias, name, null});
				count.merge(name.toUpperCase(), 1, Integer::sum);
			}
		}
		for (String[] column : walked) {
			column[2] = count.get(column[1].toUpperCase()) == 1 ? column[1] : column[0].toUpperCase() + "." + column[1];
		}

		// The WHERE conditions: those naming two items join them, the others filter the walk.
		List<String> joins = new ArrayList<>();
		List<String> filters = new ArrayList<>();
		if (filtered && items.size() == 1) {
			filters.add(sql.substring(where.end(), begin).trim());
		} else if (filtered) {
			if (OuterJoin.NOT_CONJUNCTION.matcher(flat.substring(where.end(), begin)).find()) {
				return sql;
			}
			for (String part : OuterJoin.split(sql, flat, where.end(), begin, OuterJoin.AND)) {
				Set<String> named = new HashSet<>();
				Matcher q = QUALIFIED.matcher(unquoted(OuterJoin.flat(part)));
				while (q.find()) {
					aliases.stream().filter(q.group(1)::equalsIgnoreCase).forEach(named::add);
				}
				(named.size() > 1 ? joins : filters).add(part);
			}
		}

		// CONNECT BY: the row's b equals the parent's a, or without PRIOR a condition on the row.
		Matcher c = CONDITION.matcher(condition);
		if (!c.matches() || c.group(1) != null && c.group(4) != null) {
			return sql;
		}
		String[] left = column(walked, c.group(2), c.group(3));
		String[] right = column(walked, c.group(5), c.group(6));
		if (left == null || right == null) {
			return sql;
		}
		String[] prior = c.group(4) != null ? right : left;
		String link = c.group(1) == null && c.group(4) == null ? ref(left) + " = " + ref(right)
				: ref(c.group(4) != null ? left : right) + " = " + WALK + ".\"" + prior[2] + "\"";
		String key = "COALESCE(CAST(" + ref(prior) + " AS VARCHAR(4000)), '')";

		// The ? parameters must keep their order: only START WITH moves, ahead of the filters.
		String filter = String.join(" AND ", filters);
		if (parameters(String.join(" ", items) + String.join(" ", joins) + condition)
				|| parameters(filter) && startWith != null && parameters(startWith)) {
			return sql;
		}

		// Several items: the columns are named in the walk, by their names where these are unique.
		boolean several = items.size() > 1;
		String list = sql.substring(select.end(), from.start());
		String rest = sql.substring(end);
		if (several && SUBQUERY.matcher(unquoted(list + filter + rest)).find()) {
			return sql;
		}
		if (several) {
			List<String> elements = OuterJoin.split(list, OuterJoin.flat(list), 0, list.length(), OuterJoin.COMMA);
			for (int i = 0; i < elements.size(); i++) {
				Matcher bare = BARE.matcher(elements.get(i));
				String[] column = bare.matches() ? column(walked, bare.group(1), bare.group(2)) : null;
				elements.set(i, outer(elements.get(i), walked)
						+ (column != null && !column[2].equals(column[1]) ? " \"" + column[1] + "\"" : ""));
			}
			list = " " + String.join(", ", elements) + " ";
			filter = outer(filter, walked);
			rest = outer(rest, walked);
		}

		String walkColumns = walked.stream().map(ConnectBy::ref).collect(Collectors.joining(", "));
		String fromItems = " FROM " + String.join(", ", items);
		List<String> anchor = new ArrayList<>(joins);
		if (startWith != null) {
			anchor.add("(" + startWith + ")");
		}
		List<String> step = new ArrayList<>(joins);
		step.add(link);
		step.add("POSITION('/' || " + key + " || '/' IN " + WALK + "." + PATH_COLUMN + ") = 0");
		// Siblings come in the text order of their prior keys; Oracle leaves their order open
		// unless ORDER SIBLINGS BY is given.
		return sql.substring(0, select.end()) + level(list) + " FROM (WITH RECURSIVE " + WALK + " ("
				+ walked.stream().map(column -> "\"" + column[2] + "\"").collect(Collectors.joining(", "))
				+ ", " + LEVEL_COLUMN + ", " + PATH_COLUMN + ") AS (SELECT " + walkColumns + ", 1, CAST('/' || " + key
				+ " || '/' AS VARCHAR(32000))" + fromItems + (anchor.isEmpty() ? "" : " WHERE " + String.join(" AND ", anchor))
				+ " UNION ALL SELECT " + walkColumns + ", " + WALK + "." + LEVEL_COLUMN + " + 1, " + WALK + "." + PATH_COLUMN
				+ " || " + key + " || '/'" + fromItems + ", " + WALK + " WHERE " + String.join(" AND ", step)
				+ ") SELECT * FROM " + WALK + " ORDER BY " + PATH_COLUMN + ") " + (several ? WALK : aliases.get(0))
				+ (filter.isEmpty() ? "" : " WHERE " + level(filter)) + " " + level(rest);
	}

	/**
	 * The one column of the walk that a name, with or without alias, stands for; null if none or
	 * several.
	 */
	private static String[] column(List<String[]> walked, String alias, String name) {
		List<String[]> found = walked.stream()
				.filter(column -> column[1].equals(name.toUpperCase()) && (alias == null || column[0].equalsIgnoreCase(alias)))
				.collect(Collectors.toList());
		return found.size() == 1 ? found.get(0) : null;
	}

	private static String ref(String[] column) {
		return column[0] + ".\"" + column[1] + "\"";
	}

	/**
	 * The text with its columns written with alias named as in the walk.
	 */
	private static String outer(String text, List<String[]> walked) {
		return replace(text, QUALIFIED, m -> {
			String[] column = column(walked, m.group(1), m.group(2));
			return column != null ? "\"" + column[2] + "\"" : m.group();
		});
	}

	/**
	 * The text with LEVEL as the level column of the walk.
	 */
	private static String level(String text) {
		return replace(text, LEVEL, m -> LEVEL_COLUMN);
	}

	private static String replace(String text, Pattern pattern, Function<Matcher, String> replacement) {
		Matcher m = pattern.matcher(unquoted(text));
		StringBuilder out = new StringBuilder();
		int last = 0;
		while (m.find()) {
			out.append(text, last, m.start()).append(replacement.apply(m));
			last = m.end();
		}
		return out.append(text.substring(last)).toString();
	}

	private static boolean parameters(String text) {
		return unquoted(text).indexOf('?') >= 0;
	}

	/**
	 * The text with the insides of string literals and quoted names blanked; positions stay.
	 */
	static String unquoted(String sql) {
		char[] text = sql.toCharArray();
		char quote = 0;
		for (int i = 0; i < text.length; i++) {
			if (quote != 0 && text[i] == quote) {
				quote = 0;
			} else if (quote != 0) {
				text[i] = ' ';
			} else if (text[i] == '\'' || text[i] == '"') {
				quote = text[i];
			}
		}
		return new String(text);
	}
}
