/*
 * Shows the structure hierarchy, rooted at the structure named KATALOGOBJEKT, as a headerless,
 * single-selection tree table. It starts on an empty root, rebuilds its model on every database
 * connection, and also rebuilds at construction if a connection already exists. Each rebuild
 * clears the selection, installs a fresh adapter, expands every node and removes BE_PATIENT
 * placeholder children. A failed load keeps the current model.
 */
package de.daldavik.infocable.modules.portauswahl.structure;

import de.daldavik.cafm.ui.treetable.DefaultTreeTableModel;
import de.daldavik.cafm.ui.treetable.TreeTable;
import de.daldavik.core.database.Database;
import de.daldavik.core.database.DatabaseListener;
import de.daldavik.core.ui.pane.BePatient;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.catalog.StructureHierarchyMethods;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.modules.portauswahl.database.ExceptedStructures;
import de.daldavik.infocable.ui.util.IfcaTreeTableCellRenderer;

import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.IntStream;

import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

/**
 * Baumtabelle der Strukturhierarchie für die Portauswahl.
 */
public class PortAuswahlStructureTree extends TreeTable implements ExceptedStructures {

    private static final long serialVersionUID = -1585765311436342725L;

    private static final Logger LOG = Logger.getLogger(PortAuswahlStructureTree.class.getName());

    static {
        // Runs once per class load, so the handler is attached a single time.
        LOG.addHandler(LoggingHandler.getInstance());
    }

    /**
     * Standardkonstruktor.
     *
     * @param ifcaDatabase verbundene IFCA Datenbank.
     */
    public PortAuswahlStructureTree(IfcaDatabase ifcaDatabase) {
        // An empty root gives the table a valid model before any database data exists.
        super(new PortAuswahlStructureTreeModelAdapter(new DefaultMutableTreeNode()));
        initStructureTreeTable();
        addDatabaseListener(ifcaDatabase);
    }

    private void initStructureTreeTable() {
        setDefaultRenderer(TreeModel.class, new IfcaTreeTableCellRenderer());
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    private void addDatabaseListener(IfcaDatabase db) {
        db.addDatabaseListener(new DatabaseListener() {
            public void databaseConnected(Database database) {
                // Every new connection rebuilds the whole tree, discarding the expanded state and
                // the selection.
                PortAuswahlStructureTree.this.updateTreeModel(database);
            }
        });
        // The listener only reports future connections, so an already open connection is loaded
        // here directly.
        if (db.isConnected()) {
            updateTreeModel(db);
        }
    }

    private void updateTreeModel(Database database) {
        Optional.ofNullable(getStructureNodeHierarchy(database))
                .map(PortAuswahlStructureTreeModelAdapter::new)
                .ifPresent(treeModelAdapter -> {
                    // Clearing first keeps old row indices from pointing into the new model.
                    clearSelection();
                    setModel(treeModelAdapter);
                    expandAllChildren(getRootNode());
                });
    }

    private DefaultMutableTreeNode getStructureNodeHierarchy(Database db) {
        try {
            StructureHierarchyMethods hierarchyMethods = StructureHierarchyMethods.getInstance(db);
            Structure structure = hierarchyMethods.getStructureByName("KATALOGOBJEKT");
            // The table itself is passed as the ExceptedStructures it implements.
            return hierarchyMethods.getStructureNodeHierarchy(structure, this);
        } catch (SQLException ex) {
            // After logging, null is returned and updateTreeModel leaves the current model in
            // place.
            LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
        return null;
    }

    @Override
    protected void initializeLocalVars() {
        super.initializeLocalVars();
        setAutoCreateRowSorter(true);
        setFillsViewportHeight(true);
        setShowGrid(false);
        setTableHeader(null);
    }

    /**
     * Klappt den Knoten und rekursiv alle Kindknoten auf und entfernt dabei die Platzhalter.
     *
     * @param treeObject Instanz der {@link javax.swing.tree.TreeNode}.
     */
    public void expandAllChildren(Object treeObject) {
        try {
            // Each node is expanded before its children are visited; a veto skips this node's
            // children and leaves its placeholder in place.
            expand(treeObject);
            if (treeObject instanceof TreeNode) {
                // The child count is fixed when the range is built, so this node's placeholder is
                // removed only after all children are visited; removing it earlier would shift the
                // indices that getChildAt uses.
                IntStream.range(0, ((TreeNode) treeObject).getChildCount())
                        .mapToObj(childIndex -> ((TreeNode) treeObject).getChildAt(childIndex))
                        .forEach(this::expandAllChildren);
                // Every TreeNode in the hierarchy must be a DefaultMutableTreeNode, or this cast
                // throws ClassCastException.
                removePlaceHolder((DefaultMutableTreeNode) treeObject);
            }
        } catch (ExpandVetoException ex) {
            LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Löscht den Platzhalter {@link BePatient#BE_PATIENT}.
     *
     * @param node Knoten.
     */
    private void removePlaceHolder(DefaultMutableTreeNode node) {
        // Only the first child is checked, and it is removed through the tree-table model rather
        // than on the node itself.
        if (hasPlaceHolder(node)) {
            DefaultMutableTreeNode firstChild = (DefaultMutableTreeNode) node.getFirstChild();
            getModel().getTreeTableModel().removeNodeFromParent(firstChild);
        }
    }

    private boolean hasPlaceHolder(DefaultMutableTreeNode node) {
        if (node.getChildCount() > 0) {
            return Objects.equals(BePatient.BE_PATIENT, ((DefaultMutableTreeNode) node.getFirstChild()).getUserObject());
        }
        return false;
    }

    @Override
    public PortAuswahlStructureTreeModelAdapter getModel() {
        return (PortAuswahlStructureTreeModelAdapter) super.getModel();
    }

    /**
     * Liefert den Stammknoten der {@code JTreeTable}.
     *
     * @return Stammknoten.
     */
    public DefaultMutableTreeNode getRootNode() {
        DefaultTreeTableModel<TreeNode> defaultTreeTableModel = getModel().getTreeTableModel();
        return (DefaultMutableTreeNode) defaultTreeTableModel.getRoot();
    }

    /**
     * Liefert den ersten Knoten in eines der selektierten Reihen oder {@code null} sollte keiner selektiert worden sein.
     *
     * @return {@code null} oder {@link DefaultMutableTreeNode}.
     */
    public DefaultMutableTreeNode getSelection() {
        // Under single selection at most one row is selected; with none the stream is empty and
        // null is returned.
        return IntStream.of(getSelectedRows())
                .mapToObj(getModel()::getValueAt)
                .map(DefaultMutableTreeNode.class::cast)
                .findFirst()
                .orElse(null);
    }
}
