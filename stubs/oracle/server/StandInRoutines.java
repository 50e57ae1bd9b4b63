/*
 * Stand-in for the Oracle server's PL/SQL package PDOPTAB (create_akt_pvariant) and its SQL
 * function REGEXP_LIKE with a match parameter: Java routines of the HSQLDB stand-in server that
 * oracle.server.StandInDatabase starts. They run inside that server.
 */
package oracle.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Java routines of the stand-in database.
 */
public final class StandInRoutines {

	private static final String SCHEMA = "INFOCABLE";

	/**
	 * Planning tables: the tables whose rows carry a PLV_ID, marked in the schema script by the
	 * trigger <TABLE>_PLV that fills it.
	 */
	private static final String PLANNING_TABLES =
			"select EVENT_OBJECT_TABLE from INFORMATION_SCHEMA.TRIGGERS " +
			"where TRIGGER_SCHEMA=? and TRIGGER_NAME=EVENT_OBJECT_TABLE || '_PLV'";

	private static final String VIEW_EXISTS =
			"select count(*) from INFORMATION_SCHEMA.VIEWS where TABLE_SCHEMA=? and TABLE_NAME=?";

	/**
	 * In-process URL, user and password of the administrator of each database (by the path that
	 * DATABASE() gives), with which the routines create objects: DDL cannot run in the session
	 * that calls a routine.
	 */
	private static final Map<String, String[]> ADMINISTRATORS = new ConcurrentHashMap<>();

	private StandInRoutines() {
	}

	static void setAdministrator(Connection admin, String url, String user, String password) throws SQLException {
		ADMINISTRATORS.put(database(admin), new String[]{url, user, password});
	}

	private static String database(Connection connection) throws SQLException {
		try (Statement s = connection.createStatement();
			 ResultSet rs = s.executeQuery("select DATABASE() from DUAL")) {
			rs.next();
			return rs.getString(1);
		}
	}

	/**
	 * PDOPTAB.CREATE_AKT_PVARIANT: makes {@code plvId} the planning of the calling session, as the
	 * program asks for it when it sets a planning with write right. Creates the planning's views
	 * {@code <TABLE><plvId>V} (rows of that planning) where they are missing and records the
	 * session in AKT_PVARIANT, from which new rows of the planning tables take their PLV_ID.
	 *
	 * @param plvId   planning
	 * @param appName application name
	 * @throws SQLException on a database error
	 */
	public static void createAktPVariant(long plvId, String appName) throws SQLException {
		Connection session = DriverManager.getConnection("jdbc:default:connection");
		String[] administrator = ADMINISTRATORS.get(database(session));
		try (Connection admin = DriverManager.getConnection(administrator[0], administrator[1], administrator[2])) {
			createPlanningViews(admin, plvId);
		}

		try (PreparedStatement delete = session.prepareStatement(
				"delete from INFOCABLE.AKT_PVARIANT where SESS_ID=SESSION_ID()");
			 PreparedStatement insert = session.prepareStatement(
					 "insert into INFOCABLE.AKT_PVARIANT (DBUSER, SESS_ID, PLV_ID, APPL_NAME, PROGRAM, LOGON_TIME) " +
					 "values (SESSION_USER, SESSION_ID(), ?, ?, ?, CURRENT_TIMESTAMP)")) {
			delete.executeUpdate();
			insert.setLong(1, plvId);
			insert.setString(2, appName);
			insert.setString(3, appName);
			insert.executeUpdate();
		}
	}

	/**
	 * REGEXP_LIKE(text, pattern, flags): whether the pattern occurs anywhere in the text, with
	 * Oracle's match parameters i (ignore case), c (case sensitive; the last of i and c counts),
	 * n (the dot matches a line end), m (^ and $ match at line ends) and x (white space in the
	 * pattern is ignored).
	 *
	 * @param text    text
	 * @param pattern regular expression
	 * @param flags   match parameters, may be null
	 * @return null if text or pattern is null
	 * @throws IllegalArgumentException for another match parameter (Oracle's ORA-01760)
	 */
	public static Boolean regexpLike(String text, String pattern, String flags) {
		if (text == null || pattern == null) {
			return null;
		}
		int options = 0;
		for (char flag : (flags != null ? flags : "").toCharArray()) {
			switch (flag) {
				case 'i':
					options |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
					break;
				case 'c':
					options &= ~(Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
					break;
				case 'n':
					options |= Pattern.DOTALL;
					break;
				case 'm':
					options |= Pattern.MULTILINE;
					break;
				case 'x':
					// Java's COMMENTS mode also drops the text from # to the line end, whereas
					// Oracle's x ignores only white space.
					options |= Pattern.COMMENTS;
					break;
				default:
					throw new IllegalArgumentException("ORA-01760: illegal argument for function: " + flags);
			}
		}
		// Oracle takes a quantifier that follows nothing as repeating the empty string, so "*"
		// matches every text.
		return Pattern.compile(pattern.replaceFirst("^[*+?]+", ""), options).matcher(text).find();
	}

	/**
	 * Creates the views {@code <TABLE><plvId>V} of a planning where they are missing.
	 *
	 * @param admin administrator's connection
	 * @param plvId planning
	 * @throws SQLException on a database error
	 */
	static void createPlanningViews(Connection admin, long plvId) throws SQLException {
		List<String> tables = new ArrayList<>();
		try (PreparedStatement ps = admin.prepareStatement(PLANNING_TABLES)) {
			ps.setString(1, SCHEMA);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					tables.add(rs.getString(1));
				}
			}
		}

		try (PreparedStatement exists = admin.prepareStatement(VIEW_EXISTS);
			 Statement ddl = admin.createStatement()) {
			for (String table : tables) {
				String view = table + plvId + "V";
				exists.setString(1, SCHEMA);
				exists.setString(2, view);
				try (ResultSet rs = exists.executeQuery()) {
					rs.next();
					if (rs.getInt(1) > 0) {
						continue;
					}
				}
				ddl.execute("create view " + SCHEMA + "." + view + " as select * from " + SCHEMA + "." + table +
						" where PLV_ID=" + plvId);
			}
		}
	}
}
