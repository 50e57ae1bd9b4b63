/*
 * A Swing panel lists lock groups in a one-column editable table and offers a toolbar to add and
 * delete them, plus a lock-type combo box below the toolbar. Adding appends an unsaved group with
 * id 0 and opens its name cell for editing. save() inserts groups whose id is 0 and renames the
 * others, in its own transaction unless it is embedded. Deleting asks for confirmation, deletes
 * and commits, then removes the row. The enabled state of both actions is always set later on the
 * event thread through EnableActions, and the user's read-write permission gates it.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view.schliessgruppe;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.group.GroupMethods;
import de.daldavik.infocable.model.instance.group.GroupInstance;
import de.daldavik.infocable.model.instance.group.GroupType;
import de.daldavik.infocable.modules.zutrittskontrolle.db.ZutrittsStatements;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlModule;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlSupport;
import de.daldavik.infocable.modules.zutrittskontrolle.view.AbstractTablePanel;

import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class SchliessgruppenPanel extends AbstractTablePanel {

    private static final long serialVersionUID = 9099150021187047653L;
    /**
     * Key for the New icon, which is looked up through AccessControlSupport in a small and a large
     * size.
     */
    public static final String KEY_NEW_ICON = "SchliessgruppenPanel.NewIcon";
    public static final String KEY_DELETE_ICON = "SchliessgruppenPanel.CableDeleteIcon";
    private RibbonAction cmdNew;
    private RibbonAction cmdDelete;

    public SchliessgruppenPanel() {
        super(new Object[]{RESOURCE.getString("19c994fb-9be3-4348-a01d-9c83e848b64d")}, "AccessControl/LockGroupPanel");
        init();
    }

    /**
     * Runs from the constructor, right after the base class receives the single column header and
     * the dialog branch; the two column names match the group id and name fields.
     */
    private void init() {
        setZKSType("SCHLOSS");
        setStmt("SEL_SCHGROUP");
        setTooltip(RESOURCE.getString("d5a2c275-fefc-426c-8d47-10ddabf6d7c6"));
        setTablePanelUA("LockUA");
        setTableType("SCHLIESSGRUPPE");
        setTableColumns(new String[]{"GRP_ID", "GRP_BEZ"});
    }

    @Override
    protected JPanel createTopPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new RiverLayout(0, 0));
        ((RiverLayout) panel.getLayout()).setExtraInsets(new Insets(0, 10, 0, 0));
        panel.add(createToolBar());
        // cbSchlossart is an inherited field; its action events reach actionPerformed here, which
        // passes them to the base class first.
        cbSchlossart = new JComboBox<>();
        cbSchlossart.setRenderer(new SchlossArtListCellRenderer());
        cbSchlossart.addActionListener(this);
        // The "br" constraint puts the combo box on a new line under the toolbar.
        panel.add("br", cbSchlossart);
        return panel;
    }

    @Override
    protected void initSchlossart() {
        // Both actions are switched off before the base class loads the lock types, and are
        // switched on again by the selection and lock-type handlers.
        SwingUtilities.invokeLater(new EnableActions(false, false));
        super.initSchlossart();
    }

    @Override
    protected void handleSchlossartChanged() {
        super.handleSchlossartChanged();
        // New depends on the management view, which allows it only when the assignment table of
        // unassigned locks has rows; Delete stays off until handleTableSelection runs.
        SwingUtilities.invokeLater(new EnableActions(verwaltung.canEnableNewV(), false));
    }

    private JToolBar createToolBar() {
        JToolBar tb = new JToolBar();
        AccessControlSupport support = AccessControlModule.getInstance().getSupport();
        // Both actions report to this panel, and actionPerformed tells them apart by comparing the
        // event source.
        cmdNew = new RibbonAction("GroupNew", support.getIcon(KEY_NEW_ICON, ImgSize.SMALL.getSize()),
                support.getIcon(KEY_NEW_ICON, ImgSize.LARGE.getSize()),
                RESOURCE.getString("8ee09a6f-621e-4a6e-80b4-1c522e8c4867"));
        cmdDelete = new RibbonAction("GroupDelete",
                support.getIcon(KEY_DELETE_ICON, ImgSize.SMALL.getSize()),
                support.getIcon(KEY_DELETE_ICON, ImgSize.LARGE.getSize()),
                RESOURCE.getString("1a3cca71-69ec-4d9f-9c8b-504fe0e81a44"));
        RibbonButton btn = new RibbonButton(cmdNew);
        // The buttons show only their icons, with no text.
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        cmdNew.addActionListener(this);
        tb.add(btn);
        btn = new RibbonButton(cmdDelete);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        cmdDelete.addActionListener(this);
        tb.add(btn);
        tb.setFloatable(false);
        return tb;
    }

    @Override
    protected JScrollPane createTablePane() {
        table = createEditorTable();
        setCellEditor(RESOURCE.getString("b5bf30bb-99fc-472a-a72d-4811c8c8fa1e"));
        return new JScrollPane(table);
    }

    /**
     * A group id of 0 marks the row as unsaved, so save() will insert it and not rename it.
     */
    private void newLockGroup() {
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        Object[] row = new Object[1];
        row[0] = new GroupInstance(0L, RESOURCE.getString("fd1cc6d5-4482-472e-8578-728435d6984d"), GroupType.LOCKGROUP);
        model.addRow(row);
        // The view index is computed after sort(), so the selected and edited row is the appended
        // one.
        sort();
        int tabRow = table.convertRowIndexToView(model.getRowCount() - 1);
        table.getSelectionModel().setSelectionInterval(tabRow, tabRow);
        table.editCellAt(tabRow, 0);
        TableColumn tc = table.getColumnModel().getColumn(0);
        // This cast requires the editor of column 0 to be a DefaultCellEditor wrapping a
        // JTextField. selectAll lets the user's typing replace the default name at once.
        JTextField tf = (JTextField) ((DefaultCellEditor) tc.getCellEditor()).getComponent();
        tf.selectAll();
        tf.requestFocusInWindow();
    }

    @Override
    protected void handleTableSelection(boolean setName) {
        super.handleTableSelection(setName);
        // After a selection change New is enabled, and Delete is enabled only while at least one
        // row is selected.
        SwingUtilities.invokeLater(new EnableActions(true, table.getSelectedRowCount() > 0));
    }

    /**
     * Example: a group with id 0 goes through insertGroup, and the stored group replaces the
     * selected row. A group with id 42 is renamed only if a row matches GRP_ID=42. If none
     * matches, an error is shown, the row is removed and false is returned. Input that is not a
     * GroupInstance returns true and changes nothing.
     */
    @Override
    public boolean save(Object obj, boolean embedded) {
        boolean bRet = true;
        IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
        GroupMethods gm = GroupMethods.getInstance(db);
        if (obj instanceof GroupInstance) {
            GroupInstance group = (GroupInstance) obj;
            long grp_id = group.getId();
            String grp_bez = group.getName();
            // When the call is not embedded, pending work is committed and a fresh transaction is
            // started, so this save can be committed or rolled back on its own. An embedded caller
            // owns the transaction.
            if (!embedded) {
                db.commitTransaction();
                db.startTransaction();
            }
            if (grp_id == 0) { // Anlegen
                // Doubled single quotes in the name are collapsed to one before the insert.
                group = gm.insertGroup(grp_bez.replaceAll("''", "'"), GroupType.LOCKGROUP);
                // A null result from insertGroup counts as failure.
                if (bRet = (group != null)) {
                    replaceSelected(group, GroupType.LOCKGROUP.getDbTypeName());
                }
            } else { // Bearbeiten
                String where = "GRP_ID=" + grp_id;
                // Checks that the group still exists in the database before it is renamed.
                if (bRet = ZutrittsStatements.countRows("INFOCABLE.GRUPPE~", where) > 0) {
                    bRet = gm.renameGroup(group, grp_bez.replaceAll("''", "'"));
                } else {
                    String message = String.format(RESOURCE.getString("a552bc55-fe91-42f4-88bc-64e2f696d42b"), group.getName());
                    String title = RESOURCE.getString("196429a2-491d-40b4-bccf-b3af74d48df8");
                    JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
                    removeSelectedRow(GroupType.LOCKGROUP.getDbTypeName());
                    SwingUtilities.invokeLater(new EnableActions(true, table.getSelectedRowCount() > 0));
                }
            }
            if (bRet) {
                // Sorting again moves the inserted or renamed row to its sorted place.
                sort();
            }
            if (!embedded) {
                if (bRet) {
                    db.commitTransaction();
                    // After the commit the saved object is selected again and the management view
                    // is told that the table data changed.
                    setTableSelection(obj, true);
                    verwaltung.tableDataChangedV(this);
                } else {
                    db.rollbackTransaction();
                }
            }
        }
        return bRet;
    }

    /**
     * A selection that is not a GroupInstance does nothing. A saved group (id > 0) is deleted only
     * after the user answers Yes. An unsaved group (id 0) skips the dialog and the database and is
     * only removed from the table.
     */
    private void deleteLockGroup() {
        Object obj = getTableSelection();
        boolean bRet;
        if (bRet = (obj instanceof GroupInstance)) {
            GroupInstance group = (GroupInstance) obj;
            if (group.getId() > 0) {
                String message = String.format(RESOURCE.getString("79b8c8ab-103d-40f0-9ba9-b58527c3f54c"), group.getName());
                bRet = JOptionPane.showConfirmDialog(this,
                        message,
                        RESOURCE.getString("ef17c4b0-2b34-41c7-9191-8effa5930d98"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
                if (bRet) {
                    IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
                    GroupMethods gm = GroupMethods.getInstance(db);
                    gm.deleteGroup(group);
                    if (bRet) {
                        db.commitTransaction();
                    } else {
                        db.rollbackTransaction();
                    }
                }
            }
        }
        if (bRet) {
            removeSelectedRow(GroupType.LOCKGROUP.getDbTypeName());
            verwaltung.tableDataChangedV(this);
        }
        SwingUtilities.invokeLater(new EnableActions(true, table.getSelectedRowCount() > 0));
    }

    /**
     * Read-write permission is combined with both flags, so without it neither action can be
     * enabled.
     */
    private void enableActions(boolean enableNew, boolean enableDelete) {
        boolean rw = AccessControlModule.getInstance().getSupport().canReadWrite();
        cmdNew.setEnabled(rw && enableNew);
        cmdDelete.setEnabled(rw && enableDelete);
    }

    /**
     * Holds the two flags so that enableActions can be posted to the event thread with
     * invokeLater.
     */
    private class EnableActions implements Runnable {

        boolean enableNew;
        boolean enableDelete;

        public EnableActions(boolean enableNew, boolean enableDelete) {
            this.enableNew = enableNew;
            this.enableDelete = enableDelete;
        }

        @Override
        public void run() {
            enableActions(enableNew, enableDelete);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The base class handles its own events, such as the combo box, before the two toolbar
        // actions are checked.
        super.actionPerformed(e);
        Object src = e.getSource();
        if (src.equals(cmdNew)) {
            newLockGroup();
        } else if (src.equals(cmdDelete)) {
            deleteLockGroup();
        }
    }
}
