/*
 * Swing panel that shows two tables for the key selected in the surrounding management view
 * (verwaltung). Side 0 is filled by the query given "not", together with the lock groups, and side
 * 1 holds the locks assigned to the key. setTableData runs the queries and fills the rows through
 * setModelData and setModelDataGr. shift moves the selected rows between the sides, but first
 * stores the change through save(Object, Collection, boolean). That method writes, in one
 * transaction, the insert or delete statement and a log entry for each lock, and each statement
 * goes through save(String, int, Object) and checkLock. Lock groups are expanded into their locks
 * by getLocks4Group and moved by shiftGroups, while copy and saveNeu reuse the same save path for
 * other keys.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view.schluessel;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.catalog.AttributeMethods;
import de.daldavik.infocable.database.methods.group.GroupMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.model.catalog.AttributeValue;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.factory.GroupInstanceFactory;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.model.instance.group.GroupType;
import de.daldavik.infocable.modules.zutrittskontrolle.Zutrittskontrolle;
import de.daldavik.infocable.modules.zutrittskontrolle.db.ZutrittsStatements;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlModule;
import de.daldavik.infocable.modules.zutrittskontrolle.model.InstanceList;
import de.daldavik.infocable.modules.zutrittskontrolle.view.AbstractZuordnung;
import de.daldavik.infocable.modules.zutrittskontrolle.view.ImplVerwaltung;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Zuordnung zwischen Schlüssel und Schloss bzw. Schlüssel und Schlossgruppe.
 */
public class SchluesselSchlossZuordnung extends AbstractZuordnung {
    private static final long serialVersionUID = 5549145828747409567L;

    /**
     * Column titles from the resource bundle, one pair per side: index 0 for side 0 and index 1
     * for side 1. Both sides use the same key for the second column.
     */
    private static final Object[][] HEADER = {{RESOURCE.getString("70c7491a-a40a-41ab-8651-2dc11c18390d"),
            RESOURCE.getString("a7bfe088-ed03-49a2-b922-4f1a83030b33")},
            {RESOURCE.getString("491f2814-805b-482a-8117-c19fd14b84ef"),
                    RESOURCE.getString("a7bfe088-ed03-49a2-b922-4f1a83030b33")}};

    /**
     * Texts handed to the superclass together with HEADER, one pair for each of the two sides in
     * the same order.
     */
    private static final String[][] SHIFT_TEXT = {{RESOURCE.getString("5b79fa7f-7aca-4367-9573-694f902f9959"),
            RESOURCE.getString("682fe32e-6ba9-4e44-b09e-a0dc7ec3842f")},
            {RESOURCE.getString("5d50b089-963c-478f-8ba4-bf0e2f1ae43a"),
                    RESOURCE.getString("ef1b17bf-348c-4b41-bbb0-e95c7b2145d7")}};

    // Tabelle nur beim ersten Laden sortieren
    private boolean firstTime = true;

    public SchluesselSchlossZuordnung(ImplVerwaltung verwaltung) {
        super(verwaltung, HEADER, SHIFT_TEXT);
    }

    /**
     * Laden der Schlossgruppen in die Tabelle der angegebenen Seite.
     * Bereits vorhandene Gruppen werden um die Tür bzw. das Objekt ergänzt.
     */
    private void setModelDataGr(ResultSet rs, int seite) throws SQLException {
        // Builds one row per lock group. The result set has one line per group and door or object,
        // so a later line for a group already in the model only appends its door or object to that
        // row's InstanceList, skipping duplicates. Example: lines (G1, door 5), (G1, door 9), (G1,
        // door 5) give one row G1 with list [5, 9].
        DefaultTableModel model = (DefaultTableModel) tables[seite].getModel();
        IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
        AttributeMethods am = AttributeMethods.getInstance(db);
        InstanceMethods im = InstanceMethods.getInstance(db);
        GroupMethods gm = GroupMethods.getInstance(db);
        GroupInstanceFactory groupInstanceFactory = GroupInstanceFactory.getFactory(db, GroupInstanceFactory.class);

        while (rs.next()) {
            long grp_id = rs.getLong("GRP_ID");
            String grp_bez = rs.getString("GRP_BEZ");
            // getLong returns 0 for SQL NULL, so a zero id below means no door or object. When
            // both are set, the door is taken and the object is ignored.
            long door_id = rs.getLong("DOOR_ID");
            long obj_id = rs.getLong("OBJ_ID");

            Object obj = getExisting(model, grp_id, 1);
            if (obj instanceof InstanceList) {
                InstanceList list = (InstanceList) obj;
                if (door_id > 0L) {
                    Instance door = im.getInstanceById(door_id);
                    if (!list.getInstances().contains(door)) {
                        list.getInstances().add(door);
                    }
                } else if (obj_id > 0L) {
                    Instance other = im.getInstanceById(obj_id);
                    if (!list.getInstances().contains(other)) {
                        list.getInstances().add(other);
                    }
                }
            } else {
                Object[] row = new Object[2];
                InstanceList list = new InstanceList();
                // The group instance is created from the id and name of the first line seen for
                // it. getAttributes is called on the catalog object of each member, and its result
                // is not kept here.
                GroupInstance group = groupInstanceFactory.createGroupInstance(grp_id, grp_bez, GroupType.LOCKGROUP);
                for (NetObject netObject : gm.getNetObjects(group)) {
                    Instance i = (Instance) netObject;
                    am.getAttributes(i.getCatalogObject());
                }
                row[0] = group;
                if (door_id > 0L) {
                    Instance door = im.getInstanceById(door_id);
                    list.getInstances().add(door);
                } else if (obj_id > 0L) {
                    Instance other = im.getInstanceById(obj_id);
                    list.getInstances().add(other);
                }
                // If neither DOOR_ID nor OBJ_ID is above 0, the group row gets an empty list.
                row[1] = list;
                model.addRow(row);
            }
        }
    }

    /**
     * Turns the current result-set line into a row [lock, door or object], so the caller must
     * already have moved rs with next(). The lock's catalog attributes are fetched before the lock
     * is stored. When DOOR_ID and OBJ_ID both read 0, column 1 stays null.
     */
    private Object[] fetchRow(ResultSet rs) throws SQLException {
        IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
        InstanceMethods im = InstanceMethods.getInstance(db);
        AttributeMethods am = AttributeMethods.getInstance(db);

        long lock_id = rs.getLong("LOCK_ID");
        long door_id = rs.getLong("DOOR_ID");
        long obj_id = rs.getLong("OBJ_ID");

        Object[] row = new Object[2];

        // Schloss
        Instance lock = im.getInstanceById(lock_id);
        am.getAttributes(lock.getCatalogObject());
        row[0] = lock;

        // Tür oder Objekt
        if (door_id > 0L) {
            row[1] = im.getInstanceById(door_id);
        } else if (obj_id > 0L) {
            row[1] = im.getInstanceById(obj_id);
        }

        return row;
    }

    /**
     * Appends one row per result line through fetchRow and never clears the model itself, so the
     * caller clears it first, as setTableData does.
     */
    @Override
    protected void setModelData(ResultSet rs, int seite) throws SQLException {
        DefaultTableModel model = (DefaultTableModel) tables[seite].getModel();
        while (rs.next()) {
            Object[] row = this.fetchRow(rs);
            model.addRow(row);
        }
    }

    /**
     * Reloads one side for the key selected in the main view. A selection that is not an Instance
     * leaves the table untouched, not even cleared. Side 1 is queried only for a key with id above
     * 0, so for an unsaved key it stays empty after clearing, while side 0 is always filled.
     */
    @Override
    protected void setTableData(Object obj, int seite) {
        if (obj instanceof Instance) {
            Instance key = (Instance) obj;
            Zutrittskontrolle.clearModel(tables[seite], this);

            if (key.getId() > 0L || seite == 0) {
                IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
                String sql;
                long ktId = verwaltung.getCatalogIdV();
                // The placeholders get the catalog id, the word "not" for side 0 or an empty
                // string for side 1, and the key id. Example: catalog 3, side 0, key 42 gives the
                // arguments (3, "not", 42).
                sql = String.format(ZutrittsStatements.getQuery("SEL_LOCK_KTI"), ktId, seite == 0 ? "not" : "", key.getId());

                try {
                    try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                        if (rs != null) {
                            this.setModelData(rs, seite);
                        }
                    }

                    if (seite == 0) {
                        AttributeValue aw = verwaltung.getSchlossartV();
                        long wert_id = aw.getId();
                        // Both filters become comparison fragments. Key 42 gives "=42" and key 0
                        // gives "!=0". A lock-type value id 7 gives "=7", and 0 gives "!=0".
                        String keyVal = key.getId() > 0L ? "=" + key.getId() : "!=" + key.getId();
                        String wert = wert_id > 0L ? "=" + wert_id : "!=" + wert_id;
                        sql = String.format(ZutrittsStatements.getQuery("SEL_LOCKGR_KTI"), keyVal, wert);

                        try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                            if (rs != null) {
                                this.setModelDataGr(rs, seite);
                            }
                            // Tabelle mit den zugeordneten Elementen sortieren
                            if (firstTime) {
                                // Runs only on the first load; firstTime is then cleared, so later
                                // reloads skip the explicit sort and repaint.
                                TableRowSorter<? extends TableModel> rowSorter = (TableRowSorter) tables[seite].getRowSorter();
                                rowSorter.sort();
                                tables[seite].revalidate();
                                tables[seite].repaint();
                                firstTime = false;
                            }
                        }
                    }
                } catch (SQLException e) {
                    // A failing query is only logged, and rows already added stay in the table.
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
                }
            }
        }
    }

    /**
     * Kopieren der Schlösser eines Schlüssels und 
     * zuordnen zu einem anderen Schlüssel.
     *
     * @param key : Schlüssel, dem Schlösser zugeordnet werden sollen
     * @return true, falls das Kopieren erfolgreich war
     */
    protected boolean copy(Object key) {
        // Gives the key the SCHLOSS rows that getAllMembers collects from side 1, column 0. With
        // no such rows nothing is written and true is returned. For a key with id 0 or below, save
        // also returns true without any database work.
        boolean bRet = true;
        Collection<Object[]> members = getAllMembers(1, 0, "SCHLOSS");
        if (members != null && members.size() > 0) {
            bRet = save(key, members, true);
        }
        return bRet;
    }

    /**
     * Schlösser dem neu eingelesenen Schlüssel zuordnen, die dem ausgewählten zugeordnet sind.
     *
     * @param newKeys : Schlüssel, denen Schlösser zugeordnet werden sollen
     * @return true, falls das Kopieren erfolgreich war
     */
    protected boolean saveNeu(List<Object> newKeys) {
        boolean bRet;
        // A null or empty list returns false, and having no locks to copy returns true. Keys are
        // handled in list order and the loop stops at the first failing key. Keys handled before
        // it keep their assignments, because each save call commits its own transaction.
        if (bRet = (newKeys != null && newKeys.size() > 0)) {
            Collection<Object[]> members = getAllMembers(1, 0, "SCHLOSS");
            if (members != null && members.size() > 0) {
                int i = 0;
                while (bRet && i < newKeys.size()) {
                    Object key = newKeys.get(i);
                    bRet = save(key, members, true);
                    i++;
                }
            }
        }
        return bRet;
    }

    /**
     * Runs one insert or delete statement, but only after checkLock accepts the lock for the given
     * side: 0 when adding, 1 when removing. A rejected lock shows an error dialog with its name,
     * triggers a reload through tableDataChangedV, and returns false. A non-Instance object or an
     * SQLException also returns false. The statement runs inside the transaction opened by the
     * calling save.
     */
    @Override
    protected boolean save(String sql, int seite, Object obj) {
        boolean bRet;
        if (bRet = (obj instanceof Instance)) {   // Schloss
            Instance lock = (Instance) obj;
            IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
            if (bRet = this.checkLock(seite, lock)) { // aktuelles Schloss wurde berücksichtigt
                try {
                    db.execute(db.prepareSql(sql));
                } catch (SQLException e) {
                    bRet = false;
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
                }
            } else {
                String message = String.format(RESOURCE.getString("96d900e5-c5a5-4b16-9193-a780da18d0bb"), lock.getName());
                String title = RESOURCE.getString("c0f5f525-b5c4-4375-8414-efc685a2fa79");
                JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
                verwaltung.tableDataChangedV(this);
            }
        }
        return bRet;
    }

    /**
     * Schreiben in die Tabelle KTI_MA_SL (Schlüssel - Schloss).
     *
     * @param obj : Schlüssel
     * @param members : Zeilen mit den Schlössern
     * @param insert : "true", wenn dazugesetzt, sonst "false"
     */
    @Override
    protected boolean save(Object obj, Collection<Object[]> members, boolean insert) {
        // A non-Instance key returns false. An Instance key with id 0 or below returns true
        // without touching the database, which lets callers update only the view for keys not yet
        // stored.
        boolean bRet;
        if (bRet = (obj instanceof Instance)) {
            Instance key = (Instance) obj;
            IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
            if (bRet && key.getId() > 0L) {

                // Committing first closes whatever the connection had pending, so the rollback at
                // the end undoes only the statements of this call.
                db.commitTransaction();
                db.startTransaction();

                try {
                    String where = "KTI_ID=" + key.getId();
                    // The key row must exist in the KTI table; if no row matches, the else branch
                    // below runs instead of writing assignments.
                    bRet = ZutrittsStatements.countRows("INFOCABLE.KTI~", where) > 0;
                    if (bRet) {
                        String sql;

                        if (insert) {
                            // Zuordnung der Schlösser an diesen Schlüssel in der Datenbank vornehmen
                            for (Object[] member : members) {
                                if (member[0] instanceof Instance) {
                                    Instance lock = (Instance) member[0];
                                    sql = ZutrittsStatements.getQuery("INSERT_KTI_MA_SL");
                                    sql = String.format(sql, lock.getId(), key.getId());
                                    bRet = save(sql, 0, member[0]);
                                    if (!bRet) {
                                        break;
                                    }
                                    // Eintrag in die Protokolltabelle vornehmen
                                    sql = ZutrittsStatements.getQuery("INS_T_ZUTR_KEY");
                                    sql = String.format(sql, lock.getId(), key.getId(), RESOURCE.getString("58940138-ba67-4dce-8c2c-5293ec070ca9"));
                                    db.execute(db.prepareSql(sql));
                                }
                            }
                        } else {
                            // Schlösser von Schlüssel abhängen
                            for (Object[] member : members) {
                                if (member[0] instanceof Instance) {
                                    Instance lock = (Instance) member[0];
                                    sql = ZutrittsStatements.getQuery("DELETE_KTI_MA_SL");
                                    sql = String.format(sql, lock.getId(), key.getId());
                                    bRet = save(sql, 1, member[0]);
                                    if (!bRet) {
                                        break;
                                    }
                                    // Eintrag in die Protokolltabelle vornehmen
                                    sql = ZutrittsStatements.getQuery("DEL_T_ZUTR_KEY");
                                    sql = String.format(sql, lock.getId(), key.getId(), RESOURCE.getString("58940138-ba67-4dce-8c2c-5293ec070ca9"));
                                    db.execute(db.prepareSql(sql));
                                }
                            }
                        }
                    } else {
                        // For a key with no row: an error dialog, the key's row is removed from
                        // the main table, checkLock runs for each lock on the side matching the
                        // insert flag, a log line with lock id 0 is written, and the view is
                        // reloaded. bRet stays false, so the transaction is rolled back below.
                        String message = String.format(RESOURCE.getString("5db1922a-2879-4a50-bb87-8efd1cd0a0cc"), key.getName());
                        String title = RESOURCE.getString("c0f5f525-b5c4-4375-8414-efc685a2fa79");
                        JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);

                        verwaltung.removeSelectedRowV("SCHLUESSEL");

                        members.stream()
                                .filter(m -> (m[0] instanceof Instance))
                                .map(m -> (Instance) m[0])
                                .forEach(i -> checkLock(insert ? 0 : 1, i));
                        // Eintrag in die Protokolltabelle vornehmen
                        String sql2 = ZutrittsStatements.getQuery("DEL_T_ZUTR_KEY");
                        sql2 = String.format(sql2, 0, key.getId(), RESOURCE.getString("58940138-ba67-4dce-8c2c-5293ec070ca9"));
                        db.execute(db.prepareSql(sql2));

                        verwaltung.tableDataChangedV(this);
                    }
                } catch (SQLException e) {
                    bRet = false;
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
                }
                // Any false result (missing key, rejected lock or SQLException) rolls back
                // everything done since startTransaction above.
                if (bRet) {
                    db.commitTransaction();
                } else {
                    db.rollbackTransaction();
                }
            }
        }
        return bRet;
    }

    /**
     * Einträge entfernen oder hinzufügen
     *
     * @param insert : "true", wenn dazugesetzt, sonst "false"
     */
    @Override
    protected void shift(boolean insert) {
        // Adding moves the selected rows from side 0 to side 1, and removing moves them from side
        // 1 to side 0. The database is written first, and the view changes only when save
        // succeeded or was skipped.
        int seite = insert ? 0 : 1;
        int[] rows = tables[seite].getSelectedRows();
        DefaultTableModel model = (DefaultTableModel) tables[seite].getModel();

        Collection<Object[]> locks = this.getSelectedMembers(seite, 0, "SCHLOSS"); // nur Schlösser
        Collection<Object[]> groups = this.getSelectedMembers(seite, 0, GroupType.LOCKGROUP.getDbTypeName()); // nur Schlossgruppen

        if (locks != null && groups != null) {
            Object key = verwaltung.getTableSelectionV();

            // If the selection is not an Instance, nothing moves. For a key with id 0 or below, or
            // when no locks are selected, save is skipped and bRet stays true, so only the view
            // changes.
            boolean bRet = key instanceof Instance;   // ein Schlüssel
            if (bRet && locks.size() > 0            // mindestens ein Schloss
                    && ((Instance) key).getId() > 0L) {  // ein existierender Schlüssel

                bRet = save(key, locks, insert);
                // Einzelne Schlösser bearbeiten, falls save erfolgreich
                // bzw. ohne save, wenn der Schlüssel nicht in der DB abgelegt war
            }
            if (bRet) {
                // Sized by the number of selected locks; count tracks how many entries are filled,
                // because the selection can also contain group rows.
                int mRows[] = new int[locks.size()]; // Indizes der Zeilen, die gelöscht bzw. eingefügt werden müssen
                int count = 0; // Anzahl der belegten Indizes
                for (int i = 0; i < rows.length; i++) {   // gewählte Element
                    // getSelectedRows returns view indices of the sorted table, so they are
                    // converted to model indices before rows are read or removed.
                    int row = tables[seite].convertRowIndexToModel(rows[i]); // Index ist unsortiert                 
                    Object obj = model.getValueAt(row, 0);

                    if (this.checkType(obj, "SCHLOSS")) {

                        Object[] rowData = new Object[2];  // Zeile mit Daten
                        mRows[count++] = row;  // Index zum Löschen der Zeile

                        rowData[0] = obj;
                        rowData[1] = model.getValueAt(row, 1);

                        // addLock skips a lock already present on the target side, so moving never
                        // duplicates a row.
                        addLock(rowData, 1 - seite);
                    }
                }
                // Removing from the highest index down keeps the lower indices valid. Example:
                // selected model rows 5, 2, 7 are sorted to 2, 5, 7 and removed as 7, 5, 2.
                Arrays.sort(mRows, 0, count); // aufsteigend sortieren
                for (int i = count - 1; i >= 0; i--) { // absteigend löschen, um Indexfehler zu vermeiden
                    model.removeRow(mRows[i]);
                }

                // Schlossgruppen hin- oder zurückschieben
                if (groups.size() > 0) {
                    // Groups are expanded into their locks and moved by shiftGroups, which always
                    // moves toward side 1. The group rows themselves are not removed here.
                    shiftGroups(groups);
                }
                if (((Instance) key).getId() > 0L) // ein existierender Schlüssel
                // Sicherheitshalber erneut einlesen, damit Tabelle identisch
                // mit der Datenbank ist
                {
                    // The reload brings both tables back in line with the database after the rows
                    // were moved by hand.
                    verwaltung.tableDataChangedV(this);
                }
            }
        }
    }

    /**
     * Liste der Locks einer Gruppe
     *
     * @param group : Schlossgruppe
     * @return Zeilen mit den Schlössern der Gruppe
     */
    private Collection<Object[]> getLocks4Group(Object group) {
        // Runs the group query for the selected key, using the id of the key's own catalog object
        // rather than getCatalogIdV as setTableData does. Each result line becomes a row through
        // fetchRow. Returns an empty list when the selection is not an Instance, the group is not
        // a GroupInstance, or the query fails.
        Collection<Object[]> locks = new ArrayList<>(2);
        IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
        Object obj = verwaltung.getTableSelectionV(); // ausgewählter Eintrag in der Hauptansicht
        if (obj instanceof Instance && group instanceof GroupInstance) {
            Instance key = (Instance) obj; // Schlüssel

            long ktId = key.getCatalogObject().getId();
            String sql = String.format(ZutrittsStatements.getQuery("SEL_LOCK_GRP_KTI"), ktId, key.getId(), ((GroupInstance) group).getId());

            try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                while (rs.next()) {
                    Object[] row = fetchRow(rs);
                    locks.add(row);
                }
            } catch (SQLException e) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
            }
        }
        return locks;
    }

    /**
     * Hinzufügen der Locks, wenn sie noch nicht vorhanden sind
     *
     * @param row : Zeile mit dem Schloss
     * @param seite : Seite der Tabelle
     */
    private void addLock(Object[] row, int seite) {
        // Adds the row to the given side unless a SCHLOSS row with the same object id is already
        // there; rows of other types are ignored in the comparison.
        DefaultTableModel model = (DefaultTableModel) tables[seite].getModel();
        boolean found = false;
        for (int i = 0; !found && i < model.getRowCount(); i++) {
            Object obj = model.getValueAt(i, 0);
            if (this.checkType(obj, "SCHLOSS") && getObjectId(obj) == getObjectId(row[0])) {
                found = true;
            }
        }
        if (!found) {
            model.addRow(row);
        }
    }

    /**
     * Entfernen der Locks, wenn sie bereits vorhanden sind
     *
     * @param row : Zeile mit dem Schloss
     * @param seite : Seite der Tabelle
     */
    private void removeLock(Object[] row, int seite) {
        // Removes only the first SCHLOSS row with the same object id. If there is no such row, the
        // table stays unchanged.
        DefaultTableModel model = (DefaultTableModel) tables[seite].getModel();
        for (int i = 0; i < model.getRowCount(); i++) {
            Object obj = model.getValueAt(i, 0);
            if (this.checkType(obj, "SCHLOSS") && getObjectId(obj) == getObjectId(row[0])) {
                model.removeRow(i);
                break;
            }
        }
    }

    /**
     * Hinzufügen einer oder mehrerer Schlossgruppen zu einem Schlüssel.
     *
     * @param groups : Zeilen mit den Schlossgruppen
     */
    private void shiftGroups(Collection<Object[]> groups) {
        // The side is fixed at 0, because lock groups are loaded only into side 0, so their locks
        // always move from side 0 to side 1. The selection is only checked for null before the
        // cast. For a key with id 0 or below, only the view changes. The first failing save stops
        // the loop, and groups handled before it stay saved and moved.
        int seite = 0;
        Object obj = verwaltung.getTableSelectionV(); // ausgewählter Eintrag in der Hauptansicht
        boolean bRet = obj != null;
        if (bRet) {
            Instance key = (Instance) obj; // Schlüssel

            for (Object[] group : groups) {
                // Schlösser der ausgewählten Gruppe holen
                Collection<Object[]> locks = this.getLocks4Group(group[0]);

                if (locks != null && locks.size() > 0) {
                    if (key.getId() > 0L) { // bereits existierender Schlüssel -> Daten in Datenbank aufnehmen
                        bRet = save(key, locks, true);
                    }
                    if (bRet) { // Aufnahme in der View
                        // Each lock of the group is added to side 1 before being removed from side
                        // 0, in the order the query returned them.
                        locks.stream().forEachOrdered(lock -> {
                            addLock(lock, 1 - seite);
                            removeLock(lock, seite);
                        });
                    } else {
                        break;
                    }
                }
            }
        }
    }
}
