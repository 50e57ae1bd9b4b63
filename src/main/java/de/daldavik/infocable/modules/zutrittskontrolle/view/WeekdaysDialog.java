/*
 * Runs a modal Swing dialog that lists the weekday sets stored in the ATTWERT and WEEKDAYS tables,
 * lets the user create, rename, re-pattern and delete them, and returns the chosen one to the
 * caller. doModal loads the rows through setModelData and blocks until the dialog is hidden.
 * Toolbar actions and checkbox clicks arrive in actionPerformed, and table selection changes
 * arrive in vetoableChange and valueChanged. Edits stay in the name field and the seven checkboxes
 * until save writes them. Around every programmatic change to the table, the dialog detaches its
 * own selection listeners so that the change does not start prompts or saves.
 */
package de.daldavik.infocable.modules.zutrittskontrolle.view;

import de.daldavik.core.ui.Dialog;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.util.ArrayUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlModule;
import de.daldavik.infocable.modules.zutrittskontrolle.event.AccessControlSupport;
import de.daldavik.infocable.modules.zutrittskontrolle.model.Tage;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;
import de.daldavik.lang.ctrl.table.VetoableListSelectionModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * The dialog is its own listener for toolbar actions, checkbox clicks and the vetoable table
 * selection model, so all user interaction meets in the three interface methods below.
 */
public class WeekdaysDialog extends Dialog implements ActionListener, ListSelectionListener, VetoableChangeListener {

    private static final long serialVersionUID = -2449291532251027238L;

    public static final String KEY_ADD_ICON = "WeekdaysDialog.AddIcon";

    public static final String KEY_NEW_ICON = "WeekdaysDialog.NewIcon";

    public static final String KEY_DELETE_ICON = "WeekdaysDialog.DeleteIcon";

    public static final String KEY_SAVE_ICON = "WeekdaysDialog.SaveIcon";

    public static final String KEY_EDIT_ICON = "WeekdaysDialog.EditIcon";

    public static final String KEY_LOCK_ICON = "WeekdaysDialog.LockIcon";

    protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle("de.daldavik.infocable.modules.zutrittskontrolle.zutrittskontrolle");

    private static final String KEY_CMDCLOSE = "WeekdaysDialogKeyCmdClose";

    private RibbonAction cmdClose;
    private RibbonAction cmdGet;
    private RibbonAction cmdNew;
    private RibbonAction cmdDel;
    private RibbonAction cmdSave;
    private JTable table;
    /**
     * Filters the name field to at most 30 characters and tracks whether the current name is
     * usable; actionPerformed reads its state to decide whether Save may be enabled.
     */
    private WdDocumentFilter tfDocFilter = new WdDocumentFilter(30);
    private JTextField tfName;
    /**
     * Holds the name field's original border, captured lazily by getValidBorder so it can be
     * restored after a red error border.
     */
    private Border defaultBorder;
    /**
     * Seven checkboxes whose array index is the character position in the seven-character DAYS
     * pattern: index i checked writes '1' at position i.
     */
    private JCheckBox[] cbDays = new JCheckBox[7];

    /**
     * Result handed back by doModal; doModal resets it to CANCEL_OPTION before showing, so every
     * way of closing except doGet returns cancel.
     */
    private int returnAction = -1;

    /**
     * @wbp.parser.constructor
     */
    public WeekdaysDialog(Component parent) {
        super(SwingUtilities.getWindowAncestor(parent),
                RESOURCE.getString("bef5ecef-72c9-464a-85c7-0f1e48becf83"),
                "WeekdaysDialog", 400);
        init();
    }

    private void init() {

        // Closing the window only hides it, which ends the modal setVisible call in doModal and
        // keeps the instance reusable with returnAction unchanged.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                setVisible(false);
            }
        });

        JPanel pa = new JPanel(new BorderLayout());
        pa.setBorder(BorderFactory.createEmptyBorder());
        pa.add(createToolBar(), BorderLayout.NORTH);
        pa.add(createContent(), BorderLayout.CENTER);

        // Escape is bound in both the focused and the focused-window input maps, so it triggers
        // cmdClose wherever focus sits inside the dialog.
        InputMap imwf = pa.getInputMap(JComponent.WHEN_FOCUSED);
        InputMap imww = pa.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        imwf.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), KEY_CMDCLOSE);
        imww.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), KEY_CMDCLOSE);
        pa.getActionMap().put(KEY_CMDCLOSE, cmdClose);

        getContentPane().add(pa);
        this.setResizable(false);
        // pack runs after the toolbar and content exist, so the non-resizable window takes the
        // preferred sizes, including the 150 by 250 table viewport.
        this.pack();
    }

    /**
     * Creates the five actions in toolbar order and registers the dialog as the listener on each,
     * so actionPerformed can tell them apart by comparing the event source with these fields.
     */
    private JToolBar createToolBar() {

        JToolBar tb = new JToolBar();
        tb.setFloatable(false);

        AccessControlSupport support = AccessControlModule.getInstance().getSupport();

        cmdClose = new RibbonAction("Close", //$NON-NLS-1$
                IfcaImg.getIcon(IconName.CLOSE, ImgSize.SMALL), //
                IfcaImg.getIcon(IconName.CLOSE, ImgSize.LARGE),
                RESOURCE.getString("0d2172a5-951d-4184-a007-752212d16446"));
        cmdClose.addActionListener(this);
        RibbonButton btn = new RibbonButton(cmdClose);
        // Buttons show only their icons; the localized string passed to each action is the only
        // text attached to it.
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        tb.add(btn);

        // The Get, New, Delete and Save icons come from the access control support under the
        // public KEY_*_ICON constants, while Close uses the shared application icon.
        cmdGet = new RibbonAction("Get", //$NON-NLS-1$
                support.getIcon(KEY_ADD_ICON, ImgSize.SMALL.getSize()),
                support.getIcon(KEY_ADD_ICON, ImgSize.LARGE.getSize()),
                RESOURCE.getString("14401a3a-1209-47a4-9d00-a612227819b8"));
        cmdGet.addActionListener(this);
        btn = new RibbonButton(cmdGet);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        tb.add(btn);

        tb.addSeparator();

        cmdNew = new RibbonAction("New", //$NON-NLS-1$
                support.getIcon(KEY_NEW_ICON, ImgSize.SMALL.getSize()),
                support.getIcon(KEY_NEW_ICON, ImgSize.LARGE.getSize()),
                RESOURCE.getString("0c7b295e-3a7b-4e21-a3bb-bba2a42096c1"));
        cmdNew.addActionListener(this);
        btn = new RibbonButton(cmdNew);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        tb.add(btn);

        cmdDel = new RibbonAction("Delete", //$NON-NLS-1$
                support.getIcon(KEY_DELETE_ICON, ImgSize.SMALL.getSize()),
                support.getIcon(KEY_DELETE_ICON, ImgSize.LARGE.getSize()),
                RESOURCE.getString("89187d84-9938-4594-b325-825e58e5bd93"));
        cmdDel.addActionListener(this);
        btn = new RibbonButton(cmdDel);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        tb.add(btn);

        cmdSave = new RibbonAction("Save", //$NON-NLS-1$
                support.getIcon(KEY_SAVE_ICON, ImgSize.SMALL.getSize()),
                support.getIcon(KEY_SAVE_ICON, ImgSize.LARGE.getSize()),
                RESOURCE.getString("622c1efa-c490-431e-9044-27eaf8410083"));
        cmdSave.addActionListener(this);
        btn = new RibbonButton(cmdSave);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        tb.add(btn);

        return tb;
    }

    /**
     * Builds the single-column list of weekday sets, where every cell holds a TageEx object rather
     * than plain text, so the renderer, comparator and selection code can all read its fields.
     */
    private JScrollPane createTable() {

        DefaultTableModel model = new DefaultTableModel(new Object[] {
                RESOURCE.getString("bef5ecef-72c9-464a-85c7-0f1e48becf83")
        },
                0) {
            private static final long serialVersionUID = 1L;

            // Editing happens only in the panel beside the table, never in the cells.
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };

        AccessControlSupport support = AccessControlModule.getInstance().getSupport();

        table = new JTable(model);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        TableColumn tc = table.getColumnModel().getColumn(0);
        tc.setCellRenderer(new DefaultTableCellRenderer() {
            private static final long serialVersionUID = 1L;

            private final Icon IC_EDIT = support.getIcon(KEY_EDIT_ICON, ImgSize.SMALL.getSize());
            private final Icon IC_LOCK = support.getIcon(KEY_LOCK_ICON, ImgSize.SMALL.getSize());

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                if (value instanceof TageEx) {
                    TageEx tage = (TageEx) value;
                    setText(tage.getName());
                    // The edit icon marks rows that may be changed and deleted (not used by any
                    // period and not fixed); all others get the lock icon.
                    setIcon(!tage.isUsed() && !tage.isFest() ? IC_EDIT : IC_LOCK);
                }
                return this;
            }
        });

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double-click acts as Get only while Get is enabled, which handleTableSelection
                // allows only for rows already stored in the database.
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() > 1 && cmdGet.isEnabled()) {
                    doGet();
                }
            }
        });

        table.setAutoCreateRowSorter(true); // getSortKeys() kann null liefern, deshalb
        // direkt Sortierung setzen:
        table.getRowSorter().toggleSortOrder(0);
        TableRowSorter<? extends TableModel> rowSorter = (TableRowSorter<? extends TableModel>) table.getRowSorter();
        // Orders by RFOLGE, then by name. For example, rfolge 1 "B" against rfolge 2 "A" gives -1,
        // so "B" sorts first; with equal rfolge the names are compared as strings.
        rowSorter.setComparator(0, (TageEx o1, TageEx o2) -> {
            int rc = o1.getRfolge() - o2.getRfolge();
            if (rc == 0) {
                rc = o1.getName().compareTo(o2.getName());
            }
            return rc;
        });

        // Replaces the default selection model so that vetoableChange can block a change of row,
        // for example while a new row is unsaved; both listeners go onto this same model.
        VetoableListSelectionModel vlsm = new VetoableListSelectionModel();
        table.setSelectionModel(vlsm);
        vlsm.addVetoableChangeListener(this);
        vlsm.addListSelectionListener(this);

        JScrollPane sListScroll = new JScrollPane(table);
        sListScroll.setPreferredSize(new Dimension(150, 250));

        return sListScroll;
    }

    private JPanel createContent() {

        JPanel panel = new JPanel(new RiverLayout());
        panel.add(createTable());
        panel.add("vtop hfill", createEditPabel());

        return panel;
    }

    /**
     * Builds the edit area: the name field with its document filter, and a titled group of seven
     * day checkboxes in two columns.
     */
    private JPanel createEditPabel() {

        JPanel panel = new JPanel(new RiverLayout());

        JPanel npanel = new JPanel(new RiverLayout());
        npanel.add(new JLabel(RESOURCE.getString("35159d45-8b40-4ab2-af9e-434ed7667b38")));
        tfName = new JTextField(20);
        ((AbstractDocument) tfName.getDocument()).setDocumentFilter(tfDocFilter);
        npanel.add("tab", tfName);
        panel.add(npanel);

        JPanel cpanel = new JPanel(new RiverLayout());
        cpanel.setBorder(BorderFactory.createTitledBorder(RESOURCE.getString("a85b1e15-206d-4b01-aeaf-37115c2c83a0")));

        // Indices 0 to 3 form the left column and 4 to 6 the right one; the pattern string still
        // follows index order, not screen order.
        cbDays[0] = new JCheckBox(RESOURCE.getString("563aee1a-a349-49ac-a505-c53aadd67b15"));
        cpanel.add(cbDays[0]);
        cbDays[4] = new JCheckBox(RESOURCE.getString("7771fc6e-7bbe-40fc-9694-09695e6a2416"));
        cpanel.add("tab", cbDays[4]);

        cbDays[1] = new JCheckBox(RESOURCE.getString("8d7369fc-c3e5-44f4-9f84-54a5f3db261e"));
        cpanel.add("br", cbDays[1]);
        cbDays[5] = new JCheckBox(RESOURCE.getString("80693440-0678-44a9-9878-d0cb569e892c"));
        cpanel.add("tab", cbDays[5]);

        cbDays[2] = new JCheckBox(RESOURCE.getString("6b9eadf0-7eee-40bd-9b07-534db8eea81c"));
        cpanel.add("br", cbDays[2]);
        cbDays[6] = new JCheckBox(RESOURCE.getString("0e673fe6-4f47-4e66-8352-fe2a054bfec5"));
        cpanel.add("tab", cbDays[6]);

        cbDays[3] = new JCheckBox(RESOURCE.getString("03997cef-e469-4197-b516-93ca8067cbba"));
        cpanel.add("br", cbDays[3]);

        // Each checkbox reports to actionPerformed, which enables Save after a click if the
        // current name is valid.
        for (JCheckBox cbDay: cbDays) {
            cbDay.addActionListener(this);
        }

        panel.add("br hfill", cpanel);

        return panel;
    }



    /**
     * Die Funktion ermöglicht das kontrollierte Setzen der {@link RibbonAction}-Attribute 'enabled'.
     * 
     * @param enableClose {@code true} zum Setzen der Eigenschaft der gleichnamigen {@link RibbonAction}.
     * @param enableGet {@code true} zum Setzen der Eigenschaft der gleichnamigen {@link RibbonAction}.
     * @param enableNew {@code true} zum Setzen der Eigenschaft der gleichnamigen {@link RibbonAction}.
     * @param enableDel {@code true} zum Setzen der Eigenschaft der gleichnamigen {@link RibbonAction}.
     * @param enableSave {@code true} zum Setzen der Eigenschaft der gleichnamigen {@link RibbonAction}.
     */
    private void enableActions(boolean enableClose, boolean enableGet, boolean enableNew, boolean enableDel, boolean enableSave) {
        cmdClose.setEnabled(enableClose);
        cmdGet.setEnabled(enableGet);
        cmdNew.setEnabled(enableNew);
        cmdDel.setEnabled(enableDel);
        cmdSave.setEnabled(enableSave);
    }

    private DefaultTableModel getTableModel() {
        return (DefaultTableModel) table.getModel();
    }

    /**
     * Re-sorts with the comparator set in createTable. This is needed after rows are added or
     * renamed, because the model holds mutable objects whose changes the sorter does not see.
     */
    private void sort() {
        TableRowSorter<? extends TableModel> rowSorter = (TableRowSorter<? extends TableModel>) table.getRowSorter();
        rowSorter.sort();
        table.revalidate();
        table.repaint();
    }

    /**
     * Removes rows from the end backwards so the remaining indices stay valid while deleting.
     */
    private void clearModel() {
        DefaultTableModel model = getTableModel();
        for (int i = model.getRowCount() - 1; i >= 0; i--) {
            model.removeRow(i);
        }
    }

    /**
     * Selects the row whose object equals toSelect by converting the model index to the sorted
     * view index. The list listener is detached so valueChanged does not fire, but
     * handleTableSelection runs at the end in any case, even when no row matched.
     */
    private void setTableSelection(TageEx toSelect) {

        DefaultTableModel model = getTableModel();
        for (int i = 0; i < model.getRowCount(); i++) {
            TageEx tage = (TageEx) model.getValueAt(i, 0);
            if (toSelect.equals(tage)) {
                int row = table.convertRowIndexToView(i);
                VetoableListSelectionModel vlsm = (VetoableListSelectionModel) table.getSelectionModel();
                vlsm.removeListSelectionListener(this);
                table.getSelectionModel().setSelectionInterval(row, row);
                vlsm.addListSelectionListener(this);
                table.scrollRectToVisible(table.getCellRect(row, 0, true));
                break;
            }
        }

        handleTableSelection();
    }


    /**
     * Ermittelt alle Perioden des Hauptaccounts und aller *aktiven* Varianten.
     * 
     * @return Ein SQL-Statement für alle Perioden des Hauptaccounts und aller *aktiven* Varianten.
     * @throws SQLException
     */
    private String getPeriodStmt() throws SQLException {

        // Builds a union query over the main period table and one period table per variant of type
        // PLV. For variants 3 and 7 the result is the base select followed by " union all select
        // PER_ID, WERT_ID from INFOCABLE.PERIOD3T" and the same for PERIOD7T.
        IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();

        // Als erstes die aktiven *Varianten* ermitteln:
        String sql = "select PLV_ID from PVARIANT where PLV_TYP='PLV'";

        // In dieser Variable entwickelt sich das finale SQL-Statement der Methode:
        StringBuilder sb = new StringBuilder("select PER_ID, WERT_ID from INFOCABLE.PERIOD~");

        // Die Perioden aller Varianten an diesem Statement anhängen:
        try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                sb.append(" union all ");
                sb.append("select PER_ID, WERT_ID from INFOCABLE.PERIOD").append(rs.getInt(1)).append("T");
            }
        }

        // The base table name is kept as written; setModelData passes the finished statement
        // through db.prepareSql before running it.
        return sb.toString();
    }

    /**
     * Reloads every weekday set from the database. It selects the first row read (query order) or,
     * when addNew is true, an extra unsaved row appended after loading.
     */
    private void setModelData(boolean addNew) {

        DefaultTableModel model = getTableModel();

        TageEx toSelect = null;

        // Both selection listeners are detached during the reload so that clearing and refilling
        // the model cannot start save prompts or overwrite the edit fields.
        table.getSelectionModel().removeListSelectionListener(this);
        ((VetoableListSelectionModel) table.getSelectionModel()).removeVetoableChangeListener(this);

        clearModel();
        IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
        // The outer join with the period union sets USED to 1 when any period references the
        // weekday set, and distinct collapses the duplicate rows this join can produce. Fixed
        // entries (FEST=1) take their name from LABEL column DE, the others from WERT.
        String sql = "select distinct aw.WERT_ID,aw.RFOLGE, decode(p.PER_ID, null, 0, 1) USED, DAYS, aw.FEST, decode(aw.FEST,1,l.DE,aw.WERT) NAME from LABEL l, (%s) p, WEEKDAYS w, ATTWERT aw, ATTRIBUT a where a.NAME='WEEKDAYS' and a.AT_ID=aw.AT_ID and aw.WERT_ID=w.WERT_ID and aw.WERT_ID=p.WERT_ID(+) and aw.LABEL_ID=l.LABEL_ID(+) order by RFOLGE, NAME"; //$NON-NLS-1$
        try {
            sql = String.format(sql, getPeriodStmt());
            try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(db.prepareSql(sql))) {

                while (rs.next()) {
                    int wert_id = rs.getInt("WERT_ID"); //$NON-NLS-1$
                    int rfolge = rs.getInt("RFOLGE"); //$NON-NLS-1$
                    boolean isUsed = rs.getInt("USED") == 1; //$NON-NLS-1$
                    boolean isFest = rs.getInt("FEST") == 1; //$NON-NLS-1$
                    String days = rs.getString("DAYS"); //$NON-NLS-1$
                    String name = rs.getString("NAME"); //$NON-NLS-1$

                    // Rows from the database get id 0 and their real WERT_ID; only rows made by
                    // addNewRow carry WERT_ID -1, which the rest of the dialog treats as "not yet
                    // stored".
                    TageEx tage = new TageEx(name, 0, wert_id, rfolge);
                    tage.setDays(days);
                    tage.setUsed(isUsed);
                    tage.setFest(isFest);
                    model.addRow(new Object[] {
                            tage
                    });
                    if (toSelect == null) {
                        toSelect = tage;
                    }
                }

                if (addNew) {
                    toSelect = addNewRow();
                }

            }
        } catch (SQLException e) {
            // On an SQL error the rows read so far remain in the table, and sorting and listener
            // reattachment below still run.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
        }
        sort();
        table.getSelectionModel().addListSelectionListener(this);
        ((VetoableListSelectionModel) table.getSelectionModel()).addVetoableChangeListener(this);

        // Selection happens after the listeners are back, so handleTableSelection fills the edit
        // fields and action states for this row.
        if (toSelect != null) {
            setTableSelection(toSelect);
        }
    }

    /**
     * Appends an unsaved row with WERT_ID -1, a localized default name and pattern "0000000".
     * Callers must detach or manage the selection listeners themselves.
     */
    private TageEx addNewRow() {
        DefaultTableModel model = getTableModel();

        TageEx tage = new TageEx(RESOURCE.getString("f3b9b186-d25e-4136-b001-cd0c50b1409d"), -1);
        tage.setDays("0000000"); //$NON-NLS-1$
        tage.setUsed(false);
        tage.setFest(false);
        model.addRow(new Object[] {
                tage
        });
        return tage;

    }

    /**
     * Loads the selected row into the edit fields and sets the actions. Get and New need a stored
     * row, Delete needs a row that is neither fixed nor used, and Save always starts disabled
     * until an edit enables it. With no selection nothing changes.
     */
    private void handleTableSelection() {
        TageEx tage = getTableSelection();
        if (tage != null) {
            setData(tage);

            enableActions(
                    true, //
                    tage.getWertId() != -1, //
                    tage.getWertId() != -1, //
                    !tage.isFest() && !tage.isUsed(),
                    false);
        }
    }

    private void setData(TageEx tage) {

        // Fixed entries are shown read-only: the name field and all checkboxes are disabled.
        boolean enable = !tage.isFest();
        // setText goes through WdDocumentFilter. Because handleValid changes Save only while the
        // field owns focus, loading a row this way normally leaves Save disabled.
        tfName.setText(tage.getName());
        tfName.setEnabled(enable);

        String days = tage.getDays();
        // A null pattern or one shorter than seven characters leaves the checkboxes as they were
        // from the previous row.
        if (days != null && days.length() >= cbDays.length) {
            for (int i = 0; i < cbDays.length; i++) {
                cbDays[i].removeActionListener(this);
                cbDays[i].setSelected(days.charAt(i) == '1');
                cbDays[i].setEnabled(enable);
                cbDays[i].addActionListener(this);
            }
        }
    }

    /**
     * Returns the selected row's object via the model index, because the view is sorted; the
     * bounds check returns null with no selection or an empty table.
     */
    private TageEx getTableSelection() {
        TageEx tage = null;
        int row = table.getSelectedRow();
        int count = table.getRowCount();
        if (count > 0 && row >= 0 && row < count) {
            DefaultTableModel model = getTableModel();
            tage = (TageEx) model.getValueAt(table.convertRowIndexToModel(row), 0);
        }
        return tage;
    }

    /**
     * Ends the dialog with YES_OPTION for a selected row. Pending edits (Save enabled) are saved
     * first, and if saving fails the result becomes CANCEL_OPTION. Without a selection the result
     * is CANCEL_OPTION.
     */
    private void doGet() {
        if (getTableSelection() != null) {
            returnAction = JOptionPane.YES_OPTION;

            if (cmdSave.isEnabled()) {
                if (!save()) {
                    returnAction = JOptionPane.CANCEL_OPTION;
                }
            }
        } else {
            returnAction = JOptionPane.CANCEL_OPTION;
        }
        setVisible(false);
    }

    /**
     * Adds an unsaved row and selects it. Listeners are detached only while adding and sorting, so
     * the vetoable listener is back when setTableSelection changes rows and can still ask about
     * another pending row.
     */
    private void newDay() {
        table.getSelectionModel().removeListSelectionListener(this);
        ((VetoableListSelectionModel) table.getSelectionModel()).removeVetoableChangeListener(this);
        TageEx tage = addNewRow();
        sort();
        table.getSelectionModel().addListSelectionListener(this);
        ((VetoableListSelectionModel) table.getSelectionModel()).addVetoableChangeListener(this);
        setTableSelection(tage);
    }

    /**
     * Writes the edit fields for the selected row and returns false only when the database write
     * fails. On success the row object is updated in place, re-sorted, reselected and announced to
     * the WeekdaysListeners.
     */
    private boolean save() {
        boolean bRet = true;
        TageEx tage = getTableSelection();
        if (tage != null) {

            // Builds an SQL string literal by doubling single quotes: O'Neil becomes 'O''Neil'.
            String wert = "'" + tfName.getText().replaceAll("'", "''") + "'";
            StringBuilder sb = new StringBuilder();
            // The pattern comes from the checkboxes in index order; for example, boxes 0 and 4
            // checked give "1000100".
            for (JCheckBox cbDay: cbDays) {
                sb.append(cbDay.isSelected() ? '1' : '0');
            }
            // WERT_ID -1 marks a row created by addNewRow that has never been stored, so it needs
            // an insert; every other row is updated.
            if (tage.getWertId() == -1) {
                bRet = insert(tage, wert, sb.toString());
            } else {
                bRet = update(tage, wert, sb.toString());
            }

            if (bRet) {
                tage.setName(tfName.getText());
                tage.setDays(sb.toString());

                sort();
                setTableSelection(tage);
                fireWeekdaysChanged();
            }
        }
        return bRet;
    }

    /**
     * Stores a new weekday set as an ATTWERT row under the WEEKDAYS attribute plus a WEEKDAYS row
     * with its pattern. Both happen in one transaction, and only on success does the row object
     * receive its new WERT_ID.
     */
    private boolean insert(TageEx tage, String wert, String days) {

        IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
        String sql = "insert into ATTWERT (WERT_ID,AT_ID,WERT,RFOLGE,FEST) select %d, AT_ID, %s, %d, 0 from ATTRIBUT where NAME='WEEKDAYS'";

        // A key that is not positive makes the method return false without touching the database.
        long wert_id = db.getPrimaryKey("ATTWERT"); //$NON-NLS-1$

        boolean bRet = wert_id > 0;

        if (bRet) {
            // Committing before starting a new transaction closes any open work, so the rollback
            // below can only undo these two inserts.
            db.commitTransaction();
            db.startTransaction();

            try {
                // The RFOLGE of the new entry is taken from the row object; FEST is always 0, so
                // sets created here are never fixed.
                sql = String.format(sql, wert_id, wert, tage.getRfolge());
                db.execute(sql);

                if (bRet) {
                    // substring(0, 7) requires a pattern of at least seven characters, which save
                    // always supplies from the seven checkboxes.
                    sql = String.format("insert into WEEKDAYS (WERT_ID, DAYS) values (%d,'%s')", wert_id, days.substring(0, 7));
                    db.execute(sql);
                }

            } catch (SQLException e) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
                bRet = false;
            }

            if (bRet) {
                db.commitTransaction();
                tage.setWert_id((int) wert_id);
            } else {
                db.rollbackTransaction();
            }
        }

        return bRet;
    }

    /**
     * Changes the name in ATTWERT and the pattern in WEEKDAYS in one transaction and commits only
     * if both statements succeed; any SQL error rolls back both and returns false.
     */
    private boolean update(TageEx tage, String wert, String days) {

        boolean bRet = true;
        IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();

        String sql = String.format("update ATTWERT set WERT=%s where WERT_ID=%d", wert, tage.getWertId()); //$NON-NLS-1$
        db.commitTransaction();
        db.startTransaction();
        try {

            db.execute(sql);

            sql = String.format("update WEEKDAYS set DAYS='%s' where WERT_ID=%d", days.substring(0, 7), tage.getWertId()); //$NON-NLS-1$
            db.execute(sql);
        } catch (SQLException e) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
            bRet = false;
        }

        if (bRet) {
            db.commitTransaction();
        } else {
            db.rollbackTransaction();
        }

        return bRet;
    }

    /**
     * Löscht den in der Tabelle selektierten Tag.
     */
    private void delete() {

        TageEx tage = getTableSelection();
        if (tage != null) {
            boolean bRet = true;
            boolean bExists;
            // Rows never stored are simply removed from the table, with no confirmation and no
            // database call; stored rows require a yes from the user first.
            if ((bExists = tage.getWertId() != -1)) {
                String msg = String.format(RESOURCE.getString("2a812ddd-904a-40d9-8b39-4701419645a7"), tage.getName()); //$NON-NLS-1$
                int answer = //
                        JOptionPane.showConfirmDialog(this, //
                                msg, //
                                RESOURCE.getString("ef17c4b0-2b34-41c7-9191-8effa5930d98"), //$NON-NLS-1$
                                JOptionPane.YES_NO_OPTION, //
                                JOptionPane.QUESTION_MESSAGE);

                if (answer == JOptionPane.YES_OPTION) {

                    IfcaDatabase db = AccessControlModule.getInstance().getSupport().getDatabase();
                    // Only the ATTWERT row is deleted by this statement, inside its own
                    // transaction after pending work is committed.
                    String sql = String.format("delete ATTWERT where WERT_ID=%d", tage.getWertId()); //$NON-NLS-1$
                    db.commitTransaction();
                    db.startTransaction();
                    try {
                        db.execute(sql);
                    } catch (SQLException e) {
                        bRet = false;
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
                    }

                    if (bRet) {
                        db.commitTransaction();
                    } else {
                        db.rollbackTransaction();
                    }

                } else {
                    // Nichts zu tun, man hat NEIN gewählt.
                    bRet = false;
                }
            }

            // A "no" answer or a failed delete keeps the row. Listeners are told only when a
            // stored row was actually removed.
            if (bRet) {
                deleteRow();
                if (bExists)
                    fireWeekdaysChanged();
            }

        }

    }

    /**
     * Removes the selected view row from the model and moves the selection to the same view
     * position, clamped to the last row. For example, after removing view row 4 of 5, row 4 no
     * longer exists, so row 3 is selected.
     */
    private void deleteRow() {
        int row = table.getSelectedRow();
        if (row >= 0) {
            DefaultTableModel model = getTableModel();
            model.removeRow(table.convertRowIndexToModel(row));
            changeSelection(row);
        }
    }

    private void changeSelection(int row) {

        DefaultTableModel model = getTableModel();
        if (model.getColumnCount() > 0) {
            if (row >= model.getRowCount()) {
                row = model.getRowCount() - 1;
            }
            table.getSelectionModel().setSelectionInterval(row, row);

        } else {
            handleTableSelection();
        }
    }

    /**
     * Shows the dialog modally, which blocks until it is hidden. The data is reloaded on every
     * call, so a reused instance sees the current database state. The return value is YES_OPTION
     * only when doGet accepted a selection.
     */
    public int doModal(boolean addNew) {
        setModal(true);
        returnAction = JOptionPane.CANCEL_OPTION;
        setModelData(addNew);
        this.setVisible(true);
        return returnAction;
    }

    /**
     * Returns a plain Tage copy of the selected stored row, with id 0, or null when nothing is
     * selected or the selection is an unsaved new row.
     */
    public Tage getSelection() {
        Tage tage = null;
        TageEx tex = getTableSelection();
        if (tex != null && tex.getWertId() != -1) {
            tage = new Tage(tex.getName(), 0, tex.getWertId(), tex.getRfolge());
        }
        return tage;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        Object o = e.getSource();
        // Sources are compared by identity with the action fields; anything not matched is checked
        // against the checkboxes.
        if (o.equals(cmdClose)) {
            returnAction = JOptionPane.CANCEL_OPTION;
            setVisible(false);

        } else if (o.equals(cmdGet)) {
            doGet();

        } else if (o.equals(cmdNew)) {
            newDay();

        } else if (o.equals(cmdDel)) {
            delete();

        } else if (o.equals(cmdSave)) {
            save();

        } else {
            // Eine Änderung an den Wochentag-Checkboxen aktiviert den Speichern-Button:
            for (JCheckBox cbDay: cbDays) {
                if (o.equals(cbDay)) {
                    // A checkbox change counts as an edit, but Save is only enabled if the current
                    // name passed the filter's last validation.
                    cmdSave.setEnabled(tfDocFilter.isValid());
                    return;
                }
            }
        }
    }

    /**
     * 
     * {@link DocumentFilter} für das Textfeld Wochentag auf ihre Gültigkeit hin zu überprüfen und die void
     * Wochentage ggf.
     * farblich zu markieren. Es findet kein Zeichenfilter statt.
     *
     */
    private class WdDocumentFilter extends DocumentFilter {

        /**
         * Maximum document length; inserts or replacements that would exceed it are dropped as a
         * whole rather than truncated.
         */
        private int maxSize;

        /**
         * Result of the last validation, read by actionPerformed to decide whether a checkbox
         * click may enable Save.
         */
        private boolean valid = true;

        public WdDocumentFilter(int maxSize) {
            this.maxSize = maxSize;
        }

        @Override
        public void insertString(DocumentFilter.FilterBypass fb, int offs, String str, AttributeSet a) throws BadLocationException {

            // A rejected insert still runs handleValid, so the border and Save state always
            // reflect the text as it now stands.
            if (fb.getDocument().getLength() + str.length() <= maxSize) {
                super.insertString(fb, offs, str, a);
            }

            handleValid(fb);
        }

        @Override
        public void replace(DocumentFilter.FilterBypass fb, int offs, int length, String str, AttributeSet a)
                throws BadLocationException {

            // The length after the change is current length plus new text minus replaced text: 28
            // + 4 - 2 = 30 is accepted, while 28 + 5 - 2 = 31 is dropped.
            if (fb.getDocument().getLength() + str.length() - length <= maxSize) {
                super.replace(fb, offs, length, str, a);
            }

            handleValid(fb);
        }

        @Override
        public void remove(DocumentFilter.FilterBypass fb, int offset, int length) throws BadLocationException {
            super.remove(fb, offset, length);

            handleValid(fb);
        }

        /**
         * @return Den aktuellen Status des gemanagten Wochentag-Textfeldes.
         */
        public boolean isValid() {
            return valid;
        }

        /**
         * Diese Methode stellt im Wesentlichen sicher, dass keine 2 Wochentage (ohne Festtage) den selben
         * Namen haben.
         * 
         * @param fb {@link DocumentFilter.FilterBypass}
         */
        private void handleValid(DocumentFilter.FilterBypass fb) {

            // Checks the name against the current table contents, so the result depends on which
            // row is selected at the moment of the edit.
            DefaultTableModel model = getTableModel();
            TageEx sel = getTableSelection();

            // An empty name is always invalid.
            valid = fb.getDocument().getLength() > 0;

            if (valid) {
                try {
                    String text = fb.getDocument().getText(0, fb.getDocument().getLength());
                    // A name is invalid when any other row has exactly the same text; the
                    // comparison is case-sensitive and the selected row itself is skipped.
                    for (int i = 0; valid && i < model.getRowCount(); i++) {
                        TageEx tage = (TageEx) model.getValueAt(i, 0);
                        if (!tage.equals(sel) && tage.getName().equals(text)) {
                            valid = false;
                        }
                    }

                    // Save is touched only for user typing in the focused field. This keeps
                    // programmatic setText calls from setData from enabling Save, and a name equal
                    // to the stored one does not count as a change.
                    if (tfName.isFocusOwner()) {
                        // Speichern nur bei gültigem und geändertem Namen.
                        boolean enableSave = valid && !text.equals(sel.getName());

                        cmdSave.setEnabled(enableSave);
                    }

                } catch (BadLocationException e) {
                    valid = false;
                }
            }
            // Invalid names show a localized tooltip and a red border; valid ones clear the
            // tooltip and get back the original border.
            tfName.setToolTipText(valid ? "" : RESOURCE.getString("a596acde-8e0f-430d-9a13-67870a3d1888"));
            tfName.setBorder(getValidBorder());
        }

        /**
         * @return Das Border des Textfelds im aktuellen Status (vorgesehener Hintergrund oder Fehler).
         */
        private Border getValidBorder() {
            // The first border seen is taken as the default, so it must be captured before any red
            // border has been set.
            if (Objects.isNull(defaultBorder))
                defaultBorder = tfName.getBorder();

            if (valid) {
                return defaultBorder;
            }
            return new LineBorder(Color.red);
        }

    }


    /**
     * Runs before the selection moves. If the current row is unsaved, the user chooses to save it,
     * discard it or stay; staying throws the veto that keeps the selection. Pending edits on a
     * stored row are saved automatically before the switch.
     */
    @Override
    public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
        int row = table.getSelectedRow();
        // A click on the row that is already selected changes nothing, so no prompt appears.
        if (row != (int) evt.getNewValue()) {
            TageEx tage = getTableSelection();
            if (tage != null && tage.getWertId() == -1) {
                // Neuer, noch nicht gespeicherter Wochentag: speichern, verwerfen oder Wechsel abbrechen.
                int answer = //
                        JOptionPane.showConfirmDialog(this, //
                                RESOURCE.getString("c34a14a1-6397-4ef5-971f-8f319c21f521"),
                                RESOURCE.getString("196429a2-491d-40b4-bccf-b3af74d48df8"), //$NON-NLS-1$
                                JOptionPane.YES_NO_CANCEL_OPTION, //
                                JOptionPane.QUESTION_MESSAGE);
                switch (answer) {
                case JOptionPane.YES_OPTION:
                    save();
                    break;
                case JOptionPane.NO_OPTION:
                    deleteRow();
                    break;
                case JOptionPane.CANCEL_OPTION:
                    throw new PropertyVetoException("Bla bla bla", evt);
                // Closing the confirmation without an answer lets the switch proceed and leaves
                // the unsaved row in the table.
                default:
                    break;
                }
            } else if (cmdSave.isEnabled()) {
                save();
            }
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // While the selection is still being adjusted, only Close and New stay enabled; the final
        // event restores the states for the selected row.
        if (!e.getValueIsAdjusting()) {
            handleTableSelection();
        } else {
            enableActions(true, false, true, false, false);
        }

    }

    /**
     * Table row object that adds to Tage the seven-character day pattern, whether any period uses
     * the set, and whether it is a fixed entry. The last two flags come only from the database
     * query, and addNewRow sets both to false.
     */
    private class TageEx extends Tage {
        private String days;
        private boolean used;
        private boolean fest;

        /**
         * @param name
         * @param id
         * @param wert_id
         * @param rfolge
         */
        public TageEx(String name, int id, int wert_id, int rfolge) {
            super(name, id, wert_id, rfolge);
        }

        /**
         * @param name
         * @param wert_id
         */
        public TageEx(String name, int wert_id) {
            super(name, wert_id);
        }

        /**
         * @return the used
         */
        public boolean isUsed() {
            return used;
        }

        /**
         * @param used the used to set
         */
        public void setUsed(boolean used) {
            this.used = used;
        }

        /**
         * @return the days
         */
        public String getDays() {
            return days;
        }

        /**
         * @param days the days to set
         */
        public void setDays(String days) {
            this.days = days;
        }

        /**
         * @return the fest
         */
        public boolean isFest() {
            return fest;
        }

        /**
         * @param fest the fest to set
         */
        public void setFest(boolean fest) {
            this.fest = fest;
        }
    }

    public static interface WeekdaysListener {

        void weekdaysChanged();
    }

    /**
     * Created on first registration; the null check in each method keeps the dialog working when
     * no listener was ever added.
     */
    private Collection<WeekdaysListener> listener = null;

    public void addWeekdaysListener(WeekdaysListener l) {
        if (listener == null)
            listener = new ArrayList<>(2);

        // A listener registered twice is stored and notified once.
        if (!listener.contains(l))
            listener.add(l);
    }

    public void removeWeekdaysListener(WeekdaysListener l) {
        if (listener != null)
            listener.remove(l);
    }

    /**
     * Called after a successful save and after a stored row is deleted; it loops over the array
     * built by ArrayUtil.toArray rather than over the collection itself.
     */
    public void fireWeekdaysChanged() {
        if (listener != null) {
            for (WeekdaysListener l: ArrayUtil.toArray(listener, WeekdaysListener.class)) {
                l.weekdaysChanged();
            }
        }
    }

}
