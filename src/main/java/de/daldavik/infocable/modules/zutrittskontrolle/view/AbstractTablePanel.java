/*
 * Shows a one-column Swing table of access-control objects loaded from a database query, plus a
 * combobox that filters rows by their UNTERART attribute value. databaseConnected fills the
 * combobox from the SEL_ZKS_UA query, and setTableData runs the stmt query. setModelData turns
 * each result row into an Instance, GroupInstance or Contact according to tableType, and
 * TableRowFilter keeps rows through includeObject. Selection changes go to
 * verwaltung.tableSelectionChangedV, so verwaltung must be set before any selection is handled.
 * Programmatic selection and combobox changes detach this panel's listeners first, so handlers do
 * not fire twice, and the chosen combobox value id is kept in appData under tablePanelUA.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view;

import de.daldavik.core.app.AppData;
import de.daldavik.core.app.DefaultAppData;
import de.daldavik.core.database.Database;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.catalog.AttributeMethods;
import de.daldavik.infocable.database.methods.group.GroupMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.organisation.OrganisationMethods;
import de.daldavik.infocable.model.catalog.Attribute;
import de.daldavik.infocable.model.catalog.AttributeValue;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.factory.GroupInstanceFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.model.instance.group.GroupType;
import de.daldavik.infocable.model.organisation.Contact;
import de.daldavik.infocable.modules.zutrittskontrolle.Zutrittskontrolle;
import de.daldavik.infocable.modules.zutrittskontrolle.db.ZutrittsStatements;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlModule;
import de.daldavik.infocable.modules.zutrittskontrolle.view.schluessel.NameDocumentFilter;
import de.daldavik.lang.ctrl.table.VetoableListSelectionModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.AbstractDocument;

/**
 * A panel which shows a configurable table in which every line shows the name of an object
 * (a NetObject or a Contact). The rows can be filtered with the combobox by the value
 * of the attribute UNTERART.
 */
public abstract class AbstractTablePanel extends JPanel
	implements ActionListener, ListSelectionListener, VetoableChangeListener{
	private static final long serialVersionUID = 5068070842367467461L;
	/**
	 * Supplies the label of the id-0 "no filter" entry that setSchlossartModelData puts at the top
	 * of the combobox.
	 */
	protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle("de.daldavik.infocable.modules.zutrittskontrolle.zutrittskontrolle");
	protected static final String KEY_WERT_ID = "WERT_ID";
	
	/** 
	 * default value - it has to be set with the constructor 
	 */
	protected Object[] headers = new Object[] { "Schlüssel" };
	
	/** 
	 * default value - it can be changed with setStmt()
	 */
	protected String stmt = "SEL_SCHLUESSEL";
	
	/**
	 * Replaced by createTable or createEditorTable; setComparator, setFilterListenerRenderer and
	 * every selection helper read this field, so it must be assigned first.
	 */
	protected JTable table;	
	
	/**
	 * Chooses how setModelData builds a row object: "SCHLUESSEL" and "SCHLOSS" give an Instance,
	 * "SCHLIESSGRUPPE" a GroupInstance, "MITARBEITER" a Contact; any other value adds no rows. It
	 * is also passed to verwaltung with each selection.
	 */
	private String tableType = "SCHLUESSEL";
	
	/**
	 * appData key for the id of the selected combobox value; initSchlossart() reads it with
	 * default -1, meaning nothing stored.
	 */
	private String tablePanelUA = "KeyUA";
	
	/** 
	 * the type is used in the SQL statement SEL_ZKS_UA
	 */
	private String zksType = "SCHLUESSEL";
	
	/**
	 * Its selected AttributeValue drives TableRowFilter; an id of 0 shows all rows.
	 */
	protected JComboBox<AttributeValue> cbSchlossart;
	
	/** 
	 * the columns of the result set which hold the id and the name of an object.
	 * They can be defined with {@code setTableColumns(String[])}.
	 */
	private String[] tableColumns = new String[] {"KTI_ID", "KTI_NAME"};
	
	/** 
	 * is to be set with setVerwaltung()
	 */
	protected ImplVerwaltung verwaltung;
	
	protected AppData appData;
	
	/**
	 * Set true once the table exists, and consumed by the first setModelData so column 0 gets one
	 * initial sort toggle; later reloads keep the user's sort order.
	 */
	private boolean toggleSortOrder;
	
	/**
	 * One filter shared by all editors made in setCellEditor; createEditorTable's setValueAt reads
	 * and resets its valid flag.
	 */
	protected NameDocumentFilter tfNameFilter;


	
	
	/**
	 * init runs here, so overrides of createTopPanel or createTablePane in a subclass run before
	 * that subclass's own field initializers.
	 */
	public AbstractTablePanel(Object[] headers, String appBranch) {
		this.headers = headers;
		appData = new DefaultAppData(appBranch);
		init();
	}
	
	private void init() {
		setLayout(new BorderLayout());
		add(createTopPanel(), BorderLayout.NORTH);
		add(createCenterPanel(), BorderLayout.CENTER);
	}
	
	protected JPanel createTopPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new RiverLayout(0, 0));
		((RiverLayout) panel.getLayout()).setExtraInsets(new Insets(10, 10, 0, 0));
		cbSchlossart = new JComboBox<>();
		cbSchlossart.setRenderer(new SchlossArtListCellRenderer());
		
		// actionPerformed forwards combobox changes to handleSchlossartChanged;
		// initSchlossart(long) detaches this listener while it selects.
		cbSchlossart.addActionListener(this);
		panel.add(cbSchlossart);
		return panel;
	}
	
	private JPanel createCenterPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new RiverLayout());
		panel.add("hfill vfill", createTablePane());
		toggleSortOrder = true;
		return panel;
	}
	
	/**
	 * Installs a text-field editor on column 0 whose document goes through tfNameFilter; a later
	 * call only rebinds the existing filter to the new field. Needs table set and is meant for
	 * tables from createEditorTable.
	 */
	protected void setCellEditor(String status_text) {
		JTextField tf = new JTextField();
		tf.setBorder(BorderFactory.createEmptyBorder());
		if (tfNameFilter == null)
			tfNameFilter = new NameDocumentFilter(tf, 30);
		else
			tfNameFilter.setTextField(tf);
		((AbstractDocument) tf.getDocument()).setDocumentFilter(tfNameFilter);
		
		DefaultCellEditor editor = new DefaultCellEditor(tf);
		TableColumn tc = table.getColumnModel().getColumn(0);
		tc.setCellEditor(editor);
	}
	
	@SuppressWarnings("unchecked")
	protected JTable createTable() {
		ATableModel model = new ATableModel(headers, 0);
		// Read-only variant: isCellEditable always returns false, so no editor is ever started.
		table = new JTable(model) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		
		// Both helpers enable the auto row sorter; the filter setup needs that sorter to exist
		// before it casts it.
		setComparator();
		setFilterListenerRenderer();
		
		return table;
	}
	
	/**
	 * Editable variant: a committed String is not stored in the model but renames the row object
	 * itself, so the model's getValueAt shows the new name.
	 */
	protected JTable createEditorTable() {
		ATableModel model = new ATableModel(headers, 0);
		table = new JTable(model) {
			private static final long serialVersionUID = 1L;


			@Override
			public void setValueAt(Object value, int row, int column) {
				// Only editor strings reach this branch; other values such as replaced objects go
				// to the default model update.
				if (value instanceof java.lang.String) {
					DefaultCellEditor editor = (DefaultCellEditor) getCellEditor();
					if (editor != null) {
						// Example: cell "A1" edited to " A2 " with a valid filter gives
						// setObjectName(obj, "A2") then save(obj, false); typing "A1" again saves
						// nothing.
						if (tfNameFilter.isValid()) {
							
							// row and column are view indices and must be converted, because
							// sorting and filtering reorder rows.
							Object obj = ((ATableModel) getModel()).getObjectAt(convertRowIndexToModel(row), convertColumnIndexToModel(column));
							if (!getObjectName(obj).equals(value)) {
								setObjectName(obj, ((String) value).trim());
								save(obj, false);
							}
						}
						// Reset after every commit, so a rejected edit does not block the next
						// one.
						tfNameFilter.setValid(true);
					}
				} else 
					super.setValueAt(value, row, column);
			}
			
			
		};
		setComparator();
		setFilterListenerRenderer();
		
		return table;
	}
	
	/**
	 * Swaps in a VetoableListSelectionModel with this panel as both vetoable and selection
	 * listener, and renders column 0 with names and colors. A new TableRowSorter carries
	 * TableRowFilter.
	 */
	private void setFilterListenerRenderer() {
		VetoableListSelectionModel vlsm = new VetoableListSelectionModel();
		table.setSelectionModel(vlsm);
		vlsm.addVetoableChangeListener(this);
		vlsm.addListSelectionListener(this);
		table.getColumnModel().getColumn(0).setCellRenderer(new AbstractTableCellRenderer());
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The table then holds a TableRowSorter, which the cast below relies on.
		table.setAutoCreateRowSorter(true);
		@SuppressWarnings("unchecked")
		TableRowSorter<? extends ATableModel> rowSorter = (TableRowSorter<? extends ATableModel>) table.getRowSorter();
		TableRowFilter filter = new TableRowFilter();
		rowSorter.setRowFilter(filter);
	}
	
	private void setComparator() {
		table.setAutoCreateRowSorter(true);
	}
	
	protected JScrollPane createTablePane() {
		table = createTable();
		return new JScrollPane(table);
	}
	
	protected void handleTableSelection(boolean setName) {
		Object obj = getTableSelection();
		verwaltung.tableSelectionChangedV(obj, tableType, setName);
	}
	
	
	/**
	 * is used by subclasses to save changes in table objects
	 */
	public boolean save(Object obj, boolean embedded) {
		return true;
	}
	
	/**
	 * After a row was removed or replaced, selects the same view index again, clamped to the last
	 * row. Example: 5 rows, view row 4 removed, 4 remain, so 4 becomes model index 3, converted to
	 * its view index.
	 */
	private void changeSelection(String type, int row) {	
		ATableModel model = getTableModel();
		// The else branch is reached once all rows were removed.
		if (model.getRowCount() > 0) {
			if (row >= model.getRowCount()) {
				row = model.getRowCount() - 1;
				row = table.convertRowIndexToView(row);
			}
			
			// Fires valueChanged, which notifies verwaltung of the new selection.
			table.getSelectionModel().setSelectionInterval(row, row);
		} else {
			// With no rows left the table is reloaded and verwaltung is told nothing is selected.
			setTableData();
			verwaltung.tableSelectionChangedV(null, tableType, true);
		}
	}
	
	/**
	 * Does nothing when no row is selected; the row is removed in model coordinates.
	 */
	protected void removeSelectedRow(String type) {
		int row = table.getSelectedRow();
		if (row >= 0) {
			ATableModel model = getTableModel();
			model.removeRow(table.convertRowIndexToModel(row));
			changeSelection(type, row);
		}
	}	
	
	protected void replaceSelected(Object obj, String type) {
		int row = table.getSelectedRow();
		if (row >= 0) {
			ATableModel model = getTableModel();
			// Stores obj in column 0 of the selected row; the model renders it by name.
			model.setValueAt(obj, table.convertRowIndexToModel(row), 0);
			changeSelection(type, row);
		}
	}
	
	/** returns true if right wertId is returned */
	protected boolean checkUnterart(Object obj) {
		// One-element array used as an out-parameter for the looked-up value id.
		int[] wertId = new int[1];
		boolean bRet = ZutrittsStatements.getWertId4KtiId(getObjectId(obj), zksType, wertId);
		if (bRet) {
			// ID der zur Zeit ausgewählten Schlossart
			AttributeValue aw = getSchlossart();
			long wert_id = aw.getId();
			// prüfen, ob die zur Zeit ausgewählten Schlossart auch für den neu ausgewählten 
			// Zylinder bzw. Schlüssel gilt
			if (wert_id > 0 && wert_id != wertId[0]) {
				// Has an effect only if the combobox holds an entry with this id.
				initSchlossart(wertId[0]);
				setTableData();
			}
		}
		return bRet;
	}
	
	/**
	 * returns the ID of a NetObject or a Contact, otherwise 0
	 * @param obj
	 * @return
	 */
	protected long getObjectId(Object obj) {
		long id = 0;
		if (obj instanceof NetObject) {
			id = ((NetObject) obj).getId();
		} else {
			if (obj instanceof Contact) { 
				id = ((Contact) obj).getId();
			}
		}
		return id;
	}
	
	/**
	 * Returns "" for null or other types.
	 */
	protected String getObjectName(Object obj) {
		String name = "";
		if (obj instanceof NetObject) {
			name = ((NetObject) obj).getName();
		} else {
			if (obj instanceof Contact) { 
				name = ((Contact) obj).getName();
			}
		}
		return name;
	}
	
	/**
	 * Instance and GroupInstance are checked rather than NetObject; objects of any other type keep
	 * their name.
	 */
	protected void setObjectName(Object obj, String name) {
		if (obj instanceof Instance) {
			((Instance) obj).setName(name);
		} else if (obj instanceof GroupInstance) {
			((GroupInstance) obj).setName(name);
		} else if (obj instanceof Contact) {
			((Contact) obj).setName(name);
		}
	}
	
	/**
	 * For a known object that passes checkUnterart, finds its row by id and selects it silently,
	 * then scrolls to it. In every case handleTableSelection runs once at the end, even if no row
	 * matched.
	 */
	protected void setTableSelection(Object obj, boolean setName) {
		if (getObjectId(obj) > 0) {
			if (checkUnterart(obj)) {
				ATableModel model = getTableModel();
				for (int i = 0; i < model.getRowCount(); i++) {
					Object key = model.getObjectAt(i, 0);
					if (getObjectId(key) == getObjectId(obj)) {
						int row = table.convertRowIndexToView(i);
						VetoableListSelectionModel vlsm = (VetoableListSelectionModel) table.getSelectionModel();
						// Detached so that only the handleTableSelection call below notifies
						// verwaltung.
						vlsm.removeListSelectionListener(this);
						table.getSelectionModel().setSelectionInterval(row, row);
						vlsm.addListSelectionListener(this);
						table.scrollRectToVisible(table.getCellRect(row, 0, true));
						break;
					}
				}
			}
		} else {
			table.getSelectionModel().clearSelection();
		}
		handleTableSelection(setName);
	}	
	
	/**
	 * Selects the combobox entry with this id without firing actionPerformed, and stores the id in
	 * appData. An unknown id changes nothing.
	 */
	private void initSchlossart(long wert_id) {		
		@SuppressWarnings("unchecked")
		DefaultComboBoxModel<AttributeValue> dcm = (DefaultComboBoxModel<AttributeValue>)cbSchlossart.getModel();
		for (int i = 0; i < dcm.getSize(); i++) {
			AttributeValue aw = dcm.getElementAt(i);
			if (aw.getId() ==  wert_id) {
				cbSchlossart.removeActionListener(this);
				cbSchlossart.setSelectedItem(aw);
				cbSchlossart.addActionListener(this);
				appData.setLong(tablePanelUA, aw.getId());
				break;
			}
		}
	}
	
	/**
	 * Restores the combobox value stored by an earlier run.
	 */
	protected void initSchlossart() {
		long wert_id_save = appData.getLong(tablePanelUA, -1L);
		if (wert_id_save != -1) {
			initSchlossart(wert_id_save);
		}
	}
	
	/**
	 * Stores the new id, reloads so the filter is applied again, then notifies verwaltung.
	 */
	protected void handleSchlossartChanged() {
		AttributeValue aw = getSchlossart();
		appData.setLong(tablePanelUA, aw.getId());
		setTableData();
		handleTableSelection(true);
	}
	
	/**
	 * Builds one AttributeValue per row, all sharing one Attribute made from the first row's
	 * AT_ID, sorted by value text. An id-0 entry is inserted first and selected, and then the
	 * stored choice is restored. An empty result leaves only the id-0 entry, whose Attribute is
	 * null.
	 */
	private void setSchlossartModelData(ResultSet rs) throws SQLException {
		List<AttributeValue> data = new ArrayList<>(2);

		Attribute att = null;
		while (rs.next()) {
			if (att == null)
				att = new Attribute(rs.getLong("AT_ID"), "", false, 0, 0L, "", "");
			AttributeValue aw = new AttributeValue(rs.getLong("WERT_ID"), 
					rs.getString("WERT"), false, false, 0L, "", 0, att);
			data.add(aw);
		}
		Collections.sort(data, (o1, o2) -> {
				return o1.getValue().compareTo(o2.getValue());
		});
		
		DefaultComboBoxModel<AttributeValue> dcbm = new DefaultComboBoxModel<AttributeValue>(data.toArray(new AttributeValue[data.size()]));
		// Id 0 is the value includeObject treats as "show everything".
		AttributeValue aw = new AttributeValue(0L, RESOURCE.getString("073e4325-53f8-41f1-841a-d9d0060d5d08"), false, false, 0L, "", 0, att);
		dcbm.insertElementAt(aw, 0);
		
		cbSchlossart.setModel(dcbm);
		
		cbSchlossart.setSelectedIndex(0);
		initSchlossart();
	}
	
	/**
	 * Fills the combobox from SEL_ZKS_UA formatted with zksType. On an SQLException the error is
	 * logged and the combobox keeps its model.
	 */
	private void initSchlossartCB() {
		IfcaDatabase db = AccessControlModule.getInstance().
									getSupport().
									getDatabase();
		
		String sql = String.format(ZutrittsStatements.getQuery("SEL_ZKS_UA"), zksType);

		try (Statement s = db.createStatement();
			 ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
			if (rs != null) 
				setSchlossartModelData(rs);
		} catch (SQLException e) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
		}
	}
	
	/**
	 * Re-applies the sorter and filter after bulk row changes, then repaints.
	 */
	protected void sort() {
		@SuppressWarnings("unchecked")
		TableRowSorter<? extends TableModel> rowSorter = (TableRowSorter<? extends TableModel>) table.getRowSorter();
		rowSorter.sort();
		table.revalidate();
		table.repaint();
	}
	
	
	/**
	 * Reads id and name from the columns named in tableColumns and appends one object per row.
	 * Afterwards it sorts, reattaches the listeners and reselects last by equals, which fires
	 * valueChanged.
	 */
	public void setModelData(ResultSet rs, Object last) throws SQLException {
		ATableModel model = getTableModel();
		
		IfcaDatabase db = AccessControlModule.getInstance().
									getSupport().
									getDatabase();
		
		InstanceMethods im = InstanceMethods.getInstance(db);
		OrganisationMethods om = OrganisationMethods.getInstance(db);
		AttributeMethods am = AttributeMethods.getInstance(db);
		GroupMethods gm = GroupMethods.getInstance(db);
		GroupInstanceFactory groupInstanceFactory = GroupInstanceFactory.getFactory(db, GroupInstanceFactory.class);	

		// Both listeners are detached so that adding rows neither notifies verwaltung nor asks for
		// vetoes.
		table.getSelectionModel().removeListSelectionListener(this);
		((VetoableListSelectionModel)table.getSelectionModel()).removeVetoableChangeListener(this);
		while (rs.next()) {
			Object[] row = new Object[1];
			long id = rs.getLong(tableColumns[0]);
			String name = rs.getString(tableColumns[1]);
			
			switch (tableType) {
				case "SCHLUESSEL" :
				case "SCHLOSS" : {
					NetObject netObject = im.getInstanceById(id);
					Instance instance = (Instance)netObject;
					CatalogObject catalogobject = instance.getCatalogObject();
					// Attributes are fetched for the catalog object, the object that
					// includeInstance later inspects for UNTERART.
					am.getAttributes(catalogobject);
					row[0] = instance;
					}; break;
				case "SCHLIESSGRUPPE" : {
					// Groups are built from the result row's id and name; each member's catalog
					// object gets the same attribute call.
					GroupInstance groupInstance = groupInstanceFactory.createGroupInstance(id, name, GroupType.LOCKGROUP);
					for (NetObject no : gm.getNetObjects(groupInstance)) {
						Instance i = (Instance)no;
						am.getAttributes(i.getCatalogObject());
					}
					row[0] =  groupInstance;}; break;
				case "MITARBEITER" : row[0] = om.getContact(id);
			}
			
			// Rows whose object could not be built are skipped.
			if (row[0] != null) 
				model.addRow(row);
		}
		if (toggleSortOrder) {
			table.getRowSorter().toggleSortOrder(0);
			toggleSortOrder = false;
		}
		sort();
		table.getSelectionModel().addListSelectionListener(this);
		((VetoableListSelectionModel)table.getSelectionModel()).addVetoableChangeListener(this);
		// Listeners are back at this point, so selecting last notifies verwaltung.
		setTableSelection(last);
	}
	
	/**
	 * Keeps the current selection, empties the table, runs the query keyed by stmt and refills it.
	 * verwaltung is notified even after an SQLException, which is only logged.
	 */
	protected void setTableData() {
		IfcaDatabase db = AccessControlModule.getInstance().
									getSupport().
									getDatabase();
		String sql = ZutrittsStatements.getQuery(stmt);
		Object last = getTableSelection();
		
		Zutrittskontrolle.clearModel(table, this);
		
		try(Statement s = db.createStatement();
			ResultSet rs = s.executeQuery(db.prepareSql(sql))) {

			if (rs != null) 
				setModelData(rs, last);
		} catch (SQLException e) {
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
		}
		handleTableSelection(true);
	}
	
	/**
	 * returns true if the attribute UNTERART of the instance has a value with id wertId
	 */
	private boolean includeInstance(Instance inst, long wertId) {
		boolean include = false;
		CatalogObject co = inst.getCatalogObject();
		Attribute ua = co.getAttributes().stream().filter(a -> a.getName().equals("UNTERART")).findFirst().orElse(null);
	
		if (ua != null) {
			include = ua.getValues().stream().anyMatch((aw) -> aw.getId() == wertId);
		}
		return include;
	}
	
	/**
	 * returns true if the AttributeValue of the corresponding combobox has id 0 
	 * or the id of the AttributeValue of the combobox exists for this object
	 * @param obj
	 * @return
	 */
	protected boolean includeObject(Object obj) {
		long cbWert = getSchlossart().getId();
		boolean include = cbWert == 0;		
		if (!include) {
			if (obj instanceof Instance) {
				include = includeInstance((Instance)obj, cbWert);
			} else if (obj instanceof GroupInstance) {
				GroupInstance groupInstance = (GroupInstance)obj;
				include = groupInstance.isEmpty();
				if (!include) {
					for (NetObject inst : groupInstance) {
						include = includeInstance((Instance)inst, cbWert);
						if (include) break;
					}
				}
			} else if (obj instanceof Contact) {
				include = true;
			}
		}
		return include;
	}
	
	/**
	 * Returns null when the combobox has no selected item.
	 */
	public AttributeValue getSchlossart() {
		return (AttributeValue)cbSchlossart.getSelectedItem();
	}
	
	@SuppressWarnings("unchecked")
	protected ATableModel getTableModel() {
		return (ATableModel)table.getModel();
	}
	
	/**
	 * searches the table model for last and selects its row if found
	 * @param last
	 */
	private void setTableSelection(Object last) {
		ATableModel model = getTableModel();
		
		if (last != null && model.getRowCount() > 0) {
			for (int row = 0; row < model.getRowCount(); row++) {
				Object obj = model.getObjectAt(row, 0);
				if (last.equals(obj)) {
					row = table.convertRowIndexToView(row);
					table.getSelectionModel().setSelectionInterval(row, row);
					break;
				}
			}
		}
	}
	
	/**
	 * Returns the object of the selected view row, or null when there is none.
	 */
	public Object getTableSelection() {
		Object obj = null;
		int row = table.getSelectedRow();
		int count = table.getRowCount();
			
		if(count > 0 && row >= 0 && row < count) {
			obj = getObjectAt(row, 0);
		}
		return obj;
	}
	
	/**
	 * row is a view index; column is passed through unchanged.
	 */
	private Object getObjectAt(int row, int column) {
		ATableModel model = getTableModel();
		return model.getObjectAt(table.convertRowIndexToModel(row), column);
	}
	
	/**
	 * is used with SQL statement "SEL_ZKS_UA" 
	 * @param zksType
	 */
	public void setZKSType(String zksType) {
		this.zksType = zksType;
	}
	
	/**
	 * Key passed to ZutrittsStatements.getQuery on the next setTableData.
	 */
	public void setStmt(String stmt) {
		this.stmt = stmt;
	}
	
	public void setTooltip(String tooltip) {
		if (cbSchlossart != null)
			cbSchlossart.setToolTipText(tooltip);
	}
	
	/**
	 * sets the key under which the selected value of the combobox is stored
	 * @param tablePanelUA
	 */
	public void setTablePanelUA(String tablePanelUA) {
		this.tablePanelUA = tablePanelUA;
	}
	
	/**
	 * sets the type of the objects shown in the table
	 * @param tableType;
	 */
	public void setTableType(String tableType) {
		this.tableType = tableType;
	}
	
	/**
	 * sets the names of the id and name columns of the result set
	 * @param tableColumns
	 */
	public void setTableColumns(String[] tableColumns) {
		// Index 0 names the id column, read as long; index 1 names the name column.
		this.tableColumns = tableColumns;
	}
	
	/**
	 * Also hands verwaltung to the name filter if an editor has already created it.
	 */
	public void setVerwaltung(ImplVerwaltung verwaltung) {
		this.verwaltung = verwaltung;
		if (tfNameFilter != null)
			tfNameFilter.setVerwaltung(verwaltung);
	}
	
	/**
	 * Clears without notifying verwaltung.
	 */
	private void clearSelection() {
		VetoableListSelectionModel vlsm = (VetoableListSelectionModel) table.getSelectionModel();
		
		vlsm.removeListSelectionListener(this);
		table.getSelectionModel().clearSelection();
		vlsm.addListSelectionListener(this);
	}
	
	/**
	 * called to refresh the current table selection
	 */
	public void refresh() {
		Object obj = getTableSelection();
		clearSelection();
		
		boolean refreshed;
		if (refreshed = (obj != null))
			setTableSelection(obj, false);
		if (!refreshed)
			handleTableSelection(false);
	}
	
	/**
	 * refreshes the selection if the selected table object is contained 
	 * as first element of an entry in objects
	 * @param objects
	 */
	public void refreshSelection(Collection<Object[]> objects) {
		Object obj = getTableSelection();
		if (obj != null) {
			for (Object[] o : objects) {
				boolean sameType = (obj instanceof NetObject) && (o[0] instanceof NetObject);
				if (!sameType)
					sameType = (obj instanceof Contact) && (o[0] instanceof Contact);
				if (sameType) {
					if (getObjectId(obj) == getObjectId(o[0])) {
						clearSelection();
						setTableSelection(obj, false);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Only fills the combobox; the table is loaded by setTableData, for example through
	 * planningChanged.
	 */
	public void databaseConnected(Database database) {
		initSchlossartCB();
	}
	
	public void planningChanged() {
		setTableData();
	}
	
	public void setObject(Object obj) {
		setTableSelection(obj, true);
	}


	
	@Override
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
	
		if (src.equals(cbSchlossart)) 
			handleSchlossartChanged();		
	}
	
	/**
	 * Intermediate adjusting events are ignored, so each finished selection change notifies once.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) 
			handleTableSelection(true);
	}
	
	@Override
	public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
	}
	
	/**
	 * Contacts are shown as "name, first name" when a first name is present, NetObjects by name;
	 * colors come from ZuordnungsTableCellRenderer.
	 */
	private class AbstractTableCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
	
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column); 
			
			// row here is a view index, which getObjectAt converts to the model.
			Object obj = AbstractTablePanel.this.getObjectAt(row, column);
			if (obj instanceof NetObject) 
				setText(((NetObject)obj).getName());
			else if (obj instanceof Contact) {
				Contact contact = (Contact)obj;
				String text = contact.getName();
				if (contact.getfName() != null && contact.getfName().length() > 0)
					text += ", " + contact.getfName();
				setText(text);
			}	
			ZuordnungsTableCellRenderer.setBGColor(this, obj, isSelected);
			ZuordnungsTableCellRenderer.setFGColor(this, isSelected);
			return this;
		}
	}
	
	/**
	 * Keeps the objects themselves in the cells, while getValueAt returns their names, so the
	 * sorter orders by name; getObjectAt returns the raw object.
	 */
	protected class ATableModel extends DefaultTableModel {
		private static final long serialVersionUID = 1L;

		public ATableModel(Object[] columnNames, int rowCount) {
			super(columnNames, rowCount);
		}
	
		@Override
		public Object getValueAt(int row, int column) {
			Object value = super.getValueAt(row, column);
			if (value instanceof NetObject) 
				return ((NetObject)value).getName();
			
			
			if (value instanceof Contact)
				return ((Contact)value).getName();
			
			return value;
		}
		
		public Object getObjectAt(int row, int column) {
			return super.getValueAt(row, column);
		}
	}
	
	/**
	 * Shows each AttributeValue by its value text.
	 */
	public class SchlossArtListCellRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value instanceof AttributeValue) {
				AttributeValue aw = (AttributeValue)value;
				setText(aw.getValue());
			}
			return this;
		}
	}
	
	private class TableRowFilter extends RowFilter<ATableModel, Integer> {
		
		@Override
		public boolean include(Entry<? extends ATableModel, ? extends Integer> entry) {
			ATableModel model = entry.getModel();
			// The entry identifier is a model row index, so no conversion is needed.
			Object obj = model.getObjectAt(entry.getIdentifier(), 0);
			
			return includeObject(obj);
		}
	}
}
