/*
 * A two-sided assignment view for the lock group chosen in the group table. Side 0 is filled by
 * the lock-group query with "not" inserted, and side 1 without it, so the two sides split the
 * locks by membership of the group. Both sides are filtered by the selected lock type. shift()
 * saves the group through the management view and then each selected lock's membership, adding on
 * insert and removing otherwise, all in one transaction. After that it moves the rows to the other
 * side.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view.schliessgruppe;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.catalog.AttributeMethods;
import de.daldavik.infocable.database.methods.group.GroupMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.model.catalog.AttributeValue;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.modules.zutrittskontrolle.Zutrittskontrolle;
import de.daldavik.infocable.modules.zutrittskontrolle.db.ZutrittsStatements;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlModule;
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

public class SchliessgruppenZuordnung extends AbstractZuordnung {

    private static final long serialVersionUID = 6730942327075477008L;
    /**
     * One pair of column headers for each side, the lock and a second column, which is passed to
     * the base class with the per-side shift texts.
     */
    private final static Object[][] HEADER = new Object[][]{{RESOURCE.getString("1c3c3daa-d5b8-4aab-9141-aeab07e8803d"),
																	RESOURCE.getString("a7bfe088-ed03-49a2-b922-4f1a83030b33")},
															{RESOURCE.getString("73a62d3c-18db-4df2-ae04-083d2f752f3c"),
											        RESOURCE.getString("a7bfe088-ed03-49a2-b922-4f1a83030b33")}};
    private final static String[][] SHIFT_TEXT = new String[][]{{RESOURCE.getString("50488a5b-883b-4049-bfd6-5e03c7d30508"), 
									                             RESOURCE.getString("84e2bda6-40f3-47d5-a084-c4b5840e2584")},
									                             {RESOURCE.getString("d3aabb19-4894-4d47-9bc0-e17b803c2ef4"), 
								                             	 RESOURCE.getString("2e89ac88-b341-4572-9b09-ee41cc8a428b")}};

    public SchliessgruppenZuordnung(ImplVerwaltung verwaltung) {
        super(verwaltung, HEADER, SHIFT_TEXT);
    }

    @Override
    protected void setModelData(ResultSet rs, int seite) throws SQLException {
        DefaultTableModel model = (DefaultTableModel) tables[seite].getModel();
        IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
        AttributeMethods am = AttributeMethods.getInstance(db);
        InstanceMethods im = InstanceMethods.getInstance(db);
        while (rs.next()) {
            int lock_id = rs.getInt("LOCK_ID");
            int door_id = rs.getInt("DOOR_ID");
            int obj_id = rs.getInt("OBJ_ID");
            Object[] row = new Object[2];
            Instance lock = im.getInstanceById(lock_id);
            am.getAttributes(lock.getCatalogObject());
            row[0] = lock;
            if (door_id > 0) {
                row[1] = im.getInstanceById(door_id);
            } else if (obj_id > 0) {
                row[1] = im.getInstanceById(obj_id);
            }
            model.addRow(row);
        }
    }

    @Override
    protected void setTableData(Object obj, int seite) {
        if (obj instanceof GroupInstance) {
            GroupInstance group = (GroupInstance) obj;
            IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
            AttributeValue aw = verwaltung.getSchlossartV();
            long wert_id = aw.getId();
            // Example: lock type id 7 gives "=7". Any id of 0 or less, for example 0, gives "!=0".
            String wert = wert_id > 0 ? "=" + wert_id : "!=" + wert_id;
            String sql = String.format(ZutrittsStatements.getQuery("SEL_LOCK_GROUP"),
                    wert,
                    seite == 0 ? "not" : "",
                    group.getId());
            // The table is always cleared. The query runs only for side 0 or for a saved group, so
            // side 1 stays empty for a new group with id 0.
            Zutrittskontrolle.clearModel(tables[seite], this);
            if (group.getId() > 0 || seite == 0) {
                try (Statement s = db.createStatement()) {
                    try (ResultSet rs = s.executeQuery(db.prepareSql(sql))) {
                        if (rs != null) {
                            setModelData(rs, seite);
                        }
                    }
                } catch (SQLException e) {
                    // On an SQL error the table keeps whatever rows were added before the failure.
                    Logger.getLogger(getClass().getName())
                            .log(Level.SEVERE, null, e);
                }
            }
        }
    }

    /**
     * checkLock decides whether the lock may move from this side. Side 0 adds the lock to the
     * group, and side 1 removes it. A refused check shows an error naming the lock and notifies
     * the management view. An SQLException also returns false.
     */
    private boolean save(GroupInstance group, int seite, Instance lock) {
        IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
        GroupMethods gm = GroupMethods.getInstance(db);
        boolean bRet;
        if (bRet = checkLock(seite, lock)) {
            try {
                if (seite == 0) {
                    gm.addGroupObject(group, lock, 0);
                } else {
                    gm.removeGroupObject(group, lock);
                }
            } catch (SQLException e) {
                Logger.getLogger(getClass().getName())
                        .log(Level.SEVERE, null, e);
                bRet = false;
            }
        } else {
            String message = String.format(RESOURCE.getString("96d900e5-c5a5-4b16-9193-a780da18d0bb"), lock.getName());
            String title = RESOURCE.getString("c0f5f525-b5c4-4375-8414-efc685a2fa79");
            JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
            verwaltung.tableDataChangedV(this);
        }
        return bRet;
    }

    @Override
    protected boolean save(String sql, int seite, Object lock) {
        return true; // wird nicht benutzt, weil Methode überschrieben
    }

    /**
     * The pending transaction is committed and a new one is started. The group is saved first
     * through the management view, and then each member whose first element is an Instance. The
     * loop stops at the first failure, and everything is rolled back.
     */
    @Override
    protected boolean save(Object obj, Collection<Object[]> members, boolean insert) {
        boolean bRet;
        if (bRet = (obj instanceof GroupInstance)) {
            GroupInstance group = (GroupInstance) obj;
            IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
            db.commitTransaction();
            db.startTransaction();
            bRet = verwaltung.saveV(obj, null);
            if (bRet) {
                for(Object[] member: members) {
                    if (member[0] instanceof Instance) {
                        if (bRet = save(group, insert ? 0 : 1, (Instance)member[0])) {
                            continue;
                        }
                        break;
                    }
                }
            }                
            if (bRet) {
                db.commitTransaction();
            } else {
                db.rollbackTransaction();
            }
        }
        return bRet;
    }

    @Override
    protected void shift(boolean insert) {
        int seite = insert ? 0 : 1;
        int[] rows = tables[seite].getSelectedRows();
        DefaultTableModel model = (DefaultTableModel) tables[seite].getModel();
        Collection<Object[]> members = getSelectedMembers(seite, 0, "SCHLOSS");
        if (members != null) {
            boolean bRet = true;
            if (members.size() > 0) {
                bRet = save(verwaltung.getTableSelectionV(), members, insert);
            }
            if (bRet) {
                DefaultTableModel otherModel = (DefaultTableModel) tables[1 - seite].getModel();
                int mRows[] = new int[rows.length];
                for (int i = 0; i < rows.length; i++) {
                    Object[] row = new Object[2];
                    // Selected rows are view indices, so each is converted to a model index before
                    // it is copied to the other side.
                    mRows[i] = tables[seite].convertRowIndexToModel(rows[i]);
                    row[0] = model.getValueAt(mRows[i], 0);
                    row[1] = model.getValueAt(mRows[i], 1);
                    otherModel.addRow(row);
                }
                // Rows are removed from the highest model index down, so earlier removals don't
                // shift later ones. Example: model rows 5 and 2 are removed in that order.
                Arrays.sort(mRows);
                for (int i = mRows.length - 1; i >= 0; i--) {
                    model.removeRow(mRows[i]);
                }
            }
            verwaltung.tableDataChangedV(this);
        }
    }
    
    /**
     * Counts the visible rows on side 0, the locks that can still be added. The management view
     * uses this count to allow New.
     */
    protected int getCountLocks() {
        return tables[0].getRowCount();
    }
}
