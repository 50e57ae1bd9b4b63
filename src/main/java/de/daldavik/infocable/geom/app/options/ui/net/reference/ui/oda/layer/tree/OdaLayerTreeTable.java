package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.tree;

import com.opendesign.td.OdDbDatabase;
import com.opendesign.td.OdDbLayerTable;
import com.opendesign.td.OdDbLayerTableRecord;
import com.opendesign.td.OdDbSymbolTableIterator;
import com.opendesign.td.OpenMode;

import de.daldavik.cafm.geom.oda.opengGL.OpenGLPainted;
import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.cafm.ui.treetable.TreeTable;
import de.daldavik.cafm.ui.treetable.TreeTableModelAdapter;
import de.daldavik.core.app.Application;
import de.daldavik.core.app.CommandLine;
import de.daldavik.core.ui.popup.menu.PopupMenuFunction;
import de.daldavik.core.ui.progress.Progress;
import de.daldavik.core.ui.progress.ProgressObserver;
import de.daldavik.core.util.SwingUtil;
import de.daldavik.core.util.WindowUtil;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.core.util.function.Update;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.geom.app.options.ui.net.reference.res.DxfReferencesResourceUtil;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action.OdaCreateCompressedReference;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action.OdaDeleteSubReference;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang.action.export.ExportedFiles;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.model.DxfRefLayernameWrapper;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.model.OdaDrawingReferenceTreeNode;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.model.OdaReferenceDataNodeLogNameComparator;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.model.OdaReferenceDataNodeNameComparator;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.res.OdaLayerResourceUtil;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.res.OdaLayerTableIcons;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.tree.model.OdaLayerTreeTableColumns;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.tree.renderer.OdaLayerTreeCellRenderer;
import de.daldavik.infocable.geom.app.options.ui.net.reference.ui.oda.layer.tree.renderer.OdaLayerTreeTableCellRenderer;
import de.daldavik.infocable.geom.oda.model.net.referenceLoader.OdaReferenceLoaderUtil;
import de.daldavik.infocable.geom.oda.model.net.referenceLoader.ReferenceLoader;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfRefLayername;
import de.daldavik.infocable.geom.oda.model.object.dxf.DxfReference;
import de.daldavik.infocable.geom.util.LocalityUtil;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.TableColumn;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;

/**
 * Tree table of drawing references: selecting a row shows the layers of its reference, and double
 * clicking the state column loads or unloads the reference. At most one load or unload worker runs
 * at a time, and the table and its window are disabled while one runs.
 */
public class
        OdaLayerTreeTable
        extends TreeTable {

    private static final long serialVersionUID = -6401127697102567681L;
    private static final Logger LOG;
    private final OdDbDatabase odDbDatabase;
    private final Consumer<OdaDrawingReferenceTreeNode> odaReferenceDataNodeConsumer;
    private final Update updateReferenceTable;
    /**
     * Static, so it is shared by every instance of this table. setProgress cancels the previous
     * progress before replacing it.
     */
    private static Progress progress;
    private OdaReferenceLoaderUtil odaReferenceLoaderUtil;
    /**
     * This field and deleteSwingWorker hold the last started workers. isLoading checks both of
     * them, so a new load or unload is refused until both are done.
     */
    private SwingWorker<Void, Void> loadSwingWorker;
    private SwingWorker<Void, Void> deleteSwingWorker;

    public OdaLayerTreeTable(
            TreeTableModelAdapter treeTableModel,
            OdDbDatabase odDbDatabase,
            Consumer<OdaDrawingReferenceTreeNode> odaReferenceDataNodeConsumer,
            Update updateRef) {

        super(treeTableModel);
        this.odDbDatabase = odDbDatabase;
        this.odaReferenceDataNodeConsumer = odaReferenceDataNodeConsumer;
        this.updateReferenceTable = updateRef;
        this.initLayerTreeTable();

    }

    /**
     * Sets up columns, renderers, sorting, selection and the debug popup menu.
     */
    public void initLayerTreeTable() {
        /* columns sizes */
        this.initTableColumns();
        /* renderers */
        this.setDefaultRenderer(TreeModel.class, new OdaLayerTreeCellRenderer());
        TableColumn column = this.getColumn(OdaLayerTreeTableColumns.LOG_NAME.getLabel());
        column.setCellRenderer(new OdaLayerTreeTableCellRenderer());
        column = this.getColumn(OdaLayerTreeTableColumns.LOADED.getLabel());
        column.setCellRenderer(new OdaLayerTreeTableCellRenderer());
        /* sorting */
        this.getRowSorter().setComparator(0, new OdaReferenceDataNodeNameComparator());
        this.getRowSorter().setComparator(1, new OdaReferenceDataNodeLogNameComparator());
        this.getRowSorter().toggleSortOrder(0);
        /* Table settings */
        this.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With single selection the consumer gets one row index per change. The index can be
        // negative when the selection is cleared.
        this.getSelectionModel().addListSelectionListener(new OdalLayerTreeSelectionListener(this.selectedRowConsumer()));
        this.getTableHeader().setReorderingAllowed(false);
        /* popup */
        if (CommandLine.getInstance().hasOption("debug")) {

            this.getPopupSupport().addPopupMenuFunction(new LayerTreeTablePopupMenu());

        }

    }

    /**
     * @return a consumer that displays the layers of the selected node or
     * toggles its expansion when it has no layers
     */
    private Consumer<Integer> selectedRowConsumer() {

        return selectedRow -> {

            OdaDrawingReferenceTreeNode odaReferenceDataNode
                    = this.getOdaReferenceDataNodeAtIndex(selectedRow);
            // The layer view is cleared first, so a cleared selection or a row without a node
            // leaves it empty.
            this.odaReferenceDataNodeConsumer.accept(null);
            if (Objects.nonNull(odaReferenceDataNode)) {

                // A node without layers toggles its expansion instead. Selecting a parent row
                // therefore opens or closes its children.
                if (!this.displayOdaReferenceDataNodeLayers(odaReferenceDataNode)) {
                    try {

                        if (this.isExpanded(odaReferenceDataNode)) {

                            this.collapse(odaReferenceDataNode);

                        } else {

                            this.expand(odaReferenceDataNode);

                        }

                    } catch (ExpandVetoException ex) {
                        // A vetoed expand or collapse is only logged. The selection stays as it
                        // is.
                        LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                    }
                }
            }
        };
    }

    /**
     * @param selectedRow the row index
     * @return the node in the name column of this row or {@code null} for a
     * negative index
     */
    private OdaDrawingReferenceTreeNode getOdaReferenceDataNodeAtIndex(int selectedRow) {

        // -1 stands for no selection, so it yields null and no getValueAt call.
        if (selectedRow >= 0) {

            // The index is looked up by label because the header can be relabelled. Reordering is
            // switched off, so the label always finds the same column.
            int columnIndex = this.getColumnModel().getColumnIndex(OdaLayerTreeTableColumns.NAME.getLabel());
            return (OdaDrawingReferenceTreeNode) this.getValueAt(selectedRow, columnIndex);

        }
        return null;
    }

    /**
     * Passes the selected drawing reference tree node to the layer consumer.
     *
     * @param odaReferenceDataNode the selected
     * {@code OdaReferenceDataNode}
     * @return {@code true} if the drawing reference tree node has layers else
     * {@code false}
     */
    private boolean displayOdaReferenceDataNodeLayers(OdaDrawingReferenceTreeNode odaReferenceDataNode) {

        this.odaReferenceDataNodeConsumer.accept(odaReferenceDataNode);
        // Returns true only when the node has at least one layer. An empty list counts as no
        // layers.
        return odaReferenceDataNode.getDxfRefLayernameWrappers().size() > 0;
    }

    @Override
    protected void initializeLocalVars() {
        super.initializeLocalVars();
        // The row sorter has to exist before initLayerTreeTable sets the comparators on columns 0
        // and 1. This runs during the super constructor, so it comes first.
        setAutoCreateRowSorter(true);
        setFillsViewportHeight(true);
        setShowGrid(false);
    }

    /**
     * Sets the preferred widths of the columns.
     */
    private void initTableColumns() {
        /* columns sizes */
        for (OdaLayerTreeTableColumns column : OdaLayerTreeTableColumns.values()) {
            int colIndex = column.ordinal();
            // Enum constants beyond the model's column count are skipped. This avoids an index
            // error when the model has fewer columns than the enum.
            if (colIndex < this.getColumnModel().getColumnCount()) {
                TableColumn col = this.getColumnModel().getColumn(colIndex);
                int columnWith = column.getDefaultWidth();
                col.setPreferredWidth(columnWith);
            }
        }
    }

    @Override
    public boolean editCellAt(int row, int column, EventObject evt) {

        /* try to load a drawing reference when 
         * the 'State' cell has doubleClicked
         */
        if ((evt instanceof MouseEvent)
                && (SwingUtilities.isLeftMouseButton((MouseEvent) evt))
                && (column == 2)
                && (((MouseEvent) evt).getClickCount() > 1)) {
            // Loading only starts on a left double click in column 2. The edit request is still
            // passed on to super afterwards.
            this.loadReferenceAtRow(row);
            this.requestFocus();
        }
        return super.editCellAt(row, column, evt);
    }

    /**
     * Gets the drawing reference tree node of this drawing reference or returns
     * {@code null}
     *
     * @param dxfReference
     * @return {@code OdaReferenceDataNode} or {@code null}
     */
    private OdaDrawingReferenceTreeNode getOdaReferenceDataNode(final DxfReference dxfReference) {

        // This looks only at the rows currently shown, so a node inside a collapsed parent is not
        // found and the result is null.
        return IntStream.range(0, this.getRowCount())
                .mapToObj(this::getValueAt)
                /* filter by class instance */
                .filter(OdaDrawingReferenceTreeNode.class::isInstance)
                /* cast object */
                .map(OdaDrawingReferenceTreeNode.class::cast)
                /* find the node of this reference */
                .filter(odaReferenceDataNode
                        -> odaReferenceDataNode.getDxfReference().equals(dxfReference))
                /* return null if nothing found */
                .findFirst().orElse(null);

    }

    /**
     * Called when the state cell of a drawing reference is double clicked;
     * loads or unloads the drawing reference of this row.
     *
     * @param rowIndex the number of row clicked in the drawing reference table
     * @return {@code true} if loading or unloading has been started
     */
    private boolean loadReferenceAtRow(int rowIndex) {

        // The cast assumes each row value is a drawing reference node. Any other value throws a
        // ClassCastException.
        OdaDrawingReferenceTreeNode odaReferenceDataNode
                = (OdaDrawingReferenceTreeNode) this.getValueAt(rowIndex);
        /* is this reference visible? */
        if (!odaReferenceDataNode.getDxfReference().isVisible()) {

            /* if not visible the reference can be already loaded/exported */
            if (((OdaDrawingReferenceTreeNode) odaReferenceDataNode.getParent()).isRoot()) {
                /* or the reference has no sub reference */
                if (odaReferenceDataNode.getChildCount() == 0) {
                    /* so try to load the reference */
                    return loadOdaReferenceDataNode(odaReferenceDataNode, () -> {
                        /* set the selected row after reference loading */
                        getSelectionModel().setSelectionInterval(rowIndex, rowIndex);
                    });
                }
            }

        }
        return loadOdaReferenceDataNode(odaReferenceDataNode, () -> {
            getSelectionModel().setSelectionInterval(rowIndex, rowIndex);
        });
    }

    /**
     * @param dxfReference the drawing reference to load or unload
     * @param update running after loading or unloading
     * @return {@code true} when loading or unloading has been started
     */
    public boolean loadOdaDrawingReference(DxfReference dxfReference, Update update) {
        /* get the drawing reference table data node */
        OdaDrawingReferenceTreeNode odaReferenceDataNode
                = this.getOdaReferenceDataNode(dxfReference);
        // An unknown or hidden reference returns false and never runs update.
        if (Objects.nonNull(odaReferenceDataNode)) {

            return loadOdaReferenceDataNode(odaReferenceDataNode, update);

        }
        return false;
    }

// <editor-fold defaultstate="collapsed" desc=" Loader threads ">
    /**
     * Disables the window ancestor at once and enables it again one second
     * after this table is enabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (!enabled) {
            // The window is disabled at once on disable. Re-enabling is delayed by 1000 ms on a
            // java.util.Timer thread, which is not the event dispatch thread.
            WindowUtil.disableWindowAncestor(this);
        }
        super.setEnabled(enabled);
        if (enabled) {
            // A new Timer is created on each enable. Its thread is not a daemon and is never
            // cancelled here.
            new Timer().schedule(new TimerTask() {

                @Override
                public void run() {
                    WindowUtil.enableWindowAncestor(OdaLayerTreeTable.this);
                }

            }, 1000);

        }

    }

    /**
     * Loads or unloads a drawing reference table data node
     *
     * @param odaReferenceDataNode the drawing reference table data node
     * @param update running after loading or unloading
     * @return {@code true} when loading or unloading has been started or
     * {@code false} when a loading thread is still in progress
     */
    private boolean loadOdaReferenceDataNode(
            OdaDrawingReferenceTreeNode odaReferenceDataNode,
            Update update) {

        // When a worker is still running the request is dropped, not queued, and update does not
        // run.
        if (this.isLoading()) {

            return false;

        }

        // The current visibility decides the action: a visible reference is unloaded, a hidden one
        // is loaded.
        if (odaReferenceDataNode.getDxfReference().isVisible()) {
            this.hideOdaReferenceDataNode(odaReferenceDataNode, update);
        } else {

            this.showOdaReferenceDataNode(odaReferenceDataNode, update);

        }

        return true;
    }

    private void hideOdaReferenceDataNode(
            OdaDrawingReferenceTreeNode odaReferenceDataNode,
            Update update) {

        // setBusy disables the table first. The finalUpdate passed to the worker re-enables it in
        // its finally block.
        this.setBusy(odaReferenceDataNode, true);
        this.deleteSwingWorker = createDeleteReferenceSwingWorker(
                odaReferenceDataNode,
                finalUpdate(odaReferenceDataNode, update, false),
                this.odDbDatabase);

        this.deleteSwingWorker.execute();

    }

    private void showOdaReferenceDataNode(
            OdaDrawingReferenceTreeNode odaDrawingReferenceTreeNode,
            Update update) {
        // This is true for a top-level reference, or for a child whose parent reference is
        // visible.
        boolean isParentVisibility = !odaDrawingReferenceTreeNode
                .getDxfReference().hasParentDxfReference()
                || odaDrawingReferenceTreeNode.getDxfReference()
                .getParentDxfReference().isVisible();

        /* load only if the reference has no parent reference
        * or its parent reference is visible
        */
        if (isParentVisibility) {

            // The reference table is updated first, and then the node's own final update runs.
            Update finalUpdate
                    = this.updateReferenceTable.and(
                            this.finalUpdate(odaDrawingReferenceTreeNode,
                                    update, true));

            this.setBusy(odaDrawingReferenceTreeNode, true);
            this.loadSwingWorker = new OdaLayerTreeTable.LoadSubReferenceSwingWorker(odDbDatabase,
                    odaDrawingReferenceTreeNode,
                    finalUpdate);

            // The progress must be set before execute, so that it already exists when done clears
            // it.
            OdaLayerTreeTable.setProgress(ProgressObserver.getInstance()
                    .createProgress(
                            DxfReferencesResourceUtil.getString(
                                    "3305f495-af75-4b95-9ba5-59a3285fc669"),
                            true));
            this.loadSwingWorker.execute();

        } else {

            // When the parent is hidden, the child is only marked visible and nothing is loaded
            // into the database.
            odaDrawingReferenceTreeNode.getDxfReference().setVisible(true);
            this.getModel().fireTableDataChanged();

        }
    }

    /**
     * Gets the final Update which has to be done after the {@code SwingWorker}
     * is ready done
     *
     * @param odaReferenceDataNode the source of the action
     * @param update another {@code Update} task
     * @param visible the new visibility of the reference
     * @return the final Update which has to be done
     */
    private Update finalUpdate(
            final OdaDrawingReferenceTreeNode odaReferenceDataNode,
            Update update,
            final boolean visible) {

        // This runs in the worker's done. The finally block clears the busy state and runs update
        // even when the visibility sync or the repaint throws.
        return () -> {
            try {
                odaReferenceDataNode.getDxfReference().setVisible(visible);
                this.updateDatabaseReferenceVisiblility(
                        odaReferenceDataNode.getDxfReference());

                /* repaint the drawings */
                OpenGLPainted.getOpenGLPainted(this.odDbDatabase)
                        .forEach(openGLPainted
                                -> openGLPainted.getCanvas().display());
            } finally {
                this.setBusy(odaReferenceDataNode, false);
                update.update();
            }
        };

    }

    /**
     * Sets this reference busy to block other actions
     *
     * @param odaReferenceDataNode
     * @param busy
     */
    private void setBusy(
            final OdaDrawingReferenceTreeNode odaReferenceDataNode,
            final boolean busy) {

        // The table is enabled again only when busy is false, which re-enables the window after
        // the one second delay in setEnabled.
        this.setEnabled(!busy);
        odaReferenceDataNode.setBusy(busy);
        this.getModel().fireTableDataChanged();
    }

    /**
     * Supports to answer someone of the {@code SwingWorker} is not done
     *
     * @return {@code true} if the loadSwingWorker or the deleteSwingWorker is
     * not done
     */
    private boolean isLoading() {

        // A null worker counts as idle. It is null before the first load or unload.
        if (Objects.nonNull(this.loadSwingWorker)
                && (!this.loadSwingWorker.isDone())) {
            LOG.log(Level.INFO, "loadSwingWorker is not done");
            return true;
        }
        if (Objects.nonNull(this.deleteSwingWorker)
                && (!this.deleteSwingWorker.isDone())) {
            LOG.log(Level.INFO, "deleteSwingWorker is not done!");
            return true;
        }
        return false;
    }

    /**
     * Inner class that loads referenced objects
     */
    private class LoadSubReferenceSwingWorker
            extends SwingWorker<Void, Void> {

        private final OdDbDatabase odDbDatabase;
        private final OdaDrawingReferenceTreeNode odaReferenceDataNode;
        private final Update update;

        /**
         *
         * @param odDbDatabase the database of the loading drawing (not the
         * reference)
         * @param odaReferenceDataNode
         * @param update running after the reference is loaded
         */
        private LoadSubReferenceSwingWorker(
                OdDbDatabase odDbDatabase,
                OdaDrawingReferenceTreeNode odaReferenceDataNode,
                Update update) {
            this.odDbDatabase = odDbDatabase;
            this.odaReferenceDataNode = odaReferenceDataNode;
            this.update = update;
        }

        @Override
        protected Void doInBackground() throws Exception {
            /* loads the reference layers */
            try (AutoCloseable autoCloseable
                    = OdaLock.writeLock(this.odDbDatabase)) {

                OdaReferenceLoaderUtil.loadReferenceWhenClicked(
                        this.odaReferenceDataNode.getName(),
                        this.odaReferenceDataNode.getLog_name(), this.odDbDatabase);
                // The layers are collected inside the same lock, after the reference entities
                // exist in the database.
                OdaLayerTreeTable.addLayers(this.odDbDatabase,
                        this.odaReferenceDataNode);
                this.odaReferenceDataNode.setVisible(true);
                /* opens the references data node* */
                OdaLayerTreeTable.this.odaReferenceDataNodeConsumer
                        .accept(this.odaReferenceDataNode);

            } catch (Throwable ex) {
                OdErrorLogger.logThrowable(ex);
                OdaLayerTreeTable.setProgress(null);
            }
            return null;
        }

        @Override
        protected void done() {
            // The progress is always cancelled here. It may already have been cleared in the catch
            // above.
            OdaLayerTreeTable.setProgress(null);
            this.update.update();
        }

    }

    /**
     * Collects the layers of the database that belong to the reference of this
     * node and sets them sorted by name at the node.
     *
     * @param odDbDatabase
     * @param odaReferenceDataNode
     */
    public static void addLayers(
            OdDbDatabase odDbDatabase,
            OdaDrawingReferenceTreeNode odaReferenceDataNode) {

        /* close the memorytransaction when able thrown */
        try (AutoCloseable autoCloseableTransaction
                = OdaMemoryTransaction.validateOdaMemoryTransaction()) {

            OdDbLayerTable odDbLayerTable
                    = OdDbLayerTable.cast(odDbDatabase.getLayerTableId().safeOpenObject(OpenMode.kForRead));
            List<DxfRefLayername> dxfRefLayernames;

            // The list starts at capacity 2 and grows as needed.
            List<DxfRefLayernameWrapper> odaReferenceLayers = new ArrayList<>(2);
            dxfRefLayernames = odaReferenceDataNode.getDxfReference().getDxfRefLayernames();

            OdDbSymbolTableIterator odDbSymbolTableIterator = odDbLayerTable.newIterator();
            odDbSymbolTableIterator.start();
            OdDbLayerTableRecord odDbLayerTableRecord;
            String odDbLayerTableRecordName;
            DxfRefLayernameWrapper odaReferenceLayer;
            while (!odDbSymbolTableIterator.done()) {

                odDbLayerTableRecord
                        = OdDbLayerTableRecord.cast(odDbSymbolTableIterator.getRecordId()
                                .safeOpenObject(OpenMode.kForRead));
                /* gets the origin la,er name */
                odDbLayerTableRecordName = odDbLayerTableRecord.getName();
                /* finds this layer inside of layers of this databse object  */
                final String recordName = odDbLayerTableRecordName;
                // Layers are matched by their unique layer table record name. Records that do not
                // belong to the reference are skipped, and only the first match is used.
                DxfRefLayername dxfRefLayername
                        = dxfRefLayernames.stream()
                                .filter(dxfRefLayer
                                        -> Objects.equals(dxfRefLayer.getUniqueOdDbLayerTableRecordName(),
                                                recordName))
                                .findFirst().orElse(null);
                /* creates an OdaReferenceLayer if the referenced has this layer */
                if (Objects.nonNull(dxfRefLayername)) {
                    odaReferenceLayer = new DxfRefLayernameWrapper(dxfRefLayername,
                            odaReferenceDataNode.getDxfReference(),
                            odaReferenceDataNode.getName(),
                            odaReferenceDataNode.getLog_name());
                    odaReferenceLayers.add(odaReferenceLayer);

                }
                /* step forward */
                odDbSymbolTableIterator.step();
            }
            // The layers are sorted case-insensitively by drn name. For example, "b" sorts before
            // "C".
            odaReferenceLayers.sort((dw1, dw2)
                    -> String.CASE_INSENSITIVE_ORDER.compare(dw1.getDrnName(),
                                    dw2.getDrnName()));
            // The wrappers are replaced only when the whole scan succeeds. On an exception the
            // node keeps its previous layers.
            odaReferenceDataNode.setDxfRefLayernameWrappers(odaReferenceLayers);

        } catch (Exception ex) {
            OdErrorLogger.logThrowable(ex);
        }

    }

// </editor-fold>
// <editor-fold defaultstate="collapsed" desc=" PopupMenuFunction implementation ">
    /**
     * Popup menu with the sub reference actions.
     */
    private class LayerTreeTablePopupMenu implements PopupMenuFunction {

        @Override
        public List<Component> getPopupMenuComponents(
                Component jPopupComponent,
                Point mouseEventPoint,
                Object[] popupData) {

            /* No popup menu for data node root */
            if (this.isParent(popupData[0])) {

                return null;

            }

            List<Component> menuComponents = new ArrayList<>(2);

            /* Adds the create submenu */
            JMenu jMenu = this.createSubReferenceMenu();
            menuComponents.add(jMenu);

            return menuComponents;
        }

        /**
         *
         * @param obj the clicked object
         * @return {@code true} if the node has the same name as its parent
         */
        private boolean isParent(Object obj) {
            return obj instanceof OdaDrawingReferenceTreeNode
                    && ((OdaDrawingReferenceTreeNode) obj).getName().equals(
                            ((OdaDrawingReferenceTreeNode) obj).getParentName());
        }

        private JMenu createSubReferenceMenu() {

            JMenu jMenu = new JMenu(OdaLayerResourceUtil
                    .getString("4862c0f9-7040-45f3-ae73-5161b4b72bba"));
            jMenu.setIcon(OdaLayerTableIcons.BLACK_DOT_ICON);
            // Integer.MAX_VALUE as the priority value.
            jMenu.putClientProperty(POPUP_MENU_PRIORITY, Integer.MAX_VALUE);
            this.createMenuItems().forEach(jMenu::add);

            return jMenu;
        }

        private Stream<JMenuItem> createMenuItems() {
            List<JMenuItem> jMenuItems = new ArrayList<>(2);
            jMenuItems.add(this.createDumpMenuItem());
            jMenuItems.add(this.deleteSubReferenceMenuItem());
            return jMenuItems.stream();
        }

        private JMenuItem createDumpMenuItem() {

            JCheckBoxMenuItem jCheckBoxMenuItem
                    = new JCheckBoxMenuItem(OdaLayerResourceUtil.
                    getString("54a90cb7-6399-44ea-924e-9de8b9b66bb1"));
            jCheckBoxMenuItem.addActionListener(evt
                    -> OdaLayerTreeTable.this.addCompressedSubReference()
            );
            return jCheckBoxMenuItem;
        }

        private JMenuItem deleteSubReferenceMenuItem() {
            JCheckBoxMenuItem jCheckBoxMenuItem = new JCheckBoxMenuItem(OdaLayerResourceUtil
                    .getString("8578b998-818f-4b8f-9807-41c968179b26"));
            jCheckBoxMenuItem.addActionListener(evt
                    -> OdaLayerTreeTable.this.deleteSubReference()
            );

            return jCheckBoxMenuItem;
        }

    }

// </editor-fold>
    /**
     * Adds a compressed sub reference for the selected drawing reference.
     */
    private void addCompressedSubReference() {

        // With no selection, getSelectedRow returns -1 and getValueAt is called with it.
        int i = this.getSelectedRow();
        OdaDrawingReferenceTreeNode odaDrawingReferenceTreeNode
                = (OdaDrawingReferenceTreeNode) this.getValueAt(i);
        DxfReference dxfReference
                = odaDrawingReferenceTreeNode.getDxfReference();
        // isWriteProtected is checked first and already shows its own message. referenceIsLoaded
        // always returns true, so only the write protection stops the action.
        if (!isWriteProtected(dxfReference)
                && referenceIsLoaded(dxfReference)) {
            OdaCreateCompressedReference
                    .addDXFDrawing(this, getDatabase(),
                            dxfReference.getLocality(),
                            getOdaReferenceLoaderUtil(
                                    dxfReference.getLocality()),
                            dxfReference,
                            this.updateReferenceTable);
            ExportedFiles.deleteAll();
        }
    }

    /**
     * Delete sub reference and reference files of a sub reference in the sub
     * reference directory of the loading drawing.
     */
    private void deleteSubReference() {
        int i = this.getSelectedRow();
        OdaDrawingReferenceTreeNode odaDrawingReferenceTreeNode
                = (OdaDrawingReferenceTreeNode) this.getValueAt(i);
        DxfReference dxfReference
                = odaDrawingReferenceTreeNode.getDxfReference();
        if (!isWriteProtected(dxfReference)) {
            /* Is the reference visible? */
            if (dxfReference.isVisible()) {
                // A visible reference is unloaded first. That only starts a background worker, and
                // the deletion below does not wait for it.
                this.loadOdaReferenceDataNode(odaDrawingReferenceTreeNode,
                        () -> {
                        });

            }
            /* When the reference is loaded or not the reference data node
             * has to delete from layer tree table data node 
             */
            odaDrawingReferenceTreeNode.removeFromParent();
            OdaDeleteSubReference
                    .deleteSubReference(this, getDatabase(),
                            dxfReference.getLocality(),
                            getOdaReferenceLoaderUtil(
                                    dxfReference.getLocality()),
                            dxfReference,
                            this.updateReferenceTable);
            ExportedFiles.deleteAll();
        }
    }

    /**
     * Shows a message if the reference is not visible.
     *
     * @param dxfReference
     * @return always {@code true}
     */
    private boolean referenceIsLoaded(DxfReference dxfReference) {
        if (!dxfReference.isVisible()) {
            this.showReferenceUnloadedErrorMessage();
            return true;
        }
        return true;
    }

    /**
     *
     * @param dxfReference
     * @return {@code true} and shows a message if the file of the locality is
     * write protected
     */
    private boolean isWriteProtected(DxfReference dxfReference) {
        if(LocalityUtil.getCompFile(dxfReference.getLocality()).isWriteProtected()){
            showWriteProtectionErrorMessage();
        return true;    
        }
        return false;
    }

    private void showReferenceUnloadedErrorMessage() {

        String title = DxfReferencesResourceUtil
                .getString("03cd6ec0-390b-4236-8336-4979d622ec1b");
        String message = String.format(DxfReferencesResourceUtil
                .getString("18c2190d-7ea0-4fa4-b282-0f5cc88d16c5"));
        JOptionPane jOptionPane = new JOptionPane(
                message, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
        JDialog injectedButtonOptionDialog
                = jOptionPane.createDialog(this.getMainWindow(), title);
        LOG.log(Level.INFO, message);
        injectedButtonOptionDialog.
                setModalityType(Dialog.ModalityType.MODELESS);
        injectedButtonOptionDialog.setLocationRelativeTo(this.getMainWindow());
        // The dialog is modeless and shown later on the event dispatch thread, so the caller
        // continues without waiting.
        SwingUtilities.invokeLater(() -> {
            injectedButtonOptionDialog.setVisible(true);
        });
    }

    private void showWriteProtectionErrorMessage() {

        String title = DxfReferencesResourceUtil
                .getString("923ae0b1-282b-495d-be94-fdcd123f149f");
        String message = String.format(DxfReferencesResourceUtil
                .getString("1b35f819-a0b2-4d30-abd4-b6b4e2e1fcfd"));
        JOptionPane jOptionPane = new JOptionPane(
                message, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
        JDialog injectedButtonOptionDialog
                = jOptionPane.createDialog(this.getMainWindow(), title);
        LOG.log(Level.INFO, message);
        injectedButtonOptionDialog.
                setModalityType(Dialog.ModalityType.MODELESS);
        injectedButtonOptionDialog.setLocationRelativeTo(this.getMainWindow());
        SwingUtilities.invokeLater(() -> {
            injectedButtonOptionDialog.setVisible(true);
        });
    }

    /**
     * Returns the main window of the application to set the owner of a
     * dialog, or the active window if there is none
     *
     * @return the main window or the active window
     */
    private Window getMainWindow() {

        // The main frame is used when it is present. Otherwise the active window is used, and a
        // null owner is possible.
        return Optional.ofNullable(Application.getInstance())
                /* the main frame */
                .map(application -> application.getMainFrame())
                /* the frame present */
                .filter(optionalFrame -> optionalFrame.isPresent())
                /* frame unwrapped */
                .map(optionalFrame -> optionalFrame.get())
                /* frame implements interface Window */
                .filter(Window.class::isInstance)
                /* window casted */
                .map(Window.class::cast)
                /* or the active window if not found */
                .orElseGet(() -> SwingUtil.getActiveWindow());
    }

    /**
     * Gets the lazily created {@code OdaReferenceLoaderUtil}
     *
     * @return the {@code OdaReferenceLoaderUtil}
     */
    private OdaReferenceLoaderUtil getOdaReferenceLoaderUtil(Locality locality) {

        if (Objects.isNull(this.odaReferenceLoaderUtil)) {

            // The util is created once, with the locality of the first call. Later calls get the
            // same instance even when they pass a different locality.
            this.odaReferenceLoaderUtil = new OdaReferenceLoaderUtil(locality,
                    getDatabase(),
                    this.odDbDatabase);
        }
        return this.odaReferenceLoaderUtil;
    }

    private static IfcaDatabase getDatabase() {
        // This assumes the application instance is an IfcaDatabaseCompound. Any other application
        // class throws a ClassCastException.
        return ((IfcaDatabaseCompound) Application.getInstance()).getDatabase();
    }

    /**
     * Create a {@code SwingWorker} that deletes the reference.
     *
     * @return the delete {@code SwingWorker}
     */
    private SwingWorker<Void, Void> createDeleteReferenceSwingWorker(
            final OdaDrawingReferenceTreeNode odaReferenceDataNode,
            Update update,
            final OdDbDatabase odDbDatabase) {

        return new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                deleteReferenceTask(odaReferenceDataNode, odDbDatabase);
                return null;
            }

            @Override
            protected void done() {
                update.update();
            }

        };

    }

    /**
     * Deletes the reference of this node from the drawing database.
     *
     * @param odaReferenceDataNode
     * @param odDbDatabase
     */
    private void deleteReferenceTask(
            OdaDrawingReferenceTreeNode odaReferenceDataNode,
            OdDbDatabase odDbDatabase) {

        try (AutoCloseable autoCloseable
                = OdaLock.writeLock(odDbDatabase)) {

            ReferenceLoader.getInstance().deleteReference(odDbDatabase,
                    odaReferenceDataNode.getLog_name(),
                    odaReferenceDataNode.getName());
            // The node is marked hidden here inside the lock. finalUpdate later sets the
            // reference's visibility to false as well.
            odaReferenceDataNode.setVisible(false);
            /* clear the displayed layers */
            this.odaReferenceDataNodeConsumer
                    .accept(null);
            /* update the reference table */
            this.updateReferenceTable.update();

        } catch (Throwable ex) {
            OdErrorLogger.logThrowable(ex);
        }

    }

    private void updateDatabaseReferenceVisiblility(DxfReference reference) {
        OdaReferenceLoaderUtil.updateIfcaDatabaseReferenceVisiblity(
                reference,
                reference.isVisible());
    }

    static {
        LOG = Logger.getLogger(OdaLayerTreeTable.class.getName());
        LOG.addHandler(LoggingHandler.getInstance());
    }

    static Progress getProgress() {
        return progress;
    }

    static void setProgress(Progress progress) {
        // The previous progress is cancelled before it is replaced, so that at most one progress
        // stays open.
        Optional.ofNullable(OdaLayerTreeTable.progress)
                .ifPresent(Progress::cancel);
        OdaLayerTreeTable.progress = progress;
    }

}
