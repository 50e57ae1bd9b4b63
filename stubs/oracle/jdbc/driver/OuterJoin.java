/*
 * Part of the stand-in for the Oracle JDBC thin client and server (see OracleDriver): the Oracle
 * server runs outer joins written with the (+) marker, which the HSQLDB stand-in server cannot
 * parse; this rewrites the plain form of them into ANSI LEFT JOINs.
 */
package oracle.jdbc.driver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites Oracle's {@code (+)} outer joins into {@code LEFT JOIN}s, query block by query block
 * (subqueries first). A block is rewritten only in the plain case: a comma-separated FROM list
 * whose items end with their alias, a WHERE clause of conditions joined by AND only, and every
 * condition holding {@code (+)} of the form {@code a.X = b.Y(+)}, {@code b.Y(+) = a.X} or
 * {@code b.Y(+) = constant}; a column written without its alias belongs to the one FROM item
 * whose columns, as the server describes them, hold it. The conditions naming the outer table b
 * become the ON clause of {@code LEFT JOIN b}; the other conditions stay in the WHERE clause. Any
 * other block, and a rewrite that would change the order of the {@code ?} parameters, stays as it
 * is.
 */
final class OuterJoin {

	private static final String MARK = "(+)";
	static final Pattern SELECT = Pattern.compile("\\s*select\\b", Pattern.CASE_INSENSITIVE);
	static final Pattern FROM = Pattern.compile("\\bfrom\\b", Pattern.CASE_INSENSITIVE);
	static final Pattern WHERE = Pattern.compile("\\bwhere\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern WHERE_END = Pattern.compile(
			"\\b(group\\s+by|order\\s+by|having|connect\\s+by|start\\s+with|for\\s+update)\\b", Pattern.CASE_INSENSITIVE);
	static final Pattern SET_OPERATOR = Pattern.compile(
			"\\b(union(\\s+all)?|minus|intersect)\\b", Pattern.CASE_INSENSITIVE);
	static final Pattern JOIN = Pattern.compile("\\bjoin\\b", Pattern.CASE_INSENSITIVE);
	static final Pattern NOT_CONJUNCTION = Pattern.compile("\\b(or|between)\\b", Pattern.CASE_INSENSITIVE);
	static final Pattern AND = Pattern.compile("\\band\\b", Pattern.CASE_INSENSITIVE);
	static final Pattern COMMA = Pattern.compile(",");
	static final Pattern ITEM = Pattern.compile("(?s)(?:.*?[\\s).])?([A-Za-z_][\\w$#]*)");
	private static final String OPERAND = "(?:([A-Za-z_][\\w$#]*)\\.)?([\\w$#]+|\\?|'[^']*')(\\(\\+\\))?";
	private static final Pattern CONDITION = Pattern.compile("\\s*" + OPERAND + "\\s*=\\s*" + OPERAND + "\\s*");
	private static final Pattern NAME = Pattern.compile("[A-Za-z_][\\w$#]*");

	private OuterJoin() {
	}

	/**
	 * The statement with its plain {@code (+)} joins as {@code LEFT JOIN}s.
	 *
	 * @param sql     statement
	 * @param columns the column names (upper case) of a FROM item, given as its text with alias;
	 *                null when the item cannot be described
	 */
	static String rewrite(String sql, Function<String, Set<String>> columns) {
		if (!sql.contains(MARK)) {
			return sql;
		}
		return eachBlock(sql, part -> rewrite(part, columns), (block, compound) -> join(block, columns));
	}

	/**
	 * The statement with its parenthesised parts (subqueries) rewritten first, each the text between
	 * a '(' and the next ')' of the flat text, in which the inside is blanked; then each query block
	 * of a UNION, MINUS or INTERSECT on its own, told whether the statement has several. Unchanged
	 * when a ')' is missing.
	 *
	 * @param sql   statement
	 * @param part  rewrites a parenthesised part
	 * @param block rewrites a query block, given whether it is one of several
	 */
	static String eachBlock(String sql, UnaryOperator<String> part, BiFunction<String, Boolean, String> block) {
		String flat = flat(sql);
		StringBuilder out = new StringBuilder();
		int last = 0;
		int open = flat.indexOf('(');
		while (open >= 0) {
			int close = flat.indexOf(')', open + 1);
			if (close < 0) {
				return sql;
			}
			if (!sql.startsWith(MARK, open)) {
				out.append(sql, last, open + 1).append(part.apply(sql.substring(open + 1, close)));
				last = close;
			}
			open = flat.indexOf('(', close + 1);
		}
		String text = out.append(sql.substring(last)).toString();
		StringBuilder result = new StringBuilder();
		Matcher operator = SET_OPERATOR.matcher(flat(text));
		int start = 0;
		while (operator.find()) {
			result.append(block.apply(text.substring(start, operator.start()), true)).append(operator.group());
			start = operator.end();
		}
		return result.append(block.apply(text.substring(start), start > 0)).toString();
	}

	/**
	 * One query block: its own (depth 0) {@code (+)} conditions become LEFT JOINs.
	 */
	private static String join(String sql, Function<String, Set<String>> columns) {
		if (!SELECT.matcher(sql).lookingAt()) {
			return sql;
		}
		String flat = flat(sql);
		Matcher from = FROM.matcher(flat);
		Matcher where = WHERE.matcher(flat);
		if (!flat.contains(MARK) || JOIN.matcher(flat).find() || !from.find() || !where.find(from.end())) {
			return sql;
		}
		Matcher tail = WHERE_END.matcher(flat);
		int end = tail.find(where.end()) ? tail.start() : sql.length();
		if (flat.indexOf(MARK) < where.end() || flat.indexOf(MARK, end) >= 0
				|| NOT_CONJUNCTION.matcher(flat.substring(where.end(), end)).find()) {
			return sql;
		}

		// The FROM items by alias, then the WHERE conditions: pieces numbered in their order.
		List<String> pieces = split(sql, flat, from.end(), where.start(), COMMA);
		Map<String, Integer> items = new LinkedHashMap<>();
		for (int i = 0; i < pieces.size(); i++) {
			Matcher item = ITEM.matcher(pieces.get(i));
			if (!item.matches()) {
				return sql;
			}
			items.put(item.group(1).toUpperCase(), i);
		}
		int first = pieces.size();
		pieces.addAll(split(sql, flat, where.end(), end, AND));

		// The outer tables with their ON conditions and the tables that these name.
		Map<String, List<Integer>> on = new LinkedHashMap<>();
		Map<String, Set<String>> needs = new HashMap<>();
		Map<String, Set<String>> described = new HashMap<>();
		List<Integer> rest = new ArrayList<>();
		for (int i = first; i < pieces.size(); i++) {
			if (!pieces.get(i).contains(MARK)) {
				rest.add(i);
				continue;
			}
			Matcher c = CONDITION.matcher(pieces.get(i));
			// Only an equality with one marked side is rewritten; Oracle also runs the marker in
			// other comparisons, such as b.Y(+) > 0, which stay as written here.
			if (!c.matches() || (c.group(3) == null) == (c.group(6) == null)) {
				return sql;
			}
			int left = c.group(3) != null ? 1 : 4;
			String outer = alias(c, left, items, pieces, columns, described);
			String other = alias(c, 5 - left, items, pieces, columns, described);
			if (!items.containsKey(outer) || other != null && (!items.containsKey(other) || other.equals(outer))) {
				return sql;
			}
			on.computeIfAbsent(outer, k -> new ArrayList<>()).add(i);
			needs.computeIfAbsent(outer, k -> new HashSet<>());
			if (other != null) {
				needs.get(outer).add(other);
			}
		}

		// Inner tables first, then each outer table after the tables its conditions name.
		StringBuilder text = new StringBuilder(sql.substring(0, from.end()));
		List<Integer> order = new ArrayList<>();
		Set<String> placed = new HashSet<>();
		items.forEach((alias, i) -> {
			if (!on.containsKey(alias)) {
				text.append(placed.isEmpty() ? " " : ", ").append(pieces.get(i));
				placed.add(alias);
				order.add(i);
			}
		});
		while (placed.size() < items.size()) {
			String next = on.keySet().stream().filter(a -> !placed.contains(a) && placed.containsAll(needs.get(a)))
					.findFirst().orElse(null);
			if (next == null || placed.isEmpty()) {
				return sql;
			}
			text.append(" LEFT JOIN ").append(pieces.get(items.get(next))).append(" ON ");
			placed.add(next);
			order.add(items.get(next));
			for (int i : on.get(next)) {
				text.append(i == on.get(next).get(0) ? "" : " AND ").append(pieces.get(i).replace(MARK, ""));
				order.add(i);
			}
		}
		for (int i : rest) {
			text.append(i == rest.get(0) ? " WHERE " : " AND ").append(pieces.get(i));
			order.add(i);
		}

		// The ? parameters must keep their order.
		int previous = -1;
		for (int i : order) {
			if (flat(pieces.get(i)).indexOf('?') >= 0) {
				// Oracle runs such a statement as written; here the block is left unrewritten,
				// since moving its conditions would reorder the ? parameters.
				if (i < previous) {
					return sql;
				}
				previous = i;
			}
		}
		return text.append(' ').append(sql.substring(end)).toString();
	}

	/**
	 * The alias of an operand of a condition (its qualifier at {@code group}, its name or value at
	 * {@code group + 1}): the qualifier, or for a name without one the alias of the one FROM item
	 * whose columns hold it; null for a value or a name that no item holds, "" (no item) when more
	 * than one item holds it or an item cannot be described.
	 */
	private static String alias(Matcher condition, int group, Map<String, Integer> items, List<String> pieces,
			Function<String, Set<String>> columns, Map<String, Set<String>> described) {
		if (condition.group(group) != null) {
			return condition.group(group).toUpperCase();
		}
		String name = condition.group(group + 1).toUpperCase();
		if (!NAME.matcher(name).matches()) {
			return null;
		}
		String alias = null;
		for (Map.Entry<String, Integer> item : items.entrySet()) {
			if (!described.containsKey(item.getKey())) {
				described.put(item.getKey(), columns.apply(pieces.get(item.getValue())));
			}
			Set<String> names = described.get(item.getKey());
			if (names == null || names.contains(name) && alias != null) {
				return "";
			}
			alias = names.contains(name) ? item.getKey() : alias;
		}
		return alias;
	}

	/**
	 * The parts of {@code sql} between {@code start} and {@code end}, split where the flat text
	 * holds the separator, trimmed.
	 */
	static List<String> split(String sql, String flat, int start, int end, Pattern separator) {
		List<String> parts = new ArrayList<>();
		Matcher m = separator.matcher(flat).region(start, end);
		int from = start;
		while (m.find()) {
			parts.add(sql.substring(from, m.start()).trim());
			from = m.end();
		}
		parts.add(sql.substring(from, end).trim());
		return parts;
	}

	/**
	 * The text as seen at depth 0: the insides of string literals and of parentheses are blanked
	 * (with the markers in them), the {@code (+)} markers at depth 0 kept. Positions stay.
	 */
	static String flat(String sql) {
		char[] flat = sql.toCharArray();
		int depth = 0;
		boolean quoted = false;
		for (int i = 0; i < flat.length; i++) {
			boolean visible = depth == 0;
			if (quoted) {
				quoted = flat[i] != '\'';
				visible &= !quoted;
			} else if (flat[i] == '\'') {
				quoted = true;
			} else if (sql.startsWith(MARK, i)) {
				if (!visible) {
					flat[i] = flat[i + 1] = flat[i + 2] = ' ';
				}
				i += 2;
				continue;
			} else if (flat[i] == '(') {
				depth++;
			} else if (flat[i] == ')') {
				visible = --depth == 0;
			}
			if (!visible) {
				flat[i] = ' ';
			}
		}
		return new String(flat);
	}
}
