/*
 * A Swing panel listing access-control rows for the node selected in a tree. On a tree selection
 * change it asks the module support for a SQL constraint and runs the SEL_TMP_ZUTRITT query with
 * it. It resolves each result row's ids into building, floor, room, instance and contact objects
 * and fills a read-only sortable table. A cell click sends the cell's value to the support as a
 * table selection event. A data-change event reloads the current tree node and quietly reselects
 * the earlier value. The renderer blanks a cell that repeats the value of the row above.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view;

import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.infrastructure.InfraStructureMethods;
import de.daldavik.infocable.database.methods.infrastructure.ZoneMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.organisation.OrganisationMethods;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Building;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.organisation.Contact;
import de.daldavik.infocable.modules.zutrittskontrolle.Zutrittskontrolle;
import de.daldavik.infocable.modules.zutrittskontrolle.db.ZutrittsStatements;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlListener;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlModule;
import de.daldavik.infocable.modules.zutrittskontrolle.model.Employee;
import de.daldavik.infocable.modules.zutrittskontrolle.model.Rooms;

import java.awt.BorderLayout;
import java.awt.Component;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class ZutrittskontrolleTable extends JPanel implements AccessControlListener {

	private static final long serialVersionUID = 354501016838366523L;
	
	protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle("de.daldavik.infocable.modules.zutrittskontrolle.zutrittskontrolle");
	
	/**
	 * Column titles from the resource bundle. Their count sets both the model's column count and
	 * each row array's size in setModelData. Indexes 0 to 9 hold building, part building, floor,
	 * rooms, object, door, lock, key, contact and employee.
	 */
	private final Object[] headers = new Object[] { 
			RESOURCE.getString("4f45e420-cb1d-439d-aecf-1de698d86b21"),
			RESOURCE.getString("22a4d588-0768-47fb-b2ff-4f5f199f3f61"),
			RESOURCE.getString("c7026076-b0d7-46d5-ac43-6598a0235bf3"),
			RESOURCE.getString("b15adec7-4c2b-490c-a1e3-21d5dbc84670"),
			RESOURCE.getString("5c11006a-46ce-4bdd-9c75-7425b6fde770"),
			RESOURCE.getString("6b183fc9-9e3e-4db8-bf39-5016bf8eaf71"),
			RESOURCE.getString("1478eeb4-b773-4ea0-9758-9900fd6d7aa8"),
			RESOURCE.getString("7e4c654b-aaed-4da0-aebd-0f7bc122d819"),
			RESOURCE.getString("bb8f5cfb-4348-44d5-953c-b9e96d8c3e85"),
			RESOURCE.getString("69f87358-1784-487d-a2aa-9b339dbf8451")
	};
	
	/**
	 * Kept as fields so setTableData and handleTabelDataChanged can detach and reattach the same
	 * instances around programmatic model and selection changes.
	 */
	private RowListener rowListener;
	private ColumnListener columnListener;
	/**
	 * Value last passed to fireTableSelectionChanged. It is reset to null after every reload.
	 */
	private Object lastSelected =  null;
	
	private ZutTable table;
	
	public ZutrittskontrolleTable() {
		super();
		init();
	}

	private void init() {
		setLayout(new BorderLayout());
		add(createTable(),BorderLayout.CENTER);
	}

	private JScrollPane createTable() {
		DefaultTableModel model = new DefaultTableModel(headers,0);
			
		// Cells are never editable, and column identifiers are the model's column names.
		// getPropertyName returns null and configColumns adds nothing.
		table = new ZutTable(model) {
			
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
			
			@Override
			protected String[] getColumnIdentifiers() {
				DefaultTableModel model = (DefaultTableModel)getModel();
				String[] bez = new String[model.getColumnCount()];
				for (int i=0;i<bez.length;i++) {
					bez[i] = model.getColumnName(i);
				}
				return bez;
			}
			
			@Override
			protected String getPropertyName() {
				return null;
			}
			
			@Override
			protected void configColumns() {
			}
		};
		// The listeners are stored while being registered, so later code can remove exactly these
		// instances.
		table.getSelectionModel().addListSelectionListener(rowListener = new RowListener());
		table.getColumnModel().getSelectionModel().addListSelectionListener(columnListener = new ColumnListener());
		// Single selection combined with cell selection gives one selected cell, whose value
		// handleTableSelection reads.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setCellSelectionEnabled(true);
		
		table.setAutoCreateRowSorter(true);
		
		// The auto-created sorter is a TableRowSorter, so this cast holds. Every column then gets
		// its own TableComparator.
		@SuppressWarnings("unchecked")
		TableRowSorter<TableModel> rowSorter = (TableRowSorter<TableModel>) table.getRowSorter();
		for (int i=0;i<headers.length;i++) {
			rowSorter.setComparator(i, new TableComparator());
		}
		
		// On an unsorted column the first toggle sorts ascending, so rows start ordered by the
		// lock column.
		table.getRowSorter().toggleSortOrder(6);
		
		// One renderer instance is installed both on the table and on each column, so every column
		// uses it whatever its class.
		ZuTableCellRenderer cellRenderer = new ZuTableCellRenderer();
		table.setCellRenderer(cellRenderer);
		for (int i=0;i<table.getColumnModel().getColumnCount();i++) {
			table.getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
		}
		
		JScrollPane scroll = new JScrollPane(table) {
			private static final long serialVersionUID = 1L;

			// A popup menu is not part of the component tree, so it is refreshed here explicitly
			// when the look and feel changes.
			@Override
			public void updateUI() {
				super.updateUI();
				JPopupMenu pm = getComponentPopupMenu();
				if (pm != null) {
					SwingUtilities.updateComponentTreeUI(pm);
				}
			}
			
		};
		scroll.setComponentPopupMenu(table.getPopup());
		return scroll;
	}
	
	/**
	 * Reads every remaining row of rs and appends one model row per result row, looking up each id
	 * through the infrastructure, zone, instance and organisation methods. GEB_ID must find at
	 * least one building because get(0) is called directly. GEB_ID_TEIL may find none, which
	 * leaves column 1 null.
	 */
	private void setModelData(ResultSet rs) throws SQLException {
		DefaultTableModel defaultTableModel = (DefaultTableModel)table.getModel();
		IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
		InfraStructureMethods infraStructureMethods = InfraStructureMethods.getInstance(db);
		ZoneMethods zoneMethods = ZoneMethods.getInstance(db);
		InstanceMethods instanceMethods = InstanceMethods.getInstance(db);
		OrganisationMethods organisationMethods = OrganisationMethods.getInstance(db);
		
		while (rs.next()) {
			Object[] row = new Object[headers.length];
			int geb_id = rs.getInt("GEB_ID");
			int geb_id_teil = rs.getInt("GEB_ID_TEIL");
			int etg_id = rs.getInt("ETG_ID");
			int zon_id_1 = rs.getInt("ZON_ID_1");
			int zon_id_2 = rs.getInt("ZON_ID_2");
			int obj_id = rs.getInt("OBJ_ID");
			int door_id = rs.getInt("DOOR_ID");
			int lock_id = rs.getInt("LOCK_ID");
			int key_id = rs.getInt("KEY_ID");
			int ap_id = rs.getInt("AP_ID");
			
			row[0] = infraStructureMethods.getBuildingById(geb_id).get(0);
			
			List<Building> bList = infraStructureMethods.getBuildingById(geb_id_teil);
			Building building = null;
			if (bList.size() > 0) {
				building = bList.get(0);
			}
			row[1] = building;
			row[2] = infraStructureMethods.getFloor(etg_id);
			Zone z1 = zoneMethods.getZoneById(zon_id_1);
			Zone z2 = zoneMethods.getZoneById(zon_id_2);
			row[3] = new Rooms(z1,z2,rs.getString("ZON_NAME"));
			row[4] = instanceMethods.getInstanceById(obj_id);
			row[5] = instanceMethods.getInstanceById(door_id);
			row[6] = instanceMethods.getInstanceById(lock_id);
			// A key id of zero or less has no stored instance. A placeholder Instance is then
			// built from KEY_NAME. The renderer shows such placeholders by name and never blanks
			// them.
			if (key_id > 0) {
				row[7] = instanceMethods.getInstanceById(key_id);
			} else {
				row[7] = new Instance(key_id, rs.getString("KEY_NAME"), null);
			}
			Contact contact;
			// Without a positive AP_ID a placeholder Contact with id 0 is made, whose name is
			// AP_NAME and whose other text fields are empty.
			if (ap_id > 0) {
				contact = organisationMethods.getContact(ap_id);
			} else {
				contact = new Contact(0L,rs.getString("AP_NAME"),"",Character.valueOf('h'),"", "" ,"", "","", null);
			}
			row[8] = contact;
			// The employee column wraps the same contact with the MI_ORGBEREICH department, which
			// the renderer shows as its text.
			row[9] = new Employee(contact, rs.getString("MI_ORGBEREICH"));
			
			defaultTableModel.addRow(row);
		}
	}
	
	/**
	 * Reloads the table for a tree node. The constraint is passed to MessageFormat as argument 0
	 * of the SEL_TMP_ZUTRITT pattern. A null constraint leaves the table empty.
	 */
	private void setTableData(Object node) {
		String where = AccessControlModule.getInstance().getSupport().getConstraint(node);
		// Selection listeners are detached so clearing and refilling the model fires no table
		// selection events. They are reattached below even when the constraint is null or the
		// query fails.
		table.getSelectionModel().removeListSelectionListener(rowListener);
		table.getColumnModel().getSelectionModel().removeListSelectionListener(columnListener);
		Zutrittskontrolle.clearModel(table,null);
		if (where != null ) {
			IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
			
			String sql = MessageFormat.format(ZutrittsStatements.getQuery("SEL_TMP_ZUTRITT"), where);
			
			// Both statement and result set are closed by try-with-resources. An SQLException is
			// only logged, leaving the rows added so far.
			try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
				if (rs != null) {
					setModelData(rs);
				}
			} catch (SQLException e) {
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
			}
		}
		table.getSelectionModel().addListSelectionListener(rowListener);
		table.getColumnModel().getSelectionModel().addListSelectionListener(columnListener);
		// Cleared so that the next click fires, even on a value equal to one selected before the
		// reload.
		lastSelected = null;
	}
	
	/**
	 * Both the row listener and the column listener call this, and one click can change both
	 * selections. It therefore runs synchronized on the panel. An empty row or column selection
	 * sends null.
	 */
	private void handleTableSelection() {
		synchronized (this) {
			int row = table.getSelectedRow();
			int col = table.getSelectedColumn();
			if (row >= 0 && col >= 0) {
				Object o = table.getValueAt(row, col);
				if (o != null) {
					// Fires when nothing was sent before or the value differs. For an equal value
					// of a known type, fire is recomputed from the ids; Rooms need both ids to
					// match.
					boolean fire = lastSelected == null || !o.equals(lastSelected);
					if (!fire) {
						if (o instanceof Building && lastSelected instanceof Building) {
							fire = ((Building) o).getId() == ((Building) lastSelected).getId();
						} else if (o instanceof Floor && lastSelected instanceof Floor) {
							fire = ((Floor) o).getId() == ((Floor) lastSelected).getId();
						}  else if (o instanceof Rooms && lastSelected instanceof Rooms) {
							fire = ((Rooms) o).getId() == ((Rooms) lastSelected).getId();
							if (fire) {
								fire = ((Rooms) o).getSecondId() == ((Rooms) lastSelected).getSecondId();
							}
						} else if (o instanceof Contact && lastSelected instanceof Contact) {
							fire = ((Contact) o).getId() == ((Contact) lastSelected).getId();
						} else if (o instanceof Employee && lastSelected instanceof Employee) {
							fire = ((Employee) o).getId() == ((Employee) lastSelected).getId();
						} else if (o instanceof Instance && lastSelected instanceof Instance) {
							fire = ((Instance) o).getId() == ((Instance) lastSelected).getId();
						} 
					}
					if (fire) {
						lastSelected = o;
						AccessControlModule.getInstance().getSupport().fireTableSelectionChanged(lastSelected);
					}
				}
			} else {
				lastSelected = null;
				AccessControlModule.getInstance().getSupport().fireTableSelectionChanged(lastSelected);
			}
		}
	}
	
	/**
	 * Runs only while a tree node is selected. It remembers the selected cell's value and reloads
	 * that node. It then selects the first model row holding an equal value in the same column and
	 * scrolls to it. If none matches, the selection stays cleared.
	 */
	private void handleTabelDataChanged() {
		Object node = AccessControlModule.getInstance().getSupport().getTreeSelection();
		if (node != null) {
			Object sel = null;
			int row = table.getSelectedRow();
			int col = table.getSelectedColumn();
			if (row >= 0 && col >= 0) {
				sel = table.getValueAt(row, col);
			}
			setTableData(node);
			if (sel!=null) {
				// restore the previous selection without notifying the listeners
				DefaultTableModel model = (DefaultTableModel)table.getModel();
				for (int i=0;i<model.getRowCount();i++) {
				// The value is looked up by model row index in the model column of the view column.
				Object obj = model.getValueAt(i, table.convertColumnIndexToModel(col));
					if (sel.equals(obj)) {
						int tRow = table.convertRowIndexToView(i);
						// Listeners are detached while selecting, so restoring the cell fires no
						// selection event and lastSelected stays null.
						table.getSelectionModel().removeListSelectionListener(rowListener);
						table.getColumnModel().getSelectionModel().removeListSelectionListener(columnListener);
						table.getSelectionModel().setSelectionInterval(tRow, tRow);
						table.getColumnModel().getSelectionModel().setSelectionInterval(col, col);
						table.getSelectionModel().addListSelectionListener(rowListener);
						table.getColumnModel().getSelectionModel().addListSelectionListener(columnListener);
						table.scrollRectToVisible(table.getCellRect(tRow, col, true));
						return;
					}
				}
			}
		}
	}
	
	@Override
	public void tableSelectionChanged(Object o) {
		
	}

	@Override
	public void setObject(Object o) {
		
	}

	/**
	 * Refills the temporary access table with two texts from the resource bundle. The visible rows
	 * are only reloaded by a later tree or data-change event.
	 */
	@Override
	public void planningChanged() {
		ZutrittsStatements.fillTMP_ZUTRITT(
				RESOURCE.getString("6c64a663-4779-4d96-a083-64bfcbc9f6f5"),
				RESOURCE.getString("58940138-ba67-4dce-8c2c-5293ec070ca9"));
	}

	@Override
	public void databaseConnected(Database database) {
		
	}

	@Override
	public void tableDataChanged(JComponent c) {
		handleTabelDataChanged();
	}

	@Override
	public void treeSelectionChanged(Object node) {
		setTableData(node);
	}
	
	private class RowListener implements ListSelectionListener {

		@Override
		public void valueChanged(ListSelectionEvent event) {
			// Adjusting events during a mouse drag are ignored, so selection is handled once when
			// the drag ends.
			if (!event.getValueIsAdjusting()) {
				handleTableSelection();
			}
		}
		
	}
	
	private class ColumnListener implements ListSelectionListener {

		@Override
		public void valueChanged(ListSelectionEvent event) {
			if (!event.getValueIsAdjusting()) {
				handleTableSelection();
			}
		}
		
	}
	
	/**
	 * Renders each value as text and blanks a repeat of the row above. row is a view index, so the
	 * row above is converted through the sorter and blanking follows the sorted order. For
	 * example, two adjacent rows with building id 5 show the name only in the upper row.
	 */
	private class ZuTableCellRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		public ZuTableCellRenderer() {
			super();
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			DefaultTableModel model = (DefaultTableModel)table.getModel();
			
			int col = table.convertColumnIndexToModel(column);
			
			// value of the row above; a cell repeating it is shown blank
			Object anc = null;
			// The first view row has no row above, so its cells are never blanked.
			if (row > 0) {
				anc = model.getValueAt(table.convertRowIndexToModel(row - 1), col);
			}
			
			if (value instanceof Area) {
				if (anc!=null && ((Area)anc).getId() == ((Area)value).getId()) {
					setText("");
				} else {
					setText(((Area)value).getName());
				}
			} else 
			if (value instanceof Building) {
				if (anc!=null && ((Building)anc).getId() == ((Building)value).getId()) {
					setText("");
				} else {
					setText(((Building)value).getName());
				}
			} else if (value instanceof Floor) {
				if (anc!=null && ((Floor)anc).getId() == ((Floor)value).getId()) {
					setText("");
				} else {
					setText(((Floor)value).getName());
				}
			} else if (value instanceof Rooms) {
				long zonId1 = ((Rooms) value).getId();
				long zonId2 = ((Rooms) value).getSecondId();
				long ancZonId1 = 0;
				long ancZonId2 = 0;
				if (anc!=null) {
					ancZonId1 = ((Rooms)anc).getId();
					ancZonId2 = ((Rooms)anc).getSecondId();
				}
				// Rooms repeat only when both zone ids match the row above.
				String text = zonId1 == ancZonId1 && zonId2 == ancZonId2 ? "" : ((Rooms)value).getName();
				setText(text);
			} else if (value instanceof Contact) {
				// Contacts are never blanked and show as "name, first name", or just the name when
				// the first name is empty.
				Contact contact = (Contact)value;
				String text = contact.getName();
				if (contact.getfName() != null && contact.getfName().length() > 0) {
					text += ", " + contact.getfName();
				}
				setText(text);
			} else if (value instanceof Employee) {
				setText(((Employee)value).getDepartment());
			} else if (value instanceof Instance) {
				Instance instance = (Instance)value;
				String text = instance.getName();
				if (instance.getId() > 0) {
					Structure st = instance.getCatalogObject().getStructure();
					// A key is blanked only if its id repeats and the first SCHLOSS instance
					// column of the same row also repeats. For example, key 7 on locks 3 and then
					// 4 shows in both rows, because the locks differ.
					if (st.isType("SCHLUESSEL")) {
						// a key is only blanked if the lock in the same row also repeats
						if (anc!=null) {
							for (int i=0;i<model.getColumnCount();i++) {
								Object obj2 = model.getValueAt(table.convertRowIndexToModel(row), i);
								if (obj2 instanceof Instance) {
									Instance inst2 = (Instance)obj2;
									Structure st2 = inst2.getCatalogObject().getStructure();
									if (st2.isType("SCHLOSS")) {
										Object anc2 = model.getValueAt(table.convertRowIndexToModel(row - 1), i);
										if (((Instance)anc).getId() == instance.getId() && ((Instance)anc2).getId() == inst2.getId()) {
											text = "";
										}
										break;
									}
								}
							}
						}
					} else {					
						if (anc!=null && ((Instance)anc).getId() == instance.getId()) {
							text = "";
						}
					}
				}
				setText(text);
			} else {
				// Any other value, including null, is shown empty.
				setText("");
			}
			ZuordnungsTableCellRenderer.setBGColor(this,value,isSelected);
			ZuordnungsTableCellRenderer.setFGColor(this,isSelected);
			
			return this;
		}
		
	}

}
