/*
 * Shows two sides of connections in a modal dialog and lets the user assign connections of one
 * side to ports of the other, copy them, create new ones, or undo these assignments. Each side has
 * a read-only upper reference table and an editable lower working table. initModel fills all four
 * tables. The action buttons reach shiftSwg, copySwg, newSwg and removeSwg through
 * actionPerformed; these rewrite the SwgAs objects in the working tables (name, swg_id_neu,
 * swg_action) and the marker columns, and each ends in enableOKButton. A negative swg_id_neu marks
 * a new connection numbered by countNewSwg, and a positive one points at an existing connection of
 * the other side. After doModal returns 0, getConnections hands the working-table objects back,
 * while column widths and the split position persist in appData.
 */
package de.daldavik.infocable.modules.connections.patch_as.view;

import de.daldavik.core.app.DefaultAppData;
import de.daldavik.core.ui.Dialog;
import de.daldavik.core.ui.layout.VerticalFlowLayout;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.connect.db.ConnectionStatements;
import de.daldavik.infocable.modules.connections.connect.model.SwgAction;
import de.daldavik.infocable.modules.connections.gui.util.CancelButton;
import de.daldavik.infocable.modules.connections.patch_as.PatchAs;
import de.daldavik.infocable.modules.connections.patch_as.model.SwgAs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Serves as the single ActionListener for OK, Cancel, the checkbox and all six ribbon actions;
 * actionPerformed tells them apart by event source.
 */
public class VereinigenDialogAs extends Dialog implements ActionListener {

    private static final long serialVersionUID = 6604823217744300220L;

    /**
     * Every visible text is read from this bundle by key, so a missing key fails while the dialog
     * is being built.
     */
    protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(PatchAs.class.getName()) + "/patchas");

    private static final String KEY_DEVIDERLOCATION = "SplitDividerLocation";

    /**
     * One stored width per column position, shared by all four tables, so resizing a column in any
     * table changes the same key.
     */
    private static final String TABLEWIDTHCOL1 = "TableWidthCol1";
    private static final String TABLEWIDTHCOL2 = "TableWidthCol2";
    private static final String TABLEWIDTHCOL3 = "TableWidthCol3";
    private static final String TABLEWIDTHCOL4 = "TableWidthCol4";

    private static final String DIALOGBRANCH = "patchen/vereinigenDialog";

    /**
     * Column positions in every table model; each row array built in this class fills them in this
     * order.
     */
    private static final int INDEX_POINAME = 0;
    private static final int INDEX_SWG_DATA = 1;
    private static final int INDEX_POINAME_HINTEN = 2;
    private static final int INDEX_ACTION = 3;

    /**
     * Columns are looked up by header value through JTable.getColumn, so these four values must
     * differ from each other, or a lookup would return the first column with an equal header.
     */
    private final Object[] headers = new Object[]{RESOURCE.getString("dee7bdc7-4059-49d5-9f39-21980e87f377"),
        RESOURCE.getString("91741798-1029-41ad-a27b-65c4b1e0f3be"), RESOURCE.getString("53728b96-139b-4121-b096-8f115af138d8"),
        ""};

    /**
     * Stays -1 unless OK is pressed, which sets 0; doModal returns it.
     */
    private int returnAction = -1;

    private RibbonAction cmdShiftLeft;
    private RibbonAction cmdShiftRight;
    private RibbonAction cmdMinus;
    private RibbonAction cmdShiftLeftPlus;
    private RibbonAction cmdShiftRightPlus;
    private RibbonAction cmdPlus;

    /**
     * Index 0 and 1 are the two sides; the working tables hold SwgAs objects in the data column
     * and their selection drives every action.
     */
    private final JTable[] tableRO = new JTable[2];
    private final JTable[] tableWK = new JTable[2];

    private JCheckBox cbExtra;

    private JPanel pActionPanel;
    private JPanel pExtra;
    private JPanel pTopPanel;
    private JPanel bBottonPanel;

    protected JButton btnOK;
    protected CancelButton btnCancel;

    /**
     * Highest number used for a negative new-connection id; initModel resets it, newSwg raises it
     * and getDelList lowers it when new connections are removed.
     */
    private int countNewSwg;
    /**
     * Number of distinct ppv ids that enableOKButton must find before OK is enabled; set by
     * initModel.
     */
    private int countPpv;

    /**
     * appData must be assigned before init, because building the tables reads stored column widths
     * and the divider position from it.
     */
    public VereinigenDialogAs(Component parent) {
        super(SwingUtilities.getWindowAncestor(parent), RESOURCE.getString("72e4d3bb-3bf6-44f3-bcc5-941dd5f8ab49"), "VereinigenDialog", 500);
        appData = new DefaultAppData(DIALOGBRANCH);
        init();
    }

    private void init() {
        // Closing the window only hides it, so doModal returns with returnAction still -1 and the
        // tables and their SwgAs objects stay readable.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                setVisible(false);
            }
        });
        JPanel pa = new JPanel(new BorderLayout(0, 5));
        pa.add(createTableSplit(), BorderLayout.CENTER);
        pa.add(createButtonPanel(), BorderLayout.SOUTH);

        // Needs all four tables, so it must run after createTableSplit has built them.
        createTableColumnListeners();

        getContentPane().add(pa);
        pack();
    }

    private JSplitPane createTableSplit() {
        // The top panel is built first; its spacer reads pActionPanel, which stays null until
        // createBottomTables assigns it in the same expression.
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, pTopPanel = createTopTables(), bBottonPanel = createBottomTables());
        split.setBorder(new EmptyBorder(5, 5, 5, 5));
        // Every divider move is written to appData; since the listener is added before the stored
        // location is restored, restoring also writes the value back.
        split.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, (PropertyChangeEvent evt) -> {
            JSplitPane split1 = (JSplitPane) evt.getSource();
            appData.setInt(KEY_DEVIDERLOCATION, split1.getDividerLocation());
        });
        // Falls back to 140 pixels when nothing is stored yet.
        int divLoc = appData.getInt(KEY_DEVIDERLOCATION, 140);
        split.setDividerLocation(divLoc);
        return split;
    }

    /**
     * Builds the reference table of one side: the model refuses edits, isCellSelected always
     * answers false and the table takes no focus, so its rows are never shown as selected.
     */
    private JScrollPane createTopTable(int seite) {
        DefaultTableModel model = new DefaultTableModel(headers, 0) {

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

            private static final long serialVersionUID = 1L;
        };
        tableRO[seite] = new JTable(model) {

            @Override
            public boolean isCellSelected(int row, int column) {
                return false;
            }

            private static final long serialVersionUID = 1L;
        };
        tableRO[seite].setFocusable(false);
        setTableColumnsWidth(tableRO[seite]);
        return new JScrollPane(tableRO[seite]);
    }

    private JPanel createTopTables() {
        JPanel panel = new JPanel(new VereinigenLayout());
        panel.setBorder(BorderFactory.createTitledBorder(RESOURCE.getString("3b0deb82-623d-4e0c-a8d4-e42bb37dac3a")));
        panel.add(createTopTable(0));
        // Spacer between the two top tables whose preferred width copies the current size of the
        // action panel below, so the top tables line up with the bottom ones; before the first
        // layout that size has zero width, which is why setVisible lays the top panel out again.
        JPanel dummy = new JPanel() {
            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                if (pActionPanel != null) {
                    Dimension d = pActionPanel.getSize();
                    dim.width = d.width;
                }
                return dim;
            }
            private static final long serialVersionUID = 1L;
        };
        panel.add(dummy);
        panel.add(createTopTable(1));
        return panel;
    }

    /**
     * Working table of one side; cells are not editable, but rows can be selected, and that
     * selection is what the action methods read.
     */
    private JComponent createBottomTable(int seite) {
        DefaultTableModel model = new DefaultTableModel(headers, 0) {

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

            private static final long serialVersionUID = 1L;
        };
        tableWK[seite] = new JTable(model);
        setTableColumnsWidth(tableWK[seite]);
        return new JScrollPane(tableWK[seite]);
    }

    private JPanel createBottomTables() {
        JPanel panel = new JPanel(new VereinigenLayout());
        panel.setBorder(BorderFactory.createTitledBorder(RESOURCE.getString("40bced2d-e999-41cd-958c-e9dac1b6c8c2")));
        panel.add(createBottomTable(0));
        panel.add(pActionPanel = createActionsPanel());
        panel.add(createBottomTable(1));
        return panel;
    }

    /**
     * Applies the stored widths, defaulting to 180, 180, 50 and 30, and gives each column its own
     * renderer instance.
     */
    private void setTableColumnsWidth(JTable table) {
        TableColumn column = table.getColumn(headers[INDEX_POINAME]);
        int colWidth = appData.getInt(TABLEWIDTHCOL1, 180);
        column.setPreferredWidth(colWidth);
        column.setCellRenderer(new ColumnTableCellRenderer());
        column = table.getColumn(headers[INDEX_SWG_DATA]);
        colWidth = appData.getInt(TABLEWIDTHCOL2, 180);
        column.setPreferredWidth(colWidth);
        column.setCellRenderer(new ColumnTableCellRenderer());
        column = table.getColumn(headers[INDEX_POINAME_HINTEN]);
        colWidth = appData.getInt(TABLEWIDTHCOL3, 50);
        column.setPreferredWidth(colWidth);
        column.setCellRenderer(new ColumnTableCellRenderer());
        column = table.getColumn(headers[INDEX_ACTION]);
        colWidth = appData.getInt(TABLEWIDTHCOL4, 30);
        column.setPreferredWidth(colWidth);
        column.setCellRenderer(new ColumnTableCellRenderer());
    }

    /**
     * Gathers the tables in the fixed order RO0, RO1, WK0, WK1 and wires the header of each.
     */
    private void createTableColumnListeners() {
        JTable[] allTables = new JTable[4];
        allTables[0] = tableRO[0];
        allTables[1] = tableRO[1];
        allTables[2] = tableWK[0];
        allTables[3] = tableWK[1];

        for (int i = 0; i < allTables.length; i++) {
            createTableColumnListeners(allTables, i);
        }
    }

    /**
     * Builds one width listener per column for the table at index, aimed at the other three
     * tables; the copy loop skips index, so index 2 yields RO0, RO1, WK1. These listeners are
     * attached only while the mouse is pressed on this table's header, so widths set on the other
     * tables do not echo back.
     */
    private void createTableColumnListeners(JTable[] allTables, int index) {
        TableColumnPropertyChangeListener[] pcls = new TableColumnPropertyChangeListener[headers.length];
        JTable[] tables = new JTable[allTables.length - 1];
        for (int i = 0, j = 0; i < allTables.length && j < tables.length; i++) {
            if (i != index) {
                tables[j++] = allTables[i];
            }
        }
        for (int i = 0; i < pcls.length; i++) {
            pcls[i] = new TableColumnPropertyChangeListener(tables, i);
        }
        TableHeaderMouseAdapter thma = new TableHeaderMouseAdapter(allTables[index], pcls);
        allTables[index].getTableHeader().addMouseListener(thma);
    }

    /**
     * The first bordered group holds shift left, shift right and minus, which are always enabled;
     * below the checkbox, the second group holds the two shift-plus actions and plus, which
     * setActionsEnabled ties to the checkbox. Each button sits in its own non-floatable toolbar.
     */
    private JPanel createActionsPanel() {
        JPanel panel = new JPanel(new VerticalFlowLayout());
        JPanel dPanel = new JPanel(new VerticalFlowLayout());
        dPanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        String tt = RESOURCE.getString("790653bd-95b4-47c1-9c7d-8a6503ec3b35");
        cmdShiftLeft = new RibbonAction("ShiftLeft", ImgUtil.createIcon("left_blue.gif", ImgSize.SMALL.getSize()),
                ImgUtil.createIcon("left_blue.gif", ImgSize.LARGE.getSize()), tt);
        cmdShiftLeft.addActionListener(this);
        RibbonButton btn = new RibbonButton(cmdShiftLeft);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        JToolBar tb = new JToolBar();
        tb.setFloatable(false);
        tb.add(btn);
        dPanel.add(tb);

        tt = RESOURCE.getString("f2a496a6-b05d-443b-bca3-0fb954858673");
        cmdShiftRight = new RibbonAction("ShiftRight", ImgUtil.createIcon("right_blue.gif", ImgSize.SMALL.getSize()),
                ImgUtil.createIcon("right_blue.gif", ImgSize.LARGE.getSize()), tt);

        cmdShiftRight.addActionListener(this);
        btn = new RibbonButton(cmdShiftRight);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        tb = new JToolBar();
        tb.setFloatable(false);
        tb.add(btn);
        dPanel.add(tb);

        tt = RESOURCE.getString("aa6cf1b5-dfb3-4821-8cd1-e7f565e5605f");
        cmdMinus = new RibbonAction("Minus", ImgUtil.createIcon("minus_red.gif", ImgSize.SMALL.getSize()),
                ImgUtil.createIcon("minus_red.gif", ImgSize.LARGE.getSize()), tt);
        cmdMinus.addActionListener(this);
        btn = new RibbonButton(cmdMinus);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        tb = new JToolBar();
        tb.setFloatable(false);
        tb.add(btn);
        dPanel.add(tb);

        panel.add(dPanel);
        cbExtra = new JCheckBox();

        cbExtra.addActionListener(this);
        cbExtra.setSelected(false);
        panel.add(cbExtra);
        pExtra = new JPanel(new VerticalFlowLayout());
        pExtra.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        tt = RESOURCE.getString("4c3d6753-6455-49c9-a225-fcdeb2ab0c9f");
        cmdShiftLeftPlus = new RibbonAction("ShiftLeftPlus", ImgUtil.createIcon("left_plus_blue.gif", ImgSize.SMALL.getSize()),
                ImgUtil.createIcon("left_plus_blue.gif", ImgSize.LARGE.getSize()), tt);
        cmdShiftLeftPlus.addActionListener(this);
        btn = new RibbonButton(cmdShiftLeftPlus);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        tb = new JToolBar();
        tb.setFloatable(false);
        tb.add(btn);
        pExtra.add(tb);

        tt = RESOURCE.getString("168aaf47-5659-4dba-9436-a13f3d21d313");
        cmdShiftRightPlus = new RibbonAction("ShiftRightPlus", ImgUtil.createIcon("right_plus_blue.gif", ImgSize.SMALL.getSize()),
                ImgUtil.createIcon("right_plus_blue.gif", ImgSize.LARGE.getSize()), tt);
        cmdShiftRightPlus.addActionListener(this);
        btn = new RibbonButton(cmdShiftRightPlus);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        tb = new JToolBar();
        tb.setFloatable(false);
        tb.add(btn);
        pExtra.add(tb);

        tt = RESOURCE.getString("ad4a143a-6fc3-47e2-94e0-9b918c2a88a7");
        cmdPlus = new RibbonAction("Plus", ImgUtil.createIcon("plus_blue.gif", ImgSize.SMALL.getSize()),
                ImgUtil.createIcon("plus_blue.gif", ImgSize.LARGE.getSize()), tt);
        cmdPlus.addActionListener(this);
        btn = new RibbonButton(cmdPlus);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        tb = new JToolBar();
        tb.setFloatable(false);
        tb.add(btn);
        pExtra.add(tb);
        panel.add(pExtra);
        // The checkbox starts unselected, so the second group starts disabled.
        setActionsEnabled(cbExtra.isSelected());
        return panel;
    }

    /**
     * OK starts disabled and only enableOKButton turns it on, which first happens after a shift,
     * copy, new or remove action.
     */
    private JPanel createButtonPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.CENTER, 150, 0));
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        // OK's preferred width copies Cancel's so both buttons are equally wide; the null check
        // covers a size query before btnCancel is assigned.
        btnOK = new JButton(RESOURCE.getString("f608ac4b-23b1-4837-bbb2-283ecbf9426c")) {

            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                if (btnCancel != null) {
                    dim.width = btnCancel.getPreferredSize().width;
                }
                return dim;
            }

            private static final long serialVersionUID = 1L;
        };

        btnOK.addActionListener(this);
        btnOK.setEnabled(false);
        panel.add(btnOK);
        btnCancel = new CancelButton(RESOURCE.getString("ffac689f-8374-45f4-a36d-9afdb42f2fd7"));
        btnCancel.addActionListener(this);
        panel.add(btnCancel);
        return panel;
    }

    /**
     * The timer is scheduled before the super call because for a modal dialog
     * super.setVisible(true) blocks until the dialog is hidden. About 20 ms later the top panel is
     * laid out again, when the action panel has a size the spacer can copy, and the timer cancels
     * itself after this single run.
     */
    @Override
    public void setVisible(boolean b) {
        Timer t = new Timer();
        t.schedule(new TimerTask() {

            @Override
            public void run() {
                pTopPanel.revalidate();
                pTopPanel.repaint();
                t.cancel();
            }
        }, 20);
        super.setVisible(b);
    }

    /**
     * Blocks until OK, Cancel or window closing hides the dialog, and returns 0 only after OK.
     */
    @Override
    public int doModal() {
        setModal(true);
        setVisible(true);
        return returnAction;
    }

    /**
     * Adds the row for entry index of swgListe to model and returns that entry's port id, which
     * the caller passes back as poiIdMerke for the next entry. The port name is therefore shown
     * only on the first row of a run on the same port: ports 5, 5, 7 show a name on rows one and
     * three.
     */
    private long addRow(List<NetObject> swgListe, List<NetObject> swgTmpListe, DefaultTableModel model, long poiIdMerke, int seite, int index) {
        NetObject no = swgListe.get(index);
        long swgId = no.getId();
        String[] poiNameH = new String[1];
        PortInstance poi = null;
        long poiId = 0;
        String poiName = "";
        if (no instanceof SwgAs) {
            poi = ((SwgAs) no).getPoi();
            if (poi != null) {
                poiName = poi.getName();
            }
        }
        if (poi != null) {
            poiId = poi.getId();
        }
        // The rear port name is only looked up for a stored connection (id above 0) on a port;
        // getTransPortName writes it into poiNameH[0].
        if (poi != null && swgId > 0) {
            ConnectionStatements.getTransPortName(poi, swgId, poiNameH);
        } else {
            poiNameH[0] = "";
        }
        // Same port as the previous entry, so the port column of this row stays blank.
        if (poiId == poiIdMerke) {
            poiName = "";
        }
        // Temporary entries on the same port are listed above the entry itself, marked ">>" on
        // side 0 and "<<" on side 1. Each matched entry is removed from swgTmpListe, so it appears
        // once; i is not advanced after a removal because the next entry has moved into position
        // i. Only the first of these rows keeps the port name.
        if (swgTmpListe != null) {
            for (int i = 0; i < swgTmpListe.size();) {
                NetObject no_t = swgTmpListe.get(i);
                PortInstance poi_t = null;
                if (no_t instanceof SwgAs) {
                    poi_t = ((SwgAs) no_t).getPoi();
                }
                if (poi_t != null && poi_t.getId() == poiId) {
                    Object[] row = new Object[4];
                    row[INDEX_POINAME] = poiName;
                    row[INDEX_SWG_DATA] = no_t;
                    row[INDEX_POINAME_HINTEN] = poiNameH[0];
                    if (seite == 0) {
                        row[INDEX_ACTION] = ">>";
                    } else {
                        row[INDEX_ACTION] = "<<";
                    }
                    model.addRow(row);
                    poiName = "";
                    swgTmpListe.remove(i);
                } else {
                    i++;
                }
            }
        }
        // The original name and rear port name are saved into the SwgAs so removeSwg can restore
        // them; the cast assumes every entry is a SwgAs. The reference table stores only the name
        // in the data column, while the working table stores the object that the action methods
        // and getConnections read.
        Object[] row = new Object[4];
        ((SwgAs) no).setSwg_name(no.getName());
        ((SwgAs) no).setPoi_nameH(poiNameH[0]);
        row[INDEX_POINAME] = poiName;
        row[INDEX_SWG_DATA] = model == tableRO[seite].getModel() ? no.getName() : no;
        row[INDEX_POINAME_HINTEN] = poiNameH[0];
        row[INDEX_ACTION] = "";
        model.addRow(row);
        return poiId;
    }

    /**
     * For each side the working table is filled first and then the reference table from the same
     * list; only the reference pass uses swgTmpListe. Rows are appended to whatever the models
     * already hold. Afterwards the caller's swgListe[i] is emptied, the matched swgTmpListe
     * entries have been consumed, and the first working row is selected.
     */
    public void initModel(int countPpv, List<NetObject>[] swgListe, List<NetObject>[] swgTmpListe) {
        this.countPpv = countPpv;
        countNewSwg = 0;
        for (int i = 0; i < 2; i++) {
            DefaultTableModel model = (DefaultTableModel) tableWK[i].getModel();
            long poiIdMerke = 0;
            for (int j = 0; j < swgListe[i].size(); j++) {
                poiIdMerke = addRow(swgListe[i], null, model, poiIdMerke, i, j);
            }
            model = (DefaultTableModel) tableRO[i].getModel();
            poiIdMerke = 0;
            for (int j = 0; j < swgListe[i].size(); j++) {
                poiIdMerke = addRow(swgListe[i], swgTmpListe[i], model, poiIdMerke, i, j);
            }
            swgListe[i].clear();
            tableWK[i].getSelectionModel().setSelectionInterval(0, 0);
        }
    }

    /**
     * Tells whether the checkbox that enables the plus actions is selected.
     */
    public boolean isExtraChecked() {
        return cbExtra.isSelected();
    }

    /**
     * Also updates the plus actions here, because setSelected does not fire the ActionEvent that
     * actionPerformed would react to.
     */
    public void setExtraChecked(boolean set) {
        cbExtra.setSelected(set);
        setActionsEnabled(set);
    }

    /**
     * Returns, per side, the NetObjects of the working table's data column in row order, including
     * rows inserted by copy or new; their action and target id travel inside the SwgAs objects,
     * and values that are not NetObjects are skipped.
     */
    public List<NetObject>[] getConnections() {
        List<NetObject>[] swgListe = new List[2];
        for (int seite = 0; seite < 2; seite++) {
            DefaultTableModel model = (DefaultTableModel) tableWK[seite].getModel();
            swgListe[seite] = new ArrayList<>(2);
            for (int i = 0; i < model.getRowCount(); i++) {
                Object o = model.getValueAt(i, INDEX_SWG_DATA);
                if (o instanceof NetObject) {
                    swgListe[seite].add((NetObject) o);
                }
            }
        }
        return swgListe;
    }

    /**
     * seite is the side whose rows change and 1 - seite supplies the connections, so shift left
     * (0) changes the left table. Nothing happens unless both working tables have a selection, and
     * only source rows with action SWG_DoNothing and a nonzero id are used.
     */
    private void shiftSwg(int seite) {
        if (tableWK[seite].getSelectedRowCount() == 0 || tableWK[(1 - seite)].getSelectedRowCount() == 0) {
            return;
        }
        DefaultTableModel[] model = new DefaultTableModel[2];
        int[][] rows = new int[2][];
        NetObject[] no = new NetObject[2];
        long[] swgId = new long[2];
        model[seite] = (DefaultTableModel) tableWK[seite].getModel();
        model[(1 - seite)] = (DefaultTableModel) tableWK[(1 - seite)].getModel();
        rows[seite] = tableWK[seite].getSelectedRows();
        rows[(1 - seite)] = tableWK[(1 - seite)].getSelectedRows();
        for (int i = 0; i < rows[(1 - seite)].length; i++) {
            int imodel = tableWK[(1 - seite)].convertRowIndexToModel(rows[(1 - seite)][i]);
            no[(1 - seite)] = (NetObject) model[(1 - seite)].getValueAt(imodel, INDEX_SWG_DATA);
            swgId[(1 - seite)] = no[(1 - seite)].getId();
            SwgAction action = ((SwgAs) no[(1 - seite)]).getSwg_action();
            if (SwgAction.SWG_DoNothing.equals(action) && swgId[(1 - seite)] != 0) {
                // One source row: every selected target row on a port takes its name and id.
                // Because the row already carries the id when getPoiSwgIndex searches from the
                // top, a hit on the row itself is ignored; only an earlier row on the same port
                // with that id makes this one "X" with SWG_Loeschen. With rows 2 and 4 on port 5
                // both selected, row 2 gets "N" and row 4 gets "X"; "N" means SWG_Fortsetzen for
                // id 0, SWG_Vereinigen otherwise.
                if (rows[(1 - seite)].length == 1) {
                    for (int j = 0; j < rows[seite].length; j++) {
                        imodel = tableWK[seite].convertRowIndexToModel(rows[seite][j]);
                        no[seite] = (NetObject) model[seite].getValueAt(imodel, INDEX_SWG_DATA);
                        swgId[seite] = no[seite].getId();
                        PortInstance poi = ((SwgAs) no[seite]).getPoi();
                        if (poi != null) {
                            ((SwgAs) no[seite]).setName(no[(1 - seite)].getName());
                            ((SwgAs) no[seite]).setSwg_id_neu(swgId[(1 - seite)]);
                            model[seite].setValueAt("", imodel, INDEX_POINAME_HINTEN);
                            int index;
                            if ((index = getPoiSwgIndex(poi.getId(), swgId[1 - seite], model[seite])) >= 0 && index != imodel) {
                                model[seite].setValueAt("X", imodel, INDEX_ACTION);
                                action = SwgAction.SWG_Loeschen;
                            } else {
                                model[seite].setValueAt("N", imodel, INDEX_ACTION);
                                if (swgId[seite] == 0) {
                                    action = SwgAction.SWG_Fortsetzen;
                                } else {
                                    action = SwgAction.SWG_Vereinigen;
                                }
                            }
                            ((SwgAs) no[seite]).setSwg_action(action);
                        }
                    }
                } else {
                    // Several source rows, one target row, skipped when the target's port already
                    // holds that connection: the first selected source reuses the target row
                    // (SWG_Fortsetzen for id 0, else SWG_FortsetzenLoeschen), and each further one
                    // becomes a new SwgAs with id 0 inserted at imodel + 1. Each insert lands
                    // directly below the target, so sources A, B, C leave the order A, C, B.
                    if (rows[seite].length == 1) {
                        imodel = tableWK[seite].convertRowIndexToModel(rows[seite][0]);
                        no[seite] = (NetObject) model[seite].getValueAt(imodel, INDEX_SWG_DATA);
                        swgId[seite] = no[seite].getId();
                        PortInstance poi = ((SwgAs) no[seite]).getPoi();
                        if (poi != null && getPoiSwgIndex(poi.getId(), swgId[(1 - seite)], model[seite]) < 0) {
                            if (i == 0) {
                                if (swgId[seite] == 0) {
                                    action = SwgAction.SWG_Fortsetzen;
                                } else {
                                    action = SwgAction.SWG_FortsetzenLoeschen;
                                }
                                ((SwgAs) no[seite]).setName(no[(1 - seite)].getName());
                                ((SwgAs) no[seite]).setSwg_action(action);
                                ((SwgAs) no[seite]).setSwg_id_neu(swgId[(1 - seite)]);
                                model[seite].setValueAt("", imodel, INDEX_POINAME_HINTEN);
                                model[seite].setValueAt("N", imodel, INDEX_ACTION);
                            } else {
                                Object[] row = new Object[headers.length];
                                SwgAs swg_neu = new SwgAs(0, no[(1 - seite)].getName());
                                swg_neu.setPoi(((SwgAs) no[seite]).getPoi());
                                swg_neu.setPpv(((SwgAs) no[seite]).getPpv());
                                swg_neu.setSwg_id_neu(swgId[(1 - seite)]);
                                swg_neu.setSwg_action(SwgAction.SWG_FortsetzenLoeschen);
                                row[INDEX_POINAME] = "";
                                row[INDEX_SWG_DATA] = swg_neu;
                                row[INDEX_POINAME_HINTEN] = "";
                                row[INDEX_ACTION] = "N";
                                model[seite].insertRow(imodel + 1, row);
                            }
                        }
                    } else {
                        // Several rows on both sides: source row i is paired with target row i by
                        // selection order. Sources without a partner are skipped, and so is a
                        // source that any target row, on any port, already points to.
                        if (i < rows[seite].length && getSwgIndex(swgId[(1 - seite)], model[seite]) < 0) {
                            imodel = tableWK[seite].convertRowIndexToModel(rows[seite][i]);
                            no[seite] = (NetObject) model[seite].getValueAt(imodel, INDEX_SWG_DATA);
                            swgId[seite] = no[seite].getId();
                            if (swgId[seite] == 0) {
                                action = SwgAction.SWG_Fortsetzen;
                            } else {
                                action = SwgAction.SWG_Vereinigen;
                            }
                            ((SwgAs) no[seite]).setName(no[(1 - seite)].getName());
                            ((SwgAs) no[seite]).setSwg_id_neu(swgId[(1 - seite)]);
                            ((SwgAs) no[seite]).setSwg_action(action);
                            model[seite].setValueAt("", imodel, INDEX_POINAME_HINTEN);
                            model[seite].setValueAt("N", imodel, INDEX_ACTION);
                        }
                    }
                }
            }
        }
        // Each action ends by re-evaluating OK and refreshing the bottom tables.
        enableOKButton();
        bBottonPanel.revalidate();
        bBottonPanel.repaint();
    }

    /**
     * Adds the selected connections of the other side to ports of side seite as continuations;
     * unlike shiftSwg it never sets SWG_Vereinigen or SWG_Loeschen. onePort stays true while every
     * port id matches the previous non-zero one, so ports 5, 5, 7 turn it false at the third row.
     */
    private void copySwg(int seite) {
        DefaultTableModel[] model = new DefaultTableModel[2];
        model[seite] = (DefaultTableModel) tableWK[seite].getModel();
        model[(1 - seite)] = (DefaultTableModel) tableWK[(1 - seite)].getModel();
        boolean onePort = true;
        long[] testIds = new long[]{0, 0};
        for (int i = 0; onePort && i < model[seite].getRowCount(); i++) {
            Object o = model[seite].getValueAt(i, INDEX_SWG_DATA);
            if (o instanceof SwgAs) {
                SwgAs swg = (SwgAs) o;
                PortInstance poi = swg.getPoi();
                testIds[1] = poi == null ? 0 : poi.getId();
                onePort = testIds[0] == 0 || testIds[0] == testIds[1];
                testIds[0] = testIds[1];
            }
        }
        // A target selection is required only when the target table spans more than one port;
        // without one, view row 0 is used. A source selection is always required.
        if ((onePort || tableWK[seite].getSelectedRowCount() != 0) && tableWK[(1 - seite)].getSelectedRowCount() != 0) {
            int[][] rows = new int[2][];
            SwgAs[] swg = new SwgAs[2];
            long[] swgId = new long[2];

            rows[seite] = tableWK[seite].getSelectedRows();
            rows[(1 - seite)] = tableWK[(1 - seite)].getSelectedRows();
            if (rows[seite].length == 0) {
                rows[seite] = new int[1];
                rows[seite][0] = 0;
            }
            // Target rows are processed bottom-up, so inserting below a row never moves the rows
            // still pending, which all lie above it. The source loop also runs bottom-up, so
            // repeated inserts at imodel + 1 keep source order: sources A, B, C insert C, then B
            // above it, then A either reuses the target or is inserted above B.
            for (int j = rows[seite].length - 1; j >= 0; j--) {
                int imodel = tableWK[seite].convertRowIndexToModel(rows[seite][j]);
                swg[seite] = (SwgAs) model[seite].getValueAt(imodel, INDEX_SWG_DATA);
                swgId[seite] = swg[seite].getId();
                PortInstance poi = swg[seite].getPoi();
                long swgIdNew = swg[seite].getSwg_id_neu();
                if (poi != null) {
                    for (int i = rows[(1 - seite)].length - 1; i >= 0; i--) {
                        int imodel2 = tableWK[(1 - seite)].convertRowIndexToModel(rows[(1 - seite)][i]);
                        swg[(1 - seite)] = (SwgAs) model[(1 - seite)].getValueAt(imodel2, INDEX_SWG_DATA);
                        SwgAction action = swg[(1 - seite)].getSwg_action();
                        swgId[(1 - seite)] = swg[(1 - seite)].getId();
                        // Skips sources already assigned elsewhere or already present on this
                        // port, which keeps one row per connection and port.
                        if (SwgAction.SWG_DoNothing.equals(action) && swgId[(1 - seite)] != 0 && getPoiSwgIndex(poi.getId(), swgId[(1 - seite)], model[seite]) < 0) {
                            // The target row itself is reused only for the first selected source,
                            // and only if it has no stored id and had no assignment before this
                            // loop; swgIdNew was read before the loop, so an earlier insert does
                            // not change this test.
                            if (i == 0 && swgId[seite] == 0 && swgIdNew == 0) {
                                swg[seite].setName(swg[(1 - seite)].getName());
                                swg[seite].setSwg_id_neu(swgId[(1 - seite)]);
                                swg[seite].setSwg_action(SwgAction.SWG_Fortsetzen);
                                model[seite].setValueAt("", imodel, INDEX_POINAME_HINTEN);
                                model[seite].setValueAt("N", imodel, INDEX_ACTION);
                            } else {
                                Object[] row = new Object[headers.length];
                                SwgAs swgNeu = new SwgAs(0, swg[(1 - seite)].getName());
                                swgNeu.setPoi(swg[seite].getPoi());
                                swgNeu.setPpv(swg[seite].getPpv());
                                swgNeu.setSwg_id_neu(swgId[(1 - seite)]);
                                swgNeu.setSwg_action(SwgAction.SWG_Fortsetzen);
                                row[INDEX_POINAME] = "";
                                row[INDEX_SWG_DATA] = swgNeu;
                                row[INDEX_POINAME_HINTEN] = "";
                                row[INDEX_ACTION] = "N";
                                model[seite].insertRow(imodel + 1, row);
                            }
                        }
                    }
                }
            }
            enableOKButton();
            bBottonPanel.revalidate();
            bBottonPanel.repaint();
        }
    }

    /**
     * Runs two passes: the first clears rows of new connections (SWG_Neu), the second clears rows
     * assigned to an existing connection (swg_id_neu above 0). The first pass resets swg_id_neu to
     * 0 and deselects its rows, so the second pass does not pick them up again.
     */
    private void removeSwg() {
        DefaultTableModel[] model = new DefaultTableModel[2];
        model[0] = (DefaultTableModel) tableWK[0].getModel();
        model[1] = (DefaultTableModel) tableWK[1].getModel();
        for (int i = 0; i < 2; i++) {
            boolean newSwg = i == 0;
            List<SwgDel> delList = getDelList(model, newSwg);
            // Sorted ascending and walked from the end, so removing a row never shifts the index
            // of an entry still pending on the same side.
            delList.sort((a, b) -> Integer.compare(a.getIndex(), b.getIndex()));
            for (int j = delList.size() - 1; j >= 0; j--) {
                SwgDel sd = delList.get(j);
                // If earlier removals left the stored index past the end of its table, the entry
                // moves back one row.
                if (sd.getIndex() >= model[sd.getSeite()].getRowCount()) {
                    sd.setIndex(sd.getIndex() - 1);
                }
                SwgAs swg = (SwgAs) model[sd.getSeite()].getValueAt(sd.getIndex(), INDEX_SWG_DATA);
                SwgAction action = swg.getSwg_action();
                long swgId = swg.getId();
                String name = (String) model[sd.getSeite()].getValueAt(sd.getIndex(), INDEX_POINAME);
                // A row without a port label is dropped entirely when it has no stored id or its
                // action is neither SWG_Vereinigen nor SWG_Loeschen; any other row is kept and
                // reset below.
                if (swgId <= 0 || (!SwgAction.SWG_Vereinigen.equals(action) && !SwgAction.SWG_Loeschen.equals(action))) {
                    if (!(name.length() > 0)) {
                        model[sd.getSeite()].removeRow(sd.getIndex());
                        continue;
                    }
                }
                // Restores the name and rear port name that addRow saved, and clears the
                // assignment and marker.
                name = swg.getSwg_name();
                String pNameH = swg.getPoi_nameH();
                swg.setName(name);
                swg.setSwg_id_neu(0);
                swg.setSwg_action(SwgAction.SWG_DoNothing);
                model[sd.getSeite()].setValueAt(pNameH, sd.getIndex(), INDEX_POINAME_HINTEN);
                model[sd.getSeite()].setValueAt("", sd.getIndex(), INDEX_ACTION);
                tableWK[sd.getSeite()].getSelectionModel().removeSelectionInterval(sd.getIndex(), sd.getIndex());
                // Second pass, kept row without a stored id: the first later row on the same port
                // is moved into it, taking over that row's name, target id and action, and the
                // later row is removed. A result of -1 means no such row exists; since the search
                // starts after this row, 0 never occurs.
                if (swgId <= 0 && !newSwg) {
                    PortInstance poi = swg.getPoi();
                    int index;
                    if (poi != null && (index = getPoiIndex(poi.getId(), model[sd.getSeite()], sd.getIndex() + 1)) > 0) {
                        SwgAs swg2 = (SwgAs) model[sd.getSeite()].getValueAt(index, INDEX_SWG_DATA);
                        swg.setName(swg2.getName());
                        swg.setSwg_id_neu(swg2.getSwg_id_neu());
                        swg.setSwg_action(swg2.getSwg_action());
                        model[sd.getSeite()].setValueAt("", sd.getIndex(), INDEX_POINAME);
                        model[sd.getSeite()].setValueAt("", sd.getIndex(), INDEX_POINAME_HINTEN);
                        model[sd.getSeite()].setValueAt("N", sd.getIndex(), INDEX_ACTION);
                        model[sd.getSeite()].removeRow(index);
                    }
                }
            }
        }
        enableOKButton();
        bBottonPanel.revalidate();
        bBottonPanel.repaint();
    }

    /**
     * Creates one new connection with the next free negative id and places it on the selected rows
     * of both sides. A side without a selection uses view row 0, which is allowed only when all of
     * its rows share one port.
     */
    private void newSwg() {
        DefaultTableModel[] model = new DefaultTableModel[2];
        int[][] rows = new int[2][];

        model[0] = (DefaultTableModel) tableWK[0].getModel();
        model[1] = (DefaultTableModel) tableWK[1].getModel();
        rows[0] = tableWK[0].getSelectedRows();
        rows[1] = tableWK[1].getSelectedRows();

        boolean[] onePort = new boolean[2];
        long[] testIds = new long[2];
        onePort[1] = true;
        onePort[0] = true;
        for (int seite = 0; seite < 2; seite++) {
            testIds[0] = 0;
            for (int i = 0; onePort[seite] && i < model[seite].getRowCount(); i++) {
                Object o = model[seite].getValueAt(i, INDEX_SWG_DATA);
                if (o instanceof NetObject) {
                    NetObject no = (NetObject) o;
                    PortInstance poi = ((SwgAs) no).getPoi();
                    testIds[1] = poi == null ? 0 : poi.getId();
                    onePort[seite] = testIds[0] == 0 || testIds[0] == testIds[1];
                    testIds[0] = testIds[1];
                }
            }
        }
        if ((onePort[0] || rows[0].length != 0) && (onePort[1] || rows[1].length != 0)) {
            for (int seite = 0; seite < 2; seite++) {
                if (rows[seite].length == 0) {
                    rows[seite] = new int[]{0};
                }
            }
            // Raises the counter and skips ids still in use: with the counter at 1 and rows using
            // -1 and -2, it moves to 2, finds -2 taken and settles on 3, giving id -3.
            countNewSwg++;
            while (getSwgIndex(-countNewSwg, model[0]) >= 0 || getSwgIndex(-countNewSwg, model[1]) >= 0) {
                countNewSwg++;
            }
            String name = String.format(RESOURCE.getString("0246e68b-7724-44ca-a33a-56e26b9d79d8"), countNewSwg);
            for (int seite = 0; seite < 2; seite++) {
                for (int j = rows[seite].length - 1; j >= 0; j--) {
                    int imodel = tableWK[seite].convertRowIndexToModel(rows[seite][j]);
                    NetObject no = (NetObject) model[seite].getValueAt(imodel, INDEX_SWG_DATA);
                    long swgId = no.getId();
                    long swgIdNew = ((SwgAs) no).getSwg_id_neu();
                    PortInstance poi = ((SwgAs) no).getPoi();
                    SwgAction action = ((SwgAs) no).getSwg_action();
                    // Skips rows that already carry this id and ports that already have it, so
                    // each port gets the new connection at most once.
                    if (poi != null && swgIdNew != -countNewSwg && getPoiSwgIndex(poi.getId(), -countNewSwg, model[seite]) < 0) {
                        // A row that already holds a stored id, an assignment or an action gets a
                        // new row inserted below it; a free row takes the new connection itself.
                        if (swgId != 0 || swgIdNew != 0 || !SwgAction.SWG_DoNothing.equals(action)) {
                            Object[] row = new Object[headers.length];
                            SwgAs swg_neu = new SwgAs(0, name);
                            swg_neu.setPoi(((SwgAs) no).getPoi());
                            swg_neu.setPpv(((SwgAs) no).getPpv());
                            swg_neu.setSwg_id_neu(-countNewSwg);
                            swg_neu.setSwg_action(SwgAction.SWG_Neu);
                            row[INDEX_POINAME] = "";
                            row[INDEX_SWG_DATA] = swg_neu;
                            row[INDEX_POINAME_HINTEN] = "";
                            row[INDEX_ACTION] = "N";
                            // insert behind the last row of an earlier new connection on the same port
                            int index = imodel + 1;
                            // Checks the ids from -countNewSwg + 1 up to -1, and the first id
                            // found on this port decides the position; with id -3 it tries -2
                            // first, then -1.
                            for (int swgIdTmp = -countNewSwg + 1, swgIndex = -1; swgIdTmp < 0; swgIdTmp++) {
                                if ((swgIndex = getPoiSwgIndex(poi.getId(), swgIdTmp, model[seite])) >= 0) {
                                    index = swgIndex + 1;
                                    break;
                                }
                            }
                            model[seite].insertRow(index, row);
                            // Inserting a row can carry the selection of the row it pushes down
                            // onto the new one, so it is deselected to stay out of the current
                            // selection.
                            tableWK[seite].getSelectionModel().removeSelectionInterval(index, index);
                        } else {
                            ((SwgAs) no).setName(name);
                            ((SwgAs) no).setSwg_id_neu(-countNewSwg);
                            ((SwgAs) no).setSwg_action(SwgAction.SWG_Neu);
                            model[seite].setValueAt("", imodel, INDEX_POINAME_HINTEN);
                            model[seite].setValueAt("N", imodel, INDEX_ACTION);
                        }
                    }

                }
            }
            enableOKButton();
            bBottonPanel.revalidate();
            bBottonPanel.repaint();
        }
    }

    /**
     * Collects the rows to clear as side and model-index pairs, without duplicates: rows with
     * SWG_Neu when newSwg is true, otherwise rows with a positive swg_id_neu.
     */
    private List<SwgDel> getDelList(DefaultTableModel[] model, boolean newSwg) {
        List<SwgDel> delList = new ArrayList<>(2);
        List<Long> newSwgList = new ArrayList<>(2);
        for (int seite = 0; seite < 2; seite++) {
            int[] rows = tableWK[seite].getSelectedRows();
            for (int i = 0; i < rows.length; i++) {
                int imodel = tableWK[seite].convertRowIndexToModel(rows[i]);
                NetObject no = (NetObject) model[seite].getValueAt(imodel, INDEX_SWG_DATA);
                SwgAction action = ((SwgAs) no).getSwg_action();
                long swgIdNew = ((SwgAs) no).getSwg_id_neu();
                // A new-connection row is always added. Its rows on the other side are added too,
                // but only once every row with that id on this side is already in the list: with
                // rows 3 and 5 selected for -1, row 3 finds row 5 missing, and row 5 then finds
                // both present and pulls in the other side.
                if (newSwg) {
                    if (SwgAction.SWG_Neu.equals(action)) {
                        SwgDel sd = new SwgDel(seite, imodel);
                        if (!delList.contains(sd)) {
                            delList.add(sd);
                        }
                        if (!newSwgList.contains(swgIdNew)) {
                            newSwgList.add(swgIdNew);
                        }
                        int index = 0;
                        boolean multi = false;
                        while ((index = getSwgIndex(swgIdNew, model[seite], index)) >= 0) {
                            sd = new SwgDel(seite, index);
                            if (!delList.contains(sd)) {
                                multi = true;
                                break;
                            }
                            index++;
                        }
                        if (!multi) {
                            index = 0;
                            while ((index = getSwgIndex(swgIdNew, model[1 - seite], index)) >= 0) {
                                sd = new SwgDel(1 - seite, index);
                                if (!delList.contains(sd)) {
                                    delList.add(sd);
                                }
                                index++;
                            }
                        }
                    }
                } else if (swgIdNew > 0) {
                    SwgDel sd = new SwgDel(seite, imodel);
                    if (!delList.contains(sd)) {
                        delList.add(sd);
                    }
                }
            }
        }
        // Each distinct new connection removed lowers the counter, so the next newSwg can reuse the
        // freed negative id; newSwg skips an id that is still in use. With ids -1 and -2 created
        // and -2 removed, the counter drops from 2 to 1.
        countNewSwg -= newSwgList.size();
        return delList;
    }

    /**
     * First row at or after startIndex on the given port, whatever its connection.
     */
    private int getPoiIndex(long poi_id, DefaultTableModel model, int startIndex) {
        return getPoiSwgIndex(poi_id, 0, model, startIndex, true);
    }

    /**
     * The getSwgIndex overloads match any port; checkNew true compares swg_id_neu, false compares
     * the stored id.
     */
    private int getSwgIndex(long swg_id, DefaultTableModel model) {
        return getSwgIndex(swg_id, model, true);
    }

    private int getSwgIndex(long swg_id, DefaultTableModel model, int startIndex) {
        return getSwgIndex(swg_id, model, startIndex, true);
    }

    private int getSwgIndex(long swg_id, DefaultTableModel model, boolean checkNew) {
        return getPoiSwgIndex(0, swg_id, model, 0, checkNew);
    }

    private int getSwgIndex(long swg_id, DefaultTableModel model, int startIndex, boolean checkNew) {
        return getPoiSwgIndex(0, swg_id, model, startIndex, checkNew);
    }

    private int getPoiSwgIndex(long poi_id, long swg_id, DefaultTableModel model) {
        return getPoiSwgIndex(poi_id, swg_id, model, 0, true);
    }

    /**
     * Returns the first row at or after startIndex whose port and connection id both match, or -1;
     * a poi_id or swg_id of 0 matches anything, and a row without a port never matches a nonzero
     * poi_id. The loop condition index < 0 ends the scan at the first hit.
     */
    private int getPoiSwgIndex(long poi_id, long swg_id, DefaultTableModel model, int startIndex, boolean checkNew) {
        int index = -1;
        for (int i = startIndex; index < 0 && i < model.getRowCount(); i++) {
            Object o = model.getValueAt(i, INDEX_SWG_DATA);
            if (o instanceof NetObject) {
                NetObject no = (NetObject) o;
                PortInstance poi = ((SwgAs) no).getPoi();
                long swgId = no.getId();
                if (checkNew) {
                    swgId = ((SwgAs) no).getSwg_id_neu();
                }
                if ((poi_id == 0 || (poi != null && poi_id == poi.getId())) && (swg_id == 0 || swg_id == swgId)) {
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * OK is enabled once the distinct ppv ids touched by pending changes reach countPpv.
     * New-connection rows on side 1 count their own ppv, as do side-1 rows with a shift or copy
     * action; side-0 rows with such an action count the ppv of the side-1 row whose stored id
     * equals their swg_id_neu.
     */
    private void enableOKButton() {
        List<Long> ppvZu = new ArrayList<>(2);
        DefaultTableModel[] model = new DefaultTableModel[2];
        model[0] = (DefaultTableModel) tableWK[0].getModel();
        model[1] = (DefaultTableModel) tableWK[1].getModel();
        for (int i = 0; i < model[1].getRowCount(); i++) {
            NetObject no = (NetObject) model[1].getValueAt(i, INDEX_SWG_DATA);
            SwgAction action = ((SwgAs) no).getSwg_action();
            if (SwgAction.SWG_Neu.equals(action)) {
                long ppvId = ((SwgAs) no).getPpv().getId();
                if (!ppvZu.contains(ppvId)) {
                    ppvZu.add(ppvId);
                }
            }
        }
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < model[i].getRowCount(); j++) {
                NetObject no = (NetObject) model[i].getValueAt(j, INDEX_SWG_DATA);
                SwgAction action = ((SwgAs) no).getSwg_action();
                long ppvId = 0;
                switch (action) {
                    case SWG_Loeschen:
                    case SWG_FortsetzenLoeschen:
                    case SWG_Fortsetzen:
                    case SWG_Vereinigen:
                        if (i == 0) {
                            long swgIdNew = ((SwgAs) no).getSwg_id_neu();
                            // checkNew false compares stored ids, because a side-0 assignment
                            // holds the real id of a side-1 connection; when no such row exists
                            // ppvId stays 0 and is not counted.
                            int index = getSwgIndex(swgIdNew, model[1], false);
                            if (index >= 0) {
                                no = (NetObject) model[1].getValueAt(index, INDEX_SWG_DATA);
                                ppvId = ((SwgAs) no).getPpv().getId();
                            }
                        } else {
                            ppvId = ((SwgAs) no).getPpv().getId();
                        }
                        if (ppvId > 0 && !ppvZu.contains(ppvId)) {
                            ppvZu.add(ppvId);
                        }
                        break;
                }
            }
        }
        // With countPpv 2, a side-1 SWG_Neu row on ppv 7 and a side-0 SWG_Vereinigen row pointing
        // at a side-1 row on ppv 9 give {7, 9}, so OK is enabled.
        boolean enable = ppvZu.size() >= countPpv;
        btnOK.setEnabled(enable);
    }

    /**
     * Switches only the three plus actions; shift left, shift right and minus stay enabled.
     */
    private void setActionsEnabled(boolean enabled) {
        cmdShiftLeftPlus.setEnabled(enabled);
        cmdShiftRightPlus.setEnabled(enabled);
        cmdPlus.setEnabled(enabled);
    }

    /**
     * OK sets returnAction to 0 before hiding, so the blocked doModal returns it; Cancel only
     * hides and leaves the value unchanged.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(btnOK)) {
            returnAction = 0;
            setVisible(false);
        } else if (e.getSource().equals(btnCancel)) {
            setVisible(false);
        } else if (e.getSource().equals(cbExtra)) {
            setActionsEnabled(cbExtra.isSelected());
        } else if (e.getSource().equals(cmdShiftLeft)) {
            shiftSwg(0);
        } else if (e.getSource().equals(cmdShiftRight)) {
            shiftSwg(1);
        } else if (e.getSource().equals(cmdMinus)) {
            removeSwg();
        } else if (e.getSource().equals(cmdShiftLeftPlus)) {
            copySwg(0);
        } else if (e.getSource().equals(cmdShiftRightPlus)) {
            copySwg(1);
        } else if (e.getSource().equals(cmdPlus)) {
            newSwg();
        }
    }

    /**
     * Identifies a row by side and model index. equals and hashCode use both fields so that
     * contains finds duplicates, and setIndex changes that identity.
     */
    private class SwgDel {

        private final int seite;
        private int index;

        public SwgDel(int seite, int index) {
            this.seite = seite;
            this.index = index;
        }

        public int getSeite() {
            return seite;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public boolean equals(Object o) {
            boolean bRet = false;
            if (o != null && o instanceof SwgDel) {
                SwgDel sd = (SwgDel) o;
                bRet = sd.index == index && sd.seite == seite;
            }
            return bRet;
        }

        @Override
        public int hashCode() {
            int hash = 3;
            hash = 89 * hash + seite;
            hash = 89 * hash + index;
            return hash;
        }

    }

    /**
     * On any property change of the column being dragged, stores its current width under the key
     * for colIndex and sets the same column's preferred width in the other tables.
     */
    private class TableColumnPropertyChangeListener implements PropertyChangeListener {

        private final JTable[] tables;
        private final int colIndex;

        public TableColumnPropertyChangeListener(JTable[] tables, int colIndex) {
            this.tables = tables;
            this.colIndex = colIndex;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            TableColumn col = (TableColumn) evt.getSource();
            int colWidth = col.getWidth();
            String pKey = null;
            switch (colIndex) {
                case INDEX_POINAME:
                    pKey = TABLEWIDTHCOL1;
                    break;
                case INDEX_SWG_DATA:
                    pKey = TABLEWIDTHCOL2;
                    break;
                case INDEX_POINAME_HINTEN:
                    pKey = TABLEWIDTHCOL3;
                    break;
                case INDEX_ACTION:
                    pKey = TABLEWIDTHCOL4;
                    break;
            }
            if (pKey != null) {
                appData.setInt(pKey, colWidth);
            }
            if (tables != null) {
                for (JTable table : tables) {
                    if (table != null) {
                        col = table.getColumn(headers[colIndex]);
                        col.setPreferredWidth(colWidth);
                    }
                }
            }
        }

    }

    /**
     * Attaches the width listeners to its own table's columns on mouse press and detaches them on
     * release, so widths are only stored and mirrored during a header drag in this table.
     */
    private class TableHeaderMouseAdapter extends MouseAdapter {

        JTable table;
        TableColumnPropertyChangeListener[] pcls;

        public TableHeaderMouseAdapter(JTable table, TableColumnPropertyChangeListener[] pcls) {
            this.table = table;
            this.pcls = pcls;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            if (pcls != null) {
                for (int i = 0; i < pcls.length; i++) {
                    if (pcls[i] != null) {
                        TableColumn col = table.getColumn(headers[i]);
                        col.addPropertyChangeListener(pcls[i]);
                    }
                }
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (pcls != null) {
                for (int i = 0; i < pcls.length; i++) {
                    if (pcls[i] != null) {
                        TableColumn col = table.getColumn(headers[i]);
                        col.removePropertyChangeListener(pcls[i]);
                    }
                }
            }
        }

    }

    /**
     * Shows a NetObject by its name, and gives cells that are not selected the plain border, so
     * only selected cells keep a focus border.
     */
    private class ColumnTableCellRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (value instanceof NetObject) {
                setValue(((NetObject) value).getName());
            }
            if (!table.isCellSelected(row, column)) {
                setBorder(noFocusBorder);
            }
            return this;
        }

        private static final long serialVersionUID = 1L;
    };

}
