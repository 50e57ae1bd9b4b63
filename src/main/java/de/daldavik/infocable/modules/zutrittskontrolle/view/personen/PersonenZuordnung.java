/*
 * Assigns keys to the employee selected in the management view, using two tables. setTableData
 * builds a query for one page: page 0 uses a negated condition and page 1 the plain condition plus
 * a sub-select. setModelData then merges the result rows, one table row per key, collecting doors
 * or objects into an InstanceList and, on page 0, employees into a ContactList. shift moves the
 * selected rows between pages only after save(obj, members, insert) has stored them in one
 * transaction. Each key in that transaction goes through save(sql, seite, obj), which checks locks
 * and the key. The moved rows then get their missing columns from completeRowData.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view.personen;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.catalog.AttributeMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.organisation.OrganisationMethods;
import de.daldavik.infocable.model.catalog.AttributeValue;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.organisation.Contact;
import de.daldavik.infocable.modules.zutrittskontrolle.Zutrittskontrolle;
import de.daldavik.infocable.modules.zutrittskontrolle.db.ZutrittsStatements;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlModule;
import de.daldavik.infocable.modules.zutrittskontrolle.model.ContactList;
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
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

public class PersonenZuordnung extends AbstractZuordnung
{
	private static final long serialVersionUID = 8478116184207507965L;

	// @formatter:off
	private static final Object[][] HEADER = { { RESOURCE.getString("a715d459-995c-4069-8b2a-a034c06abe2a"),
															RESOURCE.getString("a7bfe088-ed03-49a2-b922-4f1a83030b33"),
															RESOURCE.getString("4a463098-6c34-4746-a662-9e8b7c992282"),}	,
												  { RESOURCE.getString("c2313d50-76ec-4884-9e62-47a9fa740e18"),
														  	RESOURCE.getString("a7bfe088-ed03-49a2-b922-4f1a83030b33"),
														  	RESOURCE.getString("8c874be4-8af8-45b3-b7c7-a4ab5ccc2bb3"),
														  	RESOURCE.getString("8cc307db-9271-4f39-80ac-d8ced28ebe8e")	}
										};

	private static final String[][] SHIFT_TEXT = { { RESOURCE.getString("58851aad-1017-48bf-95e1-40da81419594"), RESOURCE.getString("cb295074-b5be-4dd6-8714-dcb97101ad54") }	,
												   { RESOURCE.getString("479b8fae-63da-4c46-b4ce-39c24f867b94"), RESOURCE.getString("07288eb3-82cc-4c87-939b-08495d3a8c58")  } };
	// @formatter:on

	public PersonenZuordnung(ImplVerwaltung verwaltung)
	{
		// HEADER[0] holds three column titles for page 0 and HEADER[1] holds four for page 1.
		// setModelData and shift size their rows from these arrays.
		super(verwaltung, HEADER, SHIFT_TEXT);
	}

	@Override
	protected void addItems()
	{
		add(createTopPanel(), BorderLayout.NORTH);
		add(createCenterTablePanel(), BorderLayout.CENTER);
	}

	@Override
	protected JPanel createTopPanel()
	{
		return createTopPanel2();
	}

	@Override
	protected void setModelData(ResultSet rs, int seite) throws SQLException
	{
		DefaultTableModel model = (DefaultTableModel) tables[seite].getModel();
		IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
		AttributeMethods am = AttributeMethods.getInstance(db);
		InstanceMethods im = InstanceMethods.getInstance(db);
		OrganisationMethods om = OrganisationMethods.getInstance(db);

		// Several result rows can share one KTI_ID. The first of them creates the table row and
		// the later ones only extend its lists.
		while (rs.next())
		{
			long kti_id = rs.getLong("KTI_ID");
			long door_id = rs.getLong("DOOR_ID");
			long obj_id = rs.getLong("OBJ_ID");
			if (seite == 1)
			{
				Object obj = getExisting(model, kti_id, 1);
				if (obj instanceof InstanceList)
				{
					InstanceList list = (InstanceList) obj;
					// Door takes precedence: a result row with both a positive DOOR_ID and a
					// positive OBJ_ID adds only the door. A row with neither adds nothing here.
					if (door_id > 0)
					{
						Instance door = im.getInstanceById(door_id);
						if (!list.getInstances().contains(door))
							list.getInstances().add(door);
					}
					else if (obj_id > 0)
					{
						Instance other = im.getInstanceById(obj_id);
						if (!list.getInstances().contains(other))
							list.getInstances().add(other);
					}
				}
				else
				{
					InstanceList list = new InstanceList();
					Timestamp tStart = rs.getTimestamp("START_TIME");
					Timestamp tEnd = rs.getTimestamp("END_TIME");
					// Page 1 rows have four cells: key, instance list, start time and end time.
					Object[] row = new Object[HEADER[seite].length];
					Instance key = im.getInstanceById(kti_id);
					am.getAttributes(key.getCatalogObject()); // Instanzattribute
					row[0] = key;
					if (door_id > 0)
						list.getInstances().add(im.getInstanceById(door_id));
					else if (obj_id > 0)
						list.getInstances().add(im.getInstanceById(obj_id));

					row[1] = list;
					row[2] = tStart;
					row[3] = tEnd;
					model.addRow(row);
				}
			}
			else
			{
				// AP_ID is read only for page 0, where column 2 holds the employees of the key.
				int ap_id = rs.getInt("AP_ID");
				Object obj = getExisting(model, kti_id, 2);
				if (obj instanceof ContactList)
				{
					// A non-positive AP_ID adds no contact to an existing row. Only a new row gets
					// a placeholder for it.
					if (ap_id > 0)
					{
						ContactList list = (ContactList) obj;
						Contact contact = om.getContact(ap_id);
						if (!list.getContacts().contains(contact))
							list.getContacts().add(contact);
					}
					// The same key row's column 1 list also receives the door or object of this
					// result row.
					obj = getExisting(model, kti_id, 1);
					if (obj instanceof InstanceList)
					{
						InstanceList list = (InstanceList) obj;
						if (door_id > 0)
						{
							list.getInstances().add(im.getInstanceById(door_id));
						}
						else if (obj_id > 0)
							list.getInstances().add(im.getInstanceById(obj_id));
					}
				}
				else
				{
					Object[] row = new Object[HEADER[seite].length];
					InstanceList instances = new InstanceList();
					ContactList contacts = new ContactList();
					Instance key = im.getInstanceById(kti_id);
					am.getAttributes(key.getCatalogObject()); // Instanzattribute
					row[0] = key;
					// When neither id is positive, an Instance with id 0 named from DOOR_NAME
					// stands in the list, so the row still shows a name.
					if (door_id > 0)
						instances.getInstances().add(im.getInstanceById(door_id));
					else if (obj_id > 0)
						instances.getInstances().add(im.getInstanceById(obj_id));
					else
						instances.getInstances().add(new Instance(0, rs.getString("DOOR_NAME"), null)); // Tür gelöscht

					row[1] = instances;
					Contact contact;
					if (ap_id > 0)
						contact = om.getContact(ap_id);
					else
					// *Mitarbeiter* gelöscht
					{
						// Placeholder contact with id 0. save(obj, members, insert) skips any
						// contact whose id is not positive.
						contact = new Contact(0, rs.getString("AP_NAME"), "", 'h', // Herrn ist beliebig, muss aber optimiert
																				  // werden!
								"", "", "", "", "", null);
					}
					contacts.getContacts().add(contact);
					row[2] = contacts;
					model.addRow(row);
				}
			}
		}
	}

	@Override
	protected void setTableData(Object obj, int seite)
	{
		// Only a Contact selection fills the table. Any other object leaves it unchanged.
		if (obj instanceof Contact)
		{
			Contact contact = (Contact) obj;

			IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
			// Filterung nach Schließarten
			AttributeValue aw = verwaltung.getSchlossartV();
			long wert_id = aw.getId();
			// Example: a lock-type value id of 5 gives "=5", and an id of 0 gives "!=0".
			String wert = (wert_id > 0 ? "=" + wert_id : "!=" + wert_id);
			// The format arguments are, in order: the same resource string three times, the
			// comparison built above, "not" on page 0 (empty on page 1), the contact id, and on
			// page 1 a sub-select formatted with the contact id (empty on page 0).
			String sql = String.format(ZutrittsStatements.getQuery("SEL_AP_KEY"),
					RESOURCE.getString("58940138-ba67-4dce-8c2c-5293ec070ca9"),
					RESOURCE.getString("58940138-ba67-4dce-8c2c-5293ec070ca9"),
					RESOURCE.getString("58940138-ba67-4dce-8c2c-5293ec070ca9"),
					wert, (seite == 0 ? "not" : ""), contact.getId(),
					(seite == 0 ? "" : String.format(ZutrittsStatements.getQuery("SUB_SEL_AP_KEY"), contact.getId())));

			// The table is cleared before the query, so refilling never stacks rows. If the query
			// fails, the table stays empty.
			Zutrittskontrolle.clearModel(tables[seite], this);
			try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql)))
			{
				if (rs != null)
				{
					setModelData(rs, seite);
					// The selection is restored only on page 1 after refilling.
					if (seite == 1)
						setTableSelection(seite);
				}
			}
			catch (SQLException e)
			{
				Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
			}
		}
	}

	@Override
	protected boolean save(String sql, int seite, Object obj) // Insert: seite=0, Delete: seite=1
	{
		// bRet starts as the type check and is then cleared by any failing lock or by checkKey.
		boolean bRet = (obj instanceof Instance);
		Instance key = (Instance) obj;

		IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
		Collection<Object> locks = getLocks(obj);
		// Every lock is checked even after one fails, so the user sees one error dialog for each
		// blocking lock.
		for (Object lock : locks)
			if (lock instanceof Instance)
			{
				if (!checkLock(seite, (Instance) lock)) // Achtung: AbstractZuordnung!
				{
					String message = String.format(RESOURCE.getString("96d900e5-c5a5-4b16-9193-a780da18d0bb"),
							((Instance) lock).getName());
					String title = RESOURCE.getString("4882af1a-d370-4b08-9f86-254ffa09a6fe");
					JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
					bRet = false;
				}
			}
		// The else below belongs to the checkKey test. The key error dialog appears only when all
		// locks passed and checkKey then failed.
		if (bRet)
			if (bRet = checkKey(seite, obj))
			{
				try
				{
					db.execute(db.prepareSql(sql));
				}
				catch (SQLException e)
				{
					bRet = false;
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
				}
			}
			else
			{
				String message = String.format(RESOURCE.getString("5db1922a-2879-4a50-bb87-8efd1cd0a0cc"), key.getName());
				String title = RESOURCE.getString("4882af1a-d370-4b08-9f86-254ffa09a6fe");
				JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
			}
		// On any failure, the management view is told that the table data changed, so the
		// displayed rows get refreshed.
		if (!bRet)
			verwaltung.tableDataChangedV(this);
		return bRet;
	}

	@Override
	protected boolean save(Object obj, Collection<Object[]> members, boolean insert)
	{
		// A non-Contact object returns false without touching the database.
		boolean bRet = (obj instanceof Contact);
		if (bRet)
		{
			Contact contact = (Contact) obj;
			IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
			// Pending work is committed first, so the rollback at the end undoes only the
			// statements of this assignment.
			db.commitTransaction();
			db.startTransaction();
			try
			{
				// A contact with id 0 (a deleted employee placeholder) does nothing: bRet stays
				// true and the empty transaction is committed.
				if (contact.getId() > 0)
				{
					// The assignment proceeds only while the employee still exists in APARTNER and
					// is listed in MITARBEITER.
					String where = "AP_ID=" + contact.getId() + " and AP_ID in (select AP_ID from MITARBEITER)";
					if (bRet = ZutrittsStatements.countRows("APARTNER", where) > 0)
					{
						Object[] member;
						if (insert)
						{
							for (Iterator<Object[]> iterator = members.iterator(); iterator.hasNext();)
							{
								member = iterator.next();
								if (member[0] instanceof Instance)
								{
									Instance key = (Instance) member[0];
									String sql = ZutrittsStatements.getQuery("INSERT_KTI_AP");
									sql = String.format(sql, key.getId(), contact.getId());
									// The first key refused by save(sql, 0, ...) stops the loop.
									// bRet becomes false and the final rollback also undoes the
									// keys inserted before it.
									if (!(bRet = save(sql, 0, member[0])))
										break;

									// The second insert runs only after the checked insert has
									// succeeded, and it uses the same key id and contact id.
									sql = ZutrittsStatements.getQuery("INS_T_ZUTR_AP");
									sql = String.format(sql, key.getId(), contact.getId());
									db.execute(db.prepareSql(sql));
								}
							}
						}
						else
						{
							for (Iterator<Object[]> iterator = members.iterator(); iterator.hasNext();)
							{
								member = iterator.next();
								if (member[0] instanceof Instance)
								{
									Instance key = (Instance) member[0];

									String sql = ZutrittsStatements.getQuery("DELETE_KTI_AP");
									sql = String.format(sql, key.getId(), contact.getId());
									if (!(bRet = save(sql, 1, member[0])))
										break;

									sql = ZutrittsStatements.getQuery("DEL_T_ZUTR_AP");
									// DEL_T_ZUTR_AP takes the contact id first and the key id
									// second, which is the reverse of the insert statements.
									sql = String.format(sql, contact.getId(), key.getId(),
											RESOURCE.getString("58940138-ba67-4dce-8c2c-5293ec070ca9"));
									db.execute(db.prepareSql(sql));
								}
							}
						}
					}
					else
					{
						String message = String.format(RESOURCE.getString("ed254659-44c6-4383-bb8b-786cecc31ba1"),
								contact.getName());
						String title = RESOURCE.getString("4882af1a-d370-4b08-9f86-254ffa09a6fe");
						JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
						verwaltung.removeSelectedRowV("MITARBEITER");

						String sql = ZutrittsStatements.getQuery("DEL_T_ZUTR_AP");
						sql = String.format(sql, contact.getId(), 0,
								RESOURCE.getString("58940138-ba67-4dce-8c2c-5293ec070ca9"));
						db.execute(db.prepareSql(sql));
						db.commitTransaction();
						db.startTransaction();
					}
				}
			}
			catch (SQLException e)
			{
				bRet = false;
				Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
			}
			// Success commits everything executed since the transaction was started. Failure or an
			// SQLException rolls it back.
			if (bRet)
				db.commitTransaction();
			else
				db.rollbackTransaction();
		}
		return bRet;
	}

	/**
	 * Fills the cells of a row that shift is moving, but only while a Contact is selected. When
	 * inserting, the row is for page 1 and gets its start and end times from the first result row
	 * of that contact. Otherwise the row is for page 0 and collects the contact of every result
	 * row into column 2.
	 */
	private void completeRowData(Object[] row, ResultSet rs, boolean insert) throws SQLException
	{
		Object obj = verwaltung.getTableSelectionV();
		IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
		OrganisationMethods om = OrganisationMethods.getInstance(db);

		if (obj instanceof Contact)
		{
			// Allokation der Daten an die row (obsolet: Timestamp)
			while (rs.next())
			{
				int ap_id = rs.getInt("AP_ID");
				if (insert)
				{
					if (ap_id == ((Contact) obj).getId())
					{
						Timestamp tStart = rs.getTimestamp("START_TIME");
						Timestamp tEnd = rs.getTimestamp("END_TIME");
						row[2] = tStart;
						row[3] = tEnd;
						return; // Key braucht nur einmal eingetragen zu werden
					}
				}
				else
				{
					Contact contact;
					if (ap_id > 0)
						contact = om.getContact(ap_id);
					else
					// *Mitarbeiter* gelöscht
					{
						String title = rs.getString("AP_NAME");
						contact = new Contact(0, title, "", 'h', // Herrn ist beliebig, muss aber optimiert werden!!!
								"", "", "", "", "", null);
					}
					// shift sets row[2] to null, so the first contact creates the list and later
					// contacts append to it.
					if (row[2] instanceof ContactList)
						((ContactList) row[2]).getContacts().add(contact);
					else
					{
						ContactList contacts = new ContactList();
						contacts.getContacts().add(contact);
						row[2] = contacts;
					}

				}
			}
		}
	}

	/**
	 * Queries the entries for the key in row[0] and hands them to the ResultSet overload. On an
	 * SQLException the row keeps only what shift copied into it.
	 */
	private void completeRowData(Object[] row, boolean insert)
	{
		IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();

		long kti_id = getObjectId(row[0]); // SCHLUESSEL, TUER, ...
		String sql = String.format(ZutrittsStatements.getQuery("SEL_KTI_AP_KTI"),
				RESOURCE.getString("58940138-ba67-4dce-8c2c-5293ec070ca9"), kti_id);
		try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql)))
		{
			if (rs != null)
				completeRowData(row, rs, insert);
		}
		catch (SQLException e)
		{
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
		}
	}

	@Override
	protected void shift(boolean insert) // eigentliche Zuordnung, insert=true: links nach rechts
	{
		// Insert moves rows from page 0 to page 1, and removal moves them from page 1 to page 0.
		int seite = (insert ? 0 : 1);
		int[] rows = tables[seite].getSelectedRows(); // Umsetzen nach rechts: Auswahl-Model links
		DefaultTableModel model = (DefaultTableModel) tables[seite].getModel();
		Collection<Object[]> members = getSelectedMembers(seite, 0, "SCHLUESSEL");

		// A null members collection moves nothing. An empty one skips saving but still moves the
		// selected rows.
		if (members != null)
		{
			boolean bRet = true;
			if (members.size() > 0)
				bRet = save(verwaltung.getTableSelectionV(), members, insert);

			if (bRet)
			{
				DefaultTableModel otherModel = (DefaultTableModel) tables[1 - seite].getModel();
				int[] mRows = new int[rows.length];
				for (int i = 0; i < rows.length; i++)
				{
					Object[] row = new Object[HEADER[1 - seite].length];
					// View indices are converted because the table may be sorted, and the model
					// rows are read and removed by model index.
					mRows[i] = tables[seite].convertRowIndexToModel(rows[i]);
					row[0] = model.getValueAt(mRows[i], 0);
					row[1] = model.getValueAt(mRows[i], 1);
					// Column 2 is cleared so that completeRowData fills it: the start time when
					// inserting, the contact list when removing.
					row[2] = null;
					completeRowData(row, insert);
					otherModel.addRow(row);
				}

				// von hinten entfernen, damit die Modellindizes gültig bleiben
				Arrays.sort(mRows);
				for (int i = mRows.length - 1; i >= 0; i--)
					model.removeRow(mRows[i]);
				verwaltung.tableDataChangedV(this);
			}
		}
	}
}
