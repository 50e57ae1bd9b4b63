package de.daldavik.infocable.modules.signalpath.schema.single;

import de.daldavik.core.util.ThreadUtil;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.modules.signalpath.db.model.CalculateSwgOptions;
import de.daldavik.infocable.modules.signalpath.db.model.DefaultSwgOptions;
import de.daldavik.infocable.modules.signalpath.model.CompoundNode;
import de.daldavik.infocable.modules.signalpath.model.SwgEdge;
import de.daldavik.infocable.modules.signalpath.model.SwgNode;
import de.daldavik.infocable.modules.signalpath.schema.single.db.CalculateSwgHead;
import de.daldavik.infocable.modules.signalpath.schema.single.gui.LayoutOptionsPanel;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.view.LayoutView;
import de.daldavik.infocable.modules.signalpath.schema.single.model.SwgHead;
import de.daldavik.infocable.modules.signalpath.schema.single.model.SwgLayout;
import de.daldavik.infocable.modules.signalpath.selection.SelectedSignalPathObjectMethods;
import de.daldavik.infocable.modules.signalpath.selection.model.SelectedSignalPathObject;
import de.daldavik.infocable.modules.signalpath.selection.model.SignalpathSelection;
import de.daldavik.infocable.modules.signalpath.selection.model.SignalpathType;
import de.daldavik.infocable.modules.signalpath.selection.model.SwgSelection;
import de.daldavik.infocable.util.ExecutorServiceHandler;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

/**
 *
 * <p>Organizes the layouting of signal pathes.</p>
 */
public class SignalPathModule {

    /**
     * <p>Indicates whether a new selection is to be created or the current selection is to be changed.</p>.
     */
    public static enum SelectionType {
        /** create new selection. */
        NEW,
        /** change current selection. */
        CURRENT
    }
    /**
     * Lazily created singleton holder; getInstance is not synchronized, so it is only consistent
     * if called from one thread.
     */
    private static SignalPathModule module = null;
    private CalculateSwgHead calculateSwg;
    private CalculateSwgOptions options;
    private ExecutorServiceHandler executorHandler;

    /**
     * Returns the single module, creating it on first call.
     */
    public static SignalPathModule getInstance() {
        if (module == null) {
            module = new SignalPathModule();
        }
        return module;
    }

    private SignalPathModule() {
    }

    public void setOptions(CalculateSwgOptions options) {
        this.options = options;
    }

    /**
     * The executor handler is created on first use, so stopSwgLayout does nothing before any
     * layout has been submitted.
     */
    private ExecutorServiceHandler getExecutor() {
        if (executorHandler == null) {
            executorHandler = new ExecutorServiceHandler();
        }
        return executorHandler;
    }

    /**
     * Falls back to default options when none were set; a later setOptions replaces them for
     * subsequent layouts.
     */
    private CalculateSwgOptions getOptions() {
        if (options == null) {
            options = new DefaultSwgOptions();
        }
        return options;
    }

    /**
     * The cached CalculateSwgHead is bound to one database; a view on a different database forces
     * a new instance.
     */
    private CalculateSwgHead getCalculateSwgHead(IfcaDatabase db) {
        if (calculateSwg == null || !calculateSwg.getDatabase().equals(db)) {
            calculateSwg = new CalculateSwgHead(db);
        }
        return calculateSwg;
    }

    /**
     * Creates and, depending on 'selType', merges the {@link SwgHead}s for the data of the 'selection'.
     *
     * <p>
     * If 'selType' is {@link SelectionType#NEW} a new layout is created without merging it with the current layout.
     * If it is {@link SelectionType#CURRENT} the new data is merged with the current layout.
     * </p>
     *
     * @param view the {@link LayoutView} in which the affected {@link SwgHead}s are relevant.
     * @param selection
     * @param selType
     * @return true, if the {@link SwgHead}s could be loaded.
     * @throws InterruptedException if the corresponding thread was interrupted.
     */
    private boolean createSignalpathLayout(LayoutView view, SwgSelection selection, SelectionType selType) throws InterruptedException, SQLException {
        SwgLayout.SwgSelectionLayout layout = null;
        // Only a CURRENT request merges with the existing layout; NEW always starts from the
        // view's layout for the given selection.
        if (!selType.equals(SelectionType.NEW)) { // TODO: entwickeln
            SwgLayout.SwgSelectionLayout oldLayout = view.getCurrentLayout();
            if (oldLayout != null && oldLayout.getSelection() != null) {
                SwgSelection newSelection = selection;
                SwgSelection prevSelection = oldLayout.getSelection();
                // A closed previous selection is not merged; the incoming selection is used
                // unchanged.
                if (!prevSelection.isClosed()) { // offene Auswahl 
                    oldLayout.setLoading(true);
                    // Objekte finden, die zu entfernen bzw. zu fügen sind
                    Collection<SelectedSignalPathObject> remove;
                    // Objects of the previous selection with no equal object in the new one;
                    // equality is by equalObject, not equals.
                    remove = prevSelection.streamSelection()
                            .filter(s -> !newSelection.streamSelection().anyMatch(so -> so.equalObject(s)))
                            .collect(Collectors.toList());
                    Collection<SelectedSignalPathObject> add;
                    add = newSelection.streamSelection()
                            .filter(s -> !prevSelection.streamSelection().anyMatch(so -> so.equalObject(s)))
                            .collect(Collectors.toList());
                    SwgSelection curSelection;
                    // Any removal invalidates the old layout, so a fresh selection is rebuilt from
                    // the kept objects and layout stays null to get a new one later.
                    if (remove.size() > 0) {
                        // geänderte Auswahl -> neue SwgSelection und ggf. neues Layout
                        // bereits gelayoutete Objekte werden (wennmöglich) beibehalten
                        curSelection = new SwgSelection();
                        prevSelection.streamSelection()
                                .filter(s -> !remove.contains(s))
                                .forEach(s -> curSelection.addObject(s));
                    } else {
                        // nur Objekte hinzufügen -> aktuelles Layout fortsetzen 
                        layout = oldLayout;
                        // Pure additions continue the old layout and extend its selection object
                        // in place.
                        curSelection = prevSelection;
                    }

                    add.forEach(s -> curSelection.addObject(s));
                    selection = curSelection;
                }
            }
        }

        // Without a merged layout, the view supplies one for the selection; this may still be
        // null.
        if (layout == null) {
            layout = view.getLayout(selection);
        }

        // Swgs herausuchen
        CalculateSwgOptions options;
        options = getOptions();

        // Swgs zur Auswahl in Datenbank besorgen 
        CalculateSwgHead support;
        support = getCalculateSwgHead(view.getDatabase());

        // Cancellation checkpoint before the database work starts.
        ThreadUtil.checkCurrentThreadIsntInterrupted();

        // When no selected object needs preparation, everything is cached, so the selection is
        // normalized and a layout is fetched directly.
        if (! // wenn alles gecacht ist, dann nur ein Layout hinzufügen
                Arrays.stream(selection.getSelection()).anyMatch(
                        so -> SelectedSignalPathObjectMethods.getInstance().needToPrepareSelection(so, options)
                )) {
            selection.normalize();
            if (layout == null) {
                layout = view.getLayout(selection);
            }
        }

        // Swgs werden geladen und ggf. vorbereitet
        Map<SelectedSignalPathObject, List<SwgHead>> swgHeads =
                support.loadAndPrepareSwgHeads(SwingUtilities.getWindowAncestor(view), selection, options).orElse(null);

        // Cancellation checkpoint after loading; an interrupt here discards the loaded heads.
        ThreadUtil.checkCurrentThreadIsntInterrupted();

        // A null map means loading failed or was cancelled, and the method then returns false
        // without touching the layout.
        if (swgHeads != null && layout == null) {
            layout = view.getLayout(selection);
        }

        if (swgHeads != null) {
            if (layout == null) {
                // Last resort when the view returns no layout: an empty layout with its own empty
                // selection.
                layout = SwgLayout.SwgSelectionLayout.createSwgLayout(new SwgSelection());
            }
            layout.setLoading(true);
            // Swgs anzeigen
            int count = 0;
            // The running count is passed through all objects so the intermediate layout steps
            // span the whole selection.
            for (SelectedSignalPathObject so : selection.getSelection()) {
                List<SwgHead> shList;
                shList = swgHeads.get(so);
                count = zeigeSwg4Node(view, layout, so, shList, count);
            }

            // The layout's selection takes over the closed flag, which decides whether a later
            // CURRENT request can merge.
            layout.getSelection().setClosed(selection.isClosed());

            layout.setLoading(false);
            view.doLayout(layout, true);
            ThreadUtil.checkCurrentThreadIsntInterrupted();

            // Runs only after the final layout, so the stored data matches what is shown.
            support.insertIntoPPVDataTable(layout.getSwgHeads());
        }

        return swgHeads != null;
    }

    /**
     * Adds the {@link SwgHead}s of 'so' to the layout, laying out intermediate results in growing steps.
     *
     * @param view
     * @param layout
     * @param so
     * @param shList
     * @param count
     * @return
     * @throws InterruptedException if the corresponding thread was interrupted.
     */
    private int zeigeSwg4Node(LayoutView view, SwgLayout.SwgSelectionLayout layout, SelectedSignalPathObject so, List<SwgHead> shList, int count) throws InterruptedException, SQLException {
        // Adds the heads of one selected object to the layout; heads already laid out only get
        // their clicked objects merged.
        ThreadUtil.checkCurrentThreadIsntInterrupted();
        if (shList != null) {
            shList.stream()
                    .filter(h -> layout.getSwgHeadLayout(h) != null)
                    .forEach(h -> {
                        SwgHead head = layout.getSwgHeadLayout(h).getSwgHead();
                        h.streamClicked().forEach(c-> head.getSelectedSwg().addClicked(c));
                        initClicked(head);
                    });
            List<SwgHead> newHeads = shList.stream().filter(h -> layout.getSwgHeadLayout(h) == null).collect(Collectors.toList());
            // neue Swgs zum Layout dazufügen...
            ArrayList<SwgHead> swgHeads = new ArrayList<>(2);
            SwgSelection sel = layout.getSelection();
            // Intermediate layouts happen when count reaches fact, and fact grows by add each
            // time: with count starting at 0, after heads 2, 3, 4, 5, … of a run, so refreshes
            // become rarer as the layout grows.
            int add = 1;
            int fact = 2;
            sel.addObject(so);

            for (SwgHead h : newHeads) {
                count++;
                if (count % fact == 0) { // Layout für die ersten SwgHeads
                    // Stops the user model loader before the intermediate layout.
                    view.getUserModelLoader().interrupt();
                    count = 0;
                    fact += add;
                    // Only heads gathered since the last step are added; the current head is added
                    // after this block.
                    swgHeads.stream().forEachOrdered(he -> layout.addSwgHead(he)); // SwgHeads der Auswahl hinzufügen
                    view.doLayout(layout, true);
                    swgHeads.clear();
                }
                ThreadUtil.checkCurrentThreadIsntInterrupted();
                // ... um dann evtl. in einem Compound aufgerufener Swgs zu finden
                List<SignalPath> children;
                children = so.getSignalpaths().getSelectedChildSignalPaths();
                // A missing child list is treated as empty so addCompoundNodes always gets a
                // collection.
                if (children == null) {
                    children = Collections.emptyList();
                }
                getCalculateSwgHead(view.getDatabase()).addCompoundNodes(h, children, getOptions());
                initSwgHead(h);
                swgHeads.add(h);
            }
            // Heads collected after the last intermediate step are added here but laid out only by
            // the caller.
            swgHeads.stream().forEachOrdered(he -> layout.addSwgHead(he)); // restliche SwgHeads der Auswahl hinzufügen
        }
        // Returned so the next selected object continues the same step sequence.
        return count;
    }

    /**
     * <p>Flags the nodes, ports and edges of the head that belong to its clicked objects.</p>
     *
     * @param head
     */
    public static void initClicked(SwgHead head) {
        // Marks nodes, ports or edges matching each clicked object; edges are only tried when no
        // node ended up clicked.
        Collection<NetObject> c = head.streamClicked().collect(Collectors.toList());

        List<SwgNode> nodes = new ArrayList<>(2);
        List<SwgEdge> edges = new ArrayList<>(2);

        for (NetObject clicked : c) {
            if (clicked != null) {
                // Nodes and edges are appended again for every non-null clicked object, so the
                // lists can hold duplicates.
                getSwgNodesAndEdges(head, nodes, edges);
            }

            boolean haveClicked = false;
            if (clicked instanceof Instance || clicked instanceof PortInstance) {
                Instance inst = clicked instanceof Instance ? (Instance) clicked : ((PortInstance) clicked).getParentInstance();
                PortInstance port = clicked instanceof PortInstance ? (PortInstance) clicked : null;
                // A clicked instance marks matching nodes and their compound parents; a clicked
                // port marks nodes that own or pass it.
                if (inst != null && port == null
                        ) {
                    nodes.stream()
                            .filter(n -> n.getId() == inst.getId())
                            .forEach(n -> {
                                n.setClicked(true);
                                n.getParent().setClicked(true);
                            });
                }
                if (port != null) {
                    nodes.stream()
                            .forEach(n -> addClickedPort(n, port));
                }
                haveClicked = nodes.stream().anyMatch(n -> n.isClicked());
            }

            if (!haveClicked) {
                Stream<SwgEdge> stream = edges.stream();
                if (clicked instanceof Instance) {
                    long id = ((Instance) clicked).getId();
                    stream = stream.filter(e -> e.getCable().getId() == id);
                } else if (clicked instanceof Wire) {
                    long ltiId = ((Wire) clicked).getId();
                    stream = stream.filter(e -> e.getLti().isPresent() && e.getLti().get().getId() == ltiId);
                } else if (clicked instanceof SignalPath) {
                    long swgId = ((SignalPath) clicked).getId();
                    stream = stream.filter(e -> e.getSwg() != null && e.getSwg().getId() == swgId);
                } else {
                    // Other clicked types mark no edge.
                    stream = null;
                }
                if (stream != null) {
                    stream.forEach(e -> clickEdge(e));
                }
            }
        }
    }

    private static void addClickedPort(SwgNode n, PortInstance port) {
        // Marks the port plus any edge endpoint ports it transits through, and flags the compound
        // parent.
        Optional<Collection<PortInstance>> portOwn = getPorts(n, port);
        if (portOwn.isPresent()) {
            n.addClicked(port);
            portOwn.get().forEach(p->n.addClicked(p));
            n.getParent().setClicked(true);
        }
    }

    private void initSwgHead(SwgHead head) {
        initClicked(head);
        long id = head.getSwg().getId();
        // multi is true when some non-host outgoing edge belongs to a signal path other than this
        // head's.
        boolean multi = head.streamNodes().anyMatch(compNode
                -> compNode.streamEdgesOut().anyMatch(e -> !e.isHostSwg() && e.getSwg().getId() != id));

        // With one path, compounds without incoming edges become ends; with several, source or
        // sink compounds on exactly one path do.
        head.streamNodes().filter(compNode
                -> (!multi && compNode.streamEdgesIn().count() == 0l)
                || (multi && (compNode.streamEdgesIn().count() == 0l || compNode.streamEdgesOut().count() == 0l ) && compNode.streamSignalpaths().count() == 1l)
        ).forEach(compNode -> {
            compNode.setEnd(true);
        });

        // Compounds with several nodes or more than one in- or out-port are expanded.
        head.streamNodes()
                .filter(compNode -> compNode.getNodes().size() > 1
                        || compNode.getNodes().get(0).streamInPorts().count() > 1l
                        || compNode.getNodes().get(0).streamOutPorts().count() > 1l)
                .forEach(compNode -> {
                    compNode.setExpand(true);
                });
    }

    /**
     * Returns the port itself if the node has it directly, else the edge endpoint ports through
     * which it transits; empty means absent.
     */
    private static Optional<Collection<PortInstance>> getPorts(SwgNode node, PortInstance port) {
        Collection<PortInstance> ports = null;
        if (Stream.concat(node.streamInPorts(), node.streamOutPorts()).anyMatch(p -> p.getPort().getId() == (port).getId())) {
            ports = Arrays.asList(port);
        } else {
            ports = node.streamEdgesOut()
                    .filter(e -> e.getPoiIn().streamTransitPorts().anyMatch(p -> p.getId() == (port).getId()))
                    .map(e -> e.getPoiIn().getPort())
                    .collect(Collectors.toCollection(HashSet::new));

            ports.addAll(node.streamEdgesIn()
                    .filter(e -> e.getPoiOut().streamTransitPorts().anyMatch(p -> p.getId() == (port).getId()))
                    .map(e -> e.getPoiOut().getPort())
                    .collect(Collectors.toList()));

            if (ports.isEmpty()) {
                ports = null;
            }
        }
        return Optional.ofNullable(ports);
    }

    // 'edges' sind jeweils die outgoing-edges der gesammelten Nodes
    private static void getSwgNodesAndEdges(SwgHead head, List<SwgNode> nodes, List<SwgEdge> edges) {
        head.streamNodes().forEach(compNode -> {
            nodes.addAll(compNode.getNodes());
        });
        nodes.stream().forEach(n -> edges.addAll(n.streamEdgesOut().collect(Collectors.toList())));
    }

    private static void clickEdge(SwgEdge e) {
        e.setClicked(true);
        CompoundNode parent = e.getNodeIn().getParent();
        if (!parent.isClicked()) {
            // The target compound is only marked when the clicked edge is not one of its own
            // outgoing edges.
            parent.setClicked(!parent.streamEdgesOut().anyMatch(eo -> eo.equals(e)));
        }
    }

    /**
     * ... interrupts the execution of an executable the signal pathes are created with.
     */
    public void stopSwgLayout() {
        if (executorHandler != null) {
            executorHandler.stopExcecution();
        }
    }

    public void layoutSwgHost(LayoutView view, SignalPath swgHost) {
        if (swgHost != null) {
            // A host path is laid out as a sum selection over all its children.
            SignalpathSelection selection = new SignalpathSelection(SignalpathType.SUM);
            selection.setHost(swgHost);
            Arrays.stream(swgHost.getChildren()).forEach(c -> selection.addSelectedChildSignalPath(c));
            layoutObject(view, new SelectedSignalPathObject(swgHost, selection));
        }
    }

    public void layoutSwgHost(LayoutView view, SwgEdge swgEdge) {
        // Only host edges open a choice of signal path; the choice may be cancelled, returning
        // nothing.
        if (swgEdge != null && swgEdge.isHostSwg()) {
            SelectedSignalPathObject so = SelectedSignalPathObjectMethods.getInstance()
                    .chooseSignalpath(
                            SwingUtilities.getWindowAncestor(view),
                            swgEdge.getSwg())
                    .orElse(null);
            if (so != null) {
                so.normalize(); // ggf. wurde etwas entfernt
                layoutObject(view, so);
            }
        }
    }

    /**
     * Layouts a single {@link SelectedSignalPathObject} as a new, closed selection.
     *
     * @param view
     * @param so
     */
    public void layoutObject(LayoutView view, SelectedSignalPathObject so) {
        SwgSelection selection = new SwgSelection();
        selection.addObject(so);
        selection.setClosed(true);
        layoutSelection(view, selection, SelectionType.NEW);
    }

    /**
     * {@link SwgSelection}
     *
     * @param view
     * @param selection the {@link SwgSelection}s to layout.
     * @param selType {@link SelectionType} indicates whether a new
     * selection is to be created or the current selection is to be changed.
     */
    public void layoutSelection(LayoutView view, SwgSelection selection, SelectionType selType) {
        // Submission is serialized on the layout options panel, so option changes and job starts
        // do not interleave.
        synchronized (LayoutOptionsPanel.getInstance()) {
            ZeigeSwgs zeigeSwgs = new ZeigeSwgs(view, selection, selType);
            getExecutor().submit(zeigeSwgs, true);
        }
    }

    private class ZeigeSwgs implements Runnable {

        SwgSelection selection;
        SelectionType selType;
        LayoutView view;

        /**
         * Creates a new {@link ZeigeSwgs}.
         * @param view
         * @param selection
         * @param selType {@link SelectionType} indicates whether a new selection is to be created or the current selection is to be changed.
         */
        public ZeigeSwgs(LayoutView view, SwgSelection selection, SelectionType selType) {
            this.view = view;
            this.selection = selection;
            this.selType = selType;
        }

        /**
         * Starts the layouting of the specified signal pathes.
         */
        @Override
        public void run() {
            try {
                view.doFirstLayoutingSteps();
                createSignalpathLayout(view, selection, selType);
            } catch (InterruptedException | SQLException | RuntimeException ex) {
                OdErrorLogger.logThrowable(ex);
            } finally {
                view.doFinalLayoutingSteps();
                view.fitView();
            }
        }
    }
}
