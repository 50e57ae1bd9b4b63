package de.daldavik.infocable.database;

import de.daldavik.core.app.CommandLine;
import de.daldavik.core.app.Version;
import de.daldavik.core.app.exit.Exit;
import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseInfo;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.SwingUtil;
import de.daldavik.core.util.function.Performer;
import de.daldavik.infocable.database.methods.ProjectMethods;
import de.daldavik.infocable.geom.app.options.database.net.ZoneOptions;
import de.daldavik.infocable.model.Planning;
import de.daldavik.infocable.model.PlvTyp;
import de.daldavik.infocable.model.Project;
import de.daldavik.infocable.model.ProjectRight;
import de.daldavik.infocable.model.craft.Craft;
import de.daldavik.infocable.model.factory.IfcaFactory;
import de.daldavik.infocable.model.status.Status;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Adaption der Oracle-{@link Database}-Klasse fuer BeziehungsCAFM
 */
public class IfcaDatabase extends Database {

	/**
	 * Must stay sorted in ascending char order (' ' < ',' < '.') because it is searched with
	 * Arrays.binarySearch.
	 */
	private static final char[] TABLE_SEPARATOR = new char[]{' ', ',', '.'};

	private static final ResourceBundle RESOURCE =
			ResourceBundle.getBundle(FileUtil.getPackagePath(IfcaDatabase.class.getName()) + "/res/db");

	/**
	 * Name fuer die Property "Projekt".
	 */
	public static final String PROPERTY_PROJECT = "OprDatabase.Project";
	/**
	 * Name fuer die Property "Planung".
	 */
	public static final String PROPERTY_PLANNING = "OprDatabase.Planning";
	/**
	 * Name fuer die Property "aktueller ZustandsId".
	 */
	public static final String PROPERTY_ACTIVE_STATE = "OprDatabase.ActiveState";
	/**
	 * Name fuer die Property "aktueller BearbeitungsstandId".
	 */
	public static final String PROPERTY_ACTIVE_CRAFT = "OprDatabase.ActiveCraft";

	private PropertyChangeSupport changeSupport = null;

	private Project project = null;

	private Planning planning = null;

	private Status activeState = null;

	private Craft activeCraft = null;

	/**
	 * Initialisiere <code>OprDatabase</code>-Instance.
	 */
	public IfcaDatabase() {
		init();
	}

	/**
	 * Initialisiere <code>OprDatebase</code>-Instance mit der gegebenen {@code Connection}.
	 *
	 * @param connection Verbindung
	 */
	public IfcaDatabase(Connection connection) {
		super(connection);
		init();
	}
	
	/**
	 *  Initialisiere <code>OprDatabase</code>-Instance mit der gegebenen {@code DatabaseInfo}.
	 * 
	 * @param databaseInfo parameter fuer die erstellung der Connection
	 */
	public IfcaDatabase(DatabaseInfo databaseInfo) {
		super(databaseInfo);
		init();
	}
	
	/**
	 * Runs after the super constructor, so every constructor registers the exit hook and the zone
	 * options.
	 */
	private void init() {
		addExitListener();
		initExtra();
	}
	
	protected void addExitListener() {
		// Disconnects this database when the application exits.
		Exit.addExitListener(0, this::disconnect);
	}

	protected void initExtra() {
		ZoneOptions.getInstance().setDatabase(this);
	}

	/**
	 * Zeichenkette, in der Sonderzeichen, die entkommen werden muessen, Doppelzeichen umgewandelt wurden.
	 * <p>
	 * zur Zeit isnd das nur einfache Apostrophe.
	 *
	 * @param text Zeichenkette
	 * @return Zeichenkette
	 */
	public static String apostrophSafe(String text) {
		// Null comes back as null; for example O'Neil becomes O''Neil.
		return Optional.ofNullable(text)
				.map(txt -> txt.replaceAll("'", "''"))
				.orElse(text);
	}

	/**
	 * SQL-Anweisung fuer die aktuelle Planungsvariante praeparieren. Falls keine gegeben ist,
	 * dann wird die SQL-Anweisung nicht veraendert.
	 * <p>
	 * wenn die Planungsvariante eine Planung ist, wird die SQL als Bezugstabelle aufgebaut.
	 * <p>
	 * Wenn die Planungsvariante eine Bauvorhaben ist, wird die SQL als Sicht aufgebaut.
	 * In der gegebenen {@code String} koennen alle Bezugstabellen mit '~' markiert werden.
	 * Zur Laufzeit werden diese Tabellen durch die durch die korrespondierende Sicht ausgetauscht.
	 * Die Namen der Sichten bestehen aus dem Originaltabellenname, an den vorn die
	 * Plainungsvariante-Id und hinten ein 'V' angehaengt wird.
	 *
	 * @param sql SQL-Anweisung
	 * @return SQL-Anweiung
	 */
	public String prepareSql(String sql) {
		// Without a planning the '~' markers are just dropped, so the plain table names are used.
		if (Objects.isNull(planning)) {
			return sql.replaceAll("~", "");
		}

		if (planning.getPlvTyp() == PlvTyp.PLV) {
			return preparePlvViewSql(sql);
		} else {
			return prepareBezTableSql(sql);
		}
	}

	/**
	 * Puts the planning id plus 'V' in place of each '~'; with id 42, "~TAB" becomes "42VTAB".
	 */
	private String preparePlvViewSql(String sql) {
		int idx = sql.indexOf('~');

		while (idx >= 0) {
			sql = sql.substring(0, idx) + planning.getPlvId() + "V" + sql.substring(idx + 1);
			idx = sql.indexOf('~');
		}
		return sql;
	}

	/**
	 * Replaces each '~' by a subselect over the table that precedes it, restricted to the current
	 * PLV_ID.
	 */
	private String prepareBezTableSql(String sql) {
		int idx = sql.indexOf('~');

		while (idx >= 0) {
			int schemaIdx = idx;
			boolean withSchema = false;

			// search backwards for the start of the (possibly schema qualified) table name
			while (schemaIdx >= 0) {
				// Steps back over the name; a '.' marks a schema prefix and the scan goes on,
				// while a space or comma ends the name.
				if (Arrays.binarySearch(TABLE_SEPARATOR, sql.charAt(schemaIdx)) >= 0) {
					if (sql.charAt(schemaIdx) != '.') {
						break;
					}
					withSchema = true;
				}
				schemaIdx--;
			}

			// When the name runs back to the start of the string, the marker is left in place;
			// because the next search finds the same '~' again, the loop does not end.
			if (schemaIdx >= 0) {
				// For example "from ADR~" with id 7 becomes "from (select * from INFOCABLE.ADR
				// where PLV_ID=7)"; the INFOCABLE schema is added only when the name carries none.
				sql = sql.substring(0, schemaIdx + 1) +
						"(select * from " +
						(withSchema ? "" : "INFOCABLE.") +
						sql.substring(schemaIdx + 1, idx) + " where PLV_ID=" +
						planning.getPlvId() + ")" +
						sql.substring(idx + 1);
			}

			idx = sql.indexOf('~');
		}
		return sql;
	}

	@Override
	protected void clearConnection() {
		// Each reset is tried on its own, so one failure does not stop the others or the
		// connection being cleared.
		try {
			setPlanning(null);
		} catch (SQLException e) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getLocalizedMessage(), e);
		}

		try {
			setActiveState(null);
		} catch (SQLException e) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getLocalizedMessage(), e);
		}

		try {
			setActiveCraft(null);
		} catch (SQLException e) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getLocalizedMessage(), e);
		}

		super.clearConnection();
	}

	/**
	 * Projekt abfragen; falls <code>null</code> dann abfrage das Projekt der gesetzten Planungsvariante.
	 *
	 * @return Projekt
	 */
	public Project getProject() {
		// An explicitly set project wins; otherwise the project of the planning is returned, or
		// null.
		return Optional.ofNullable(project)
				.orElse(Optional.ofNullable(planning)
						.map(Planning::getProject)
						.orElse(null));
	}

	/**
	 * aktuelles Projekt setzen.
	 *
	 * @param newProject Projekt
	 */
	public void setProject(Project newProject) throws SQLException {
		// Setting a project clears the planning, state and craft; because setPlanning calls
		// setProject(null), a null project never comes back here.
		if (planning != null && newProject != null) {
			setPlanning(null);
			setActiveState(null);
			setActiveCraft(null);
		}
		Project oldProject = project;
		this.project = newProject;
		firePropertyChange(PROPERTY_PROJECT, oldProject, newProject);
	}

	/**
	 * aktuelle Planungsvariante.
	 *
	 * @return Planungsvariante
	 */
	public Planning getPlanning() {
		return planning;
	}

	/**
	 * aktuelle Planungsvariante setzen; vor dem Setzen wird die Planung bzw. Bauvorhaben
	 * per <pre>DELETE_AKT_P_VARIANT</pre> geloescht.
	 *
	 * @param newPlanning neue Planungsvariante
	 */
	public void setPlanning(Planning newPlanning) throws SQLException {
		// The project is cleared first, so afterwards getProject comes from the planning alone.
		setProject(null);

		final ProjectMethods projectMethods = ProjectMethods.getInstance(this);

		// The database variant of the old planning is deleted before the new one is created, and
		// only the new one is created with write rights.
		if (planning != null) {
			projectMethods.deleteAktPVariant(planning);
		}

		Planning oldPlanning = planning;
		this.planning = newPlanning;

		if (newPlanning != null && newPlanning.getProject().getProjectRight() == ProjectRight.WRITE) {
			projectMethods.createAktPVariant(newPlanning);
		}

		// Cached statements and factories are reset because SQL prepared through prepareSql
		// depends on the planning.
		removePreparedStatements();

		IfcaFactory.getIfcaFactories(this).forEach(factory -> factory.reset());

		firePropertyChange(PROPERTY_PLANNING, oldPlanning, newPlanning);
	}

	/**
	 * bezeichnet die Applikation in der Datenbank.
	 * das Attribut ist in der Performance Tuning Tool fuer die Lastauswertung zu sehen.
	 *
	 * @param appName Applikationsname
	 */
	public void setClientInfo(String appName) {
		// The name is escaped because it is placed inside a PL/SQL string literal; any failure is
		// ignored.
		String info = String.format(
				"BEGIN  DBMS_APPLICATION_INFO.set_client_info(client_info => '%s');" +
						"END;", apostrophSafe(appName));
		try {
			this.execute(info);
		} catch (SQLException e) {

		}
	}

	/**
	 * aktueller Betrachtungszustand.
	 *
	 * @return Betrachtungszustand
	 */
	public Status getActiveState() {
		return activeState;
	}

	/**
	 * aktuellen Betrachtungszustand setzen.
	 *
	 * @param activeState neuer Betrachtungszustand
	 */
	public void setActiveState(Status activeState) throws SQLException {
		Status old = this.activeState;
		// 0 is passed for no state; the call is skipped while disconnected, but the field and the
		// event still change.
		String sql = "call pstates.setActState(" + (activeState != null ? activeState.getId() : 0L) + ")";
		if (isConnected()) {
			execute(sql);
		}
		this.activeState = activeState;
		firePropertyChange(PROPERTY_ACTIVE_STATE, old, activeState);
	}

	/**
	 * aktueller Betrachtungsbearbeitungsstand.
	 *
	 * @return Betrachtungsbearbeitungsstand
	 */
	public Craft getActiveCraft() {
		return activeCraft;
	}

	/**
	 * aktuellen Betrachtungsbearbeitungsstand setzen.
	 *
	 * @param activeCraft neuer Betrachtungsbearbeitungsstand
	 */
	public void setActiveCraft(Craft activeCraft) throws SQLException {
		Craft old = this.activeCraft;
		// Same as for the state: 0 means no craft, and the database is updated only while
		// connected.
		String sql = "call pstates.setActCraft(" + (activeCraft != null ? activeCraft.getId() : 0L) + ")";
		if (isConnected()) {
			execute(sql);
		}
		this.activeCraft = activeCraft;
		firePropertyChange(PROPERTY_ACTIVE_CRAFT, old, activeCraft);
	}

	/**
	 * Version pruefen.
	 *
	 * @throws IllegalDatabaseContentException falls die Version nicht stimmt
	 */
	public void checkVersion() throws IllegalDatabaseContentException {
		// A missing version row is accepted; only a version that is present but different fails.
		String query = "select INF_WERT from INF_VERSION where INF_ATTRIBUT='VERSION'";

		try (Statement s = createStatement();
			 ResultSet rs = s.executeQuery(query)) {
			Version dbVersion = null;

			if (rs.next()) {
				String v = rs.getString(1);

				// The product prefix is stripped, so only the number is compared.
				v = v.replaceAll("InfoCABLE Version ", "");
				dbVersion = new Version("Version", v);
			}

			if (dbVersion != null) {
				Version currVersion = Version.getCurrentVersion();

				if (dbVersion.compareTo(currVersion) != 0) {
					String msg =
							RESOURCE.getString("03e35c35-9fd9-48d8-b05a-5be8acd9cd09");

					msg = MessageFormat.format(msg, currVersion, dbVersion.toString());
					throw new IllegalDatabaseContentException(msg);
				}
			}
		} catch (SQLException e) {
			// Kept apart so that the version mismatch thrown inside is not wrapped again.
			if (e instanceof IllegalDatabaseContentException) {
				throw (IllegalDatabaseContentException) e;
			}

			Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getLocalizedMessage(), e);
			throw new IllegalDatabaseContentException(e);
		}
	}

	@Override
	public boolean connect(DatabaseInfo databaseInfo) {
		boolean isConnected = super.connect(databaseInfo);

		// With the debug option the version check is skipped.
		if (isConnected && !CommandLine.getInstance().hasOption("debug")) {
			try {
				checkVersion();
			} catch (IllegalDatabaseContentException ex) {
				SwingUtil.showErrorDialog(SwingUtil.getWindow(),
						ex.getLocalizedMessage());
				Logger.getLogger(IfcaDatabase.class.getName()).log(Level.SEVERE, null, ex);
				// On a mismatch the connection is dropped and false is returned.
				disconnect();
				isConnected = false;
			}
		}

		return isConnected;
	}

	/**
	 * Primaerschluessel fuer die gegebene Tabelle abfragen.
	 *
	 * @param table Tabellenname
	 * @return Primaerschluessel oder <code>0</code>
	 */
	public long getPrimaryKey(String table) {
		long id = 0;
		// Uses the sequence S_<table>; on error or no row, 0 is returned.
		String query = "select S_" + table + ".nextval from dual";

		try (Statement s = createStatement();
			 ResultSet rs = s.executeQuery(query)) {

			if (rs.next()) {
				id = rs.getLong(1);
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getLocalizedMessage(), e);
		}

		return id;
	}

	/**
	 * Pruefen, ob eine Datenbankobjekt mit gegebene Namen und Eigner exisiert.
	 *
	 * @param objectName Objektname
	 * @param owner      Eigner
	 * @return wenn das Objekt existiert <code>true</code>, ansonsten <code>false</code>
	 */
	public boolean objectExists(String objectName, String owner, String objectType) throws SQLException {
		boolean exists = false;
		String sql = "select count(*) from ALL_OBJECTS " +
				"where OBJECT_NAME=? and OWNER=? and OBJECT_TYPE=?";
		PreparedStatement ps = getPreparedStatement(getClass().getName() + ".databaseObjectExists", sql);

		// The prepared statement is cached and shared, so binding and executing are done under its
		// lock.
		synchronized (ps) {
			ps.setString(1, objectName);
			ps.setString(2, owner);
			ps.setString(3, objectType);

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					exists = rs.getInt(1) > 0;
				}
			}
		}

		return exists;
	}

	public boolean argumentExists(String owner, String packageName, String procedureName, String agrumentName)
			throws SQLException {
		boolean exists = false;
		String sql = "select count(*) from ALL_ARGUMENTS " +
				"where " +
				"owner=? and " +
				"PACKAGE_NAME=? and " +
				"OBJECT_NAME=? and " +
				"ARGUMENT_NAME=?";
		PreparedStatement ps = getPreparedStatement(getClass().getName() + ".databaseArgumentExists", sql);

		synchronized (ps) {
			ps.setString(1, owner);
			ps.setString(2, packageName);
			ps.setString(3, procedureName);
			ps.setString(4, agrumentName);

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					exists = rs.getInt(1) > 0;
				}
			}
		}

		return exists;
	}

	public String getKnId(String kn_type, String table) {
		String knId = null;
		// The result is license value, type, 8-digit padded sequence and "/0"; for example
		// sequence 15 gives "...00000015/0". Null on error.
		String sql = String.format("select INF_WERT||'%s'||lpad(S_KN_%s.nextval,8,'0')||'/0' " +
				"from INF_VERSION " +
				"where INF_ATTRIBUT='LIZENZ'", kn_type, table);

		try (Statement stmt = createStatement();
			 ResultSet rs = stmt.executeQuery(sql)) {

			if (rs.next()) {
				knId = rs.getString(1);
			}
		} catch (SQLException ex) {
			Logger.getLogger(IfcaDatabase.class.getName()).log(Level.SEVERE, null, ex);
		}
		return knId;
	}

	public String getKnId(String table) {
		String knId = null;
		// Like the other overload, but the type comes from TAB_KLASSE of the matching INF_TAB row,
		// which is compared case-insensitively.
		String sql = String.format("select INF_WERT||TAB_KLASSE||lpad(S_KN_%s.nextval,8,'0')||'/0' " +
				"from INF_VERSION, INF_TAB " +
				"where INF_ATTRIBUT='LIZENZ' and upper(tab_name)=upper('%s')", table, table);

		try (Statement stmt = createStatement();
			 ResultSet rs = stmt.executeQuery(sql)) {

			if (rs.next()) {
				knId = rs.getString(1);
			}
		} catch (SQLException ex) {
			Logger.getLogger(IfcaDatabase.class.getName()).log(Level.SEVERE, null, ex);
		}
		return knId;
	}

	/**
	 * SQL-Anweisung ohne Rueckgabe ausfuehren
	 *
	 * @param sql SQL_Anweisung
	 */
	public void execute(String sql) throws SQLException {
		try (Statement s = createStatement()) {
			s.execute(sql);
		}
	}

	/**
	 * Datenbanktransaktion ausfuehren.
	 * <p>
	 *
	 * @param performer Transaktion (Prozess)
	 * @throws Throwable wenn irgendwas schief geht
	 */
	public void databaseTransaction(Performer<? extends Throwable> performer) throws Throwable {
		// Any Throwable, including errors, rolls back and is thrown again unchanged.
		try {
			startTransaction();
			performer.perform();
			commitTransaction();
		} catch (Throwable ex) {
			rollbackTransaction();
			throw ex;
		}
	}

	/**
	 * number of rows for an sql restriction
	 *
	 * @param restriction SQK restriction condition
	 * @return number of rows
	 * @throws SQLException
	 */
	public int countRows(String columnName, String tableName, String restriction) throws SQLException {
		// A null column counts "*"; the restriction is required and passes through prepareSql, so
		// '~' markers apply.
		String sql = String.format("select count(%s) from %s where %s",
				Optional.ofNullable(columnName).orElse("*"),
				Objects.requireNonNull(tableName),
				Objects.requireNonNull(restriction));

		try (Statement s = createStatement();
			 ResultSet rs = s.executeQuery(prepareSql(sql))) {
			if (rs.next()) {
				return rs.getInt(1);
			}
		}

		return 0;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (this.changeSupport == null) {
			this.changeSupport = new PropertyChangeSupport(this);
		}
		this.changeSupport.addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		if (this.changeSupport == null) {
			this.changeSupport = new PropertyChangeSupport(this);
		}
		this.changeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (this.changeSupport != null) {
			this.changeSupport.removePropertyChangeListener(listener);
		}
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		if (this.changeSupport != null) {
			this.changeSupport.removePropertyChangeListener(propertyName, listener);
		}
	}

	/**
	 * Nothing is fired until a listener has been added.
	 */
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		if (changeSupport != null) {
			changeSupport.firePropertyChange(propertyName, oldValue, newValue);
		}
	}

	@Override
	public void startTransaction() {
		super.startTransaction();

		if (isTransactionSupport()) {
			try (Statement s = createStatement()) {
				// A random UUID names each transaction; failing to set it is only logged.
				String sql = String.format("set transaction name '%s'", UUID.randomUUID());
				s.execute(sql);
			} catch (SQLException e) {
				LOGGER.throwing(Database.class.getName(), "startTransaction()", e);
			}
		}
	}
}
