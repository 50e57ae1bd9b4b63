/*
 * Swing panel for managing keys: a table of Instance rows (id and name) under a toolbar of New,
 * Copy, Delete, Save and Cancel actions and a lock-type combo box. Toolbar actions reach
 * actionPerformed, which dispatches to newKeys, copy, delete, saveNew or cancelNew; these change
 * the table with selection listeners detached and report to verwaltung. Renames and deletions go
 * to the module's IfcaDatabase as SQL inside a transaction that is committed or rolled back.
 * Button states are always set through EnableActions, queued on the event dispatch thread, so the
 * last queued state wins. vetoableChange stops the selection from leaving an unsaved new key (id
 * 0) until the user saves, discards or cancels.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view.schluessel;

import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.zutrittskontrolle.db.ZutrittsStatements;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlModule;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlSupport;
import de.daldavik.infocable.modules.zutrittskontrolle.view.AbstractTablePanel;
import de.daldavik.lang.ctrl.table.VetoableListSelectionModel;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Schlüsselverwaltung
 */
public class SchluesselPanel extends AbstractTablePanel
{
    private static final long serialVersionUID = -633356153857859847L;
    /**
     * Icon keys, each passed to support.getIcon twice to fetch a small and a large variant for one
     * ribbon action.
     */
    public static final String KEY_NEW_ICON     = "SchluesselPanel.NewIcon";
    public static final String KEY_COPY_ICON    = "SchluesselPanel.CopyIcon";
    public static final String KEY_DELETE_ICON  = "SchluesselPanel.DeleteIcon";
    public static final String KEY_SAVE_ICON    = "SchluesselPanel.SaveIcon";
    public static final String KEY_CANCEL_ICON  = "SchluesselPanel.CancelIcon";

    /**
     * Passes a one-entry column header array and a path string to the superclass, then init
     * configures the panel through the superclass setters.
     */
    public SchluesselPanel() {super (new Object[] {RESOURCE.getString("355370f3-52a1-487b-a019-33e964ef16e6")}, "AccessControl/KeyPanel"); init();}
    /**
     * Assigned only in createToolBar; actionPerformed tells them apart by comparing the event
     * source with each one.
     */
    private RibbonAction cmdNew, cmdCopy, cmdCancel, cmdDelete, cmdSave;

    private void init()
    {
        // Stores type, tooltip, statement key, UA key, table type and the two columns KTI_ID and
        // KTI_NAME in the superclass, which uses them to build and load the table.
        setZKSType("SCHLUESSEL");
        setTooltip(RESOURCE.getString("1929e883-9600-4dba-8b41-b76cb6ce5187"));
        setStmt("SEL_SCHLUESSEL");
        setTablePanelUA("KeyUA");
        setTableType("SCHLUESSEL");
        setTableColumns(new String[] {"KTI_ID", "KTI_NAME"});
    }


    /**
     * The toolbar comes first; the RiverLayout "br" constraint puts the combo box on its own row
     * below it. The panel listens to the combo box so its events also arrive in actionPerformed.
     */
    @Override
    protected JPanel createTopPanel()
    {
        JPanel top = new JPanel();
        top.setLayout(new RiverLayout(0,0));
        ((RiverLayout)top.getLayout()).setExtraInsets(new Insets(0,10,0,0));
        top.add(createToolBar());
        cbSchlossart = new JComboBox<>();
        cbSchlossart.setRenderer(new SchlossArtListCellRenderer());
        cbSchlossart.addActionListener(this);
        top.add("br", cbSchlossart);
        return top;
    }

    private JToolBar createToolBar()
    {
        // Each action gets a small and a large icon and a resource text; buttons are icon-only
        // (TextPosition.NONE). The panel is registered on the action itself, not the button, so
        // the event source is the RibbonAction.
        JToolBar tb = new JToolBar();
        RibbonButton btn;
        AccessControlModule backstage = AccessControlModule.getInstance();
        AccessControlSupport support = backstage.getSupport();
        // Neues Schlüssel
        cmdNew = new RibbonAction("KeyNew",
                                support.getIcon(KEY_NEW_ICON, ImgSize.SMALL.getSize()),
                                support.getIcon(KEY_NEW_ICON, ImgSize.LARGE.getSize()),
                                RESOURCE.getString("376ca1f5-d39f-49ea-a3c4-20de5dc7f7c1"));
        // kopiere selektiertes Schlüssel
        cmdCopy = new RibbonAction("KeyCopy",
                                support.getIcon(KEY_COPY_ICON, ImgSize.SMALL.getSize()),
                                support.getIcon(KEY_COPY_ICON, ImgSize.LARGE.getSize()),
                                RESOURCE.getString("cba849da-3b4e-4053-b762-4dae8c9ee8c8"));
        // lösche selektiertes Schlüssel
        cmdDelete = new RibbonAction("KeyDelete",
                                support.getIcon(KEY_DELETE_ICON, ImgSize.SMALL.getSize()),
                                support.getIcon(KEY_DELETE_ICON, ImgSize.LARGE.getSize()),
                                RESOURCE.getString("3420c6e1-8702-4926-8820-59b9c7f04f38"));
        // speichere neuen Schlüssel
        cmdSave = new RibbonAction("KeySave",
                                support.getIcon(KEY_SAVE_ICON, ImgSize.SMALL.getSize()),
                                support.getIcon(KEY_SAVE_ICON, ImgSize.LARGE.getSize()),
                                RESOURCE.getString("e8f58766-4519-4d19-a79d-fae7f0bad450"));
        // Änderungen nicht speichern
        cmdCancel = new RibbonAction("KeyCancel",
                                support.getIcon(KEY_CANCEL_ICON, ImgSize.SMALL.getSize()),
                                support.getIcon(KEY_CANCEL_ICON, ImgSize.LARGE.getSize()),
                                RESOURCE.getString("4f4b2c0c-b33b-41bc-9d8d-9b4d0e0e6165"));
        btn = new RibbonButton(cmdNew);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        cmdNew.addActionListener(this);
        tb.add(btn);
        btn = new RibbonButton(cmdCopy);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        cmdCopy.addActionListener(this);
        tb.add(btn);
        btn = new RibbonButton(cmdDelete);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        cmdDelete.addActionListener(this);
        tb.add(btn);
        // Separates the list actions New, Copy and Delete from the edit actions Save and Cancel.
        tb.addSeparator();
        btn = new RibbonButton(cmdSave);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        cmdSave.addActionListener(this);
        tb.add(btn);
        btn = new RibbonButton(cmdCancel);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        cmdCancel.addActionListener(this);
        tb.add(btn);
        // Toolbar ist nicht floatable
        tb.setFloatable(false);
        return tb;
    }

    @Override
    protected JScrollPane createTablePane()
    {
        // The editor table is created before setCellEditor, which configures the editor on the
        // table field just assigned.
        table = createEditorTable();
        setCellEditor(RESOURCE.getString("1101cf7b-45ef-4cb8-8fb5-de619ea9e2ee"));
        return new JScrollPane(table);
    }

    /**
     * Encapsulates required actions (invoked at EDT)
     * @param enableNew
     * @param enableCopyDelete
     * @param enableSaveCancel
     */
    private void enableActions(boolean enableNew, boolean enableCopyDelete, boolean enableSaveCancel)
    {
        // Each flag is ANDed with the module's read-write permission, so without write rights
        // every action stays disabled; e.g. rw=false with (true, true, false) disables all five.
        boolean rw = AccessControlModule.getInstance().getSupport().canReadWrite();
        cmdNew.setEnabled(rw && enableNew);
        cmdCopy.setEnabled(rw && enableCopyDelete);
        cmdDelete.setEnabled(rw && enableCopyDelete);
        cmdSave.setEnabled(rw && enableSaveCancel);
        cmdCancel.setEnabled(rw && enableSaveCancel);
    }

    /**
     * All actions are disabled before the superclass reloads the lock types; later selection and
     * lock-type handlers enable them again.
     */
    @Override
    protected void initSchlossart()
    {
        /**
         * Disable alle Aktionen
         */
        SwingUtilities.invokeLater(new EnableActions(false, false, false));
        super.initSchlossart();
    }

    @Override
    protected void handleSchlossartChanged()
    {
        // Discards a pending new row before the superclass switches lock type, so an unsaved id-0
        // key does not remain in the new list. New is then enabled only when
        // verwaltung.canEnableNewV allows it.
        cancelNew();   // laufende Eingaben canceln
        super.handleSchlossartChanged();
        SwingUtilities.invokeLater(new EnableActions(verwaltung.canEnableNewV(), false, false));
    }

    @Override
    protected void handleTableSelection(boolean setName)
    {
        // Copy and Delete follow the selected row count; Save and Cancel are disabled because a
        // plain selection is never an open insert.
        super.handleTableSelection(setName);
        /**
         * delete- oder copier-Aktion enablen, wenn Selektionen in JTable vorhanden
         */
        SwingUtilities.invokeLater(new EnableActions(true, table.getSelectedRowCount() > 0, false));
    }

    /**
     * Returns false for anything but an Instance and for ids of 0 or below, which run no SQL.
     * Single quotes in the name are doubled before formatting, e.g. O'Neil becomes 'O''Neil'. With
     * embedded true the transaction is neither committed nor rolled back, leaving that to the
     * caller.
     */
    @Override
    public boolean save(Object obj, boolean embedded)
    {
        boolean bRet = obj instanceof Instance;
        if (bRet)
        {
            Instance key = (Instance)obj;
            AccessControlSupport support = AccessControlModule.getInstance().getSupport();
            IfcaDatabase db = support.getDatabase();
            // Commits any transaction still open so the two updates below run in a fresh one.
            db.commitTransaction(); // falls noch offene TX von früher
            db.startTransaction();
            if (bRet = key.getId() > 0)
            {
                String sql = ZutrittsStatements.getQuery("UPDATE_KTI_NAME");
                sql = String.format(sql, "'" + key.getName().replaceAll("'", "''") + "'", key.getId());
                try
                {
                    db.execute(db.prepareSql(sql));
                }
                catch(SQLException e)
                {
                    bRet = false;
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                }
            }
            // Re-sorts once the name is written, since the new name can move the row.
            if (bRet)
                sort();
            // The second statement writes the same escaped name and id and runs only if the first
            // succeeded.
            if (bRet)
            {
                String sql = ZutrittsStatements.getQuery("UPDATE_Z_ZUR_KEY");
                sql = String.format(sql, "'" + key.getName().replaceAll("'", "''") + "'", key.getId());
                try
                {
                    db.execute(db.prepareSql(sql));
                }
                catch(SQLException e)
                {
                    bRet = false;
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                }
            }
            if (!embedded)
            {
                if (bRet)
                {
                    db.commitTransaction();
                    // Reselects the saved object because sorting may have moved it to another view
                    // row.
                    setTableSelection(obj, true);  // Name geändert!
                    verwaltung.tableDataChangedV(this);  // some editors may be interested
                }
                else
                    db.rollbackTransaction();
            }
        }
        return bRet;
    }

    private void newKeys()
    {
        // Adds a placeholder Instance with id 0, which vetoableChange, delete and save treat as
        // not yet stored.
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        /**
         * kein PropertyChange und ListSelection Event fürs Einfügen ein- und ausschalten ...
         */
        ((VetoableListSelectionModel) table.getSelectionModel()).removeVetoableChangeListener(this);
        // Both listeners are detached so adding the row fires no veto dialog and no selection
        // handling.
        table.getSelectionModel().removeListSelectionListener(this);
        /**
         *  Schlüssel hinzufügen
         */
        Object row[] = new Object[1];
        row[0] = new Instance(0, RESOURCE.getString("6fbbae93-03ee-4733-b507-958605b011da"), null);
        model.addRow(row);
        // The selection listener is reattached before selecting, so handleTableSelection runs for
        // the new row while the vetoable listener is still detached.
        table.getSelectionModel().addListSelectionListener(this);
        /*      neue Zeile selektieren
         */
        int tabRow = table.convertRowIndexToView(model.getRowCount()-1);
        table.getSelectionModel().setSelectionInterval(tabRow, tabRow);
        sort();
        /**
         * PropertyChange und ListSelection Event fürs Einfügen ein- und ausschalten ...
         */
        ((VetoableListSelectionModel) table.getSelectionModel()).addVetoableChangeListener(this);
        /**
         * temporally only save or cancel is allowed
         */
        SwingUtilities.invokeLater(new EnableActions(false, false, true));

        verwaltung.showDataPanelV();
    }

    private void saveNew()
    {
        // verwaltung.saveV fills keyLists: entry 0 replaces the selected placeholder row, and the
        // others are appended; e.g. three entries give one replaced and two new rows.
        Object newKey = getTableSelection();    // key to be saved
        List<Object> keyLists= new ArrayList<>(2);
        if (verwaltung.saveV(newKey, keyLists))
        {

            DefaultTableModel model = (DefaultTableModel) table.getModel();
            // If saving fails or returns no keys the table stays unchanged, but the action reset
            // below still runs.
            if (keyLists.size()>0)
            {
                /**
                 * PropertyChange und ListSelection Event fürs Einfügen ein- und ausschalten ...
                 * try do not fire events during table modification!
                 */
                ((VetoableListSelectionModel) table.getSelectionModel()).removeVetoableChangeListener(this);
                table.getSelectionModel().removeListSelectionListener(this);
                replaceSelected(keyLists.get(0), "SCHLUESSEL");
                for (int i=1; i<keyLists.size(); ++i)
                {
                    Object row[]  = new Object[1];
                    row[0] = keyLists.get(i);
                    model.addRow(row);
                }
                sort();
                /**
                 * Selections- Event sollen jetzt wieder greifen!
                 * PropertyChange und ListSelection Event fürs Einfügen ein- und ausschalten ...
                 */
                table.getSelectionModel().addListSelectionListener(this);
                ((VetoableListSelectionModel) table.getSelectionModel()).addVetoableChangeListener(this);
                // Selection is restored by object with notification, since sorting may have moved
                // the saved key.
                setTableSelection(newKey, true);
            }
        }
        SwingUtilities.invokeLater(new EnableActions(true, table.getSelectedRowCount() > 0, false));
        verwaltung.tableDataChangedV(this);  // some editors may be interested
    }
    private void cancelNew()
    {
        // Delegates removal of the selected row to the superclass, then re-enables New and
        // recomputes Copy/Delete from the remaining selection.
        removeSelectedRow("SCHLUESSEL");
        SwingUtilities.invokeLater(new EnableActions(true, table.getSelectedRowCount() > 0, false));
    }

    private void copy()
    {
        // keys[0] holds the source; copyV is expected to put the new key into keys[1], which is
        // added to the table.
        Object obj = getTableSelection();
        if (obj instanceof Instance)
        {
            Instance key = (Instance) obj;
            Object keys[] = new Object[2];
            keys[0] = key;
            boolean bRet = verwaltung.copyV(keys);
            if (bRet)
            {
                DefaultTableModel model = (DefaultTableModel) table.getModel();
                /**
                * keine Events während der Tabellenänderung
                */
                ((VetoableListSelectionModel) table.getSelectionModel()).removeVetoableChangeListener(this);
                table.getSelectionModel().removeListSelectionListener(this);
                Object[] row = new Object[1];
                row[0] = keys[1];
                model.addRow(row);
                sort();
                table.getSelectionModel().addListSelectionListener(this);
                ((VetoableListSelectionModel) table.getSelectionModel()).addVetoableChangeListener(this);
                /**
                 * set table selection ...
                 */
                setTableSelection(keys[1], true);
                // Queued after setTableSelection so Copy/Delete reflect the row count after the
                // new copy is selected.
                SwingUtilities.invokeLater(new EnableActions(true, table.getSelectedRowCount() > 0, false));
                verwaltung.tableDataChangedV(this);  // some editors may be interested
            }
        }
    }

    private void delete()
    {
        // bRet starts true for any Instance: an id of 0 or below skips the dialog and database and
        // only removes the row; answering No leaves it in place.
        Object obj = getTableSelection();
        boolean bRet;
        if (bRet = (obj instanceof Instance))
        {
            Instance key = (Instance)obj;
            if (key.getId() > 0)
            {
                String message = String.format(RESOURCE.getString("6b4fa87a-2aa2-4cde-9927-3ff66755ed85"), key.getName());
                bRet = JOptionPane.showConfirmDialog(this, message, RESOURCE.getString("ef17c4b0-2b34-41c7-9191-8effa5930d98"),
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
                if (bRet)
                {
                    // delete aus Datenbank
                    AccessControlSupport support = AccessControlModule.getInstance().getSupport();
                    IfcaDatabase db = support.getDatabase();
                    // The key is deleted first, then its access entries, using arguments 0, the
                    // key id and a resource string; both run in one transaction so either failure
                    // rolls back both.
                    String sql = String.format(ZutrittsStatements.getQuery("DELETE_KTI"), key.getId());
                    db.commitTransaction();  // evtl. noch offene TX von früher ...
                    db.startTransaction();
                    try
                    {
                        // Zuerst Schlüssel löschen
                        db.execute(db.prepareSql(sql));
                        // dann Zutritte löschen
                        sql = ZutrittsStatements.getQuery("DEL_T_ZUTR_KEY");
                        // Zutritte mit den Schlüssel löschen
                        sql = String.format(sql, 0, key.getId(), RESOURCE.getString("58940138-ba67-4dce-8c2c-5293ec070ca9"));
                        db.execute(db.prepareSql(sql));
                    }
                    catch(SQLException e)
                    {
                        bRet = false;
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                    }
                    if (bRet)
                        db.commitTransaction();
                    else
                        db.rollbackTransaction();
                }
            }
        }
        if (bRet)
        {
            // getSelectedRow is a view index, converted for removal. The same view index stays
            // selected, or the last row if it was the last; e.g. deleting view row 4 of 5 leaves 4
            // rows and selects row 3.
            int row = (table.getSelectedRow());
            DefaultTableModel model = (DefaultTableModel) table.getModel();
            model.removeRow(table.convertRowIndexToModel(row));
            if (model.getRowCount()>0)
            {
                row= row < model.getRowCount() ? row : (model.getRowCount()-1);
                table.getSelectionModel().setSelectionInterval(row,row);
            }
            else
            {
                // With the table empty, the data is reloaded and verwaltung is told that nothing
                // is selected.
                setTableData();
                verwaltung.tableSelectionChangedV(null, "SCHLUESSEL", true);
            }
        }
        // Runs even when nothing was deleted, e.g. after answering No.
        verwaltung.tableDataChangedV(this);
    }

   /**
    * The superclass handles the event first, e.g. for the lock-type combo box; then the source is
    * matched against the five actions.
    */
   @Override
    public void actionPerformed(ActionEvent e)
    {
        super.actionPerformed(e);
        Object src = e.getSource();
        if (src.equals(cmdNew))
            newKeys();
        else if (src.equals(cmdCopy))
            copy();
        else if (src.equals(cmdDelete))
            delete();
        else if (src.equals(cmdSave))
            saveNew();
        else if (src.equals(cmdCancel))
            cancelNew();
    }

    /**
     * Acts only when the requested row differs from the current one; the new value is the target
     * row index.
     */
    @Override
    public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException
    {
        int row = table.getSelectedRow();
        if (row != (Integer) evt.getNewValue())
        {
            /**
             * ensure that table's content is being filtered (called by Table Model) ...
             */
            if (tfNameFilter != null && !tfNameFilter.isValid())
                throw new PropertyVetoException("Bla bla bla", evt);
            Object obj = getTableSelection();
            // An unsaved placeholder (id 0) is selected: Yes saves it, No discards it and Cancel
            // vetoes so the selection stays. Closing the dialog returns CLOSED_OPTION, which
            // matches no case, so the move goes ahead and the row is kept.
            if (obj instanceof Instance && ((Instance)obj).getId() == 0)
            {
                int answer = JOptionPane.showConfirmDialog(this,
                                                            RESOURCE.getString("a66392d5-a148-40e6-b17c-9b1eec707b02"),
                                                            RESOURCE.getString("83abd412-8781-45cb-bb0a-2f3735be9e3e"),
                                                            JOptionPane.YES_NO_CANCEL_OPTION,
                                                            JOptionPane.QUESTION_MESSAGE);
                switch(answer)
                {
                    case JOptionPane.YES_OPTION:
                        saveNew();
                        break;
                    case JOptionPane.NO_OPTION:
                        /**
                         * neuen Schlüssel verwerfen
                         */
                        cancelNew();
                        break;
                    case JOptionPane.CANCEL_OPTION:
                        throw new PropertyVetoException("Bla bla bla", evt);
                }   // switch
            }
            else
            {
                /*
                 * geänderte Daten speichern
                 */
                verwaltung.saveModifiedV();
            }
        }   // if
    }

    /**
     * This class is for controlling action's enable feature by invoking it at EDT.
     */
   private class EnableActions implements Runnable
   {
       boolean enableNew;
       boolean enableCopyDelete;
       boolean enableSaveCancel;

       /**
        * Captures the flags when the task is queued, e.g. the selected row count at that time; run
        * applies them later on the event dispatch thread, in the order the tasks were queued.
        */
       public EnableActions(boolean enableNew, boolean enableCopyDelete, boolean enableSaveCancel) {
           this.enableNew = enableNew;
           this.enableCopyDelete = enableCopyDelete;
           this.enableSaveCancel = enableSaveCancel;
       }

       @Override
       public void run() {SchluesselPanel.this.enableActions(enableNew, enableCopyDelete, enableSaveCancel);}
   }
}
