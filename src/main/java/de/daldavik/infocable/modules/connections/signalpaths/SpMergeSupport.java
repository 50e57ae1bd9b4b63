/*
 * Builds and shows the signal path merge layout for a patch data set and keeps the table,
 * highlighting and PPV picking in step with it. createLayout swaps in a new CurrentData at once
 * and submits a ShowLayout task. That task builds an SpMergeLayout through SpInstanceFactory,
 * first for the left graph and then for the right, and then runs doLayout(). doLayout()
 * revalidates the derived data, repaints the uncompleted edges, lays out the view, refreshes the
 * table and fires PROPERTY_VALID. Table selection drives SignalpathHighlighter. When exactly one
 * signal path is selected, it hands it to SelectionListener, whose PPV picks and rejections change
 * the patch data and call refresh. currentData and currentLayout are shared by the background task
 * and the listener callbacks.
 */
package de.daldavik.infocable.modules.connections.signalpaths;

import de.daldavik.cafm.geom.app.view.monitor.AWTEventMonitorFactory;
import de.daldavik.cafm.geom.app.view.monitor.AWTEventMonitorImpl;
import de.daldavik.cafm.geom.app.view.selection.config.GraphicOptions;
import de.daldavik.cafm.geom.j2d.model.J2DAttributes;
import de.daldavik.cafm.geom.j2d.model.J2DLineAttributes;
import de.daldavik.cafm.geom.j2d.model.J2DNode;
import de.daldavik.cafm.geom.j2d.model.loader.UserModelLoaderListener2D;
import de.daldavik.cafm.geom.j2d.view.J2DAttributableStream;
import de.daldavik.cafm.geom.j2d.view.J2DModelForegroundPainter;
import de.daldavik.cafm.geom.j2d.view.J2DView;
import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.cafm.geom.scene.model.loader.UserModelLoaderListenerSupport;
import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.connect.SignalPath;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.connections.signalpaths.ctrl.PatchDataController;
import de.daldavik.infocable.modules.connections.signalpaths.ctrl.RemoveControl;
import de.daldavik.infocable.modules.connections.signalpaths.ctrl.Validation;
import de.daldavik.infocable.modules.connections.signalpaths.gui.PatchDataTableComponent;
import de.daldavik.infocable.modules.connections.signalpaths.layout.PpvListener;
import de.daldavik.infocable.modules.connections.signalpaths.layout.ReachablePpvMouseMonitorListener;
import de.daldavik.infocable.modules.connections.signalpaths.layout.model.SpInstanceNode;
import de.daldavik.infocable.modules.connections.signalpaths.layout.model.SpMergeLayout;
import de.daldavik.infocable.modules.connections.signalpaths.layout.model.SpPpvEdge;
import de.daldavik.infocable.modules.connections.signalpaths.layout.view.SpMergeLayoutView;
import de.daldavik.infocable.modules.connections.signalpaths.model.ExistingPpv;
import de.daldavik.infocable.modules.connections.signalpaths.model.ExpandedSignalpaths;
import de.daldavik.infocable.modules.connections.signalpaths.model.PatchDataUtil;
import de.daldavik.infocable.modules.connections.signalpaths.model.ReachablePpvs.ReachableSignalpathPpvs;
import de.daldavik.infocable.modules.connections.signalpaths.model.RenameableSignalpath;
import de.daldavik.infocable.modules.connections.signalpaths.model.SignalpathPatchData;
import de.daldavik.infocable.modules.schema.j2d.J2DCableEdge;
import de.daldavik.infocable.modules.signalpath.db.methods.SignalPathDatabaseMethods;
import de.daldavik.infocable.modules.signalpath.model.Cable;
import de.daldavik.infocable.modules.signalpath.model.CablePPV;
import de.daldavik.infocable.modules.signalpath.model.InstanceGraph;
import de.daldavik.infocable.modules.signalpath.model.InstanceGraph.InstanceNode;
import de.daldavik.infocable.modules.signalpath.model.InstanceGraph.InstancePpvEdge;
import de.daldavik.infocable.modules.signalpath.model.InstanceGraph.InstanceTransitGraph;
import de.daldavik.infocable.modules.signalpath.model.NodeInstancePort;
import de.daldavik.infocable.modules.signalpath.util.SignalpathObjectCollector;
import de.daldavik.infocable.util.ExecutorServiceHandler;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SpMergeSupport {

    /**
     * Event name for validity changes; Class.toString() supplies a "class " prefix before the
     * qualified name, and doLayout fires it with the previous and the new flag.
     */
    public static final String PROPERTY_VALID = SpMergeSupport.class + ".layout";

    private final SpMergeLayoutView view;
    private final PpvPainterHandler painterHandler;
    private ReachablePpvMouseMonitorListener selectionHandler;
    private SelectionListener selectionListener;
    private final PatchDataTableComponent tableComponent;
    /**
     * Runs ShowLayout tasks off the caller's thread; stopSwgLayout stops the running work through
     * this handler.
     */
    private final ExecutorServiceHandler swgExecutorHandler = new ExecutorServiceHandler();
    /**
     * Null means no layout is shown, and doLayout() then clears the view; it is only assigned when
     * a layout is built from patch data.
     */
    private SpMergeLayout currentLayout;
    /**
     * Replaced synchronously in createLayout before the layout task runs, so getCurrentData and
     * isValid already see the new patch data while the view is still being built.
     */
    private CurrentData currentData;
    /**
     * Created lazily by checkPropertyChangeSupport, so events fired before any listener is added
     * go nowhere.
     */
    private transient PropertyChangeSupport propertyChangeSupport = null;
    /**
     * Last computed validity, used as the old value of the next PROPERTY_VALID event.
     */
    private boolean valid = false;

    public SpMergeSupport(final SpMergeLayoutView view, final PatchDataTableComponent tableComponent) {
        this.view = view;
        this.tableComponent = tableComponent;
        this.painterHandler = new PpvPainterHandler(view);

        // One highlighter instance serves as both table listener and model loader listener, so
        // highlights are reapplied after table changes and after every model reload.
        final SignalpathHighlighter listener = new SignalpathHighlighter();
        // Any table change rebuilds painting, table data and validity from the current layout
        // without rebuilding the layout itself.
        tableComponent.addListener((source, value) -> {
            refresh();
        });
        tableComponent.addListener(listener);
        view.getUserModelLoader().addUserModelLoaderListener(listener);
        // Placeholder with null data and an empty reachable map, so getCurrentData, isValid and
        // the listeners work before the first createLayout.
        currentData = new CurrentData(null);
    }

    public SpMergeLayoutView getView() {
        return view;
    }

    public PatchDataTableComponent getTableComponent() {
        return tableComponent;
    }

    public void stopSwgLayout() {
        swgExecutorHandler.stopExcecution();
    }

    /**
     * Passing null makes doLayout reset the painters, clear the view and table, and report the
     * state as not valid.
     */
    public void clear() {
        createLayout(null);
    }

    public void createLayout(final SignalpathPatchData patchData) {
        currentData = new CurrentData(patchData);
        final ShowLayout showLayout = new ShowLayout(patchData);

        // Layout is asynchronous; callers must not expect the view or table to be updated when
        // this returns.
        swgExecutorHandler.submit(showLayout, true);
    }

    public SignalpathPatchData getCurrentData() {
        return currentData.getData();
    }

    public boolean isValid() {
        // False with no data; otherwise the check uses the reachable PPVs from the last
        // revalidate, not freshly computed ones.
        return (currentData.getData() != null) && Validation.getInstance()
                .isValid(currentData.getData(), currentData.getReachablePpvs());
    }

    /**
     * Re-runs doLayout() on the caller's thread with the existing layout; any Throwable is only
     * logged so table and PPV callbacks never see it.
     */
    public void refresh() {
            try {
                doLayout();
            } catch (final Throwable ex) {
                Logger.getLogger(getClass()
                        .getName())
                        .log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            }
    }

    public void stopSelectionHandler() {
        // Acts only when the global AWT event monitor is an AWTEventMonitorImpl and its mouse
        // wrapper holds this handler; otherwise the call does nothing, though getSelectionHandler
        // still creates the handler if absent.
        Optional.ofNullable(AWTEventMonitorFactory.getInstance()
                .getAWTEventMonitor())
                .filter(AWTEventMonitorImpl.class::isInstance)
                .map(AWTEventMonitorImpl.class::cast)
                .map(AWTEventMonitorImpl::getMouseMonitorListenerWrapper)
                .ifPresent(monitorListenerWrapper -> {
                    if (monitorListenerWrapper.contains(getSelectionHandler())) {
                        getSelectionHandler().stopMouseMonitor();
                    }
                });
    }

    private void doLayout(final SignalpathPatchData patchData) throws SQLException, InterruptedException {
        // Builds a new layout only here, on the executor thread; SQL errors from node creation
        // leave the previous layout in place.
        currentLayout = patchData != null ? createSpMergeLayout(patchData) : null;
        doLayout();
    }

    private void doLayout() throws InterruptedException {
        if (currentLayout != null) {
            // Revalidation must come first because the uncompleted painter, the view, the table
            // and isValid all read the reachable PPVs it recomputes.
            currentData.revalidate();
            // Uncompleted edges are the PPVs of every non-optional reachable entry over all signal
            // paths, flattened into one set and painted in red.
            painterHandler.setUncompleted(currentData.getReachablePpvs()
                    .values()
                    .stream()
                    .flatMap((v) -> v.streamReachablePpvs())
                    .filter((r) -> !r.isOptional())
                    .flatMap((r) -> r.streamReachablePpvs())
                    .collect(Collectors.toSet()));
            view.doLayout(currentLayout, false);
        } else {
            painterHandler.reset();
            view.clear();
        }
        refreshTables();
        final boolean oldValue = valid;
        // PropertyChangeSupport skips events whose old and new values are equal, so listeners hear
        // only real transitions, for example false to true.
        valid = isValid();
        firePropertyChanged(PROPERTY_VALID, oldValue, valid);
    }

    private void refreshTables() {
        if (currentLayout != null) {
            // The table gets the layout's selection together with the reachable PPV map computed
            // above.
            tableComponent.setData(currentLayout.getSelection(), currentData.getReachablePpvs());
        } else {
            tableComponent.reset();
        }
    }

    private SpMergeLayout createSpMergeLayout(final SignalpathPatchData patchData) throws SQLException {
        // One factory serves both sides so its node map and cable cache span both graphs; the left
        // flag must be set before each graph is converted.
        final SpInstanceFactory nodeFactory = new SpInstanceFactory(patchData, view.getDatabase());
        nodeFactory.setLeft(true);
        createPPVNodes(patchData.getGraph(true), nodeFactory);
        nodeFactory.setLeft(false);
        createPPVNodes(patchData.getGraph(false), nodeFactory);
        return new SpMergeLayout(patchData, nodeFactory.nodeMap);
    }

    public ReachablePpvMouseMonitorListener getSelectionHandler() {
        // Created once and wired to the selection listener on first use, so every caller shares
        // the same handler.
        if (selectionHandler == null) {
            selectionHandler = new ReachablePpvMouseMonitorListener(view);
            selectionHandler.addListener(getSelectionListener());
        }
        return selectionHandler;
    }

    private SelectionListener getSelectionListener() {
        if (selectionListener == null) {
            selectionListener = new SelectionListener();
        }
        return selectionListener;
    }

    private void createPPVNodes(final InstanceGraph graph, final SpInstanceFactory nodeFactory) throws SQLException {
        // Nodes must all exist before edges, because addEdge looks up its end nodes in the
        // factory's node map.
        for (final InstanceNode n : graph.getNodes()) {
            nodeFactory.createInstanceNode(n);
        }
        for (final InstancePpvEdge e : graph.getEdges()) {
            nodeFactory.addEdge(e);
        }
    }

    protected void firePropertyChanged(final String propertyName, final Object oldValue, final Object newValue) {
        if (propertyChangeSupport != null) {
            propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        checkPropertyChangeSupport();
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        checkPropertyChangeSupport();
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        if (propertyChangeSupport != null) {
            propertyChangeSupport.removePropertyChangeListener(listener);
        }
    }

    public void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        if (propertyChangeSupport != null) {
            propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
        }
    }

    private void checkPropertyChangeSupport() {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
    }

    /**
     * Runs on the executor. The final layout steps and fitView sit in finally, so the view is
     * finished even when building the layout fails; exceptions are logged, not rethrown.
     */
    private class ShowLayout implements Runnable {

        private final SignalpathPatchData signalpathPatchData;

        public ShowLayout(final SignalpathPatchData patchData) {
            this.signalpathPatchData = patchData;
        }

        @Override
        public void run() {
            try {
                view.doFirstLayoutingSteps();
                doLayout(signalpathPatchData);
            } catch (final Exception ex) {
                Logger.getLogger(ShowLayout.class.getName())
                        .log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            } finally {
                view.doFinalLayoutingSteps();
                view.fitView();
            }
        }
    }

    /**
     * Binds one patch data object to its derived state. Expanded signal paths are built lazily,
     * and the reachable PPV map stays empty until revalidate.
     */
    private static class CurrentData {

        private final SignalpathPatchData signalpathPatchData;
        private ExpandedSignalpaths expanded;
        private Map<SignalPath, ReachableSignalpathPpvs> reachablePpvs;

        public CurrentData(final SignalpathPatchData data) {
            signalpathPatchData = data;
            reachablePpvs = new HashMap<>();
        }

        public SignalpathPatchData getData() {
            return signalpathPatchData;
        }

        public void revalidate() {
            // With null data nothing is recomputed and the reachable map remains the empty map
            // from the constructor.
            if (signalpathPatchData != null) {
                getExpanded().revalidate();
                reachablePpvs = PatchDataUtil.getReachablePpvs(signalpathPatchData);
            }
        }

        public Map<SignalPath, ReachableSignalpathPpvs> getReachablePpvs() {
            return reachablePpvs;
        }

        /**
         * Empty when the signal path had no entry at the last revalidate.
         */
        public Optional<ReachableSignalpathPpvs> getReachablePpvs(final SignalPath sp) {
            return Optional.ofNullable(reachablePpvs.get(sp));
        }

        public ExpandedSignalpaths getExpanded() {
            // Stays null while there is no patch data, so callers reach it only after checking
            // getData.
            if ((expanded == null) && (signalpathPatchData != null)) {
                expanded = new ExpandedSignalpaths(signalpathPatchData);
            }
            return expanded;
        }
    }

    /**
     * Converts InstanceGraph nodes and PPV edges into layout nodes and edges; nodeMap is handed to
     * SpMergeLayout, and cableMap is passed to each getCablePPV call.
     */
    public static class SpInstanceFactory {

        private final IfcaDatabase database;
        private final SignalpathPatchData signalpathPatchData;
        private Map<InstanceNode, SpInstanceNode> nodeMap;
        private final Map<InstancePpvEdge, SpPpvEdge> edgeMap;
        private final Map<Instance, Cable> cableMap;
        private boolean left;

        public SpInstanceFactory(final SignalpathPatchData patchData, final IfcaDatabase database) {
            nodeMap = new HashMap<>();
            edgeMap = new HashMap<>();
            cableMap = new HashMap<>();
            signalpathPatchData = patchData;
            this.database = database;
        }

        public boolean isLeft() {
            return left;
        }

        public void setLeft(final boolean left) {
            this.left = left;
        }

        /**
         * The root instance comes from the database. Each transit graph node becomes a port
         * listing its adjacent ports, and the put replaces any earlier entry with an equal key.
         */
        public SpInstanceNode createInstanceNode(final InstanceNode node) throws SQLException {
            final SignalPathDatabaseMethods dbMethods = SignalPathDatabaseMethods.getInstance(database);
            final SpInstanceNode spNode = new SpInstanceNode(node.getInstance(), dbMethods.getRootInstance(node.getInstance()), isLeft());
            final InstanceTransitGraph transitGraph = node.getGraph();
            transitGraph.getNodes()
                    .forEach((p) -> spNode.addPortInstance(p.getPort(), transitGraph.getAdjacentNodes(p)
                            .stream()
                            .map(p2 -> p2.getPort())
                            .collect(Collectors.toList())));
            nodeMap.put(node, spNode);
            return spNode;
        }

        public void addEdge(final InstancePpvEdge edge) throws SQLException {
            // Both ends must already be in nodeMap; a missing node yields null and the port lookup
            // below fails.
            final SpInstanceNode startNode = nodeMap.get(edge.getStartNode());
            final SpInstanceNode endNode = nodeMap.get(edge.getEndNode());
            final Ppv ppv = edge.getPpv();
            // Ports are matched by equal port objects; findAny().get() throws
            // NoSuchElementException when the edge names a port the node lacks.
            final NodeInstancePort<SpInstanceNode> portIn = startNode.streamPorts()
                    .filter((p) -> p.getPort()
                            .equals(edge.getStartPort()
                                    .getPort()))
                    .findAny()
                    .get();
            final NodeInstancePort<SpInstanceNode> portOut = endNode.streamPorts()
                    .filter((p) -> p.getPort()
                            .equals(edge.getEndPort()
                                    .getPort()))
                    .findAny()
                    .get();
            final SignalPathDatabaseMethods spm = SignalPathDatabaseMethods.getInstance(database);
            // The cable is resolved relative to the start node's root instance, with cableMap
            // passed alongside.
            final CablePPV cablePpv = spm.getCablePPV(ppv, startNode.getRootInstance()
                    .getInstance(), cableMap);
            spm.addFreeCablePois(cablePpv.getCable());
            edgeMap.put(edge, new SpPpvEdge(cablePpv, portIn, portOut, signalpathPatchData.getExistingPpv(edge)));
        }
    }

    /**
     * Reacts to finished table selections and to completed model loads by re-highlighting the
     * selected signal paths.
     */
    private class SignalpathHighlighter implements ListSelectionListener, UserModelLoaderListener2D {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Ignores intermediate events while the user is still dragging a selection.
            if (!e.getValueIsAdjusting()) {
                highlightNodes();
            }
        }

        @Override
        public void afterModelLoad(J2DNode userModelData, UserModelLoaderListenerSupport<J2DNode> listenerSupport) {
            highlightNodes();
        }

        /**
         * Clears old highlights and highlights the nodes of every selected path. Only a single
         * selection becomes the active path; none, several or no layout pass null, which ends PPV
         * selection mode.
         */
        private void highlightNodes() {
            RenameableSignalpath selected = null;
            final SpMergeLayout layout = view.getCurrentLayout();
            if (layout != null) {
                view.getSceneSelectionModel().clearHighlightedObjects();
                final Collection<RenameableSignalpath> signalpaths = getAllSelectedSignalpaths();
                if (!signalpaths.isEmpty()) {
                    final J2DNode[] highlight = SignalpathObjectCollector.streamSignalpathNodesLayoutView(view, signalpaths.stream()
                            .map(s -> s.getSignalPath())
                            .collect(Collectors.toSet()))
                            .toArray(J2DNode[]::new);
                    view.getSceneSelectionModel().addToHighlightedObjects(highlight, false);
                    if (signalpaths.size() == 1) {
                        selected = signalpaths.iterator()
                                .next();
                    }
                }
            }
            getSelectionListener().setSignalPath(selected);

        }

        private Collection<RenameableSignalpath> getAllSelectedSignalpaths() {
            // The set removes paths selected in both tables, so one path chosen on both sides
            // still counts as a single selection.
            final Collection<RenameableSignalpath> selected = new HashSet<>();
            selected.addAll(getSelectedTableSignalpaths());
            return selected;
        }

        private Collection<RenameableSignalpath> getSelectedTableSignalpaths() {
            final Collection<RenameableSignalpath> signalpaths = getSelectedSignalpaths(true);
            signalpaths.addAll(getSelectedSignalpaths(false));
            return signalpaths;
        }

        /**
         * Table rows without a signal path are dropped.
         */
        private Collection<RenameableSignalpath> getSelectedSignalpaths(final boolean left) {
            return getTableComponent().getSelectedSignalpaths(left)
                    .stream()
                    .map(t -> t.getSignalpath())
                    .filter(rs -> rs != null)
                    .collect(Collectors.toCollection(HashSet::new));
        }

    }

    /**
     * Resolves PPVs to the cable edges currently in the view whose instance is an SpPpvEdge
     * carrying one of them; the result depends on what the view holds at call time.
     */
    private static Stream<J2DNode> streamEdges(final SpMergeLayoutView view, final Collection<ExistingPpv> ppvs) {
        return SignalpathObjectCollector.streamInstanceObjects(view)
                .filter((n) -> n instanceof J2DCableEdge)
                .map((n) -> (J2DCableEdge) n)
                .filter((n) -> n.getInstance() instanceof SpPpvEdge)
                .filter((n) -> ppvs.contains(((SpPpvEdge) n.getInstance()).getExistingPpv()))
                .map((n) -> n);
    }

    /**
     * One-shot navigation to the edges of the given PPVs. It navigates at once if they are already
     * in the view; otherwise it waits for the next completed model load and then unregisters.
     */
    private class GoToListener implements UserModelLoaderListener2D {

        final SpMergeLayoutView spMergeLayoutView;
        final Collection<ExistingPpv> existingPpvs;

        public GoToListener(SpMergeLayoutView view, Collection<ExistingPpv> ppvs) {
            this.spMergeLayoutView = view;
            this.existingPpvs = ppvs;
        }

        Stream<ExistingPpv> streamPpvs() {
            return existingPpvs.stream();
        }

        void start() {
            // Registers before looking for nodes so a load that completes in between still
            // triggers navigation; stop removes it again when nodes are already present.
            spMergeLayoutView.getUserModelLoader().addUserModelLoaderListener(this);
            final J2DNode[] n = getNodes();
            if (n.length > 0) {
                spMergeLayoutView.goTo(n);
                stop();
            }
        }

        void stop() {
            spMergeLayoutView.getUserModelLoader().removeUserModelLoaderListener(this);
        }

        private J2DNode[] getNodes() {
            return streamEdges(spMergeLayoutView, existingPpvs).toArray(J2DNode[]::new);
        }

        @Override
        public void afterModelLoad(J2DNode userModelData, UserModelLoaderListenerSupport<J2DNode> listenerSupport) {
            // Navigates to whatever matching edges exist after the load and unregisters, so later
            // reloads do not move the view.
            spMergeLayoutView.goTo(getNodes());
            stop();
        }

        @Override
        public void interrupted(J2DNode userModelData, UserModelLoaderListenerSupport<J2DNode> listenerSupport) {
            // An interrupted load removes this listener without navigating.
            listenerSupport.removeUserModelLoaderListener(this);
        }
    }

    /**
     * Holds the active signal path for interactive PPV picking and turns mouse picks and
     * rejections into patch data changes.
     */
    private class SelectionListener implements PpvListener {

        RenameableSignalpath signalpath;
        private GoToListener listener;

        /**
         * Reachable PPVs here include optional ones. Selection mode starts when any exist or the
         * expanded data has PPVs for the path; then the mouse monitor runs, reachable edges are
         * painted, and only non-optional PPVs feed navigation.
         */
        public void setSignalPath(final RenameableSignalpath signalpath) {
            boolean select = false;
            final RenameableSignalpath oldValue = this.signalpath;
            this.signalpath = signalpath;
            if ((signalpath != null) && (currentData.getData() != null)) {
                final Collection<ExistingPpv> reachable = currentData.getReachablePpvs(signalpath.getSignalPath())
                        .map(r -> r.streamReachablePpvs()
                                .flatMap(rs -> rs.streamReachablePpvs())
                                .collect(Collectors.toSet()))
                        .map(s -> (Collection<ExistingPpv>) s)
                        .orElse(Collections.emptyList());
                if (!reachable.isEmpty() || currentData.getExpanded()
                        .hasPpvs(signalpath.getSignalPath())) {
                    getSelectionHandler().setReachable(reachable);
                    select = true;
                }
            }
            if (select) {
                getSelectionHandler().startMouseMonitor();
                // Takes the set stored in the handler just above, so painter and mouse monitor use
                // the same PPVs.
                painterHandler.setReachable(getSelectionHandler().getReachable());
                Collection<ExistingPpv> newEPpvs = Collections.emptyList();
                final Optional<ReachableSignalpathPpvs> r = currentData.getReachablePpvs(signalpath.getSignalPath());
                if (r.isPresent()) {
                    newEPpvs = r.get()
                            .streamReachablePpvs()
                            .filter((p) -> !p.isOptional())
                            .flatMap((p) -> p.streamReachablePpvs())
                            .collect(Collectors.toSet());
                }
                // With no non-optional PPVs there is nothing to navigate to, so any pending
                // navigation is dropped.
                if (newEPpvs.isEmpty()) {
                    stopListener();
                } else {
                    doGoTo(oldValue, newEPpvs);
                }
            } else {
                // Leaving selection mode stops the mouse monitor, clears reachable painting and
                // cancels pending navigation.
                stopSelectionHandler();
                painterHandler.setReachable(Collections.emptyList());
                stopListener();
            }
        }

        private void stopListener() {
            if (listener != null) {
                listener.stop();
            }
            listener = null;
        }

        /**
         * Navigation restarts only when the path changed, no listener exists, or the PPV set
         * differs. Same path with {p1,p2} before and {p1,p2,p3} now gives sizes 2 and 3, so it
         * navigates; identical sets keep the view still across refreshes.
         */
        private void doGoTo(final RenameableSignalpath oldValue, final Collection<ExistingPpv> newEPpvs) {
            boolean doGoTo = !signalpath.equals(oldValue)
                    || (listener == null);
            if (listener != null) {
                if (!doGoTo) {
                    doGoTo = newEPpvs.size() != listener.streamPpvs()
                            .count();
                }
                if (!doGoTo) {
                    doGoTo = listener.streamPpvs()
                            .anyMatch((p) -> !newEPpvs.contains(p));
                }
            }
            if (doGoTo) {
                stopListener();
                listener = new GoToListener(view, newEPpvs);
                listener.start();
            }
        }

        @Override
        public void ppvSelected(final Object source, final ExistingPpv selection) {
            // Refreshes only when the controller reports that the picked PPV was added to the
            // active path.
            if ((signalpath != null) && PatchDataController.getInstance()
                    .addSignalpath(currentData.getData(), currentData.getExpanded(), signalpath, selection)) {
                refresh();
            }
        }

        @Override
        public void rejected(final Object source) {
            // Refreshes only when the last PPV of the active path was actually removed.
            if ((signalpath != null) && RemoveControl.getInstance()
                    .removeLast(currentData.getExpanded(), signalpath)) {
                refresh();
            }
        }
    }

    /**
     * Painters hold view nodes resolved when set, and those change on reload. The last PPV sets
     * are therefore kept, cleared from the painters before a load, and resolved again after it
     * completes or is interrupted.
     */
    private static class PpvPainterHandler implements UserModelLoaderListener2D {

        final SpMergeLayoutView spMergeLayoutView;
        Collection<ExistingPpv> reachable;
        Collection<ExistingPpv> uncompleted;
        private final PpvPainter reachablePainter;
        private final PpvPainter uncompletedPainter;

        public PpvPainterHandler(final SpMergeLayoutView view) {
            this.spMergeLayoutView = view;
            reachablePainter = new PpvPainter(null);
            // Uncompleted edges are drawn dark red; the null color makes reachable edges use the
            // highlight paint.
            uncompletedPainter = new PpvPainter(new Color(0xD4, 0, 0));
            reachable = new HashSet<>(2);
            uncompleted = new HashSet<>(2);
            view.addPaintListener(reachablePainter);
            view.addPaintListener(uncompletedPainter);
            view.getUserModelLoader()
                    .addUserModelLoaderListener(this);
        }

        public void setReachable(final Collection<ExistingPpv> reachable) {
            this.reachable = reachable;
            reachablePainter.setPpvs(spMergeLayoutView, reachable);
        }

        public void setUncompleted(final Collection<ExistingPpv> uncompleted) {
            this.uncompleted = uncompleted;
            uncompletedPainter.setPpvs(spMergeLayoutView, uncompleted);
        }

        @Override
        public void beforeModelLoad(J2DNode userModelData, UserModelLoaderListenerSupport<J2DNode> listenerSupport) {
            reset();
        }

        @Override
        public void afterModelLoad(J2DNode userModelData, UserModelLoaderListenerSupport<J2DNode> listenerSupport) {
            finished();
        }

        @Override
        public void interrupted(J2DNode userModelData, UserModelLoaderListenerSupport<J2DNode> listenerSupport) {
            finished();
        }

        private void finished() {
            reachablePainter.setPpvs(spMergeLayoutView, reachable);
            uncompletedPainter.setPpvs(spMergeLayoutView, uncompleted);
        }

        void reset() {
            this.reachablePainter.setPpvs(spMergeLayoutView, Collections.emptyList());
            this.uncompletedPainter.setPpvs(spMergeLayoutView, Collections.emptyList());
        }
    }

    private static class PpvPainter extends J2DModelForegroundPainter {

        private final Color color;
        private Collection<J2DNode> j2dNodes;

        public PpvPainter(final Color color) {
            this.color = color;
            j2dNodes = new ArrayList<>(2);
        }

        /**
         * Synchronized because it replaces the node list that painting reads; an empty collection
         * skips the scan of the view.
         */
        public synchronized void setPpvs(final SpMergeLayoutView view, final Collection<ExistingPpv> ppvs) {
            j2dNodes = new ArrayList<>(2);
            if (!ppvs.isEmpty()) {
                j2dNodes = streamEdges(view, ppvs).collect(Collectors.toList());
            }
        }

        public J2DAttributableStream[] getNodes(J2DView view) {
            return new J2DAttributableStream[]{new J2DAttributableStream(getJ2DAttributes(), j2dNodes.stream()
                    .map((n) -> (SceneGraphNode) n))};
        }

        private J2DAttributes getJ2DAttributes() {
            // Paint comes from the highlight options unless a fixed color was given; the line is
            // dashed 5 on and 5 off at highlight width.
            final J2DAttributes attributes = new J2DAttributes(color == null ? GraphicOptions.getHighlightAttributes2D()
                    .getPaint() : color);
            final J2DLineAttributes lineAttributes = new J2DDashAttributes(GraphicOptions.getHighlightAttributes2D()
                    .getLineAttributes()
                    .getWidth(), 5f, 5f);
            attributes.setLineAttributes(lineAttributes);
            return attributes;
        }

    }

    /**
     * Supplies only a stroke; the black in the line style is not used by getStroke.
     */
    private static class J2DDashAttributes extends J2DLineAttributes {

        private final LineStyle lineStyle;

        public J2DDashAttributes(float width, float... dashs) {
            lineStyle = new LineStyle(Color.black, width, dashs);
        }

        /**
         * Width is divided by scale, e.g. width 2 at scale 0.5 gives 4. Dashes are multiplied by
         * 1/scale below 0.05 and by 100 otherwise: dash 5 becomes 250 at scale 0.02 and 500 at
         * scale 1. Without dashes the stroke is solid.
         */
        public Stroke getStroke(double scale) {
            float[] dashs = null;
            if (lineStyle.getDashs() != null && lineStyle.getDashs().length > 0) {
                dashs = new float[lineStyle.getDashs().length];
                double z = scale < 0.05 ? 1./scale : 100;
                for (int i = 0; i < lineStyle.getDashs().length; i++) {
                    dashs[i] = (float) (lineStyle.getDashs()[i] * z);
                }
            }
            return new BasicStroke((float) (lineStyle.getWidth() / scale),
                    BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_MITER,
                    10.0f,
                    dashs,
                    0.0f);
        }
    }

}
