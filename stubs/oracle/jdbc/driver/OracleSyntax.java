/*
 * Part of the stand-in for the Oracle JDBC thin client and server (see OracleDriver): forms of
 * Oracle SQL that the HSQLDB stand-in server writes otherwise.
 */
package oracle.jdbc.driver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites {@code LTRIM(text, 'set')} with a set of several characters, which Oracle trims all
 * from the left (HSQLDB's LTRIM takes one character), as a regular expression replacement whose
 * empty result is null, as Oracle's empty text is; drops the PURGE of {@code DROP TABLE ..
 * PURGE}, which the stand-in server has no recycle bin for; and runs {@code SET TRANSACTION NAME
 * '..'}, which only names the transaction, as a statement that does nothing.
 */
final class OracleSyntax {

	private static final Pattern LTRIM = Pattern.compile("\\bltrim\\s*\\(", Pattern.CASE_INSENSITIVE);
	private static final Pattern SET = Pattern.compile("\\s*,\\s*'((?:[^']|'')*)'\\s*\\)");
	private static final Pattern PURGE = Pattern.compile("(?is)^(\\s*drop\\s+table\\s+[\\w$#.\"]+)\\s+purge\\s*$");
	private static final Pattern TRANSACTION_NAME = Pattern.compile("(?is)^\\s*set\\s+transaction\\s+name\\s+'(?:[^']|'')*'\\s*$");

	private OracleSyntax() {
	}

	static String rewrite(String sql) {
		String unquoted = ConnectBy.unquoted(sql);
		Matcher ltrim = LTRIM.matcher(unquoted);
		StringBuilder out = new StringBuilder();
		int last = 0;
		while (ltrim.find()) {
			int end = OracleDriver.argumentEnd(unquoted, ltrim.end());
			Matcher set = SET.matcher(sql).region(end, sql.length());
			// A set that is no literal, or of one character, reaches HSQLDB's LTRIM unchanged;
			// Oracle accepts any set expression.
			if (end < sql.length() && set.lookingAt() && set.group(1).replace("''", "'").length() > 1) {
				String characters = set.group(1).replace("''", "'").replaceAll("[\\\\\\]\\[^-]", "\\\\$0").replace("'", "''");
				out.append(sql, last, ltrim.start()).append("NULLIF(REGEXP_REPLACE(").append(sql, ltrim.end(), end)
						.append(", '^[").append(characters).append("]+', ''), '')");
				last = set.end();
			}
		}
		return TRANSACTION_NAME.matcher(PURGE.matcher(out.append(sql.substring(last)).toString()).replaceFirst("$1")).replaceFirst("CALL 0");
	}
}
