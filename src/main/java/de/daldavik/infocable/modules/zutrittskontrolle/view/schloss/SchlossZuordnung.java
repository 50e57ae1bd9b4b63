/*
 * Shows keys for the lock selected in the owning ImplVerwaltung in two tables, side 0 and side 1,
 * and moves selected keys between them, writing each move to the database. setTableData clears one
 * side and rebuilds it from the SEL_KEY_KTI query. setModelData merges that query's result rows by
 * KTI_ID into one table row per key. shift saves the selected keys as one batch inside a single
 * transaction. Only if the save succeeds does shift copy the rows to the other side, reload that
 * side through completeRowData and remove the rows from the source.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view.schloss;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.catalog.AttributeMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.organisation.OrganisationMethods;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.organisation.Contact;
import de.daldavik.infocable.modules.zutrittskontrolle.Zutrittskontrolle;
import de.daldavik.infocable.modules.zutrittskontrolle.db.ZutrittsStatements;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlModule;
import de.daldavik.infocable.modules.zutrittskontrolle.model.ContactList;
import de.daldavik.infocable.modules.zutrittskontrolle.model.InstanceList;
import de.daldavik.infocable.modules.zutrittskontrolle.view.AbstractZuordnung;
import de.daldavik.infocable.modules.zutrittskontrolle.view.ImplVerwaltung;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

/**
 * Das SchlossZuordnung dient der Verwaltung der Schloss-Schlüssel-Zuordnungen.<br><br>
 * Es stellt zum ausgewählten Schloss die zugeordneten und die nicht zugeordneten Schlüssel dar.
 */
public class SchlossZuordnung extends AbstractZuordnung {

    private static final long serialVersionUID = 4151339305746121261L;

    /**
     * A 2×2 array of localized texts handed to the superclass together with SHIFT_TEXT;
     * setModelData fills two columns per row, matching the inner length.
     */
    private static final Object[][] HEADER = {{RESOURCE.getString("a715d459-995c-4069-8b2a-a034c06abe2a"), RESOURCE.getString("491f2814-805b-482a-8117-c19fd14b84ef")},
            {RESOURCE.getString("c2313d50-76ec-4884-9e62-47a9fa740e18"), RESOURCE.getString("4a463098-6c34-4746-a662-9e8b7c992282")}};

    private static final String[][] SHIFT_TEXT = {{RESOURCE.getString("58851aad-1017-48bf-95e1-40da81419594"), RESOURCE.getString("cb295074-b5be-4dd6-8714-dcb97101ad54")},
            {RESOURCE.getString("479b8fae-63da-4c46-b4ce-39c24f867b94"), RESOURCE.getString("07288eb3-82cc-4c87-939b-08495d3a8c58")}};

    /**
     * Instanziiert ein neues Objekt des Typs SchlossZuordnung.
     *
     * @param verwaltung Die verwaltende Instanz
     */
    public SchlossZuordnung(final ImplVerwaltung verwaltung) {
        super(verwaltung, HEADER, SHIFT_TEXT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setModelData(final ResultSet rs, final int seite) throws SQLException {
        // Rows are appended with addRow, hence the DefaultTableModel cast; rs is read to its end
        // here but not closed, so closing it is up to the caller.
        final DefaultTableModel model = (DefaultTableModel) tables[seite].getModel();

        // The attribute, instance and organisation helpers are obtained once per call for the
        // module's database, not once per result row.
        final IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
        final AttributeMethods am = AttributeMethods.getInstance(db);
        final InstanceMethods im = InstanceMethods.getInstance(db);
        final OrganisationMethods om = OrganisationMethods.getInstance(db);

        // One key can come in several result rows, one per related contact or lock, so the rows
        // are merged by KTI_ID rather than added one table row per result row.
        while (rs.next()) {
            final long kti_id = rs.getLong("KTI_ID");
            final long ap_id = rs.getLong("AP_ID");
            final long lock_id = rs.getLong("LOCK_ID");

            // A non-null result is used as the list already stored for this key and is extended;
            // null leads to a new table row.
            Object obj = getExisting(model, kti_id, 1);
            if (obj == null) {

                final Object[] row = new Object[2];

                // The key instance is loaded by id and its catalog attributes are fetched before
                // it is stored in column 0.
                final Instance key = im.getInstanceById(kti_id);
                // Attribute abrufen
                am.getAttributes(key.getCatalogObject());

                row[0] = key;

                // Side 1 collects contacts looked up by AP_ID; side 0 and any other value collect
                // lock instances.
                if (seite == 1) {
                    final ContactList contacts = new ContactList();

                    final Contact contact = om.getContact(ap_id);
                    contacts.getContacts().add(contact);

                    row[1] = contacts;
                } else {
                    final InstanceList locks = new InstanceList();

                    Instance lock;
                    // Lock ids of zero or less are not looked up; an Instance is built from the
                    // lock id and LOCK_NAME instead.
                    if (lock_id > 0) {
                        lock = im.getInstanceById(lock_id);

                        // Attribute abrufen
                        am.getAttributes(lock.getCatalogObject());
                    } else {
                        lock = new Instance(lock_id, rs.getString("LOCK_NAME"), null);
                    }

                    locks.getInstances().add(lock);

                    row[1] = locks;
                }

                model.addRow(row);
            } else if (seite == 1) {
                // An existing value of any other type is left unchanged, so that result row adds
                // nothing.
                if (obj instanceof ContactList) {
                    final ContactList contacts = (ContactList) obj;
                    final Contact contact = om.getContact(ap_id);

                    // The contains check stops a contact that comes in several result rows from
                    // being listed twice; it relies on the contact's equals.
                    if (!contacts.getContacts().contains(contact)) {
                        contacts.getContacts().add(contact);
                    }
                }
            } else if (obj instanceof InstanceList) {
                final InstanceList locks = (InstanceList) obj;
                // Like the first-row branch, a lock id of zero or less gets a placeholder Instance
                // built from LOCK_NAME instead of an instance lookup.
                final Instance lock;
                if (lock_id > 0) {
                    lock = im.getInstanceById(lock_id);

                    // Attribute abrufen
                    am.getAttributes(lock.getCatalogObject());
                } else {
                    lock = new Instance(lock_id, rs.getString("LOCK_NAME"), null);
                }

                // Same duplicate guard for locks, so a lock seen again for the same key is not
                // added a second time.
                if (!locks.getInstances().contains(lock)) {
                    locks.getInstances().add(lock);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setTableData(final Object obj, final int seite) {
        // Anything other than an Instance leaves both tables untouched.
        if (obj instanceof Instance) {
            final Instance lock = (Instance) obj;
            final IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();

            // The template takes a localized text, the lock id, then "not" for side 0 or an empty
            // string for side 1, then the lock id again, so one template serves both sides.
            final String sql = String.format(ZutrittsStatements.getQuery("SEL_KEY_KTI"),
                    RESOURCE.getString("58940138-ba67-4dce-8c2c-5293ec070ca9"), lock.getId(),
                    seite == 0 ? "not" : "", lock.getId());

            // The table is emptied first, so the merge by KTI_ID in setModelData only sees rows
            // from this query.
            Zutrittskontrolle.clearModel(tables[seite], this);

            // try-with-resources closes the statement and the result set; an SQLException is only
            // logged, which can leave the table empty or partly filled.
            try (Statement s = db.createStatement();
            ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                if (rs != null) {
                    setModelData(rs, seite);
                }
            } catch (final SQLException e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean save(final String sql, final int seite, final Object obj) {
        // A non-Instance object returns false without any database access.
        boolean bRet = obj instanceof Instance;

        if (bRet) {
            final IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();

            // checkKey gates the write. On false the statement is not run, an error dialog names
            // the key and the owner is told that the table data changed.
            bRet = checkKey(seite, obj);
            if (bRet) {
                try {
                    // Runs inside whatever transaction the caller has open; a failure is logged
                    // and returned as false, so the batch loops in the other save stop.
                    db.execute(db.prepareSql(sql));
                } catch (final SQLException e) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                    bRet = false;
                }
            } else {
                final String message = String.format(RESOURCE.getString("5db1922a-2879-4a50-bb87-8efd1cd0a0cc"), ((Instance) obj).getName());
                final String title = RESOURCE.getString("0547a2cd-fcab-4f14-aed1-3a4de378399b");
                JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);

                verwaltung.tableDataChangedV(this);
            }
        }

        return bRet;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean save(final Object obj, final Collection<Object[]> members, final boolean insert) {
        boolean bRet = obj instanceof Instance;

        if (bRet) {
            final Instance lock = (Instance) obj;
            final IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();

            // Committing before starting makes earlier pending work permanent, so the rollback
            // below undoes only this batch's inserts or deletes.
            db.commitTransaction();
            db.startTransaction();
            try {
                // A lock id of zero or less skips all work; bRet stays true and the empty
                // transaction is committed.
                if (lock.getId() > 0) {
                    String sql;
                    final String where = "KTI_ID=" + lock.getId();
                    // Existiert das Schloss noch?
                    bRet = ZutrittsStatements.countRows("INFOCABLE.KTI~", where) > 0;
                    if (bRet) {
                        if (insert) {
                            // Members whose column 0 is not an Instance are skipped. For each key,
                            // INSERT_KTI_MA_SL goes through save(sql, 0, key), which runs
                            // checkKey, and INS_T_ZUTR_KEY follows only on success. For example,
                            // with keys A, B and C where B fails checkKey, A is written, the loop
                            // breaks at B, C is never touched and A is rolled back.
                            for (final Object[] member : members) {
                                if (member[0] instanceof Instance) {
                                    final Instance key = (Instance) member[0];

                                    sql = ZutrittsStatements.getQuery("INSERT_KTI_MA_SL");
                                    sql = String.format(sql, lock.getId(), key.getId());
                                    bRet = save(sql, 0, member[0]);

                                    if (bRet) {
                                        sql = ZutrittsStatements.getQuery("INS_T_ZUTR_KEY");
                                        sql = String.format(sql, lock.getId(), key.getId(), RESOURCE.getString("58940138-ba67-4dce-8c2c-5293ec070ca9"));
                                        // An SQLException thrown here skips the break and reaches
                                        // the catch below, which also ends in a rollback.
                                        db.execute(db.prepareSql(sql));
                                    } else {
                                        break;
                                    }
                                }
                            }
                        } else {
                            // Mirrors the insert loop, passing side 1 to checkKey and using
                            // DELETE_KTI_MA_SL and DEL_T_ZUTR_KEY.
                            for (final Object[] member : members) {
                                if (member[0] instanceof Instance) {
                                    final Instance key = (Instance) member[0];

                                    sql = ZutrittsStatements.getQuery("DELETE_KTI_MA_SL");
                                    sql = String.format(sql, lock.getId(), key.getId());
                                    bRet = save(sql, 1, member[0]);

                                    if (bRet) {
                                        sql = ZutrittsStatements.getQuery("DEL_T_ZUTR_KEY");
                                        sql = String.format(sql, lock.getId(), key.getId(), RESOURCE.getString("58940138-ba67-4dce-8c2c-5293ec070ca9"));
                                        db.execute(db.prepareSql(sql));
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // The lock no longer exists: the user is told, its row is removed from the
                        // lock list, DEL_T_ZUTR_BY_NAME_AND_ID runs for LOCK_ID equal to its id,
                        // and the owner is told that the data changed.
                        final String message = String.format(RESOURCE.getString("96d900e5-c5a5-4b16-9193-a780da18d0bb"), lock.getName());
                        final String title = RESOURCE.getString("0547a2cd-fcab-4f14-aed1-3a4de378399b");
                        JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);

                        verwaltung.removeSelectedRowV("SCHLOSS");

                        sql = String.format(ZutrittsStatements.getQuery("DEL_T_ZUTR_BY_NAME_AND_ID"), "LOCK_ID", lock.getId());
                        db.execute(db.prepareSql(sql));

                        verwaltung.tableDataChangedV(this);
                    }
                }

            } catch (final SQLException e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                bRet = false;
            }

            // Committing or rolling back covers the whole batch, so either all member changes of
            // this call persist or none do.
            if (bRet) {
                db.commitTransaction();
            } else {
                db.rollbackTransaction();
            }
        }

        return bRet;
    }

    /**
     * Liest die Schlüsseldaten des ausgewählten Schlosses aus und befüllt das Modell der angegebenen Seite.
     *
     * @param seite Die Seite, für die die Aktion durchgeführt werden soll
     */
    private void completeRowData(final int seite) {
        // Takes the lock from the owner's current selection rather than from a parameter; anything
        // other than an Instance does nothing.
        final Object obj = verwaltung.getTableSelectionV();
        if (obj instanceof Instance) {
            final Instance lock = (Instance) obj;
            final IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
            String key;

            key = "SEL_KEY_KTI";
            // Uses the same query and arguments as setTableData but does not clear the table
            // first, so the result is merged into the rows already present, including those just
            // copied there by shift.
            final String sql = String.format(ZutrittsStatements.getQuery(key),
                    RESOURCE.getString("58940138-ba67-4dce-8c2c-5293ec070ca9"), lock.getId(),
                    seite == 0 ? "not" : "", lock.getId());

            try (Statement s = db.createStatement();
            ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                if (rs != null) {
                    setModelData(rs, seite);
                }
            } catch (final SQLException e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void shift(final boolean insert) {
        // insert moves keys from side 0 to side 1; removal moves them from side 1 to side 0.
        final int seite = insert ? 0 : 1;
        // View indices of the selection are captured before any model changes.
        final int[] rows = tables[seite].getSelectedRows();
        final DefaultTableModel model = (DefaultTableModel) tables[seite].getModel();

        // A null result aborts the shift without any change; an empty collection skips saving but
        // still runs the update steps below.
        final Collection<Object[]> members = getSelectedMembers(seite, 0, "SCHLUESSEL");
        if (members != null) {
            boolean bRet = true;
            if (members.size() > 0) {
                // Speicherung der Daten
                bRet = save(verwaltung.getTableSelectionV(), members, insert);
            }

            if (bRet) {
                final DefaultTableModel otherModel = (DefaultTableModel) tables[1 - seite].getModel();

                // Daten aktualisieren
                final int[] mRows = new int[rows.length];
                // Each view index is converted to a model index, because sorting can make view and
                // model order differ, and the key is copied to the other side with an empty list
                // cell.
                for (int i = 0; i < rows.length; i++) {
                    final Object[] row = new Object[2];

                    mRows[i] = tables[seite].convertRowIndexToModel(rows[i]);
                    row[0] = model.getValueAt(mRows[i], 0);
                    row[1] = null;

                    otherModel.addRow(row);
                }

                // Daten der betroffenen Seite eruieren
                completeRowData(1 - seite);

                // Daten aus quelltabelle löschen
                Arrays.sort(mRows);
                // Rows are removed from the highest model index down, so earlier removals don't
                // shift the remaining ones. With rows 2 and 5, deleting 5 first leaves row 2 in
                // place, while deleting 2 first would move the old row 5 to index 4.
                for (int i = mRows.length - 1; i >= 0; i--) {
                    model.removeRow(mRows[i]);
                }

                // Verwaltung über die geänderten Daten informieren
                verwaltung.tableDataChangedV(this);
            }
        }
    }
}
