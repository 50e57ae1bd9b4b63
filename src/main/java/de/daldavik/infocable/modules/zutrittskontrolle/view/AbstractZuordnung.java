package de.daldavik.infocable.modules.zutrittskontrolle.view;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.layout.ThreeColumnLayout;
import de.daldavik.core.ui.layout.VerticalFlowLayout;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.ui.text.DateField;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.catalog.AttributeMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.model.organisation.Contact;
import de.daldavik.infocable.modules.zutrittskontrolle.db.ZutrittsStatements;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlModule;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlSupport;
import de.daldavik.lang.ctrl.table.VetoableListSelectionModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Code für das Zuordnen von Objekten in zwei Tabellen.
 */
public abstract class AbstractZuordnung extends JPanel
	implements ActionListener, ListSelectionListener {
	/**
	 * Die SVUID.
	 */
	private static final long serialVersionUID = -3763987898857788668L;
	/** Schlüssel für das Icon des linken Shift-Buttons. */
	public static final String KEY_LEFT_ICON = "AbstractZuordnung.LEFT_ICON";
	/** Schlüssel für das Icon des rechten Shift-Buttons. */
	public static final String KEY_RIGHT_ICON = "AbstractZuordnung.RIGHT_ICON";
	/** Schlüssel für das Icon zum Löschen des Rückgabedatums. */
	public static final String KEY_CLEAR_ICON = "AbstractZuordnung.CLEAR_ICON";
	/** Das Ressourcen-Bundle. */
	protected static final ResourceBundle RESOURCE = ResourceBundle
		.getBundle("de.daldavik.infocable.modules.zutrittskontrolle.zutrittskontrolle");
	/** Die Überschriften der beiden Tabellen. */
	protected Object[][] headers = {{""}, {""}};
	/** Die Beschriftung der Shift-Buttons. */
	protected String[][] shiftTxt = {{""}, {""}};
	/** Eine Map der SelectionModels mit Tabellen. */
	protected HashMap<ListSelectionModel, JTable> selMods;
	/** Die Verwaltung, die dieses Objekt besitzt. */
	protected ImplVerwaltung verwaltung;
	/** Links verschieben. */
	private RibbonAction cmdShiftLeft;
	/** Rechts verschieben. */
	private RibbonAction cmdShiftRight;
	/** Die Tabellen. */
	protected JTable[] tables = new JTable[2];
	/** Feld zur Eingabe des Datums für die Ausgabe. */
	protected DateField datumAusgabe;
	/** Feld zur Eingabe des Rückgabedatums. */
	protected DateField datumRueckgabe;
	/** Den Wert des Rückgabedatums löschen. */
	protected RibbonAction cmdResetRueckgabe;
	/** Der Stil der Datumsdarstellung. */
	protected int dateStyle;
	/** Das Locale. */
	protected Locale locale;
	/** Das Format für das Eingabefeld. */
	protected SimpleDateFormat dateFormat;
	/** Die zuletzt zugeordneten Objekte. */
	protected Collection<Object[]> letzeZuordnung;

	/**
	 * Der Standard-Konstruktor.
	 *
	 * @param verwaltung     Die Verwaltung, die dieses Objekt besitzt.
	 * @param headers        Die Überschriften der beiden Tabellen.
	 * @param shiftTxt       Die Beschriftung der Shift-Buttons.
	 */
	public AbstractZuordnung(ImplVerwaltung verwaltung, Object[][] headers,
		String[][] shiftTxt) {
		this.verwaltung = verwaltung;
		this.headers = headers;
		this.shiftTxt = shiftTxt;
		dateStyle = DateFormat.MEDIUM;
		locale = Locale.getDefault();
		// The cast relies on DateFormat.getDateInstance returning a SimpleDateFormat for the
		// default locale; the same format is handed to every cell renderer.
		dateFormat = (SimpleDateFormat) DateFormat.getDateInstance(dateStyle, locale);
		init();
	}

	/**
	 * Initialisiert.
	 */
	private void init() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(0, 3, 3, 3));
		selMods = new HashMap<>();
		addItems();
		// Runs after the constructor has returned, so subclass fields are set by then. Both shift
		// actions start disabled until something is selected.
		SwingUtilities.invokeLater(new EnableActions(false, false));
	}

	/**
	 * Fügt die Komponenten hinzu.
	 */
	protected void addItems() {
		add(createTopPanel(), BorderLayout.NORTH);
		add(createCenterTablePanel(), BorderLayout.CENTER);
	}

	/**
	 * Erzeugt die Tabellen und scrollt sie.
	 *
	 * @param seite      Die Seite der Tabelle (0 == linke, 1 == rechte).
	 * @return die scrollbare Tabelle.
	 */
	protected JScrollPane createTable(int seite) {
		tables[seite] = new JTable(new DefaultTableModel(headers[seite], 0)) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				// The cells are read-only; dates are changed only through the date fields.
				return false;
			}
		};
		if (seite == 1) {
			JTableHeader th = tables[seite].getTableHeader();
			HeaderRenderer r = new HeaderRenderer(th.getDefaultRenderer());
			// The right table's header is shown in bold by wrapping the original header renderer.
			th.setDefaultRenderer(r);
		}
		for (int i = 0; i < tables[seite].getColumnModel().getColumnCount(); i++) {
			tables[seite].getColumnModel().getColumn(i)
				.setCellRenderer(new ZuordnungsTableCellRenderer(dateFormat));
		}
		VetoableListSelectionModel vlsm = new VetoableListSelectionModel();
		tables[seite].setSelectionModel(vlsm);
		vlsm.addListSelectionListener(this);
		if (seite == 1) {
			// Only the right table gets the veto listener. Before its row selection changes,
			// edited issue or return dates of the old selection are written back by
			// handleDeselected.
			vlsm.addVetoableChangeListener(new TableChangeHandler());
		}
		// The key is the vetoable model installed above; valueChanged finds the table by this key.
		selMods.put(tables[seite].getSelectionModel(), tables[seite]);
		tables[seite].setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		tables[seite].setAutoCreateRowSorter(true);
		@SuppressWarnings("unchecked")
		TableRowSorter<? extends TableModel> rowSorter = (TableRowSorter<? extends TableModel>) tables[seite]
			.getRowSorter();
		// A comparator is set for every header column; headers[seite] must match the model's
		// column count.
		for (int i = 0; i < headers[seite].length; i++) {
			rowSorter.setComparator(i, new TableComparator());
		}
		// The table starts sorted by column 0, so view and model row indices differ. Every model
		// access therefore goes through convertRowIndexToModel.
		tables[seite].getRowSorter().toggleSortOrder(0);
		return new JScrollPane(tables[seite]);
	}

	/**
	 * Erzeugt ein leeres Panel für den oberen Teil.
	 *
	 * @return das Panel.
	 */
	protected JPanel createTopPanel() {
		return new JPanel();
	}

	/**
	 * Erzeugt ein Panel für den oberen Teil, bei den Schlüsseln das
	 * Ausgabedatum und das Rückgabedatum.
	 *
	 * @return das Panel.
	 */
	protected JPanel createTopPanel2() {
		JPanel panel = new JPanel();
		panel.setLayout(new RiverLayout(0, 0));
		((RiverLayout) panel.getLayout()).setHgap(10);
		((RiverLayout) panel.getLayout()).setExtraInsets(new Insets(5, 30, 5, 0));
		JLabel aus = new JLabel(RESOURCE.getString("08a45db9-96d2-436e-81ce-d978e84578f7") + "  ");
		aus.setFont(aus.getFont().deriveFont(Font.BOLD));
		panel.add(aus);
		datumAusgabe = new DateField();
		datumAusgabe.setDate(new Date().getTime());
		// Pressing Enter in the field writes the issue date (column 2) to all selected right-side
		// rows.
		datumAusgabe.addActionListener(e -> setDateValue(new Timestamp(datumAusgabe.getTimestamp()), 2));
		panel.add("vcenter", datumAusgabe);
		JLabel ein = new JLabel(RESOURCE.getString("b8b7adb7-fb26-4c17-8bf8-c75b87351962"));
		ein.setFont(ein.getFont().deriveFont(Font.BOLD));
		panel.add("vcenter", ein);
		datumRueckgabe = new DateField();
		datumRueckgabe.setDate(new Date().getTime());
		// Same for the return date (column 3).
		datumRueckgabe.addActionListener(e -> setDateValue(new Timestamp(datumRueckgabe.getTimestamp()), 3));
		panel.add("vcenter", datumRueckgabe);
		AccessControlSupport support = AccessControlModule.getInstance().getSupport();
		cmdResetRueckgabe = new RibbonAction("KeyReturn",
			support.getIcon(KEY_CLEAR_ICON, ImgSize.SMALL.getSize()),
			support.getIcon(KEY_CLEAR_ICON, ImgSize.LARGE.getSize()),
			RESOURCE.getString("ddf92d18-325e-478c-8d53-360191c4c22e"));
		cmdResetRueckgabe.addActionListener(this);
		RibbonButton btn = new RibbonButton(cmdResetRueckgabe);
		btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
		JToolBar tb = new JToolBar();
		tb.setFloatable(false);
		tb.add(btn);
		panel.add("vcenter", tb);

		// Mit einem ThreeColumnLayout das Panel so verteilen, dass es in der
		// dritten Spalte über der rechten Tabelle liegt
		JPanel dreiSpaltenPanel = new JPanel(new ThreeColumnLayout());
		// The two empty panels fill the first two columns, so the date panel sits in the third
		// column above the right table.
		dreiSpaltenPanel.add(new JPanel()); // leerer Platzhalter -> 1. Spalte
		dreiSpaltenPanel.add(new JPanel());
		dreiSpaltenPanel.add(panel);
		return dreiSpaltenPanel;
	}

	/**
	 * Erzeugt das zentrale Tabellen-Panel.
	 *
	 * @return das zentrale Tabellen-Panel.
	 */
	protected JPanel createCenterTablePanel() {
		JPanel panel = new JPanel(new ThreeColumnLayout());
		panel.add(createTable(0));
		panel.add(createActionsPanel());
		panel.add(createTable(1));
		return panel;
	}

	/**
	 * Erzeugt das Panel mit den Aktionsbuttons.
	 *
	 * @return das Aktions-Panel.
	 */
	private JPanel createActionsPanel() {
		JPanel panel = new JPanel(new VerticalFlowLayout());
		AccessControlSupport support = AccessControlModule.getInstance().getSupport();
		cmdShiftRight = new RibbonAction("ShiftRight",
			support.getIcon(KEY_RIGHT_ICON, ImgSize.SMALL.getSize()),
			support.getIcon(KEY_RIGHT_ICON, ImgSize.LARGE.getSize()), shiftTxt[0][1]);
		cmdShiftRight.addActionListener(this);
		RibbonButton btn = new RibbonButton(cmdShiftRight);
		btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
		JToolBar tb = new JToolBar();
		tb.setFloatable(false);
		tb.add(btn);
		panel.add(tb);
		cmdShiftLeft = new RibbonAction("ShiftLeft",
			support.getIcon(KEY_LEFT_ICON, ImgSize.SMALL.getSize()),
			support.getIcon(KEY_LEFT_ICON, ImgSize.LARGE.getSize()), shiftTxt[1][1]);
		cmdShiftLeft.addActionListener(this);
		btn = new RibbonButton(cmdShiftLeft);
		btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
		tb = new JToolBar();
		tb.setFloatable(false);
		tb.add(btn);
		panel.add(tb);
		return panel;
	}

	/**
	 * Aktiviert oder deaktiviert die Buttons.
	 *
	 * @param leftSelected  {@code true}, wenn etwas in der linken Tabelle
	 * 							selektiert wurde.
	 * @param rightSelected  {@code true}, wenn etwas in der rechten Tabelle
	 * 							selektiert wurde.
	 */
	protected void enableActions(boolean leftSelected, boolean rightSelected) {
		boolean rw = AccessControlModule.getInstance().getSupport().canReadWrite();
		// Shifting left needs a selection on the right, and shifting right needs one on the left.
		// Both also need read/write rights.
		cmdShiftLeft.setEnabled(rw && rightSelected);
		cmdShiftRight.setEnabled(rw && leftSelected);
		// The date fields and the reset action exist only when a subclass builds createTopPanel2,
		// so they may be null.
		if (datumAusgabe != null)
			datumAusgabe.setEnabled(rw && rightSelected);
		if (datumRueckgabe != null)
			datumRueckgabe.setEnabled(rw && rightSelected);
		if (cmdResetRueckgabe != null) {
			cmdResetRueckgabe.setEnabled(rw && rightSelected);
		}
	}

	/**
	 * Liefert den Wert der Spalte {@code column} in dem Model {@code model}
	 * für das Objekt mit der Id {@code id}.
	 *
	 * @param model     Das Model.
	 * @param id        Die Id des Objekts.
	 * @param column    Die Spalte.
	 * @return den Wert der Spalte.
	 */
	protected Object getExisting(DefaultTableModel model, long id, int column) {
		Object ret = null;
		// Stops at the first row with a matching id and a non-null value in the column. Rows whose
		// objects are neither NetObject nor Contact have id 0, so id 0 matches them.
		for (int i = 0; ret == null && i < model.getRowCount(); i++) {
			Object obj = model.getValueAt(i, 0);
			if (getObjectId(obj) == id)
				ret = model.getValueAt(i, column);
		}
		return ret;
	}

	/** @return die zuletzt zugeordneten Objekte. */
	public Collection<Object[]> getLetzeZuordnung() {
		return letzeZuordnung;
	}

	/**
	 * @param letzeZuordnung die zuletzt zugeordneten Objekte.
	 */
	public void setLetzeZuordnung(Collection<Object[]> letzeZuordnung) {
		this.letzeZuordnung = letzeZuordnung;
	}

	/**
	 * Liefert eine Collection mit allen Mitgliedern der Seite {@code seite}.
	 *
	 * @param seite    Die Seite.
	 * @param column   Die Spalte, deren gefundene Werte ausgewählt werden
	 * 						sollen.
	 * @param type     Der Objekttyp.
	 * @return alle mit den Spaltenwerten.
	 */
	protected Collection<Object[]> getAllMembers(int seite, int column, String type) {
		DefaultTableModel model = (DefaultTableModel) tables[seite].getModel();
		Collection<Object[]> members = new ArrayList<>(2);
		for (int i = 0; i < model.getRowCount(); i++) {
			Object[] objs = new Object[1];
			objs[0] = model.getValueAt(i, column);
			if (checkType(objs[0], type))
				members.add(objs);
		}
		return members;
	}

	/**
	 * Liefert eine Collection mit den ausgewählten Mitgliedern der Seite
	 * {@code seite}.
	 *
	 * @param seite    Die Seite.
	 * @param column   Die Spalte, deren gefundene Werte ausgewählt werden
	 * 						sollen.
	 * @param type     Der Objekttyp.
	 * @return die ausgewählten Mitglieder.
	 */
	protected Collection<Object[]> getSelectedMembers(int seite, int column,
		String type) {
		int[] rows = tables[seite].getSelectedRows();
		DefaultTableModel model = (DefaultTableModel) tables[seite].getModel();
		Collection<Object[]> members = new ArrayList<>(2);
		for (int row : rows) {
			Object[] objs = new Object[1];
			objs[0] = model.getValueAt(tables[seite].convertRowIndexToModel(row), column);
			if (checkType(objs[0], type))
				members.add(objs);
		}
		// Only these three types overwrite the last assignment. Any other type leaves the previous
		// collection in place, even when no row was selected.
		if ("SCHLOSS".equals(type) || "SCHLUESSEL".equals(type) || "MITARBEITER".equals(type)) {
			setLetzeZuordnung(members);
		}
		return members;
	}

	/**
	 * Löscht die erste Zeile mit der Id {@code id} in der Seite {@code seite},
	 * deren Objekt vom Typ {@code type} ist.
	 *
	 * @param seite  Die Seite (0 oder 1).
	 * @param column Die Spalte.
	 * @param type   Der Typ.
	 * @param id     Die Id des zu löschenden Eintrags.
	 */
	protected void removeMember(int seite, int column, String type, long id) {
		DefaultTableModel model = (DefaultTableModel) tables[seite].getModel();
		for (int i = 0; i < model.getRowCount(); i++) {
			Object obj = model.getValueAt(i, column);
			if (checkType(obj, type) && getObjectId(obj) == id) {
				// Only the first matching row is removed; duplicates stay.
				model.removeRow(i);
				break;
			}
		}
	}

	/**
	 * Prüft, ob das Schloss {@code lock} noch in der Datenbank existiert.
	 *
	 * @param seite  Die Seite (0 oder 1).
	 * @param lock   Das gesuchte Schloss.
	 * @return {@code true}, wenn das Schloss gefunden wurde, sonst {@code false}.
	 */
	protected boolean checkLock(int seite, Instance lock) {
		IfcaDatabase db = AccessControlModule.getInstance().getSupport()
			.getDatabase();
		String where = "KTI_ID=" + lock.getId();
		int count = ZutrittsStatements.countRows("INFOCABLE.KTI~", where);
		boolean bRet;
		// A count of 0 means the lock is gone from the database. Its row is removed and its access
		// assignments deleted, and false is returned even if the delete succeeds.
		if (!(bRet = count > 0)) {
			removeMember(seite, 0, "SCHLOSS", lock.getId());
			String sql = String.format(
				ZutrittsStatements.getQuery("DEL_T_ZUTR_BY_NAME_AND_ID"),
				"LOCK_ID", lock.getId());
			try {
				db.execute(db.prepareSql(sql));
			} catch (SQLException e) {
				bRet = false;
				Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
			}
		}
		return bRet;
	}

	/**
	 * Prüft, ob der Schlüssel {@code obj} noch in der Datenbank existiert.
	 *
	 * @param seite  Die Seite (0 oder 1).
	 * @param obj     Das gesuchte Objekt.
	 * @return {@code true}, wenn der Schlüssel gefunden wurde, sonst {@code false}.
	 */
	protected boolean checkKey(int seite, Object obj) {
		// Anything that is not an Instance counts as not found, and no database access happens.
		boolean bRet = obj instanceof Instance;
		if (bRet) {
			Instance key = (Instance) obj;
			IfcaDatabase db = AccessControlModule.getInstance().getSupport()
				.getDatabase();
			String where = "KTI_ID=" + key.getId();
			int count = ZutrittsStatements.countRows("INFOCABLE.KTI~", where);
			// A missing key is removed from the table, and its assignments are deleted using the
			// resource text as the third format argument.
			if (!(bRet = count > 0)) {
				removeMember(seite, 0, "SCHLUESSEL", key.getId());
				String sql = ZutrittsStatements.getQuery("DEL_T_ZUTR_KEY");
				sql = String.format(sql, 0, key.getId(),
					RESOURCE.getString("58940138-ba67-4dce-8c2c-5293ec070ca9"));
				try {
					db.execute(db.prepareSql(sql));
				} catch (SQLException e) {
					bRet = false;
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
				}
			}
		}
		return bRet;
	}

	/**
	 * Prüft, ob der Mitarbeiter noch in der Datenbank existiert.
	 *
	 * @param seite  Die Seite (0 oder 1).
	 * @param ap     Das gesuchte Objekt.
	 * @return {@code true}, wenn der Mitarbeiter gefunden wurde, sonst {@code false}.
	 */
	protected boolean checkAP(int seite, Object ap) {
		boolean bRet = ap instanceof Contact;
		if (bRet) {
			Contact contact = (Contact) ap;
			IfcaDatabase db = AccessControlModule.getInstance().getSupport()
				.getDatabase();
			// Only contacts that are also employees count as present.
			String where = "AP_ID=" + contact.getId() + " and AP_ID in (select AP_ID from MITARBEITER)";
			int count = ZutrittsStatements.countRows("APARTNER", where);
			if (!(bRet = count > 0)) {
				removeMember(seite, 0, "MITARBEITER", contact.getId());
				String sql = ZutrittsStatements.getQuery("DEL_T_ZUTR_AP");
				sql = String.format(sql, contact.getId(), 0,
					RESOURCE.getString("58940138-ba67-4dce-8c2c-5293ec070ca9"));
				try {
					db.execute(db.prepareSql(sql));
				} catch (SQLException e) {
					bRet = false;
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
				}
			}
		}
		return bRet;
	}

	/**
	 * Liefert die Collection mit allen zugeordneten Schlössern für den
	 * Schlüssel {@code obj}.
	 *
	 * @param obj     Das Objekt.
	 * @return die Collection mit allen zugeordneten Schlössern. [Instance]
	 */
	protected Collection<Object> getLocks(Object obj) {
		Collection<Object> locks = new ArrayList<>(2);
		if (obj instanceof Instance) {
			Instance key = (Instance) obj;
			IfcaDatabase db = AccessControlModule.getInstance().getSupport()
				.getDatabase();
			InstanceMethods im = InstanceMethods.getInstance(db);
			AttributeMethods am = AttributeMethods.getInstance(db);
			String sql = String.format(
				ZutrittsStatements.getQuery("SEL_T_ZUT_LOCK_BY_KEY"), key.getId());
			try (Statement s = db.createStatement();
				ResultSet rs = s.executeQuery(db.prepareSql(sql));) {
				while (rs.next()) {
					// Column 1 of the result holds the lock id. The catalog attributes are loaded
					// before the lock is returned.
					Instance lock = im.getInstanceById(rs.getLong(1));
					// Attribute des Katalogobjekts nachladen
					am.getAttributes(lock.getCatalogObject());
					locks.add(lock);
				}
			} catch (SQLException e) {
				Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
			}
		}
		return locks;
	}

	/**
	 * Speichert das Datum der Spalte {@code colindex} (2 == Ausgabe, sonst
	 * Rückgabe) für die Zuordnung zwischen Objekt und Mitarbeiter.
	 *
	 * @param ts        Der Zeitstempel.
	 * @param ktiId     Die Id des Objekts.
	 * @param apId      Die Id des Mitarbeiters.
	 * @param colindex  Der Spaltenindex.
	 * @return {@code true}, wenn das Datum gespeichert wurde,
	 * 			sonst {@code false}.
	 */
	protected boolean saveDateValue(Timestamp ts, long ktiId, long apId,
		int colindex) {
		boolean bRet = true;
		IfcaDatabase db = AccessControlModule.getInstance().getSupport()
			.getDatabase();
		final String key = "AbstractZuordnung.saveDateValue";
		String sql = ZutrittsStatements.getQuery("UPDATE_KTI_AP");
		// Column index 2 selects START_TIME; every other index, including 3, selects END_TIME.
		sql = String.format(sql, colindex == 2 ? "START_TIME" : "END_TIME");
		try {
			PreparedStatement ps = db.getPreparedStatement(key, db.prepareSql(sql));
			// The prepared statement is cached under a fixed key and may be shared. Setting the
			// parameters and executing happens under its lock, so two calls cannot mix their
			// parameters.
			synchronized (ps) {
				ps.setTimestamp(1, ts);
				ps.setLong(2, ktiId);
				ps.setLong(3, apId);
				ps.execute();
			}
		} catch (SQLException e) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
			bRet = false;
		} finally {
			// The cached statement is dropped after every call, whether it succeeded or failed.
			db.removePreparedStatement(key);
		}
		return bRet;
	}

	/**
	 * Prüft, ob das Objekt {@code obj} vom Typ {@code type} ist.
	 *
	 * @param obj     Das Objekt.
	 * @param type    Die ID oder der Name des Katalogobjekts/Standardtyps.
	 * @return {@code true}, wenn das Objekt vom Typ {@code type} ist, sonst
	 * 			{@code false}.
	 */
	protected boolean checkType(Object obj, String type) {
		// Objects of any other class pass every type check.
		boolean bRet = true;
		if (obj instanceof Instance) {
			Structure st = ((Instance) obj).getCatalogObject().getStructure();
			bRet = st.isType(type);
		} else if (obj instanceof GroupInstance) {
			bRet = "SCHLIESSGRUPPE".equals(type);
		} else if (obj instanceof Contact) {
			bRet = "MITARBEITER".equals(type);
		}
		return bRet;
	}

	/**
	 * Liefert die Id des Objekts {@code obj}.
	 *
	 * @param obj    Das Objekt.
	 * @return die Id des Objekts
	 */
	protected long getObjectId(Object obj) {
		// Objects of any other type get id 0.
		long id = 0;
		if (obj instanceof NetObject) {
			id = ((NetObject) obj).getId();
		} else if (obj instanceof Contact) {
			id = ((Contact) obj).getId();
		}
		return id;
	}

	/**
	 * Setzt das Datum der Spalte {@code colindex} für alle ausgewählten Zeilen
	 * der rechten Tabelle und speichert es, wenn das ausgewählte Objekt der
	 * Verwaltung bereits in der Datenbank ist.
	 *
	 * @param ts        Der Zeitstempel.
	 * @param colindex  Der Spaltenindex.
	 * @return {@code true}, wenn das Datum gesetzt wurde,
	 * 			sonst {@code false}.
	 */
	protected boolean setDateValue(Timestamp ts, int colindex) {
		boolean bRet = true;
		int seite = 1;
		int[] rows = tables[seite].getSelectedRows();
		DefaultTableModel model = (DefaultTableModel) tables[seite].getModel();
		Object obj1 = verwaltung.getTableSelectionV();
		if (obj1 != null) {
			// An id above 0 means the object selected in the Verwaltung is already stored.
			// Otherwise only the table cells are changed.
			boolean inDB = getObjectId(obj1) > 0;
			IfcaDatabase db = AccessControlModule.getInstance().getSupport()
				.getDatabase();
			if (inDB) {
				// Commits whatever is pending first, so that the date updates below run in their
				// own transaction and can be rolled back together.
				db.commitTransaction();
				db.startTransaction();
			}
			for (int row : rows) {
				row = tables[seite].convertRowIndexToModel(row);
				Object obj2 = model.getValueAt(row, 0);
				if (inDB) {
					// The order of ids passed to saveDateValue depends on which side is the lock.
					// saveDateValue always expects the object id first and the employee id second.
					if (obj1 instanceof Instance) { // obj1 == Schloss, obj2 ==
													// AP
						bRet = saveDateValue(ts, getObjectId(obj1),
							getObjectId(obj2), colindex);
					} else { // obj1 == AP, obj2 == Schloss
						bRet = saveDateValue(ts, getObjectId(obj2),
							getObjectId(obj1), colindex);
					}
					// Stops at the first failed save. Rows after it keep their old value in the
					// table, and the transaction is rolled back below.
					if (!bRet)
						break;
				}
				// Column 2 holds the issue date and column 3 the return date. A null ts clears the
				// cell.
				model.setValueAt(ts, row, colindex);
			}
			if (inDB) {
				if (bRet)
					db.commitTransaction();
				else
					db.rollbackTransaction();
			}
		}
		return bRet;
	}

	/**
	 * Aktionen bei Selektion in einer Tabelle.
	 */
	private void handleSelection(int seite) {
		if (tables[seite].getSelectedRowCount() > 0) {
			// Selecting rows on one side clears the other side, so at most one table has a
			// selection.
			tables[1 - seite].getSelectionModel().clearSelection();
		}
		// Enabling is deferred until the selection events have finished.
		SwingUtilities.invokeLater(new EnableActions(tables[0].getSelectedRowCount() > 0,
			tables[1].getSelectedRowCount() > 0));
	}

	/**
	 * Aktionen bei Selektion in der Tabelle auswählen.
	 */
	protected void handleTableSelection(int seite) {
		handleSelection(seite);
		if (datumAusgabe != null) {
			Timestamp ausgabe = null;
			Timestamp rueckgabe = null;
			// The date fields only show values from the right table, taken from the lead selected
			// row.
			if (seite == 1 && tables[seite].getSelectedRowCount() > 0) {
				DefaultTableModel model = (DefaultTableModel) tables[seite].getModel();
				int row = tables[seite].getSelectedRow();
				ausgabe = (Timestamp) model
					.getValueAt(tables[seite].convertRowIndexToModel(row), 2); // Spalte Ausgabe
				rueckgabe = (Timestamp) model
					.getValueAt(tables[seite].convertRowIndexToModel(row), 3); // Spalte Rueckgabe
			}
			if (ausgabe != null) {
				datumAusgabe.setDate(ausgabe.getTime());
			} else {
				// A missing date shows the field as undefined (0) instead of keeping the old
				// value.
				datumAusgabe.setDateAsDefined(0);
			}
			if (rueckgabe != null) {
				datumRueckgabe.setDate(rueckgabe.getTime());
			} else {
				datumRueckgabe.setDateAsDefined(0);
			}
		}
	}

	private void handleDeselected() {
		// Runs from the veto listener, before the right table's selection changes. Column 2 and
		// column 3 are each compared with their field.
		if (datumAusgabe != null && tables[1].getSelectedRowCount() > 0) {
			DefaultTableModel model = (DefaultTableModel) tables[1].getModel();
			int row = tables[1].getSelectedRow();
			Timestamp ausgabe = (Timestamp) model
				.getValueAt(tables[1].convertRowIndexToModel(row), 2); // Spalte Ausgabe
			if (ausgabe != null) {
				long oldValue = ausgabe.getTime();
				long newValue = datumAusgabe.getTimestamp();
				if (oldValue != newValue) {
					// Called only when the field value differs from the timestamp stored in the
					// row.
					setDateValue(new Timestamp(newValue), 2);
				}
			}
			Timestamp rueckgabe = (Timestamp) model
				.getValueAt(tables[1].convertRowIndexToModel(row), 3); // Spalte Rueckgabe
			if (rueckgabe != null) {
				long oldValue = rueckgabe.getTime();
				long newValue = datumRueckgabe.getTimestamp();
				if (oldValue != newValue) {
					setDateValue(new Timestamp(newValue), 3);
				}
			}
		}
	}

	/**
	 * Wird aufgerufen, wenn in der Verwaltung ein anderes Objekt ausgewählt
	 * wurde.
	 *
	 * @param obj    Das ausgewählte Objekt.
	 */
	public void tableSelectionChanged(Object obj) {
		if (datumAusgabe != null) {
			// A new object in the Verwaltung resets both date fields and disables the actions
			// before both tables are filled again.
			datumAusgabe.setDateAsDefined(0);
		}
		if (datumRueckgabe != null) {
			datumRueckgabe.setDateAsDefined(0);
		}
		SwingUtilities.invokeLater(new EnableActions(false, false));
		setTableData(obj, 0);
		setTableData(obj, 1);
	}

	/**
	 * Wählt die erste Zeile in der Seite {@code seite} aus.
	 *
	 * @param seite    Die Seite (0 oder 1).
	 */
	public void setTableSelection(int seite) {
		if (tables[seite].getRowCount() > 0) {
			// Selects model row 0, which under sorting may not be the top visible row.
			int tRow = tables[seite].convertRowIndexToView(0);
			tables[seite].getSelectionModel().setSelectionInterval(tRow, tRow);
		}
	}

	/**
	 * Liefert alle Attribute für das Objekt des Result Set {@code rs} für die
	 * Seite {@code seite} als Eintrag für die Tabelle.
	 *
	 * @param rs     Das Result Set.
	 * @param seite  Die Seite (0 oder 1).
	 * @throws SQLException bei SQL-Problemen.
	 */
	protected abstract void setModelData(ResultSet rs, int seite)
		throws SQLException;

	/**
	 * Füllt die Tabelle der Seite {@code seite} für das Objekt.
	 *
	 * @param obj    Das Objekt.
	 * @param seite  Die Seite (0 oder 1).
	 */
	protected abstract void setTableData(Object obj, int seite);

	/**
	 * Speichert alle Elemente der Tabelle in der Seite {@code seite}.
	 *
	 * @param type   Der Typ des Paars AP / Objekt.
	 * @param seite  Die Seite (0 oder 1).
	 * @param obj    Das Objekt, das mit den Änderungen verknüpft ist.
	 * @return {@code true}, wenn erfolgreich gespeichert wurde.
	 */
	protected abstract boolean save(String type, int seite, Object obj);

	/**
	 * Speichert die Elemente in der Collection.
	 *
	 * @param obj       Das Objekt.
	 * @param members   Die Elemente (zu speichernden) IDs.
	 * @param insert    {@code true} == einfügen, {@code false} == löschen.
	 * @return {@code true}, wenn erfolgreich gespeichert wurde.
	 */
	protected abstract boolean save(Object obj, Collection<Object[]> members,
		boolean insert);

	/**
	 * Verschiebt die Elemente in die zugehörige Tabelle.
	 *
	 * @param right  {@code true} == nach rechts, {@code false} == nach links.
	 */
	protected abstract void shift(boolean right);

	/**
	 * Aktionen bei Button-Klicks.
	 *
	 * @param e     Das ActionEvent.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src.equals(cmdShiftLeft)) {
			shift(false);
		} else if (src.equals(cmdShiftRight)) {
			shift(true);
		} else if (src.equals(cmdResetRueckgabe)) {
			// A null timestamp clears the return date of the selected rows. The field is reset
			// only if this succeeded.
			if (setDateValue(null, 3)) {
				datumRueckgabe.setDateAsDefined(0);
			}
		}
	}

	/**
	 * Wird aufgerufen, wenn ein Eintrag in einer Tabelle selektiert wurde.
	 *
	 * @param e    Das Ereignis.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		Object src = e.getSource();
		if (selMods != null && src instanceof ListSelectionModel) {
			JTable table = selMods.get((ListSelectionModel) src);
			// Events still adjusting are ignored, so a drag selection is handled once, at its end.
			if (table != null && !e.getValueIsAdjusting()) {
				if (table.equals(tables[0])) {
					handleTableSelection(0);
				} else if (table.equals(tables[1])) {
					handleTableSelection(1);
				}
			}
		}
	}

	/**
	 * Ein HeaderRenderer, der den Schriftschnitt auf Fett setzt.
	 */
	private class HeaderRenderer extends DefaultTableCellRenderer {
		/** Die SerialVersionUID. */
		private static final long serialVersionUID = 1L;
		/** Der eigentliche Renderer. */
		private final TableCellRenderer tableCellRenderer;

		/**
		 * Der Standard-Konstruktor.
		 */
		public HeaderRenderer(TableCellRenderer tableCellRenderer) {
			this.tableCellRenderer = tableCellRenderer;
		}

		@Override
		public void updateUI() {
			super.updateUI();
			// The wrapped renderer is not in the component tree, so a look-and-feel change has to
			// be passed on to it here.
			if (tableCellRenderer instanceof JComponent) {
				((JComponent) tableCellRenderer).updateUI();
			}
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
			// Delegating to the wrapped renderer keeps the look-and-feel header style; only the
			// font is made bold.
			Component c = tableCellRenderer.getTableCellRendererComponent(table,
				value, isSelected, hasFocus, row, column);
			if (c instanceof JLabel) {
				JLabel l = (JLabel) c;
				l.setFont(l.getFont().deriveFont(Font.BOLD));
			}
			return c;
		}
	}

	/**
	 * Die Aktivierung der Aktionen verzögern.
	 */
	private class EnableActions implements Runnable {
		/** In der linken Tabelle wurde etwas selektiert. */
		boolean leftSelected;
		/** In der rechten Tabelle wurde etwas selektiert. */
		boolean rightSelected;

		/**
		 * Der Standard-Konstruktor.
		 *
		 * @param leftSelected  {@code true}, wenn etwas von links selektiert wurde,
		 * 							sonst {@code false}.
		 * @param rightSelected  {@code true}, wenn etwas von rechts selektiert wurde,
		 * 							sonst {@code false}.
		 */
		public EnableActions(boolean leftSelected, boolean rightSelected) {
			this.leftSelected = leftSelected;
			this.rightSelected = rightSelected;
		}

		@Override
		public void run() {
			enableActions(leftSelected, rightSelected);
		}

	}

	/**
	 * Behandelt Veränderungen der Zeilen-Auswahl in der rechten Tabelle.
	 */
	private class TableChangeHandler implements VetoableChangeListener {
		@Override
		public void vetoableChange(PropertyChangeEvent evt)
			throws PropertyVetoException {
			int[] rows = tables[1].getSelectedRows();
			int[] newRows = (int[]) evt.getNewValue();
			// Reacts only when both the old and the new selection are non-empty. Clearing the
			// selection, or selecting into an empty one, does not write dates back.
			if (rows.length > 0 && newRows.length > 0 && selectionChanged(rows, newRows)) {
				handleDeselected();
			}
		}

		/**
		 * Prüft, ob sich die Auswahl geändert hat.
		 *
		 * @param oldSelection  Die Indizes der bisherigen Auswahl.
		 * @param newSelection  Die Indizes der neuen Auswahl.
		 * @return <tt>true</tt>, if the old selection does not contain all
		 * 							indices of the new selection or the new
		 * 							selection does not contain all indices of
		 * 							the old selection.
		 */
		private boolean selectionChanged(int[] oldSelection, int[] newSelection) {
			Collection<Integer> oldAsLIst = Arrays.stream(oldSelection).boxed()
				.collect(Collectors.toList());
			Collection<Integer> newAsLIst = Arrays.stream(newSelection).boxed()
				.collect(Collectors.toList());
			// Compares the selections as sets, ignoring order. Old {1,2} and new {2,1} count as
			// unchanged; old {1,2} and new {1} count as changed.
			return !oldAsLIst.containsAll(newAsLIst)
				|| !newAsLIst.containsAll(oldAsLIst);
		}

	}

}
