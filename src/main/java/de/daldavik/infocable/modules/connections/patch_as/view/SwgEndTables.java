/*
 * Shows two tables of the end ports reachable over the signal paths of the start ports currently
 * selected in the shared PatchData, one table per side, inside a two-card panel that either
 * collapses to a header bar or shows both tables. The listener from getPatchDataListener, once the
 * caller registers it, turns each selection change into an UpdateModelRunnable on a single worker
 * thread. updateModel queries the database there and posts the finished rows to the event thread.
 * The fields future and futureSeite track the latest queued update and are read and written only
 * under the lock on this panel. The visible card is saved through appData and restored on
 * construction.
 */
package de.daldavik.infocable.modules.connections.patch_as.view;

import de.daldavik.core.app.AppData;
import de.daldavik.core.app.DefaultAppData;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ThreadUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.InstanceHierarchyMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.TransitPortMethods;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.ConnectionSupport;
import de.daldavik.infocable.modules.connections.gui.util.CardUtil;
import de.daldavik.infocable.modules.connections.patch.model.EndPort;
import de.daldavik.infocable.modules.connections.patch.model.PatchData;
import de.daldavik.infocable.modules.connections.patch.model.PatchDataAdapter;
import de.daldavik.infocable.modules.connections.patch.model.PatchDataListener;
import de.daldavik.infocable.modules.connections.patch.model.PoiConnect;
import de.daldavik.infocable.modules.connections.patch.model.PoiPatch;
import de.daldavik.infocable.modules.connections.patch_as.PatchAs;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * JPanel stellt die beiden Tabellen dar, in denen alle
 * möglichen Enden der Signalwege, die über die aktuell
 * ausgewählten Anfangs-Ports führen, aufgelistet werden. Die Tabellen werden
 * über einen PatchDataListener in einem eigenen Thread aktualisiert, wenn sich die selektierten
 * Anfangs-Ports ändern.
 */
public class SwgEndTables extends JPanel {

    private static final long serialVersionUID = 2199136895376837028L;

    /**
     * Bundle named patchas in the package directory of PatchAs; it supplies every header, label
     * and tooltip text used here.
     */
    protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(PatchAs.class.getName()) + "/patchas");

    /**
     * Icon keys resolved through ConnectionSupport, in small and large size, for the show and hide
     * buttons.
     */
    public static final String KEY_DOWNPANE_ICON = "SwgEndTables.DownPaneIcon";
    public static final String KEY_UPPANE_ICON = "SwgEndTables.UpPaneIcon";

    /**
     * Branch handed to DefaultAppData; the visible card is stored there under KEY_SSEC as BIG or
     * SMALL.
     */
    private static final String DIALOGBRANCH = "patchen/swgEndTables";

    private static final String KEY_SSEC = "SSEC";

    /**
     * Column titles for side 0; headers2 holds the same three in reverse order, matching
     * updateModel, which puts the end port in column 0 on side 0 and in column 2 on side 1, with
     * the signal path always in column 1.
     */
    private final Object[] headers1 = {
            RESOURCE.getString("5fdb1fa4-956e-4bfb-a1e9-96aed6cf5a65"),
            RESOURCE.getString("19c932a8-dbd4-4b8f-9aeb-5c4abc233b0b"),
            RESOURCE.getString("2f6676c8-ca99-455c-a12f-ae3be48c0191") };

    private final Object[] headers2 = {
            RESOURCE.getString("2f6676c8-ca99-455c-a12f-ae3be48c0191"),
            RESOURCE.getString("19c932a8-dbd4-4b8f-9aeb-5c4abc233b0b"),
            RESOURCE.getString("5fdb1fa4-956e-4bfb-a1e9-96aed6cf5a65"),
    };

    private final AppData appData;

    private final PatchData patchData;

    /**
     * Set when the two cards are built; ActionHandler compares the event source against them.
     */
    private RibbonAction cmdHide = null;
    private RibbonAction cmdShow = null;

    /**
     * Indexed by side: 0 is the first table added to the grid, 1 the second.
     */
    private final JTable[] table = new JTable[2];
    private final JScrollPane[] scroll = new JScrollPane[2];

    private final ActionListener actionListener = new ActionHandler();
    private final ComponentListener componentListener = new ComponentHandler();

    private PatchDataListener patchDataListener = null;

    /**
     * A single worker thread, so table updates run one after another in submit order and never
     * overlap.
     */
    private final ExecutorService threadPool = Executors.newSingleThreadExecutor();
    /**
     * The latest queued update and the side it is for; futureSeite stays -1 until the first
     * change.
     */
    private Future<Void> future = null;
    private int futureSeite = -1;

    /**
     * @param patchData PatchData-Objekt, liefert die selektierten Anfangs-Ports
     */
    public SwgEndTables(PatchData patchData) {
        this.patchData = patchData;
        // appData must exist before init, which reads the stored card from it.
        appData = new DefaultAppData(DIALOGBRANCH);
        init();
    }

    private void init() {
        createContent();
        // Without a stored value the full card with both tables is shown; any stored value other
        // than BIG shows the small bar.
        String card = appData.getProperty(KEY_SSEC, "BIG");
        CardUtil.showHideFloatPanel(this, card.equals("BIG"));
    }

    /**
     * Liefert PatchDataListener, wird hier noch nicht bei PatchData registriert.
     *
     * @return PatchDataListener mit Implemenation von poiListChanged
     */
    public PatchDataListener getPatchDataListener() {
        // Created lazily, so every call returns the same listener.
        if (patchDataListener == null) {
            patchDataListener = new PatchDataAdapter() {

                // Runs on the caller's thread. It first cancels any update still running and waits
                // for it to end, requeues that update if it was for the other side, then queues a
                // rebuild of the table for side seite.
                @Override
                public void poiListChanged(int seite) {
                    synchronized (SwgEndTables.this) {
                        // The side of a still-running update is read before interruptFuture clears
                        // future. Example: an update for side 0 is running and side 1 changes;
                        // side 0 is cancelled and queued again, then side 1 is queued, so both
                        // tables still get rebuilt.
                        int pendingSeite = (future != null && !future.isDone()) ? futureSeite : seite;
                        interruptFuture();
                        if (pendingSeite != seite) {
                            threadPool.submit(new UpdateModelRunnable(pendingSeite));
                        }
                        UpdateModelRunnable umr = new UpdateModelRunnable(seite);
                        // Only this newest update is stored in future; the requeued other-side
                        // update is not stored, so a later change cannot cancel it.
                        future = (Future<Void>) threadPool.submit(umr);
                        futureSeite = seite;
                        // self is set while the lock is held, and clearFuture takes the same lock,
                        // so the worker cannot compare against self before it is assigned.
                        umr.self = future;
                    }
                }

            };
        }
        return patchDataListener;
    }

    private void createContent() {
        // The card names SMALL and BIG match the values stored under KEY_SSEC.
        setLayout(new CardLayout());
        // CARD-Workflow
        add(createSmallPanel(), "SMALL");
        add(createBigPanel(), "BIG");
    }

    private JPanel createSmallPanel() {
        JPanel small = new JPanel();
        small.setLayout(new BorderLayout());

        // 5-pixel left and right insets, as on the big panel.
        JPanel topsmall = new JPanel() {

            private static final long serialVersionUID = 1L;

            @Override
            public Insets getInsets() {
                return new Insets(0, 5, 0, 5);
            }

        };
        topsmall.setLayout(new BorderLayout(5, 0));
        // Same label text as on the big card, grey here and blue there.
        topsmall.add(new JLabel("<html><font color='gray'>" + RESOURCE.getString("212ced36-1d55-4ecb-b51d-f4164ea4bb19") + "</font></html>"),
                BorderLayout.WEST);
        topsmall.add(new JToolBar.Separator(), BorderLayout.CENTER);

        String show_tt = SwgEndTables.RESOURCE.getString("118b81ef-0891-4c33-8e12-461f5c69870c");
        JToolBar tb = new JToolBar();
        tb.setFloatable(false);

        ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
        cmdShow = new RibbonAction("Show",
                connSupp.getIcon(KEY_DOWNPANE_ICON, ImgSize.SMALL.getSize()),
                connSupp.getIcon(KEY_DOWNPANE_ICON, ImgSize.LARGE.getSize()),
                show_tt);
        cmdShow.addActionListener(actionListener);
        RibbonButton btn = new RibbonButton(cmdShow);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        tb.add(btn);

        topsmall.add(tb, BorderLayout.EAST);

        small.add(topsmall, BorderLayout.NORTH);

        return small;
    }

    private JPanel createBigPanel() {
        JPanel big = new JPanel() {

            private static final long serialVersionUID = 1L;

            @Override
            public Insets getInsets() {
                return new Insets(0, 5, 0, 5);
            }

        };
        big.setLayout(new BorderLayout());

        JPanel topbig = new JPanel();
        topbig.setLayout(new BorderLayout(5, 0));
        topbig.add(new JLabel("<html><font color='blue'>" + RESOURCE.getString("212ced36-1d55-4ecb-b51d-f4164ea4bb19") + "</font></html>"),
                BorderLayout.WEST);
        topbig.add(new JToolBar.Separator(), BorderLayout.CENTER);

        String hide_tt = SwgEndTables.RESOURCE.getString("3c191c2f-3bc8-4fcf-9c6c-6dd0f9231732");
        JToolBar tb = new JToolBar();
        tb.setFloatable(false);

        ConnectionSupport connSupp = ConnectionModule.getInstance().getConnectionSupport();
        cmdHide = new RibbonAction("Hide",
                connSupp.getIcon(KEY_UPPANE_ICON, ImgSize.SMALL.getSize()),
                connSupp.getIcon(KEY_UPPANE_ICON, ImgSize.LARGE.getSize()),
                hide_tt);
        cmdHide.addActionListener(actionListener);
        RibbonButton btn = new RibbonButton(cmdHide);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        tb.add(btn);

        topbig.add(tb, BorderLayout.EAST);

        big.add(topbig, BorderLayout.NORTH);

        // zwei Scrolltables um die Signalenden anzuzeigen
        JPanel floatPanel = new JPanel();
        // One row with two columns and a 30-pixel gap: the side 0 table, then the side 1 table.
        floatPanel.setLayout(new GridLayout(1, 2, 30, 0));
        floatPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

        floatPanel.add(createTable(0));
        floatPanel.add(createTable(1));

        big.add(floatPanel, BorderLayout.CENTER);
        big.add(new JToolBar.Separator(), BorderLayout.SOUTH);

        return big;
    }

    /**
     * Fills table[seite] and scroll[seite] for side 0 or 1 and returns the scroll pane; any side
     * other than 0 gets the reversed headers.
     */
    private JScrollPane createTable(int seite) {
        Object[] headers;
        if (seite == 0)
            headers = headers1;
        else
            headers = headers2;
        // Cells are read-only; rows change only through updateModel.
        DefaultTableModel model = new DefaultTableModel(headers, 0) {

            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

        };
        // isCellSelected always returns false, so the renderer is always called with isSelected
        // false and no cell shows as selected.
        table[seite] = new JTable(model) {

            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellSelected(int row, int column) {
                return false;
            }

        };
        table[seite].setFocusable(false);
        table[seite].setFillsViewportHeight(true);
        table[seite].setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        scroll[seite] = new JScrollPane(table[seite]);
        scroll[seite].setPreferredSize(new Dimension(250, 120));
        // Sizes the columns and places the horizontal scroll bar during the first resizes; see
        // ComponentHandler.
        scroll[seite].addComponentListener(componentListener);
        for (int i = 0; i < table[seite].getColumnModel().getColumnCount(); i++) {
            TableColumn tc = table[seite].getColumnModel().getColumn(i);
            // Each column gets its own renderer instance, so each one loads its own signal path
            // icon.
            tc.setCellRenderer(new SwgEndportRenderer());
        }
        return scroll[seite];
    }

    /**
     * Removes rows from the last one down, so no remaining row shifts; an empty model is left as
     * it is.
     */
    private void clearModel(DefaultTableModel model, int seite) {
        int i;
        while ((i = model.getRowCount()) > 0) {
            model.removeRow(i - 1);
        }
    }

    /**
     * Runs on the worker thread and hands the collected rows to the event thread, which updates
     * the Swing table model. It checks for interruption between ports so that a newer selection
     * can stop the rebuild early.
     */
    private void updateModel(int seite) throws InterruptedException {
        // Database and helper objects come from the ConnectionModule singleton on each run.
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        PortInstanceMethods pim = PortInstanceMethods.getInstance(db);
        InstanceMethods im = InstanceMethods.getInstance(db);
        InstanceHierarchyMethods ihm = InstanceHierarchyMethods.getInstance(db);
        TransitPortMethods tm = TransitPortMethods.getInstance(db);

        final List<Object[]> rows = new ArrayList<>();

        // If a check stops the update, nothing is handed to the event thread, and the table keeps
        // its previous rows.
        ThreadUtil.checkCurrentThreadIsntInterrupted();

        // Maps KTI_ID to its root instance for the whole run, so each root is looked up once even
        // when many end ports share it.
        HashMap<Long, Instance> roots = new HashMap<>(); // Cache
        int row_rp = seite == 0 ? 2 : 0; // Index für den Start Port
        int row_ep = seite == 0 ? 0 : 2; // Index für ein EndPort-Objekt
        // Entries that are not PoiPatch, or that have no signal paths, add no rows.
        for (PoiConnect pc : patchData.getPoiListSelected(seite)) {
            long poi_id = pc.getPoi().getId();
            List<SignalPath> swgList = null;
            ThreadUtil.checkCurrentThreadIsntInterrupted();
            if (pc instanceof PoiPatch) {
                swgList = ((PoiPatch) pc).getSwgList();
            }
            if (swgList != null && swgList.size() > 0) {
                String sql = "select POI_ID, s.SWG_ID, KTI_ID "
                        + "from "
                        + "(select p.POI_ID, sv.SWG_ID, p.KTI_ID "
                        + "from INFOCABLE.POI~ p, INFOCABLE.PPV~ v, INFOCABLE.SWG_PPV~ sv "
                        + "where sv.PPV_ID=v.PPV_ID and p.POI_ID in (v.POI_ID_1, v.POI_ID_2) "
                        + "minus "
                        + "select DECODE(POI_ID, pp.POI_ID_1, pp.POI_ID_2, pp.POI_ID_1) POI_ID, sv.SWG_ID, p.KTI_ID "
                        + "from INFOCABLE.POI_POI~ pp, INFOCABLE.PPV~ v, INFOCABLE.SWG_PPV~ sv, INFOCABLE.POI~ p "
                        + "where p.KTI_ID=pp.KTI_ID and POI_ID in (pp.POI_ID_1, pp.POI_ID_2) "
                        + "and POI_BELEGT in ('j', 'p') and sv.PPV_ID=v.PPV_ID and POI_ID in (v.POI_ID_1, v.POI_ID_2)) sv, "
                        + "INFOCABLE.SIGNALWEG~ s where s.SWG_ID in (%s) and s.SWG_ID=sv.SWG_ID "
                        + "order by SWG_BEZ";
                // Joins the signal path IDs with commas for the in-list; for example, IDs 7 and 12
                // give "7,12". The size check above keeps the list from being empty.
                StringBuilder sb = new StringBuilder();
                for (SignalPath swg : swgList) {
                    long swg_id = swg.getId();
                    if (sb.length() == 0)
                        sb.append("").append(swg_id);
                    else
                        sb.append(",").append(swg_id);
                }
                sql = String.format(sql, sb.toString());
                // try-with-resources closes the statement and the result set even when reading
                // fails.
                try (
                        Statement s = db.createStatement();
                        ResultSet rs = s.executeQuery(db.prepareSql(sql));
                        ) {
                    // Reset for each start port. It stays 0 until the first row whose signal path
                    // matches, so only that row shows the start port and later rows show an empty
                    // string. This groups the rows, which come sorted by SWG_BEZ, under that port.
                    long swgIdSave = 0L;
                    if (rs != null) {
                        while (rs.next()) {
                            long poiIdEnd = rs.getLong("POI_ID");
                            long swgId = rs.getLong("SWG_ID");
                            long ktiId = rs.getLong("KTI_ID");
                            // Rows that lead back to the start port itself, or to a transit port,
                            // are skipped.
                            if (poi_id != poiIdEnd) { // kein Self-Connect
                                if (!tm.isTransitPort(pc.getPoi(), poiIdEnd)) {
                                    Object[] row = new Object[3];
                                    if (swgIdSave == 0) {
                                        row[row_rp] = pc.getPoi();  // PortInstance
                                    } else {
                                        row[row_rp] = "";
                                    }
                                    // Looks up the SignalPath object for the row's SWG_ID so the
                                    // renderer gets its name; if none matches, column 1 stays null
                                    // and swgIdSave is unchanged.
                                    for (SignalPath swg : swgList) {
                                        if (swg.getId() == swgId) {
                                            row[1] = swg;
                                            if (swgId != swgIdSave) {
                                                swgIdSave = swgId;
                                            }
                                            break;
                                        }
                                    }
                                    Instance root = roots.get(ktiId);
                                    if (root == null) {
                                        root = ihm.getRootInstance(im.getInstanceById(ktiId));
                                        roots.put(ktiId, root);
                                    }
                                    PortInstance poi = pim.getPortInstance(poiIdEnd);
                                    // root is the cached root instance for the row's KTI_ID; the
                                    // renderer shows the row as root/port.
                                    EndPort epr = new EndPort(null, poi, root);
                                    row[row_ep] = epr;
                                    rows.add(row);
                                }
                            }
                        }
                    }
                } catch (SQLException ex) {
                    // An SQL error is logged and ends this start port's rows only; the loop goes
                    // on with the next start port, and all rows gathered so far are still posted.
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        ThreadUtil.checkCurrentThreadIsntInterrupted();
        // Final copies, because the anonymous Runnable captures them.
        final DefaultTableModel model = (DefaultTableModel) table[seite].getModel();
        final int s = seite;
        // The model is changed only on the event dispatch thread. The worker only builds rows,
        // which it no longer touches after this hand-off.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                clearModel(model, s);
                for (Object[] row : rows) {
                    model.addRow(row);
                }
            }
        });
    }

    /**
     * The identity check keeps an older update that finishes late from clearing the field that
     * tracks a newer one.
     */
    private synchronized void clearFuture(UpdateModelRunnable umr) {
        if (future == umr.self) {
            future = null;
        }
    }

    /**
     * The caller must hold the lock on this panel, as poiListChanged does. cancel(true) interrupts
     * the worker thread; whatever get throws is dropped, and future is reset to null in every
     * case.
     */
    private void interruptFuture() {
        if (future != null) {
            if (!future.isDone()) {
                future.cancel(true);
                try {
                    future.get();
                } catch (CancellationException | InterruptedException | ExecutionException e) {
                }
            }
            future = null;
        }
    }

    /**
     * Switches cards and stores the choice under KEY_SSEC, so the next panel built on this branch
     * opens with it in init.
     */
    class ActionHandler implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            Object o = e.getSource();
            if (o.equals(cmdShow)) {
                appData.setProperty(KEY_SSEC, "BIG");
                CardUtil.showHideFloatPanel(SwgEndTables.this, true);
            } else if (o.equals(cmdHide)) {
                appData.setProperty(KEY_SSEC, "SMALL");
                CardUtil.showHideFloatPanel(SwgEndTables.this, false);
            }
        }

    }

    /**
     * Shared by both scroll panes; the event source tells which side is meant.
     */
    class ComponentHandler implements ComponentListener {

        @Override
        public void componentResized(ComponentEvent e) {
            int seite = (e.getSource().equals(scroll[0])) ? 0 : 1;
            Dimension dim = scroll[seite].getSize();
            // Gives each column half the pane width; for example, a 250-pixel pane gives 125
            // pixels per column.
            for (int i = 0; i < table[seite].getColumnModel().getColumnCount(); i++) {
                TableColumn tc = table[seite].getColumnModel().getColumn(i);
                tc.setPreferredWidth(dim.width / 2);
                tc.setWidth(dim.width / 2);
            }
            // valueIsAdjusting works as a one-shot flag. The first resize sets it; the second
            // scrolls side 1 fully to the right, clears the flag and removes this listener from
            // that pane, so later resizes leave the column widths alone.
            JScrollBar sb = scroll[seite].getHorizontalScrollBar();
            if (!sb.getValueIsAdjusting()) {
                sb.setValueIsAdjusting(true);
            } else {
                if (seite == 1) {
                    DefaultBoundedRangeModel m = (DefaultBoundedRangeModel) sb.getModel();
                    m.setValue(m.getMaximum());
                }
                sb.setValueIsAdjusting(false);
                scroll[seite].removeComponentListener(this);
            }
        }

        @Override
        public void componentMoved(ComponentEvent e) {
        }

        @Override
        public void componentShown(ComponentEvent e) {
        }

        @Override
        public void componentHidden(ComponentEvent e) {
        }

    }

    /**
     * Work item for one side; self holds its own Future, so clearFuture can tell whether it is
     * still the tracked update.
     */
    class UpdateModelRunnable implements Runnable {

        int seite;
        Future<?> self;

        public UpdateModelRunnable(int seite) {
            this.seite = seite;
        }

        @Override
        public void run() {
            try {
                updateModel(seite);
                // After a normal finish, this clears the field if it still tracks this update. An
                // interrupt ends the update quietly, and the table keeps the rows it already had.
                clearFuture(this);
            } catch (InterruptedException e) {
            }
        }

    }

}
