/*
 * Shows two port tables side by side, each with a ribbon band (expand toggle, signal path info,
 * select all), and keeps them in step with patch data, selection and data changes. When patch data
 * changes, portlistFill rebuilds a side's PoiConnect list from the Kti instances of that side, and
 * updateModel turns that list into table rows, which are set on the event thread. Selecting rows
 * enables signal path info, selects other rows of the same entry and highlights the ports or their
 * root instances in the scene views. A DataClient passes updated SignalPaths and new Ppvs to
 * updatePortTables, which refreshes or removes the selected rows and the matching row on the other
 * side.
 */
package de.daldavik.infocable.modules.connections.patch.view;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.core.app.data.DataChangeEvent;
import de.daldavik.core.app.data.DataClient;
import de.daldavik.core.app.data.records.DataChangeProgress;
import de.daldavik.core.app.data.records.DataState;
import de.daldavik.core.ui.ribbon.RibbonAbstractButton;
import de.daldavik.core.ui.ribbon.RibbonAction;
import de.daldavik.core.ui.ribbon.RibbonBand;
import de.daldavik.core.ui.ribbon.RibbonButton;
import de.daldavik.core.ui.ribbon.RibbonStatusbar;
import de.daldavik.core.ui.ribbon.RibbonToggleButton;
import de.daldavik.core.util.ImgSize;
import de.daldavik.core.util.ImgUtil;
import de.daldavik.core.util.ThreadUtil;
import de.daldavik.infocable.app.data.IfcaData;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.port.TransitPortMethods;
import de.daldavik.infocable.geom.util.SceneObjectCollector;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Chassis;
import de.daldavik.infocable.model.catalog.Rack;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.constants.StructureConstants;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.connect.model.ConnType;
import de.daldavik.infocable.modules.connections.connect.util.ConnectionUtil;
import de.daldavik.infocable.modules.connections.patch.model.EinbauData;
import de.daldavik.infocable.modules.connections.patch.model.EndPort;
import de.daldavik.infocable.modules.connections.patch.model.PatchData;
import de.daldavik.infocable.modules.connections.patch.model.PatchDataAdapter;
import de.daldavik.infocable.modules.connections.patch.model.PatchDataListener;
import de.daldavik.infocable.modules.connections.patch.model.PoiConnect;
import de.daldavik.infocable.modules.connections.patch.model.PoiPatch;
import de.daldavik.infocable.modules.connections.patch.model.PoiSortType;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Point2D;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Base for concrete port table panels; T is the PoiConnect type held in the port column of both
 * tables and in the per-side lists from getPoiList.
 */
public abstract class PoiConnectPortTables<T extends PoiConnect> extends AbstractPortTables<T> {

    private static final long serialVersionUID = 8044934685616934995L;
    /**
     * Resource text used as the port column header and as the prefix of its count title, for
     * example "<text>: 2/15".
     */
    private static final String PORTSNAME = RESOURCE.getString("fb18ccab-bca0-4b29-a8d0-ec0542a08366"); // NOI18N

    /**
     * Each of these arrays has one action per side (index 0 left, 1 right), filled by
     * add2RibbonBand for the side it is called with.
     */
    protected RibbonAction[] cmdSwgInfo = new RibbonAction[2];
    protected RibbonAction[] cmdExpand = new RibbonAction[2];
    protected RibbonAction[] cmdAllPorts = new RibbonAction[2];

    public PoiConnectPortTables(PatchData patchData, Optional<RibbonStatusbar> statusBar, boolean rackOnly) {
        super(patchData, statusBar);

        // The left headers put the port column last and the right headers put it first, so the two
        // tables mirror each other around the gap between them.
        headers1 = new Object[]{RESOURCE.getString("b6304679-1fdc-4fa3-8fce-ceb65379a3ed"),
            RESOURCE.getString("ce118e00-caf9-4c41-a643-c748db996868"), PORTSNAME};

        headers2 = new Object[]{PORTSNAME,
            RESOURCE.getString("ce118e00-caf9-4c41-a643-c748db996868"), 
            RESOURCE.getString("b6304679-1fdc-4fa3-8fce-ceb65379a3ed")};

        // init creates both tables, so it must run before table[0] is read below.
        init(rackOnly);

        // Patchhandler liest die Änderungen im Patchdialog aus
        patchData.addPatchDataListener(getPatchDataListener());

        // allg. Änderungen anwenden
        ConnectionModule.getInstance().getConnectionSupport().getDataSupport().
                addDataClient(new ConnectionHandler(), DataState.Information);

        // Records the selection mode that table[0] has after creation, so it can be restored after
        // handleConnectionTask sets another mode.
        defaultSelectionMode = table[0].getSelectionModel().getSelectionMode();
    }

    private void init(boolean rackOnly) {
        JPanel portLeftPanel;
        JPanel portRightPanel;
        // One row with two columns and a 30 pixel gap: left panel first, right panel second.
        setLayout(new GridLayout(1, 2, 30, 0));
        setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

        // linke seite
        portLeftPanel = new JPanel();
        portLeftPanel.setLayout(new BorderLayout());
        
        Class<?> clazz = PatchTableCellRenderer.class;        
        // The ribbon band for a side is built before that side's table is created, so its
        // listeners can run while table[side] is still unset.
        portLeftPanel.add(getRibbonBand(0, rackOnly), BorderLayout.NORTH);
        JScrollPane jScrollPane = createTable(0, null, clazz, 250, 100);
        // The component handler shares scrollMap with PatchUtil.resizeTableColumns in updateModel
        // for this side's table.
        jScrollPane.addComponentListener(new ComponentHandler(0, table[0], scrollMap));
        portLeftPanel.add(jScrollPane, BorderLayout.CENTER);
        add(portLeftPanel);

        // rechte seite
        portRightPanel = new JPanel();
        portRightPanel.setLayout(new BorderLayout());
        portRightPanel.add(getRibbonBand(1, rackOnly), BorderLayout.NORTH);
        jScrollPane = createTable(1, null, clazz, 350, 100);
        jScrollPane.addComponentListener(new ComponentHandler(1, table[1], scrollMap));        
        portRightPanel.add(jScrollPane, BorderLayout.CENTER);
        add(portRightPanel);
    }

    @Override
    protected void add2RibbonBand(RibbonBand rb, int seite) {
        
        RibbonButton btn;
        
        String info_expand_tt = RESOURCE.getString("d203e4d0-622b-4128-9c0d-708cae695b7a");
        cmdExpand[seite] = new RibbonAction("Expand",
                ImgUtil.createIcon("modules/connection/expand.svg", ImgSize.SMALL.getSize()),
                ImgUtil.createIcon("modules/connection/expand.svg", ImgSize.LARGE.getSize()),
                info_expand_tt);
        cmdExpand[seite].addItemListener(new ExpandHandler(seite));
        // The expand toggle starts unselected, so tables first show one row per port.
        RibbonToggleButton tbtn = new RibbonToggleButton(cmdExpand[seite], false);
        tbtn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        rb.add(tbtn);
        rb.addSeparator();

        String info_swg_tt = RESOURCE.getString("17591455-3916-443b-b358-255b21e2bcd6");
        cmdSwgInfo[seite] = new RibbonAction("SignalwegInfo",
                IfcaImg.getIcon(IfcaIconType.SIGNALPATH, ImgSize.SMALL),
                IfcaImg.getIcon(IfcaIconType.SIGNALPATH, ImgSize.LARGE),
                info_swg_tt);
        cmdSwgInfo[seite].addActionListener(new SignalwegHandler(seite));
        // Stays disabled until valueChanged finds that every selected row holds one equal entry
        // that has signal paths.
        cmdSwgInfo[seite].setEnabled(false);
        btn = new RibbonButton(cmdSwgInfo[seite]);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        rb.add(btn);
        rb.addSeparator();

        String selectall_tt = RESOURCE.getString("d0d3273a-53cc-450e-afd1-de1bf52492c5");
        cmdAllPorts[seite] = new RibbonAction("SelectAll",
                                IfcaImg.getIcon(IconName.ALL, ImgSize.SMALL),
                                IfcaImg.getIcon(IconName.ALL, ImgSize.LARGE),
                                selectall_tt);
        cmdAllPorts[seite].addActionListener(new PortSelectionHandler(seite));
        btn = new RibbonButton(cmdAllPorts[seite]);
        btn.setTextPosition(RibbonAbstractButton.TextPosition.NONE);
        rb.add(btn);
    }

    @Override
    protected PatchDataListener createPatchDataListener() {
        return new PatchDataAdapter() {

            @Override
            public void clearPortlist(int seite) {
                PoiConnectPortTables.this.clearPortList(seite);
                PoiConnectPortTables.this.clearModel(table[seite]);
            }

            @Override
            public void fillPortlist(int seite, List<PortInstance> list) {
                PoiConnectPortTables.this.fillPortlist(seite, list, true);
            }
        };
    }

    @SuppressWarnings("element-type-mismatch")
    protected void clearPortList(int seite) {
        // Clears the end port and signal path lists inside each entry before dropping the entries
        // themselves.
        getPoiList(seite).stream().forEach(pc -> pc.getEndPortList().clear());
        getPoiList(seite).stream().forEach(pc -> pc.getSwgList().clear());
        getPoiList(seite).clear();
    }
    
    @Override
    protected boolean isExpanded(int seite) {
        // The expand toggle state decides the row layout in updateModel and updatePort.
        return cmdExpand[seite].isSelected();
    }

    @Override
    public void clearPortList() {
        // Clears the entry lists of both sides but leaves the table models untouched.
        clearPortList(0);
        clearPortList(1);
    }

    /**
     * Portlist füllen
     * @param seite
     * @param list
     * @param fill
     * @throws InterruptedException
     */
    @Override
    protected void portlistFill(int seite, List<PortInstance> list, boolean fill) throws InterruptedException {
        // The model is cleared first, so the table ends up empty when fill is false or the side
        // has no Kti rack.
        clearModel(table[seite]);

        // Interrupt checks between steps let a cancelled fill stop with InterruptedException
        // before it does more work.
        ThreadUtil.checkCurrentThreadIsntInterrupted();

        Instance ktiRoot = patchData.getKtiRack(seite);
        if (fill && ktiRoot != null) {

            List<EinbauData> ebList = new ArrayList<>(2);
            // Placement of the side's Kti rack at the origin, used as the reference for instances
            // that are not their own root.
            EinbauData einbau = new EinbauData(new Point2D.Double(0, 0), 0, 0, ktiRoot);

            patchData.getKtiList(seite).forEach(instance -> {
                Instance root = ConnectionUtil.getRootInstance(instance);
                EinbauData e1;
                // An instance that is its own root is placed at the origin; any other instance
                // gets its placement from getRackEinbau relative to the rack.
                if (instance.equals(root)) {
                    e1 = new EinbauData(new Point2D.Double(0, 0), 0, 0, instance);
                } else {
                    e1 = getRackEinbau(einbau, instance);
                }
                ebList.add(e1);
            });

            ThreadUtil.checkCurrentThreadIsntInterrupted();
            // The list is emptied right before Ports4Kti refills it, so entries from an earlier
            // fill do not remain.
            clearPortList(seite);
            Ports4Kti(ebList, list, getPoiList(seite));

            ThreadUtil.checkCurrentThreadIsntInterrupted();
            updateModelThread(seite);
        }
    }

    /**
     * Die Tabelle wird gewählt.
     *
     * @param e
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {

        // Only final selection events are handled; events from a selection model that belongs to
        // neither table leave seite at -1 and are dropped.
        if (!e.getValueIsAdjusting()) {

            Object src = e.getSource();
            int seite = -1;
            if (table[0].getSelectionModel().equals(src)) {
                seite = 0;
            } else if (table[1].getSelectionModel().equals(src)) {
                seite = 1;
            }

            if (seite > -1) {
                valueChanged(seite);
            }
        }
    }

    /**
     * Die Tabellenseite wird gewählt.
     *
     * @param seite
     */
    protected void valueChanged(int seite) {
        ListSelectionModel lsm = table[seite].getSelectionModel();
        TableModel model = table[seite].getModel();

        int[] selectedRows = table[seite].getSelectedRows();
        PoiConnect poiKa = null;
        // poiKa stays set only while every selected row holds an equal entry; for example, two
        // rows with equal entries keep it, and a third different one resets it to null and ends
        // the loop.
        for (int row = 0; row < selectedRows.length; row++) {
            PoiConnect pk = (PoiConnect) model.getValueAt(table[seite].convertRowIndexToModel(selectedRows[row]), getPortColumn(seite));

            if (poiKa == null) {
                poiKa = pk;
            } else if (!poiKa.equals(pk)) {
                poiKa = null;
                break;
            }
        }

        if (poiKa != null) {
            // With no selection, or with mixed entries, poiKa is null and the signal path info
            // button is disabled.
            cmdSwgInfo[seite].setEnabled(poiKa.getSwgList().size() > 0);
        } else {
            cmdSwgInfo[seite].setEnabled(false);
        }
        
        /**
         * Die Portverbindungen werden hervorgehoben.
         */
        clearHighlightCollections(seite);

        // listener aus, da onselectionset
        table[seite].getSelectionModel().removeListSelectionListener(this);

        for (int sRow = 0; sRow < selectedRows.length; sRow++) {

            PoiConnect pk = (PoiConnect) model.getValueAt(table[seite].convertRowIndexToModel(selectedRows[sRow]), getPortColumn(seite));
            for (int row = 0; row < model.getRowCount(); row++) {
                if (row != selectedRows[sRow]) {
                    poiKa = (PoiConnect) model.getValueAt(row, getPortColumn(seite));
                    // Other rows holding an equal entry join the selection unless the connection
                    // type is T1N.
                    if (pk.equals(poiKa) && !patchData.getConnType().equals(ConnType.T1N)) {
                        lsm.addSelectionInterval(row, row);
                    }
                }
            }

            addHighlightCollection(pk, seite);
        }

        // Ports are highlighted before root instances, each in its own set of scene view types.
        highlightPorts();
        highlightRoots();
        table[seite].getSelectionModel().addListSelectionListener(this);
    }

    /**
     * Baugruppen zurücksetzen.
     */
    public void clearHighlightCollections() {
        clearHighlightedObjects();
        for (int side = 0; side < 2; side++) {
            highlightPorts[side].clear();
            highlightRoots[side].clear();
        }
    }

    /**
     * Baugruppen der Seite zurücksetzen.
     *
     * @param side
     */
    private void clearHighlightCollections(int side) {
        // Scene highlights are removed for both sides, but only this side's sets are emptied.
        clearHighlightedObjects();
        highlightPorts[side].clear();
        highlightRoots[side].clear();
    }

    /**
     * Hervorgehobene Objekte zurücksetzen.
     */
    private void clearHighlightedObjects() {
        SceneViewObserver.getInstance().
                stream(JSceneViewPanel.class, new SceneType[]{SceneType.Net, SceneType.Rack, SceneType.Schacht}).
                forEach(sceneView -> sceneView.
                        getSceneSelectionModel().
                        clearHighlightedObjects());
    }

    /**
     * Anschlüsse und Baugruppen zum Hervorheben merken.
     *
     * @param pc
     * @param side Seite (links, rechts)
     */
    private void addHighlightCollection(PoiConnect pc, int side) {

        // The root of the port's parent instance decides between port highlighting and root
        // instance highlighting.
        Instance rootInstance = ConnectionUtil.getRootInstance(pc.getPoi().getParentInstance());
        CatalogObject catalogObject = rootInstance.getCatalogObject();

        if (catalogObject instanceof Rack || catalogObject instanceof Chassis
                || StructureConstants.testCatalogObject(catalogObject, "SCHACHT")) {

            // A visible port is highlighted itself; otherwise the transit ports read from the
            // database for it are highlighted in its place.
            if (pc.getPoi().isVisible()) {
                highlightPorts[side].add(pc.getPoi());
            } else {

                IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
                try {
                    TransitPortMethods.getInstance(db)
                            .getTransitPorts(pc.getPoi())
                            .forEach(t -> highlightPorts[side].add(t));
                } catch (SQLException ex) {
                    // On a database error the port adds nothing to the highlight set and selection
                    // goes on.
                    Logger.getLogger(PoiConnectPortTables.class
                            .getName()).log(Level.SEVERE, null, ex);
                }
            }
        } else if (!highlightRoots[side].contains(rootInstance)) {
            highlightRoots[side].add(rootInstance);
        }
    }

    /**
     * Portverbindungen in den SceneViews hervorheben
     */
    private void highlightPorts() {
        // Both sides are merged into one collection so that a single pass over the scene views
        // highlights all of them; nothing runs when both sets are empty.
        if (!highlightPorts[0].isEmpty() || !highlightPorts[1].isEmpty()) {
            Collection<PortInstance> portInstances = new ArrayList<>(highlightPorts[0]);
            portInstances.addAll(highlightPorts[1]);
            highlightPorts(portInstances);
        }
    }

    /**
     * Die Anschlüsse der Portliste in allen SceneViewPanels finden und
     * hervorheben.
     *
     * @param ports
     */
    private void highlightPorts(Collection<PortInstance> ports) {
        // Only Rack and Schacht views are searched for ports; views with no matching scene objects
        // are left unchanged.
        SceneViewObserver.getInstance().
                stream(JSceneViewPanel.class, new SceneType[]{SceneType.Rack, SceneType.Schacht}).forEach(sceneViewPanel -> {
                    // die zum Port gehörigen Scene-Objekte finden
                    Collection<SceneObject> sceneObjects
                            = SceneObjectCollector.collectFromSceneView(sceneViewPanel, ports::contains, true);
                    if (sceneObjects.size() > 0) {
                        // Found objects are added to the existing highlights and fitted into the
                        // view.
                        SceneObject[] sceneObjectsArray = sceneObjects.stream().toArray(SceneObject[]::new);
                        // die Objekte dem SceneSelectionModel zum Hervorheben mitgeben
                        sceneViewPanel.getSceneSelectionModel().
                                addToHighlightedObjects(sceneObjectsArray, false);
                        // die Objekte in der CAD-Ansicht anzeigen
                        sceneViewPanel.fitSceneObjects(sceneObjectsArray, true);

                    }
                });
    }

    /**
     * Baugruppen in den SceneViews hervorheben
     */
    private void highlightRoots() {
        // Same merge as highlightPorts, but for root instances, which are shown in Net views.
        if (!highlightRoots[0].isEmpty() || !highlightRoots[1].isEmpty()) {
            Collection<Instance> instances = new ArrayList<>(highlightRoots[0]);
            instances.addAll(highlightRoots[1]);

            highlightInstances(instances);
        }
    }

    /**
     * Die Baugruppen in den Netz-SceneViewPanels finden und hervorheben.
     *
     * @param roots
     */
    private void highlightInstances(Collection<Instance> roots) {
        SceneViewObserver.getInstance().
                stream(JSceneViewPanel.class, new SceneType[]{SceneType.Net}).forEach(sceneViewPanel -> {
            // die zu den Baugruppen gehörigen Scene-Objekte finden
            Collection<SceneObject> sceneObjects
                    = SceneObjectCollector.collectFromSceneView(sceneViewPanel, roots::contains, true);
            if (sceneObjects.size() > 0) {
                SceneObject[] sceneObjectsArray = sceneObjects.stream().toArray(SceneObject[]::new);
                // die Objekte dem SceneSelectionModel zum Hervorheben mitgeben
                sceneViewPanel.getSceneSelectionModel().
                        addToHighlightedObjects(sceneObjectsArray, false);
                // die Objekte in der CAD-Ansicht anzeigen
                sceneViewPanel.fitSceneObjects(sceneObjectsArray, true);
                // OpenGL-painted views get an explicit display call on their canvas after the
                // highlight changes.
                if (sceneViewPanel instanceof OpenGLPainted) {
                    ((OpenGLPainted) sceneViewPanel).getCanvas().display();
                }
            }
        });

    }

    @Override
    protected boolean updateModel(int seite) throws InterruptedException {

        ThreadUtil.checkCurrentThreadIsntInterrupted();

        // Liste mit den belegten Ports
        setPoiBelegt(getPoiList(seite));

        DefaultTableModel model = (DefaultTableModel) table[seite].getModel();

        ThreadUtil.checkCurrentThreadIsntInterrupted();

        // Filter
        Location location = patchData.getPoiLage(seite);
        PoiSortType order = patchData.getPoiSortType(seite);

        // The shared sorter takes the side's sort type before the stream below sorts with it.
        getPoiPatchSorter().setPoiSortType(order);

        // Auswahl, Statusbestimmung und Sortieren
        List<T> pcArray = getPoiList(seite).stream()
                .filter(pc1 -> (location == null || pc1.getPoi().getLocation().equals(location)))
                .sorted(getPoiPatchSorter())
                .collect(Collectors.toList());
        
        pcArray = pcArray.stream().filter(p1 -> checkPoiBelegt(seite, p1, patchData)).collect(Collectors.toList());

        // Column indexes depend on the side, because the left table holds the port column last and
        // the right one holds it first.
        int row_rp = getPortColumn(seite);
        int row_sw = getSwgColumn(seite);
        int row_ep = getEndPortColumn(seite);
        List<Object[]> rows = new ArrayList<>(2);
        int portCount = 0;

        for (T p : pcArray) {
            // Invalid entries get their signal paths and end ports computed and are then marked
            // valid, so later rebuilds reuse them.
            if (!p.isValid()) {
                ConnectionUtil.getSwg4PoiConnect(p);
                ConnectionUtil.getEndPort(p);
                p.setValid(true);
            }

            ThreadUtil.checkCurrentThreadIsntInterrupted();
            Object[] row = new Object[3];
            // Expanded mode gives one row per signal path; for example, an entry with two paths,
            // having one and three end ports, gives [p, path 1, end port] and [copy, path 2, list
            // of three].
            if (cmdExpand[seite].isSelected() && p.getSwgList().size() > 0) {

                for (int i = 0; i < p.getSwgList().size(); i++) {
                    SignalPath swg = p.getSwgList().get(i);
                    List<EndPort> epList = p.getEndPortList(swg);

                    if (i == 0) {
                        // Only the first row holds the entry itself; later rows hold the instance
                        // that getNewInstance returns for it.
                        row[row_rp] = p;
                    } else {
                        row[row_rp] = getNewInstance(p);
                    }
                    row[row_sw] = swg;
                    // The end port cell holds a single EndPort, a list when there are several, or
                    // stays null when there are none.
                    if (epList.size() > 0) {
                        if (epList.size() == 1) {
                            row[row_ep] = epList.get(0);
                        } else {
                            row[row_ep] = epList;
                        }
                    }
                    rows.add(row);
                    row = new Object[3];
                }
            } else {
                // Entries without signal paths, and all entries in simple mode, get one row with
                // the full path and end port lists.
                row[row_rp] = p;
                row[row_sw] = p.getSwgList();
                row[row_ep] = p.getEndPortList();
                rows.add(row);
            }
            // Counts entries, not rows, so an entry shown in three expanded rows adds one.
            portCount += 1;
        }

        // A final copy of the count, so the event-thread lambda can use it.
        int pc = portCount;
        SwingUtilities.invokeLater(() -> {
            model.setDataVector(rows.toArray(new Object[rows.size()][3]), getColumnIdentifiers(table[seite]));
            // The rebuilt table has no selection yet, so the title starts at 0 selected of the
            // entry count.
            String title = PORTSNAME + ": 0/" + pc;
            table[seite].getColumnModel().getColumn(row_rp).setHeaderValue(title);
            PatchUtil.resizeTableColumns(seite, table[seite], scrollMap);

            PoiConnectPortTables.this.revalidate();
            PoiConnectPortTables.this.repaint();
        });

        return true;
    }

    /**
     * Runs for each side that has rows: refreshes the selected entries after data changes, counts
     * the enabled selected rows and writes the count title with headerTitle.
     */
    protected void updatePortTables(Collection<SignalPath> swgModified, Collection<Ppv> ppvNew, String headerTitle) {
        try {
            for (int seite = 0; seite < 2; seite++) {
                DefaultTableModel model = (DefaultTableModel) table[seite].getModel();
                if (model.getRowCount() == 0) {
                    continue;
                }

                int[] selectedRows = table[seite].getSelectedRows();
                int selectedCount = 0;
                int row_rp = getPortColumn(seite);

                // Rows can be removed below, so selection callbacks are off until the side is
                // done.
                table[seite].getSelectionModel().removeListSelectionListener(this);

                //Conn-Liste anpassen
                for (int j = selectedRows.length - 1; j >= 0; j--) {
                    int index = table[seite].convertRowIndexToModel(selectedRows[j]);
                    PoiConnect pp = (PoiConnect) model.getValueAt(index, row_rp);
                    long poiId = pp.getPoi().getId();

                    // An entry becomes invalid when a new Ppv has its port at either end.
                    if (ppvNew.stream()
                            .anyMatch(ppv -> ppv.getPortInstance1().equals(pp.getPoi())
                            || ppv.getPortInstance2().equals(pp.getPoi()))) {
                        pp.setValid(false);
                    }

                    if (!pp.isValid() && updatePort(index, table[seite], seite, true) && isExpanded(seite)) {
                        for (int i2 = getLastModelIndex(row_rp, poiId, model); i2 >= 0; i2 = getLastModelIndex(row_rp, poiId, model)) {
                            if (j > 0 && selectedRows[j - 1] == i2) {
                                j -= 1;
                            }
                        }
                    }
                    
                    // When the port's parent instance also belongs to the other side, that side's
                    // row for the same port is refreshed as well.
                    if (patchData.getKtiList(1 - seite).contains(pp.getPoi().getParentInstance())) {
                        updateOtherSide(1 - seite, pp.getPoi());
                    }
                }

                // ausgewählte Ports zählen
                selectedRows = table[seite].getSelectedRows();
                for (int sRow = 0; sRow < selectedRows.length; sRow++) {
                    int index = table[seite].convertRowIndexToModel(selectedRows[sRow]);
                    Object selected = model.getValueAt(index, row_rp);
                    // Rows whose entry is a disabled PoiPatch are not counted; any other entry
                    // type counts as enabled.
                    boolean isEnabled = true;
                    if (selected instanceof PoiPatch) {
                        isEnabled = ((PoiPatch) selected).isEnabled();
                    }
                    
                    if (isEnabled) {
                        selectedCount += 1;
                    }
                }

                updateSwgModified(model, seite, swgModified);

                int portCount = countModelPorts(seite);
                // For example, 2 enabled selected rows out of 15 ports give "<headerTitle>: 2/15".
                String title = headerTitle + ": " + selectedCount + "/" + portCount;
                table[seite].getColumnModel().getColumn(row_rp).setHeaderValue(title);

                revalidate();
                repaint();

                // listener an
                table[seite].getSelectionModel().addListSelectionListener(this);
                initPorts(seite);
            }

        } catch (SecurityException ex) {
            Logger.getLogger(getClass().getName()).
                    log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Refreshes or removes the row at model index index and returns true only when
     * removePortInModel removed it.
     */
    private boolean updatePort(int index, JTable table, int side, boolean selected) {
        int row_rp = getPortColumn(side);
        int row_sw = getSwgColumn(side);
        int row_ep = getEndPortColumn(side);

        DefaultTableModel model = (DefaultTableModel) table.getModel();
        PoiConnect pp = (PoiConnect) model.getValueAt(index, row_rp);
        long poiId = pp.getPoi().getId();

        // The entry's occupied state is set before removePortInModel decides whether the row goes.
        ConnectionUtil.setPoiBelegt(pp);

        // Port entfernen
        boolean removed;
        // After a removal in expanded mode, the last model row with the same port id is removed
        // again and again until getLastModelIndex returns a negative index.
        if (removed = removePortInModel(index, row_rp, table, side, selected)) {
            // The removed port is no longer highlighted on this side.
            highlightPorts[side].remove(pp.getPoi());

            // poi entfernen
            if (isExpanded(side)) {
                
                for (int i2 = getLastModelIndex(row_rp, poiId, model);
                        i2 >= 0; i2 = getLastModelIndex(row_rp, poiId, model)) {
                    ConnectionUtil.setPoiBelegt((PoiConnect) model.getValueAt(i2, row_rp));
                    removePortInModel(i2, row_rp, table, side, false);
                }
            }
        } else {
            //Port aktualisieren
            List<SignalPath> ori = new ArrayList<>(2);
            // Snapshot of the signal paths taken before they are computed again, used to tell
            // which paths are new.
            ori.addAll(pp.getSwgList());

            ConnectionUtil.getSwg4PoiConnect(pp);
            ConnectionUtil.getEndPort(pp);

            // simpel
            if (!isExpanded(side)) {
                // In simple mode the port keeps its row and only the path and end port cells are
                // replaced.
                model.setValueAt(pp.getSwgList(), index, row_sw);
                model.setValueAt(pp.getEndPortList(), index, row_ep);

                // erweitert
            } else {

                for (int i = 0; i < pp.getSwgList().size(); i++) {
                    SignalPath swg = pp.getSwgList().get(i);
                    // In expanded mode only signal paths missing from the snapshot get new rows,
                    // appended at the end of the model; rows of paths that vanished stay here.
                    if (!ori.contains(swg)) {
                        Object[] row = new Object[3];
                        
                        List<EndPort> epList = pp.getEndPortList(swg);
                        row[row_rp] = getNewInstance(pp);
                        row[row_sw] = swg;
                        if (epList.size() > 0) {
                            if (epList.size() == 1) {
                                row[row_ep] = epList.get(0);
                            } else {
                                row[row_ep] = epList;
                            }
                        }
                        
                        model.addRow(row);
                    }
                }
            }
        }
        return removed;
    }
   
    /**
     * Finds the other side's row by port id and refreshes it without selection; if the port has no
     * row there, nothing happens.
     */
    private void updateOtherSide(int side, PortInstance poi) {
        DefaultTableModel model = (DefaultTableModel) table[side].getModel(); 
        int index = getModelIndex(getPortColumn(side), poi.getId(), model);
        if (index >= 0) {
            updatePort(index, table[side], side, false);
        }
    }

    /**
     * Applies selectionMode to the left table only and rebuilds its model through
     * updateModelThread.
     */
    protected void handleConnectionTask(boolean clearSelection, int selectionMode) {
        table[0].getSelectionModel().setSelectionMode(selectionMode);
        updateModelThread(0);
        if (clearSelection) {
            // Keeps only the lowest selected row; for example, with rows 4 to 7 selected, only row
            // 4 stays selected.
            int i = table[0].getSelectionModel().getMinSelectionIndex();
            table[0].getSelectionModel().clearSelection();
            if (i > -1) {
                table[0].getSelectionModel().setSelectionInterval(i, i);
            }
        }
    }

    /**
     * Registered with the data support at DataState.Information in the constructor and handles
     * only completed changes.
     */
    class ConnectionHandler implements DataClient<IfcaData> {

        @Override
        public void dataIsChanging(DataChangeEvent<IfcaData> dataChangeEvent) {
            if (dataChangeEvent.getProgress() == DataChangeProgress.Changed) {
                // Only SignalPath and Ppv changes reach connectionChanged.
                Predicate<IfcaData> predicate = d -> d.getData() instanceof SignalPath
                        || d.getData() instanceof Ppv;

                connectionChanged(dataChangeEvent.getData(predicate));
            }
        }
        private void connectionChanged(Collection<IfcaData> changes) {
            Collection<SignalPath> swgs = new ArrayList<>(2);
            Collection<Ppv> ppvs = new ArrayList<>(2);
            changes.forEach(ifcaData -> {
                // Only updated SignalPaths and new Ppvs are collected; other states are ignored,
                // and the tables are refreshed even when both collections are empty.
                if (ifcaData.getCurrentDataState() == DataState.Updated
                        && ifcaData.getData() instanceof SignalPath) {
                    swgs.add((SignalPath) ifcaData.getData());
                } else if (ifcaData.getCurrentDataState() == DataState.New
                        && ifcaData.getData() instanceof Ppv) {
                    ppvs.add((Ppv) ifcaData.getData());
                }
            });
            PoiConnectPortTables.this.updatePortTables(swgs, ppvs, PORTSNAME);
        }
    }            

    /**
     * Rebuilds a side's table when its expand toggle changes, switching between one row per entry
     * and one row per signal path.
     */
    private class ExpandHandler implements ItemListener {

        int seite;

        public ExpandHandler(int seite) {
            this.seite = seite;
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            // The toggle exists before its table, so a change before createTable has run is
            // ignored.
            if (table[seite] != null) {
                updateModelThread(seite);
            }
        }
    }

    /**
     * Runs showSignals for the side whose signal path info button was pressed.
     */
    private class SignalwegHandler implements ActionListener {

        int seite;

        public SignalwegHandler(int seite) {
            this.seite = seite;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            showSignals(seite);
        }
    }
}
