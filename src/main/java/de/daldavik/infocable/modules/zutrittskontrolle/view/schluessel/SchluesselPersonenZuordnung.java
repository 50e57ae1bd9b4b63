/*
 * A Swing panel for assigning persons (contacts) to the key instance currently selected in the
 * surrounding administration view, using two tables. Side 0 lists persons with their keys
 * collected in one cell, and side 1 lists persons with start and end timestamps. setTableData runs
 * the key query for one side and fills its table through setModelData. shift persists a move
 * through save(Object, ...), which runs one statement pair per contact inside a transaction and
 * then moves the rows. copy and saveNeu reuse every person on side 1 for other keys and copy their
 * timestamps with setDateValue.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view.schluessel;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.catalog.AttributeMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.organisation.OrganisationMethods;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.organisation.Contact;
import de.daldavik.infocable.modules.zutrittskontrolle.Zutrittskontrolle;
import de.daldavik.infocable.modules.zutrittskontrolle.db.ZutrittsStatements;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlModule;
import de.daldavik.infocable.modules.zutrittskontrolle.model.Employee;
import de.daldavik.infocable.modules.zutrittskontrolle.model.InstanceList;
import de.daldavik.infocable.modules.zutrittskontrolle.view.AbstractZuordnung;
import de.daldavik.infocable.modules.zutrittskontrolle.view.ImplVerwaltung;

import java.awt.BorderLayout;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

/**
 * Diese Klasse stellt die Haupt-GUI für die Zuordnung von Personen zu
 * einem Schlüssel dar. 
 * 
 */
public class SchluesselPersonenZuordnung extends AbstractZuordnung {

	private static final long serialVersionUID = -7836639401468243604L;

	/**
	 * Column titles per side; the row lengths (3 and 4) also size the row arrays built in
	 * setModelData and shift. Side 0 keeps an InstanceList in column 2, while side 1 keeps the
	 * start timestamp in column 2 and the end timestamp in column 3.
	 */
	private static final Object[][] HEADER = {
		{
			RESOURCE.getString("4a463098-6c34-4746-a662-9e8b7c992282"),
			RESOURCE.getString("6b69b690-2798-45e9-9238-a8b28af4c0b9"),
			RESOURCE.getString("355370f3-52a1-487b-a019-33e964ef16e6")
		},
		{
			RESOURCE.getString("4a463098-6c34-4746-a662-9e8b7c992282"),
			RESOURCE.getString("6b69b690-2798-45e9-9238-a8b28af4c0b9"),
			RESOURCE.getString("8c874be4-8af8-45b3-b7c7-a4ab5ccc2bb3"),
			RESOURCE.getString("8cc307db-9271-4f39-80ac-d8ced28ebe8e")
		}
	};
	
	/**
	 * Two pairs of resource texts, handed to the superclass constructor together with HEADER.
	 */
	private static final String[][] SHIFT_TEXT = {
		{
			RESOURCE.getString("a00a206a-0d05-41de-bb66-ffd60de7aea9"),
			RESOURCE.getString("95b2d05a-ef26-4089-bebc-db990c2ba5e1")
		},
		{
			RESOURCE.getString("8114be4d-7478-4d2c-a7c1-e015ee972392"),
			RESOURCE.getString("9597d061-4985-4f6a-8c8f-d4b436a8f591")
		}

	};

	public SchluesselPersonenZuordnung(ImplVerwaltung verwaltung) {

		// The superclass receives the administration view, which this class later uses for the
		// selected key, row removal and change notifications.
		super(verwaltung, HEADER, SHIFT_TEXT);
	}

	@Override
	protected void addItems() {

		// Top panel north and table panel center; the tables array used throughout is read from
		// the superclass.
		add(createTopPanel(), BorderLayout.NORTH);
		add(createCenterTablePanel(), BorderLayout.CENTER);
	}

	@Override
	protected JPanel createTopPanel() {

		return createTopPanel2();
	}

	@Override
	protected void setModelData(ResultSet rs, int seite) throws SQLException {

		// Rows are only appended here, so setTableData clears the table before calling this.
		DefaultTableModel  		      model = (DefaultTableModel  )  tables[seite].getModel();

		IfcaDatabase 			         db = AccessControlModule.getInstance().getSupport().getDatabase();

		AttributeMethods 				am = AttributeMethods.getInstance(db);
		InstanceMethods 				im = InstanceMethods.getInstance(db);
		OrganisationMethods 			om = OrganisationMethods.getInstance(db);

		while (rs.next()) {

			long ap_id = rs.getLong("AP_ID");
			long kti_id = rs.getLong("KTI_ID");
			String org_name = rs.getString("MI_ORGBEREICH");			
						
			// Side 1 makes one row per result row, and only rows with a nonzero KTI_ID count; null
			// timestamps leave their cells empty.
			if (seite == 1) {
			
				if (kti_id != 0) {
					
					Timestamp tStart = rs.getTimestamp("START_TIME");	
					Timestamp tEnd = rs.getTimestamp("END_TIME");	
					
					Object[] row = new Object[HEADER[seite].length];
					
					Contact contact = om.getContact(ap_id);
					
					row[0] = contact;
					row[1] = new Employee(contact, org_name);
					
					if (tStart != null) {
					
						row[2] = tStart;
					}
					
					if (tEnd != null) {
						
						row[3] = tEnd;
					}
									
					model.addRow(row);
				}
			}
			else {
				
				// Side 0 groups by person. If getExisting yields an InstanceList for this ap_id
				// and column 2, the key is added to that list and no new row is created. For
				// example, result rows (AP 5, KTI 7) and (AP 5, KTI 9) end up as one row holding
				// keys 7 and 9.
				Object obj = getExisting(model, ap_id, 2);
				
				if (obj instanceof InstanceList) {
					
					InstanceList keys = (InstanceList) obj;
					
					if (kti_id != 0) {					
						Instance key = im.getInstanceById(kti_id);
						
						// The result of this call is not kept; it runs before the key is added to
						// the list.
						am.getAttributes(key.getCatalogObject());
						
						keys.getInstances().add(key);
					}					
				}
				else {
					
					Object[] row = new Object[HEADER[seite].length];
					
					InstanceList keys = new InstanceList();
									
					Contact contact = om.getContact(ap_id);
					
					row[0] = contact;
					row[1] = new Employee(contact, org_name);
									
					// A KTI_ID of 0 still yields a row for the person, but with an empty key list.
					if (kti_id != 0) {					
						Instance key = im.getInstanceById(kti_id);
						
						am.getAttributes(key.getCatalogObject());
					
						keys.getInstances().add(key);
					}

					row[2] = keys;
					
					model.addRow(row);
				}
			}
		}		
	}

	@Override
	protected void setTableData(Object obj, int seite) {

		// Any selection that is not an Instance leaves both tables untouched.
		if (obj instanceof Instance) {

			Instance inst = (Instance) obj;

			IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();

			// The key id fills the first and last placeholders, while the comparison operator and
			// keyword in between are chosen by side.
			String sql = String.format(ZutrittsStatements.getQuery("SEL_KEY_AP"), inst.getId() , seite == 0 ? "!=" : "=", seite == 0 ? "not" : "", inst.getId());

			Zutrittskontrolle.clearModel(tables[seite], this);

			try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {

				if (rs != null) {

					setModelData(rs, seite);
					
					if (seite == 1) {
						
						// Only side 1 gets its selection set again after refilling.
						setTableSelection(seite);						
					}					
				}

			} catch (SQLException e) {
				
				// On an SQL error the table stays cleared or partly filled, and the error is only
				// logged.
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
			}
		}
	}
	
	/**
	 * Assigns every person in column 0 of side 1 to the key obj and then copies their timestamps.
	 * Returns false when obj is not an Instance, and true without doing anything when side 1 is
	 * empty.
	 */
	protected boolean copy(Object obj) {

		boolean bRet = obj instanceof Instance;
		
		if (bRet == true) {
			
			Collection<Object[]> members  = getAllMembers(1, 0, "MITARBEITER");
			
			if (members != null && members.size() > 0) {
			
				bRet = save(obj, members, true);
				
				if (bRet == true) {
					
					// Originale Zuordnungen kopieren				
					bRet = setDateValue(getObjectId(obj));
				}
			}
		}
		
		return bRet;
	}
	
	/**
	 * Repeats copy for each new key, stopping at the first failure. A null or empty list gives
	 * false, while an empty side 1 gives true.
	 */
	protected boolean saveNeu(List<Object> newKeys) {

		boolean bRet = newKeys != null && newKeys.size() > 0;
		
		if (bRet == true) {
		
			Collection<Object[]> members  = getAllMembers(1, 0, "MITARBEITER");
			
			if (members != null && members.size() > 0) {
				
				// Iterieren, da es mehr als einen neuen Schlüssel geben kann
				for (int i = 0; bRet == true && i < newKeys.size(); i++) {
			
					bRet = save(newKeys.get(i), members, true);
					
					if (bRet == true) {
						
						// Originale Zuordnungen kopieren				
						bRet = setDateValue(((Instance) newKeys.get(i)).getId());
					}
				}
			}			
		}
		
		return bRet;
	}

	/**
	 * Runs a single statement for one contact, but only if checkAP accepts it for this side. A
	 * refusal shows an error dialog naming the contact, refreshes the view and returns false. A
	 * non-Contact ap returns false with no action.
	 */
	@Override
	protected boolean save(String sql, int seite, Object ap) {

		boolean bRet = ap instanceof Contact;

		if (bRet == true) {

			IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
			
			if ((bRet = checkAP(seite, ap)) == true) {
				
				try {
					
					db.execute(db.prepareSql(sql));
				
				}
				catch (SQLException e) {

					// The false result makes the member loop in save(Object, ...) break, and that
					// method then rolls back.
					bRet = false;

					Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
				}
			}
			else {

				String message = String.format(RESOURCE.getString("ed254659-44c6-4383-bb8b-786cecc31ba1"), ((Contact) ap).getName());
				String title = RESOURCE.getString("4882af1a-d370-4b08-9f86-254ffa09a6fe");

				JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);

				verwaltung.tableDataChangedV(this);
			}
		}

		return bRet;
	}

	@Override
	protected boolean save(Object obj, Collection<Object[]> members, boolean insert) {

		boolean bRet = obj instanceof Instance;

		if (bRet == true) {

			Instance inst = (Instance)obj;
			
			IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();

			try {
				
				// Any open transaction is committed first, so earlier pending work is not undone
				// by this method's rollback.
				db.commitTransaction();
				
				db.startTransaction();

				// A key id of 0 or less skips all statements; bRet stays true, so the empty
				// transaction is committed.
				if (bRet == true && inst.getId() > 0) {

					String where = "KTI_ID=" + inst.getId();
					
					// No rows for this key in the KTI table means the key no longer exists. In
					// that case the user is told, the key row is removed from the view, checkAP
					// and checkLock run for each member and lock, the key's access entries are
					// deleted and bRet is false.
					if (bRet = ZutrittsStatements.countRows("INFOCABLE.KTI~", where) > 0) {

						String template = null;

						if (insert == true) {

							for (Object[] member : members) {

								// Member rows whose first cell is not a Contact are skipped
								// without affecting the result.
								if (member[0] instanceof Contact) {

									Contact contact = (Contact)member[0];

									template = ZutrittsStatements.getQuery("INSERT_KTI_AP");

									String sql = String.format(template, inst.getId()
																	   , contact.getId());

									// Only the first statement of each pair goes through checkAP;
									// the second is executed directly. Both take the key id first
									// and the contact id second.
									if ((bRet = save(sql, 0, member[0])) == false) {
										break;
									}
									
									template = ZutrittsStatements.getQuery("INS_T_ZUTR_AP");
	
									sql = String.format(template, inst.getId()
																		   , contact.getId());

									db.execute(db.prepareSql(sql));									
								}
							}
						}
						else {

							for (Object[] member : members) {

								if (member[0] instanceof Contact) {

									Contact contact = (Contact)member[0];

									template = ZutrittsStatements.getQuery("DELETE_KTI_AP");

									String sql = String.format(template, inst.getId()
																	   , contact.getId());

									if ((bRet = save(sql, 1, member[0])) == false) {
										break;
									}
									
									template = ZutrittsStatements.getQuery("DEL_T_ZUTR_AP");

									// The delete template takes the contact id first and the key
									// id second, unlike the insert templates.
									sql = String.format(template, contact.getId(), inst.getId(), RESOURCE.getString("58940138-ba67-4dce-8c2c-5293ec070ca9"));

									db.execute(db.prepareSql(sql));									
								}
							}
						}
					}
					else {

						String message = String.format(RESOURCE.getString("5db1922a-2879-4a50-bb87-8efd1cd0a0cc"), inst.getName());
						String title = RESOURCE.getString("4882af1a-d370-4b08-9f86-254ffa09a6fe");

						JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
						
						verwaltung.removeSelectedRowV("SCHLUESSEL");			

						members.forEach((member) -> checkAP(insert ? 0 : 1, member[0]));
						
						// Löschen aller Einträge, die den Schlüssel beinhalten
						
						Collection<Object> locks = getLocks(obj);
						
						locks.stream().filter((l) -> l instanceof Instance).map((l) -> (Instance) l).forEach((i) -> checkLock(insert ? 0 : 1, i));
						
						String sql = ZutrittsStatements.getQuery("DEL_T_ZUTR_KEY");
						
						sql = String.format(sql, 0, inst.getId(), RESOURCE.getString("58940138-ba67-4dce-8c2c-5293ec070ca9"));

						db.execute(db.prepareSql(sql));			
						
						verwaltung.tableDataChangedV(this);
					}
				}
			}
			catch (SQLException e) {

				bRet = false;

				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
			}

			// Statements from members already processed before a failure are undone by the
			// rollback.
			if (bRet == true) {

				db.commitTransaction();
			}
			else {

				db.rollbackTransaction();
			}
		}

		return bRet;		
	}

	/**
	 * For an insert, the stored start and end times of the selected key replace the placeholder in
	 * column 2, and the search stops at the first match. For a removal, every key found for the
	 * person is collected into column 2.
	 */
	private void completeRowData(Object[] row, ResultSet rs, boolean insert) throws SQLException {
		
		Object obj = verwaltung.getTableSelectionV();
	
		if (obj instanceof Instance) {		
		
			IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
		
			AttributeMethods am = AttributeMethods.getInstance(db);
			InstanceMethods im = InstanceMethods.getInstance(db);
		
			Instance inst = (Instance) obj;
			
			while (rs.next()) {

				long kti_id = rs.getLong("KTI_ID");
			
				if (insert) {
				
					// Nur die Aktuelle Zuordnung wird gefragt
				
					if (kti_id == inst.getId()) {
										
						Timestamp tStart = rs.getTimestamp("START_TIME");	
						Timestamp tEnd = rs.getTimestamp("END_TIME");	
				
						if (tStart != null) {
						
							row[2] = tStart;
						}	
						
						if (tEnd != null) {
							
							row[3] = tEnd;
						}
											
						break;
					}
				}
				else {
	
					// The list is created lazily, so a person without any rows keeps a null column
					// 2.
					if (row[2] == null) {
							
						row[2] = new InstanceList();
					}
					
					Instance i = im.getInstanceById(kti_id);
				
					am.getAttributes(i.getCatalogObject());
				
					((InstanceList) row[2]).getInstances().add(i);
				}
			}			
		}
	}
	
	private void completeRowData(Object[] row, boolean insert) {

		IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();

		long ap_id = getObjectId(row[0]);
				
		// Loads all key assignments of the person in column 0 of the row being moved.
		String sql = String.format(ZutrittsStatements.getQuery("SEL_KTI_AP_AP"), ap_id);
				
		try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
		
			if (rs != null) {
				
				completeRowData(row, rs, insert);				
			}
		} 
		catch (SQLException e) {			
			
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
		}		
	}
	
	@Override
	protected void shift(boolean insert) {

		// Inserting moves rows from side 0 to side 1, and removing moves them back.
		int seite = insert == true ? 0 : 1;
		
		int[] rows = tables[seite].getSelectedRows();
		
		DefaultTableModel model = (DefaultTableModel) tables[seite].getModel();
		
		Collection<Object[]> members = getSelectedMembers(seite, 0, "MITARBEITER");
		
		if (members != null) {
				
			Object obj = verwaltung.getTableSelectionV();
			
			boolean bRet = obj instanceof Instance;

			if (bRet == true) {
			
				Instance inst = (Instance)obj;
			
				// With no selected members, or a key id of 0 or less, nothing is saved and bRet
				// stays true, so the rows move in the view only.
				if (members.size() > 0 && inst.getId() > 0) {				
					
					bRet = save(inst, members, insert);
				}
				
				if (bRet == true) {
					
					DefaultTableModel otherModel = (DefaultTableModel) tables[1 - seite].getModel();
					
					int[] mRows = new int[rows.length]; 
					
					for (int i = 0; i < rows.length; i++) {
						
						Object[] row = new Object[HEADER[1 - seite].length];
				
						// View indexes are converted because the table may be sorted or filtered.
						mRows[i] = tables[seite].convertRowIndexToModel(rows[i]);
						
						row[0] = model.getValueAt(mRows[i], 0);
						row[1] = model.getValueAt(mRows[i], 1);
												
						// An insert starts with the current time, which completeRowData replaces
						// when a stored start time exists.
						row[2] = insert == true ? new Timestamp(new Date().getTime()) : null;
						
						completeRowData(row, insert);
						
						otherModel.addRow(row);
					}
					
					// Removing from the highest index down keeps the remaining indexes valid; for
					// model rows [5, 2], row 5 is removed before row 2.
					Arrays.sort(mRows);
					
					for (int i = mRows.length - 1; i >= 0; i--) {
				
						model.removeRow(mRows[i]);					
					}

					// Only a saved key triggers the change notification.
					if (inst.getId() > 0) {
						
						verwaltung.tableDataChangedV(this);						
					}
				}
			}
		}
	}
	
	/**
	 * Saves the start (column 2) and end (column 3) timestamps of every side 1 row whose column 0
	 * holds a Contact for key ktiId, stopping at the first failed save. A row with only a start
	 * time leads to one call, with column index 2.
	 */
	private boolean setDateValue(long ktiId) {

		boolean bRet = true;
		
		DefaultTableModel model = (DefaultTableModel) tables[1].getModel();				
				
		for (int j = 0; bRet == true && j < model.getRowCount(); j++) {

			for (int k = 0; bRet == true && k < 2; k++) {
							
				int colindex = k + 2;
								
				Object ap = model.getValueAt(j, 0);
				
				Object tObj = model.getValueAt(j, colindex);
				
				if (ap instanceof Contact && tObj instanceof Timestamp) {
					
					Contact contact = (Contact) ap;
					
					Timestamp ts = (Timestamp) tObj;
					
					bRet = saveDateValue(ts, ktiId, contact.getId(), colindex);
				}
			}
		}

		return bRet;
	}	
}
