/*
 * Stand-in for the Oracle server that holds the INFOCABLE schema: starts an HSQLDB server
 * (org.hsqldb:hsqldb, Oracle syntax on) on localhost at the port and service of an alias of
 * dbalias.properties, which the stand-in driver oracle.jdbc.driver.OracleDriver reaches through
 * the program's jdbc:oracle:thin: URL. A new database gets the INFOCABLE schema from the script
 * de/daldavik/infocable/database/schema/infocable.sql; --user adds a database user with a project
 * and its plannings for a first logon. The program's own Java stored procedures are registered as
 * Java routines when the program's classes are on the class path.
 */
package oracle.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.driver.OracleDriver;

import org.hsqldb.Database;
import org.hsqldb.jdbc.JDBCDriver;
import org.hsqldb.persist.HsqlDatabaseProperties;
import org.hsqldb.server.Server;
import org.hsqldb.server.ServerConstants;

/**
 * Starts the stand-in database server.
 * <pre>
 * java oracle.server.StandInDatabase [--alias ifca] [--dir target/db]
 *                                    [--user NAME --password PASSWORD [--project NAME]]
 * </pre>
 */
public final class StandInDatabase {

	private static final String SCRIPT = "/de/daldavik/infocable/database/schema/infocable.sql";
	private static final String ALIAS_FILE = "dbalias.properties";
	private static final String ADMIN = "SA";
	private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z][A-Za-z0-9_]{0,127}");
	private static final Pattern BLOCK = Pattern.compile("\\b(BEGIN|CASE|END)\\b(\\s+(IF|LOOP|WHILE|FOR|REPEAT)\\b)?",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Roles of a user set up here: owner rights on the schema and every right the program knows.
	 */
	private static final String[] USER_ROLES = {
			"INFOCABLE", "R_IFCA_INFO_ALL", "R_IFCA_ALL", "R_IFCA_BESCHRIFTUNG", "R_IFCA_PROJL"
	};

	/**
	 * Classes whose methods Java routines may be.
	 */
	private static final String JAVA_CLASSES = "oracle.server.*;de.daldavik.infocable.oracle.imports.cable.*";

	/**
	 * The program's Java stored procedures: class, the package (schema) of its routines and the
	 * class of their call specifications.
	 */
	private static final String[][] JAVA_PROCEDURES = {
			{ImportCableCalls.CLASS, "IMPORTCABLE", ImportCableCalls.class.getName()}
	};

	/**
	 * SQL types of the Java types that Java routines pass.
	 */
	private static final Map<Class<?>, String> SQL_TYPES = Map.of(long.class, "BIGINT", Long.class, "BIGINT",
			int.class, "INTEGER", Integer.class, "INTEGER", double.class, "DOUBLE", Double.class, "DOUBLE",
			boolean.class, "BOOLEAN", String.class, "VARCHAR(4000)");

	private StandInDatabase() {
	}

	public static void main(String[] args) throws Exception {
		Server server = start(args);
		// Ctrl+C or kill ends the JVM: the database is shut down first, with a checkpoint, so that
		// its files hold all that was written.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> server.shutdownWithCatalogs(Database.CLOSEMODE_NORMAL)));
	}

	/**
	 * Starts the server with the options of {@link #main}.
	 *
	 * @param args options
	 * @return the running server
	 * @throws Exception when the server or the schema cannot be set up
	 */
	public static Server start(String... args) throws Exception {
		String alias = option(args, "--alias", null);
		Path dir = Paths.get(option(args, "--dir", "target/db")).toAbsolutePath();
		String user = option(args, "--user", null);
		String password = option(args, "--password", null);
		String project = option(args, "--project", "Projekt");

		String[] address = alias(alias);
		String host = address[0];
		String service = address[1];
		int port = Integer.parseInt(address[2].split("/")[0]);

		Files.createDirectories(dir);
		String path = "file:" + dir.resolve(service);
		Path passwordFile = dir.resolve(service + ".admin");
		boolean newPassword = !Files.exists(passwordFile);
		String adminPassword = adminPassword(passwordFile);

		// Java routines may use only the stand-in's own classes and the program's stored procedures.
		// HSQLDB reads the list once, when it is first used in the JVM.
		System.setProperty(HsqlDatabaseProperties.hsqldb_method_class_names, JAVA_CLASSES);
		if (!String.valueOf(HsqlDatabaseProperties.methodClassNames).contains(JAVA_CLASSES)) {
			throw new IllegalStateException("HSQLDB was used before the stand-in started; start the JVM with -D"
					+ HsqlDatabaseProperties.hsqldb_method_class_names + "=" + JAVA_CLASSES);
		}
		// jdbc:default:connection, the session of a Java routine, goes to the Oracle driver's
		// stand-in, ahead of HSQLDB's own driver.
		Class.forName(OracleDriver.class.getName());
		for (Driver driver : Collections.list(DriverManager.getDrivers())) {
			if (driver instanceof JDBCDriver) {
				DriverManager.deregisterDriver(driver);
				DriverManager.registerDriver(driver);
			}
		}

		Server server = new Server();
		server.setLogWriter(null);
		server.setAddress(host);
		server.setPort(port);
		server.setDatabaseName(0, service);
		// Oracle syntax mode makes HSQLDB accept only part of Oracle's SQL, so statements beyond
		// that part fail here even though Oracle runs them.
		server.setDatabasePath(0, path + ";sql.syntax_ora=true");
		server.setNoSystemExit(true);
		server.setSilent(true);
		server.setTrace(false);
		server.start();
		if (server.getState() != ServerConstants.SERVER_STATE_ONLINE) {
			throw new IllegalStateException("Database server not started", server.getServerError());
		}

		String adminUrl = "jdbc:hsqldb:" + path;
		try (Connection admin = DriverManager.getConnection(adminUrl, ADMIN, newPassword ? "" : adminPassword)) {
			if (newPassword) {
				// A new database's administrator has an empty password until here.
				try (Statement s = admin.createStatement()) {
					s.execute("ALTER USER " + ADMIN + " SET PASSWORD '" + adminPassword + "'");
				}
			}
			if (!schemaExists(admin)) {
				createSchema(admin);
				System.out.println("Schema INFOCABLE created in " + dir.resolve(service));
			}
			try (Statement s = admin.createStatement()) {
				// PDOPTAB.CREATE_AKT_PVARIANT creates a planning's views while the session that calls
				// it is in its statement; under MVCC that DDL would wait for this very session.
				s.execute("SET DATABASE TRANSACTION CONTROL MVLOCKS");
			}
			registerJavaProcedures(admin);
			StandInRoutines.setAdministrator(admin, adminUrl, ADMIN, adminPassword);
			if (user != null) {
				if (password == null) {
					throw new IllegalArgumentException("--user needs --password");
				}
				setUpUser(admin, user, password, project);
			}
		} catch (Exception e) {
			// A server whose set-up failed does not keep the JVM running.
			server.shutdown();
			throw e;
		}

		System.out.println("Stand-in database '" + service + "' listening on " + host + ":" + port);
		return server;
	}

	private static String option(String[] args, String name, String defaultValue) {
		for (int i = 0; i + 1 < args.length; i++) {
			if (args[i].equals(name)) {
				return args[i + 1];
			}
		}
		return defaultValue;
	}

	/**
	 * Host, service and port of the alias (the first one when none is given), from the
	 * dbalias.properties on the class path or in the working directory.
	 */
	private static String[] alias(String alias) throws IOException {
		Properties aliases = new Properties();
		InputStream in = StandInDatabase.class.getResourceAsStream("/" + ALIAS_FILE);
		if (in == null && Files.exists(Paths.get(ALIAS_FILE))) {
			in = Files.newInputStream(Paths.get(ALIAS_FILE));
		}
		if (in == null) {
			throw new IOException(ALIAS_FILE + " not found");
		}
		try (InputStream stream = in) {
			aliases.load(stream);
		}
		String name = alias != null ? alias : aliases.stringPropertyNames().stream().sorted().findFirst()
				.orElseThrow(() -> new IOException(ALIAS_FILE + " holds no alias"));
		String value = aliases.getProperty(name);
		if (value == null) {
			throw new IOException("Unknown alias " + name);
		}
		StringTokenizer st = new StringTokenizer(value, " ", false);
		return new String[]{st.nextToken(), st.nextToken(), st.nextToken()};
	}

	/**
	 * The administrator's password of the database in {@code file}, made at random for a new
	 * database and readable only by its owner.
	 */
	private static String adminPassword(Path file) throws IOException {
		if (Files.exists(file)) {
			return Files.readString(file, StandardCharsets.UTF_8).trim();
		}
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		String password = HexFormat.of().formatHex(bytes);
		Files.writeString(file, password, StandardCharsets.UTF_8);
		file.toFile().setReadable(false, false);
		file.toFile().setReadable(true, true);
		return password;
	}

	private static boolean schemaExists(Connection admin) throws SQLException {
		try (PreparedStatement ps = admin.prepareStatement(
				"select count(*) from INFORMATION_SCHEMA.SCHEMATA where SCHEMA_NAME=?")) {
			ps.setString(1, "INFOCABLE");
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() && rs.getInt(1) > 0;
			}
		}
	}

	/**
	 * Registers the call specifications of the program's Java stored procedures as procedures
	 * {@code <package>.<method>} that may write, where missing: the first parameter of each, the
	 * session, is passed by HSQLDB, and an array parameter is an OUT parameter.
	 */
	private static void registerJavaProcedures(Connection admin) throws SQLException, ClassNotFoundException {
		for (String[] procedures : JAVA_PROCEDURES) {
			try {
				Class.forName(procedures[0], false, StandInDatabase.class.getClassLoader());
			} catch (ClassNotFoundException | LinkageError e) {
				System.out.println("Java stored procedures " + procedures[0] + " not on the class path, not registered");
				continue;
			}
			for (Method method : Class.forName(procedures[2]).getMethods()) {
				String name = procedures[1] + "." + method.getName().toUpperCase();
				Class<?>[] types = method.getParameterTypes();
				if (!Modifier.isStatic(method.getModifiers()) || types.length == 0 || types[0] != Connection.class
						|| routineExists(admin, name)) {
					continue;
				}
				List<String> parameters = new ArrayList<>();
				for (int i = 1; i < types.length; i++) {
					parameters.add((types[i].isArray() ? "OUT P" : "P") + i + " "
							+ SQL_TYPES.get(types[i].isArray() ? types[i].getComponentType() : types[i]));
				}
				try (Statement s = admin.createStatement()) {
					s.execute("CREATE PROCEDURE " + name + "(" + String.join(", ", parameters) + ")"
							+ " MODIFIES SQL DATA LANGUAGE JAVA PARAMETER STYLE JAVA"
							+ " EXTERNAL NAME 'CLASSPATH:" + procedures[2] + "." + method.getName() + "'");
				}
			}
		}
	}

	private static boolean routineExists(Connection admin, String name) throws SQLException {
		try (PreparedStatement ps = admin.prepareStatement("select count(*) from INFORMATION_SCHEMA.ROUTINES "
				+ "where ROUTINE_SCHEMA || '.' || ROUTINE_NAME=?")) {
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() && rs.getInt(1) > 0;
			}
		}
	}

	/**
	 * Runs the schema script.
	 */
	private static void createSchema(Connection admin) throws SQLException, IOException {
		try (InputStream in = StandInDatabase.class.getResourceAsStream(SCRIPT)) {
			if (in == null) {
				throw new IOException(SCRIPT + " not found on the class path");
			}
			List<String> statements = split(new InputStreamReader(in, StandardCharsets.UTF_8));
			try (Statement s = admin.createStatement()) {
				for (String sql : statements) {
					try {
						s.execute(sql);
					} catch (SQLException e) {
						throw new SQLException(e.getMessage() + " in: " + sql, e);
					}
				}
			}
		}
	}

	/**
	 * Statements of a script: each ends with ';' at the end of a line, a routine body after its
	 * last END; lines starting with "--" between statements are comments.
	 */
	static List<String> split(Reader reader) throws IOException {
		List<String> statements = new ArrayList<>();
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[8192];
		int n;
		while ((n = reader.read(buffer)) > 0) {
			text.append(buffer, 0, n);
		}

		StringBuilder current = new StringBuilder();
		int depth = 0;
		for (String line : text.toString().split("\r?\n")) {
			String trimmed = line.trim();
			if (current.length() == 0 && (trimmed.isEmpty() || trimmed.startsWith("--"))) {
				continue;
			}
			current.append(line).append('\n');
			Matcher m = BLOCK.matcher(trimmed.replaceAll("'[^']*'", "''"));
			while (m.find()) {
				if (!m.group(1).equalsIgnoreCase("END")) {
					depth++;
				} else if (m.group(2) == null) {
					depth--;
				}
			}
			if (depth == 0 && trimmed.endsWith(";")) {
				String sql = current.toString().trim();
				statements.add(sql.substring(0, sql.length() - 1));
				current.setLength(0);
			}
		}
		if (current.toString().trim().length() > 0) {
			throw new IOException("Unterminated statement: " + current);
		}
		return statements;
	}

	/**
	 * Adds the database user with the program's roles (when missing) and, when the database has no
	 * project yet, a project with the user as member with write right, its planning of type BEZ
	 * and one planning of type PLV on it (with its views), so that the user can log on and choose
	 * them.
	 */
	private static void setUpUser(Connection admin, String user, String password, String projectName)
			throws SQLException {
		if (!IDENTIFIER.matcher(user).matches()) {
			throw new IllegalArgumentException("Invalid user name: " + user);
		}
		String name = user.toUpperCase();
		boolean exists;
		try (PreparedStatement ps = admin.prepareStatement(
				"select count(*) from INFORMATION_SCHEMA.SYSTEM_USERS where USER_NAME=?")) {
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery()) {
				exists = rs.next() && rs.getInt(1) > 0;
			}
		}

		try (Statement s = admin.createStatement()) {
			String quotedPassword = "'" + password.replace("'", "''") + "'";
			if (exists) {
				s.execute("ALTER USER " + name + " SET PASSWORD " + quotedPassword);
			} else {
				s.execute("CREATE USER " + name + " PASSWORD " + quotedPassword);
				for (String role : USER_ROLES) {
					s.execute("GRANT " + role + " TO " + name);
				}
			}
			// Unqualified names in this user's sessions resolve in INFOCABLE, while on Oracle they
			// resolve in the user's own schema unless synonyms or ALTER SESSION SET CURRENT_SCHEMA
			// point elsewhere.
			s.execute("ALTER USER " + name + " SET INITIAL SCHEMA INFOCABLE");
			s.execute("SET SCHEMA INFOCABLE");
		}

		try (Statement s = admin.createStatement();
			 ResultSet rs = s.executeQuery("select count(*) from INFOCABLE.PROJEKT")) {
			if (rs.next() && rs.getInt(1) > 0) {
				System.out.println("User " + name + " set up");
				return;
			}
		}

		long proId;
		long bezId;
		long plvId;
		try (Statement s = admin.createStatement();
			 ResultSet rs = s.executeQuery(
					 "select S_PROJEKT.NEXTVAL, S_PVARIANT.NEXTVAL from DUAL")) {
			rs.next();
			proId = rs.getLong(1);
			plvId = rs.getLong(2);
		}
		try (Statement s = admin.createStatement();
			 ResultSet rs = s.executeQuery("select S_PVARIANT.NEXTVAL from DUAL")) {
			rs.next();
			bezId = rs.getLong(1);
		}
		try (PreparedStatement project = admin.prepareStatement(
				"insert into INFOCABLE.PROJEKT (PRO_ID, PRO_NAME, PRO_BESCHR, PRO_CPF_ID, PRO_ALIAS, PLV_ID, PRO_LEITER) " +
				"values (?, ?, ?, 0, ?, ?, ?)");
			 PreparedStatement planning = admin.prepareStatement(
					 "insert into INFOCABLE.PVARIANT (PLV_ID, PRO_ID, PLV_NAME, PLV_BESCHR, PLV_ID_VG, PLV_TYP, PLV_GESPERRT, PLV_START_DATUM) " +
					 "values (?, ?, ?, ?, ?, ?, 'N', ?)");
			 PreparedStatement member = admin.prepareStatement(
					 "insert into INFOCABLE.PRO_MITGL (PRO_ID, PLV_ID, MITGL, MITGL_RECHTE) values (?, ?, ?, 'S')")) {
			project.setLong(1, proId);
			project.setString(2, projectName);
			project.setString(3, projectName);
			project.setString(4, projectName);
			project.setLong(5, bezId);
			project.setString(6, name);
			project.executeUpdate();

			// The PLV planning, first at the logon, and the BEZ planning it follows, which the
			// project names.
			for (long id : new long[]{plvId, bezId}) {
				planning.setLong(1, id);
				planning.setLong(2, proId);
				planning.setString(3, id == bezId ? "Bestand" : projectName);
				planning.setString(4, id == bezId ? "Bestand" : projectName);
				planning.setObject(5, id == bezId ? null : bezId);
				planning.setString(6, id == bezId ? "BEZ" : "PLV");
				planning.setDate(7, new Date(System.currentTimeMillis()));
				planning.executeUpdate();
			}

			member.setLong(1, proId);
			member.setLong(2, bezId);
			member.setString(3, name);
			member.executeUpdate();
		}
		StandInRoutines.createPlanningViews(admin, plvId);
		System.out.println("User " + name + " set up with project " + proId + ", planning " + plvId
				+ " and its BEZ planning " + bezId);
	}
}
