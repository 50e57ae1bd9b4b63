/*
 * A Swing panel that lists the DXF drawing references found under the REFERENCES category of a net
 * scene view. From it the user can add, remove, edit, move, rotate and scale references, and
 * switch visibility in a DXF document tree dialog. validateDXFReferenceNode and
 * invalidateDXFReferenceNode keep the table model and the document tree in step, keyed by each
 * reference's logical name. Visibility changes made in the tree are written through
 * DXFReferenceMethods unless the locality's file is write-protected, and layer updates and
 * repaints are queued on a shared single-thread executor. Most collaborators are built lazily by
 * their getters. Listeners go to the global view-panel observer, the desktop pane and the window,
 * and the first two are removed when the watched view is disposed.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang;

import de.daldavik.cafm.geom.app.util.SceneGraphNodeCollector;
import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.app.view.observer.JSceneViewPanelAdapter;
import de.daldavik.cafm.geom.app.view.observer.JSceneViewPanelListener;
import de.daldavik.cafm.geom.app.view.observer.JSceneViewPanelObserver;
import de.daldavik.cafm.geom.app.view.observer.ViewPanelEvent;
import de.daldavik.cafm.geom.app.view.observer.ViewPanelEventType;
import de.daldavik.cafm.geom.scene.entity.SceneObject;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.graph.SceneGraphNode;
import de.daldavik.cafm.geom.scene.properties.InstanceSupplier;
import de.daldavik.cafm.geom.scene.properties.Visibility;
import de.daldavik.cafm.ui.table.AbstractListTableModel;
import de.daldavik.core.ui.desktop.DesktopPane;
import de.daldavik.core.ui.desktop.JInternalFrameListener;
import de.daldavik.core.ui.progress.Progress;
import de.daldavik.core.ui.progress.ProgressObserver;
import de.daldavik.core.ui.ribbon.RibbonTask;
import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.dxf.core.DXFObject;
import de.daldavik.dxf.core.section.entities.model.DXFInsertEntity;
import de.daldavik.dxf.core.section.tables.entry.DXFLayerTableEntry;
import de.daldavik.dxf.viewer.tree.DXFDocumentChangeListener;
import de.daldavik.dxf.viewer.tree.DXFDocumentTree;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.database.methods.infrastructure.DXFReferenceMethods;
import de.daldavik.infocable.geom.app.db.net.NetCategory;
import de.daldavik.infocable.geom.app.db.net.reference.DXFReferenceLoaderUtil;
import de.daldavik.infocable.geom.app.model.symbol.DXFReferenceNode;
import de.daldavik.infocable.geom.app.options.ui.net.reference.db.RemoveDrawingReference;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action.AddDXFReferenceNode;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action.DXFReferenceActions;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action.DXFReferenceNodeEditUtil;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action.LoadDXFDrawingReferenceTask;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.dialog.DxfLayerDialog;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.table.DXFReferenceNodeTable;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.table.DXFReferenceNodeTableModel;
import de.daldavik.infocable.geom.j2d.view.J2DIfcaImageView;
import de.daldavik.infocable.geom.j2d.view.net.J2DNetView;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.geom.util.SceneViewUtil;
import de.daldavik.infocable.geom.util.SceneWizard;
import de.daldavik.infocable.model.infrastructure.DrawingReference;
import de.daldavik.infocable.model.infrastructure.Locality;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The non-final fields below are filled on first use by their getters, so other code reads them
 * through those getters. addToDxfDocumentTree is the exception: it reads the dialog field
 * directly, which avoids creating the dialog.
 */
public class DXFReferenceChoicePanel extends JPanel {


    private static final long serialVersionUID = 8235722133415523683L;

    private final JSceneViewPanel<?, ?> netViewPanel;

    private final AbstractListTableModel<DXFReferenceNode> dxfReferenceNodeListTableModel = new DXFReferenceNodeTableModel();

    /**
     * The same listener instance is attached to every validated reference and removed again in
     * invalidateDXFReferenceNode. Any visibility change of a reference makes the whole table
     * redraw.
     */
    private final Visibility visibility = isVisible -> dxfReferenceNodeListTableModel.fireTableDataChanged();

    private DXFReferenceNodeTable dxfReferenceNodeTable;

    private DXFReferenceLoaderUtil dxfReferenceLoaderUtil;

    private JDialog dxfLayerDialog;

    private DXFReferenceActions dxfReferenceActions;

    private DXFReferenceNodeEditUtil dxfReferenceNodeEditUtil;

    private DXFDocumentTree dxfDocumentTree;

    /**
     * Kept so that the same instance can be unregistered from the observer when the view is
     * disposed.
     */
    private final JSceneViewPanelListener viewPanelListener;

    private JInternalFrameListener internalFrameListener;

    /**
     * Stays null when the view panel has no desktop pane, and then no internal-frame listener is
     * registered.
     */
    private DesktopPane desktopPane;

    private AfterModelLoadLoaderListenerWrapper afterModelLoadLoaderListenerWrapper;

    /**
     * Static, so all panels share one worker thread, and tasks submitted by any panel run one
     * after another in submission order.
     */
    private static ExecutorService executorService;



    public DXFReferenceChoicePanel(JSceneViewPanel<?, ?> netView) {
        // The field assignments and calls below run in a fixed order. netViewPanel must be set
        // before initUi, because the table, the loader and the locality all read it. The actions
        // are disabled only after initUi has created them.
        super(new BorderLayout(0, 5));
        this.netViewPanel = validateSceneGraphViewPanel(netView);
        initUi();
        enableActions(false);
        this.viewPanelListener = createViewPanelListener();
        // Stays registered until handleViewPanelEvent sees a Disposed event for this view.
        JSceneViewPanelObserver.getInstance().addJSceneViewPanelListener(this.viewPanelListener);
        addInternalFrameListener();
        addPropertyChangeListener();
    }


    private JSceneViewPanel<?, ?> validateSceneGraphViewPanel(JSceneViewPanel<?, ?> jSceneGraphViewPanel) {
        // A null panel throws from requireNonNull. A panel that is not a Net scene, or that does
        // not implement IfcaDatabaseCompound, throws IllegalArgumentException carrying the scene
        // type name. Passing this check is what lets getDatabase cast the panel without a test.
        if (Objects.requireNonNull(jSceneGraphViewPanel).getSceneType() == SceneType.Net &&
                jSceneGraphViewPanel instanceof IfcaDatabaseCompound) {
            return jSceneGraphViewPanel;
        }
        throw new IllegalArgumentException(jSceneGraphViewPanel.getSceneType().name());
    }


    @Override
    public void addNotify() {
        super.addNotify();
        // The window listener needs the window ancestor, which exists only once the panel is part
        // of a displayed hierarchy, so it is added here rather than in the constructor.
        addComponentListener();
        handleWriteProtection();
        // Deferred to the event thread. The tree is emptied first, then the model loader listener
        // is registered, and its callback refills the table and tree from the scene graph after a
        // model load.
        SwingUtilities.invokeLater(() -> {
            getDxfDocumentTree().removeAllDocuments();
            getAfterModelLoadLoaderListenerWrapper().addUserModelLoaderListener(this.netViewPanel);
        });
    }


    @Override
    public void removeNotify() {
        // Done before super.removeNotify. It unregisters the model loader listener, hides the
        // layer dialog and empties the table, so a later addNotify starts from an empty state.
        clearDXFReferenceNodeTableData();
        super.removeNotify();
    }


    private void addComponentListener() {
        Window window = SwingUtilities.getWindowAncestor(this);
        window.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentHidden(ComponentEvent e) {
                // Hiding the window drops the table selection, which in turn fires the selection
                // listener and stops transform actions.
                getDXFReferenceNodeTable().getSelectionModel().clearSelection();
            }
        });
    }


    private void addPropertyChangeListener() {
        // Each change of the "WriteProtected" property of the locality's comp file re-runs
        // handleWriteProtection, so the button states follow the current protection.
        LocalityUtil.getCompFile(getLocality()).addPropertyChangeListener("WriteProtected",
                e -> handleWriteProtection());
    }


    private void handleWriteProtection() {
        stopTransformActions(true);
        // Running transform actions are always stopped first. The actions are then enabled only if
        // at least one row is selected, and enableActions clears that again when the file is
        // protected.
        enableActions(getDXFReferenceNodeTable().getSelectedRows().length > 0);
    }


    private boolean isWriteProtected() {
        return LocalityUtil.getCompFile(getLocality()).isWriteProtected();
    }


    private void clearDXFReferenceNodeTableData() {
        // Unregisters the wrapper from the model loader and disables the layer action, so no
        // reload refills the table while the panel is detached.
        getAfterModelLoadLoaderListenerWrapper().removeUserModelLoaderListener(this.netViewPanel);
        getDXFReferenceNodeActions().getLayerAction().setEnabled(false);
        getDxfLayerDialog().setVisible(false);
        this.dxfReferenceNodeListTableModel.clear();
    }


    private AfterModelLoadLoaderListenerWrapper getAfterModelLoadLoaderListenerWrapper() {
        if (Objects.isNull(this.afterModelLoadLoaderListenerWrapper)) {
            // Runs after a model load. It collects every DXFReferenceNode under the REFERENCES
            // category and validates each one, which replaces older rows with the same logical
            // name. It then enables the layer action only when the table holds rows.
            this.afterModelLoadLoaderListenerWrapper = new AfterModelLoadLoaderListenerWrapper(() -> {
                getDxfReferenceNodes().forEach(this::validateDXFReferenceNode);
                getDXFReferenceNodeActions().getLayerAction()
                        .setEnabled(this.dxfReferenceNodeListTableModel.getRowCount() > 0);
            });
        }
        return this.afterModelLoadLoaderListenerWrapper;
    }


    private JSceneViewPanelListener createViewPanelListener() {
        Predicate<ViewPanelEvent> predicate = JSceneViewPanelAdapter.PREDICATE_VISIBILITY;
        predicate.and(evt -> evt.getSourcePanel() instanceof J2DNetView);
        // Events that pass the predicate are passed on to handleViewPanelEvent, which itself
        // ignores events from any panel other than this view.
        return new JSceneViewPanelAdapter(predicate, evt -> handleViewPanelEvent(evt));
    }


    private void handleViewPanelEvent(ViewPanelEvent evt) {
        // Only events from the view this panel was built for are handled.
        if (evt.getSourcePanel().equals(this.netViewPanel)) {
            if (evt.getViewPanelEventType() == ViewPanelEventType.Hidden) {
                // The selection is cleared later on the event thread, while the dialog is hidden
                // at once.
                SwingUtilities.invokeLater(() -> getDXFReferenceNodeTable().getSelectionModel().clearSelection());
                getDxfLayerDialog().setVisible(false);
            } else if (evt.getViewPanelEventType() == ViewPanelEventType.Disposed) {
                // On dispose, the observer and desktop-pane listeners are removed, so the disposed
                // view no longer reaches this panel.
                JSceneViewPanelObserver.getInstance().removeJSceneViewPanelListener(this.viewPanelListener);
                removeInternalFrameListener();
            }
        }
    }


    private void addInternalFrameListener() {
        this.desktopPane = DesktopPane.getDesktopPane(this.netViewPanel);
        if (Objects.nonNull(this.desktopPane)) {
            this.internalFrameListener = createJInternalFrameListener();
            this.desktopPane.addInternalFrameListener(this.internalFrameListener);
        }
    }


    private void removeInternalFrameListener() {
        // Both fields are null when no desktop pane was found, and in that case there is nothing
        // to remove.
        if (Objects.nonNull(this.desktopPane) && Objects.nonNull(this.internalFrameListener)) {
            this.desktopPane.removeInternalFrameListener(this.internalFrameListener);
        }
    }


    private JInternalFrameListener createJInternalFrameListener() {
        return new JInternalFrameListener() {

            public void internalFrameClosed(JInternalFrame f) {
                // Closing any internal frame on the desktop clears the table selection on the
                // event thread.
                SwingUtilities.invokeLater(() -> getDXFReferenceNodeTable().getSelectionModel().clearSelection());
            }


            public void internalFrameOpened(JInternalFrame f) {
                // Nix zu tun!
            }


            public void internalFrameSelected(JInternalFrame f) {
                // Nix zu tun!
            }
        };
    }


    private void initUi() {
        add(BorderLayout.NORTH, createRibbonTask());
        // The table getter creates the table together with its selection listener.
        add(BorderLayout.CENTER, createJScrollPane(getDXFReferenceNodeTable()));
    }


    private DXFReferenceNodeTable getDXFReferenceNodeTable() {
        if (Objects.isNull(this.dxfReferenceNodeTable)) {
            this.dxfReferenceNodeTable = new DXFReferenceNodeTable(getDxfReferenceLoaderUtil(),
                    this.dxfReferenceNodeListTableModel, this.netViewPanel);
            this.dxfReferenceNodeTable.getSelectionModel()
                    .addListSelectionListener(new DXFReferenceNodeTableListSelectionListener());
        }
        return this.dxfReferenceNodeTable;
    }


    private JScrollPane createJScrollPane(JTable jTable) {
        JScrollPane jScrollPane = new JScrollPane(jTable);
        // The height is four row heights, three plus one. For example, rows 16 pixels high give 16
        // * 3 + 16 = 64 pixels. The width of 50 is only a preferred minimum that the layout can
        // widen.
        jScrollPane.setPreferredSize(new Dimension(50, jTable.getRowHeight() * 3 + jTable.getRowHeight()));
        return jScrollPane;
    }


    private DXFReferenceActions getDXFReferenceNodeActions() {
        if (Objects.isNull(this.dxfReferenceActions)) {
            this.dxfReferenceActions = new DXFReferenceActions();
        }
        return this.dxfReferenceActions;
    }


    private RibbonTask createRibbonTask() {
        // The move, rotate and scale callbacks are passed straight to the edit util, which applies
        // them to the currently selected reference node.
        RibbonTask task = getDXFReferenceNodeActions()
                .createRibbonTask(p -> getDXFReferenceNodeEditUtil().moveReference(p),
                        (p, a) -> getDXFReferenceNodeEditUtil().rotateReference(p, a),
                        (p, s) -> getDXFReferenceNodeEditUtil().scaleReference(p, s));
        getDXFReferenceNodeActions().getAddAction().addActionListener(evt -> addDXFReferenceNode());
        getDXFReferenceNodeActions().getRemoveAction().addActionListener(evt -> removeDXFReferenceNode());
        getDXFReferenceNodeActions().getEditAction().addActionListener(evt -> editReference());
        getDXFReferenceNodeActions().getLayerAction().addActionListener(evt -> showDxfDocumentTree());
        return task;
    }


    private JDialog getDxfLayerDialog() {
        if (Objects.isNull(this.dxfLayerDialog)) {
            // The dialog shares the ribbon task and the single document tree instance, so layer
            // toggles in the dialog act on the same tree that the change listener watches.
            this.dxfLayerDialog = new DxfLayerDialog(getDXFReferenceNodeActions().getRibbonTask(), getDxfDocumentTree());
        }
        return this.dxfLayerDialog;
    }


    private DXFDocumentTree getDxfDocumentTree() {
        if (Objects.isNull(this.dxfDocumentTree)) {
            // The field is assigned before the tree is filled. addToDxfDocumentTree calls this
            // getter again, and it then gets the same instance instead of recursing.
            this.dxfDocumentTree = new DXFDocumentTree();
            this.dxfDocumentTree.addTreeWillExpandListener(new DXFDocumentTreeWillExpandListener());
            // Existing references are added before the change listener is registered, and with
            // updateDXFDocument false.
            getDxfReferenceNodes().forEach(dxfReferenceNode -> addToDxfDocumentTree(dxfReferenceNode, false));
            this.dxfDocumentTree.addDocumentChangeListener(createDXFDocumentChangeListener());
        }
        return this.dxfDocumentTree;
    }


    private DXFDocumentChangeListener createDXFDocumentChangeListener() {
        return evt -> {
            // Adjusting events are skipped, so changes made in a batch are handled once the batch
            // ends.
            if (!evt.isAdjusting()) {
                if (Objects.equals(evt.getProperty(), "DXF.visibility")) {
                    DXFObject dxfObject = evt.getDxfObject();
                    // Visibility toggled on an insert entity is written for the whole referenced
                    // document on the calling thread. Only the repaint is queued on the executor.
                    if (dxfObject instanceof DXFInsertEntity) {
                        DXFDocument dxfDocument =
                                ((DXFInsertEntity) dxfObject).getDXFBlockEntry().getDXFDocumentReference();
                        updateDxfReferenceVisibility(dxfDocument, (boolean) evt.getNewValue());
                        getExecutorService().submit(() -> {
                            netViewPanelRevalidateRepaint();
                        });
                    } else if (dxfObject instanceof DXFLayerTableEntry) {
                        DXFDocument dxfDocument =
                                ((DXFLayerTableEntry) dxfObject).getDXFDocument();
                        getExecutorService().submit(() -> {
                            updateDxfReferenceLayerVisibility(dxfDocument);
                        });
                    }
                }
                // Runs for every non-adjusting event, whatever its property, and invalidates the
                // drawing reference of every row.
                updateDXFReferenceNodes();
            }
        };
    }


    private void updateDXFReferenceNodes() {
        // Walks model row indexes from 0 to rowCount - 1. getDXFReferenceNode converts each index
        // to the view before reading the cell, so sorting does not change which nodes are visited.
        IntStream.range(0, getDXFReferenceNodeTable().getModel().getRowCount()).mapToObj(this::getDXFReferenceNode)
                .map(InstanceSupplier::getInstance).forEach(getDxfReferenceLoaderUtil()::invalidateDrawingReference);
    }


    private static ExecutorService getExecutorService() {
        if (Objects.isNull(executorService)) {
            // Created on the first call and never replaced. The shutdown hook calls shutdownNow,
            // which interrupts queued or running updates when the JVM exits.
            executorService = Executors.newSingleThreadExecutor();
            Runtime.getRuntime().addShutdownHook(new Thread() {

                @Override
                public void run() {
                    executorService.shutdownNow();
                }
            });
        }
        return executorService;
    }


    private void updateDxfReferenceVisibility(DXFDocument dxfDocument, boolean isVisible) {
        // With the file write-protected, nothing is stored in the database. The view is still
        // repainted by the caller.
        if (!isWriteProtected()) {
            DXFReferenceMethods dXFReferenceMethods = DXFReferenceMethods.getInstance(getDatabase());
            // The view's CPF id and the document's logical name pick the stored reference whose
            // visibility flag is updated.
            dXFReferenceMethods.updateDxfReferenceVisibility(dxfDocument, LocalityUtil.getViewCpfId(this.netViewPanel),
                    isVisible, dxfDocument.getLogicalName());
        }
    }


    private void updateDxfReferenceLayerVisibility(DXFDocument dxfDocument) {
        if (!isWriteProtected()) {
            DXFReferenceMethods dXFReferenceMethods = DXFReferenceMethods.getInstance(getDatabase());
            dXFReferenceMethods.updateDxfReferenceLayerVisibility(dxfDocument,
                    LocalityUtil.getViewCpfId(this.netViewPanel), dxfDocument.getLogicalName());
        }
        // Runs even when the file is write-protected, so the view always shows the state of the
        // tree.
        netViewPanelRevalidateRepaint();
    }


    private void netViewPanelRevalidateRepaint() {
        if (this.netViewPanel instanceof J2DIfcaImageView) {
            ((J2DIfcaImageView) this.netViewPanel).revalidateRepaint();
        }
        this.netViewPanel.revalidateRepaint();
    }


    private Collection<DXFReferenceNode> getDxfReferenceNodes() {
        SceneGraphNode netViewCategory = getNetViewCategoryReferences();
        // When the scene has no REFERENCES category node, an empty list is returned instead of
        // null, so callers can stream it without a check.
        if (Objects.nonNull(netViewCategory)) {
            // The collector keeps every node under the category that is a DXFReferenceNode, at any
            // depth, and the cast is therefore always valid.
            return SceneGraphNodeCollector.collect(DXFReferenceNode.class::isInstance, netViewCategory).stream()
                    .map(DXFReferenceNode.class::cast).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }


    private SceneGraphNode getNetViewCategoryReferences() {
        return SceneViewUtil
                .getSceneCategoryNode((SceneGraphNode) this.netViewPanel.getSceneModel().getSceneRoot(),
                        NetCategory.REFERENCES)
                .orElse(null);
    }


    private void addToDxfDocumentTree(DXFReferenceNode dxfReferenceNode, boolean updateDXFDocument) {
        Optional.ofNullable(getDxfDocumentTree()).ifPresent(documentTree -> {
            // The field is read directly so that no dialog is created here. Only while the dialog
            // is shown is the document loaded right away, so its layers show up at once.
            if (Objects.nonNull(this.dxfLayerDialog) && this.dxfLayerDialog.isVisible()) {
                getDxfReferenceLoaderUtil().loadDXFDocument(
                        dxfReferenceNode.getInstance(), dxfReferenceNode.getDXFDocument());
            }
            // The document takes the reference's logical name before it enters the tree. The
            // visibility writes use this name to find the stored reference.
            dxfReferenceNode.getDXFDocument()
                    .setLogicalName(dxfReferenceNode.getInstance().getLogName());
            documentTree.addDXFDocument(dxfReferenceNode.getDXFDocument());
        });
    }


    private void removeFromDxfDocumentTree(DXFReferenceNode dxfReferenceNode) {
        Optional.ofNullable(getDxfDocumentTree())
                .ifPresent(documentTree -> documentTree.removeDXFDocument(dxfReferenceNode.getDXFDocument()));
    }


    private void showDxfDocumentTree() {
        // Each call makes a new progress and a new thread, so the documents load off the event
        // thread while the progress is shown.
        Progress progress = ProgressObserver.getInstance().createProgress(getProgressTitle(), true);
        final Thread loadDXFDrawingReferenceTask = createLoadDXFDrawingReferenceTask(progress);
        loadDXFDrawingReferenceTask.start();
    }


    private String getProgressTitle() {
        // One title is used if any reference has not loaded its document yet, and the other if all
        // are loaded.
        if (getDxfReferenceNodes().stream().map(dxfReferenceNode -> dxfReferenceNode.getInstance())
                .anyMatch(dxfReference -> Objects.isNull(dxfReference.getDocument()))) {
            return DxfReferencesResourceUtil.getString("3305f495-af75-4b95-9ba5-59a3285fc669");
        } else {
            return DxfReferencesResourceUtil.getString("0feaf1d8-d58c-4235-ada7-7d033bd2ac4a");
        }
    }


    private Thread createLoadDXFDrawingReferenceTask(Progress progress) {
        LoadDXFDrawingReferenceTask task = new LoadDXFDrawingReferenceTask(getDxfReferenceLoaderUtil(),
                getDxfDocumentTree(), getDxfReferenceNodes(), getDxfLayerDialog(), progress);
        // The thread name is the class name plus "#LoadReferenceTask", which marks it in thread
        // dumps.
        return new Thread(task, DXFReferenceChoicePanel.class.getName() + "#LoadReferenceTask");
    }


    private DXFReferenceLoaderUtil getDxfReferenceLoaderUtil() {
        if (Objects.isNull(this.dxfReferenceLoaderUtil)) {
            // Bound to the scene root and database of the view at first use. Both come from
            // netViewPanel, which never changes.
            this.dxfReferenceLoaderUtil = new DXFReferenceLoaderUtil(this.netViewPanel.getSceneModel().getSceneRoot(),
                    getDatabase());
        }
        return this.dxfReferenceLoaderUtil;
    }


    private Locality getLocality() {
        return LocalityUtil.getSceneRootLocality(getSceneModelData());
    }


    private void addDXFReferenceNode() {
        // The add workflow checks logical names with isUniqueLogName and passes the finished
        // reference to createDXFReferenceNode.
        AddDXFReferenceNode.addDXFDrawing(this, getDatabase(), getLocality(), getDxfReferenceLoaderUtil(),
                this::isUniqueLogName, this::createDXFReferenceNode);
    }


    private void createDXFReferenceNode(DrawingReference dxfReference) {
        // A null reference means no reference was created, and nothing is added.
        if (Objects.nonNull(dxfReference)) {
            // The wizard inserts the node into the scene model. validateDXFReferenceNode then adds
            // it to the table and tree.
            DXFReferenceNode dxfReferenceNode = SceneWizard.getInstance(getDatabase()).addDXFReferenceNode(getSceneModelData(),
                    dxfReference, (DXFDocument) dxfReference.getDocument());
            validateDXFReferenceNode(dxfReferenceNode);
        }
    }


    private SceneObject getSceneModelData() {
        return this.netViewPanel.getSceneModel().getSceneRoot();
    }


    private void validateDXFReferenceNode(DXFReferenceNode dxfReferenceNode) {
        // A row with the same logical name is taken out of both the tree and the table first. For
        // example, if a row named "A" exists and a new node named "A" arrives, the old row is
        // replaced, so each name appears once.
        Optional<DXFReferenceNode> dxfRefNodeOptional = getDXFReferenceNodeForLogName(
                dxfReferenceNode.getInstance().getLogName());
        dxfRefNodeOptional.ifPresent(dxfreferenceNode -> {
            removeFromDxfDocumentTree(dxfreferenceNode);
            this.dxfReferenceNodeListTableModel.removeValue(dxfreferenceNode);
        });
        addToDxfDocumentTree(dxfReferenceNode, true);
        this.dxfReferenceNodeListTableModel.add(dxfReferenceNode);
        getDXFReferenceNodeTable().revalidate();
        getDXFReferenceNodeTable().repaint();
        // Registering the shared visibility listener makes later visibility changes of this
        // reference redraw the table.
        dxfReferenceNode.getInstance().addVisibility(this.visibility);
    }


    private Optional<DXFReferenceNode> getDXFReferenceNodeForLogName(String logName) {
        // Compares names with Objects.equals, so a null name matches another null name. Only the
        // first match is returned.
        return this.dxfReferenceNodeListTableModel.unmodifiableList().stream()
                .filter(predicateDXFReferenceNodeLogName(logName)).findFirst();
    }


    private Predicate<DXFReferenceNode> predicateDXFReferenceNodeLogName(String logName) {
        return n -> Objects.equals(n.getInstance().getLogName(), logName);
    }


    private void removeDXFReferenceNode() {
        int selectedRowIndex = getDXFReferenceNodeTable().getSelectedRow();
        // A result of -1 means no row is selected, and then nothing happens.
        if (selectedRowIndex >= 0) {
            // The logical-name cell holds the node itself. The column index is looked up because
            // columns may be reordered, and getValueAt takes view coordinates, matching
            // getSelectedRow.
            int columnViewIndex = getDXFReferenceNodeTable().getColumnIndex(DXFReferenceNodeTableModel.COLUMN_LOGICAL_NAME);
            Object value = getDXFReferenceNodeTable().getValueAt(selectedRowIndex, columnViewIndex);
            // The node is detached from the scene graph and removed from the table and tree only
            // when RemoveDrawingReference.remove returns true.
            if (value instanceof DXFReferenceNode && RemoveDrawingReference.remove(this,
                    ((DXFReferenceNode) value).getInstance(), getDatabase())) {
                ((DXFReferenceNode) value).removeFromSceneGraphParent();
                invalidateDXFReferenceNode((DXFReferenceNode) value);
            }
        }
    }


    private IfcaDatabase getDatabase() {
        // The cast holds because the constructor rejected any panel that is not an
        // IfcaDatabaseCompound.
        return ((IfcaDatabaseCompound) this.netViewPanel).getDatabase();
    }


    private void invalidateDXFReferenceNode(DXFReferenceNode dxfReferenceNode) {
        // Undoes validateDXFReferenceNode: unhooks the visibility listener, drops the table row
        // and removes the document from the tree.
        dxfReferenceNode.getInstance().removeVisibility(this.visibility);
        this.dxfReferenceNodeListTableModel.removeValue(dxfReferenceNode);
        getDXFReferenceNodeTable().revalidate();
        getDXFReferenceNodeTable().repaint();
        removeFromDxfDocumentTree(dxfReferenceNode);
    }


    private void editReference() {
        if (Objects.nonNull(getSelectedDrawingReferenceNode())) {
            // Passing isUniqueLogName lets the edit reject a rename that would clash with another
            // row.
            getDXFReferenceNodeEditUtil().editReference(getDXFReferenceNodeTable(), this::isUniqueLogName);
        }
    }


    private DXFReferenceNodeEditUtil getDXFReferenceNodeEditUtil() {
        if (Objects.isNull(this.dxfReferenceNodeEditUtil)) {
            // The locality and the selected node are passed as suppliers, so they are read at the
            // time each edit runs, not when the util is created.
            this.dxfReferenceNodeEditUtil = new DXFReferenceNodeEditUtil(getDatabase(),
                    () -> LocalityUtil.getViewLocality(this.netViewPanel), this::getSelectedDrawingReferenceNode);
        }
        return this.dxfReferenceNodeEditUtil;
    }


    private DXFReferenceNode getSelectedDrawingReferenceNode() {
        int selectedRow = getDXFReferenceNodeTable().getSelectedRow();
        // Converts the selected view row to a model row, and getDXFReferenceNode then converts it
        // back to read the cell. For example, sorted view row 2 becoming model row 5 goes back to
        // view row 2.
        return selectedRow >= 0
                ? getDXFReferenceNode(getDXFReferenceNodeTable().convertRowIndexToModel(selectedRow))
                : null;
    }


    private boolean isUniqueLogName(String logName, DrawingReference dxfReference) {
        // The reference being edited is excluded, so keeping its own name counts as unique. For
        // example, with rows "A" and "B", renaming B to "A" gives false and keeping "B" gives
        // true. logName is dereferenced, so it must not be null.
        return IntStream.range(0, getDXFReferenceNodeTable().getModel().getRowCount())
                .mapToObj(this::getDXFReferenceNode).filter(Objects::nonNull).map(InstanceSupplier::getInstance)
                .filter(reference -> !Objects.equals(reference, dxfReference))
                .noneMatch(reference -> logName.equals(reference.getLogName()));
    }


    private DXFReferenceNode getDXFReferenceNode(int modelRowIndex) {
        // A negative index, or a cell that does not hold a DXFReferenceNode, yields null.
        if (modelRowIndex >= 0) {
            int viewColumnIndex = getDXFReferenceNodeTable().getColumnIndex(DXFReferenceNodeTableModel.COLUMN_LOGICAL_NAME);
            Object value = getDXFReferenceNodeTable()
                    .getValueAt(getDXFReferenceNodeTable().convertRowIndexToView(modelRowIndex), viewColumnIndex);
            if (value instanceof DXFReferenceNode) {
                return (DXFReferenceNode) value;
            }
        }
        return null;
    }


    private void enableActions(boolean enable) {
        boolean writeProtected = isWriteProtected();
        // Write protection overrides the request. For example, a selected row with the file
        // protected still gives enable = false. The second argument separately reports whether
        // edits are allowed at all, and the third whether the table has any rows.
        enable &= !writeProtected;
        getDXFReferenceNodeActions().enableActions(enable, !writeProtected,
                getDXFReferenceNodeTable().getModel().getRowCount() > 0);
    }


    private void stopTransformActions(boolean stop) {
        // Only a true argument stops running transforms, so a non-empty selection leaves them
        // running.
        if (stop) {
            getDXFReferenceNodeActions().stopTransformActions();
        }
    }


    private void visibleBounds() {
        // Shows the bounds of the selected nodes in the scene. With no selection, an empty array
        // is passed.
        getDxfReferenceLoaderUtil().showBounds((SceneGraphNode) this.netViewPanel.getSceneModel().getSceneRoot(),
                getSelectedReferenceNodes());
    }


    private DXFReferenceNode[] getSelectedReferenceNodes() {
        final int columnViewIndex = getDXFReferenceNodeTable().getColumnIndex(DXFReferenceNodeTableModel.COLUMN_LOGICAL_NAME);
        // The selected rows are view indexes, passed straight to getValueAt. Cells that are not
        // nodes are dropped.
        return IntStream.of(getDXFReferenceNodeTable().getSelectedRows())
                .mapToObj(selectedRow -> getDXFReferenceNodeTable().getValueAt(selectedRow, columnViewIndex))
                .filter(DXFReferenceNode.class::isInstance).map(DXFReferenceNode.class::cast)
                .toArray(DXFReferenceNode[]::new);
    }

    private class DXFReferenceNodeTableListSelectionListener implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent evt) {
            // Intermediate events from a drag are skipped, so the three steps below run once per
            // final selection.
            if (!evt.getValueIsAdjusting()) {
                // Emptying the selection stops transform actions. The buttons are then updated,
                // and the bounds are redrawn for the new selection.
                stopTransformActions(getDXFReferenceNodeTable().getSelectedRows().length == 0);
                enableActions(getDXFReferenceNodeTable().getSelectedRows().length > 0);
                visibleBounds();
            }
        }
    }
}
