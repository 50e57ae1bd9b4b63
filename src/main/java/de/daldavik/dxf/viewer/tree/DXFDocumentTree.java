/*
 * Lists documents under a hidden root. Each document node gets one child per layer record,
 * followed by one child per insert whose block entry is a document reference. A click on a layer
 * or insert row flips that object's visibility, redraws the row and sends a visibility event to
 * every registered listener. updateDocument rebuilds every node anywhere in the tree whose
 * getDXFDocument returns the given document, so a document can appear both at the top level and
 * beneath a reference. CheckBoxRenderer draws checkable nodes as a check box carrying the node's
 * text.
 */
package de.daldavik.dxf.viewer.tree;

import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.dxf.core.DXFObject;
import de.daldavik.dxf.core.section.entities.model.DXFInsertEntity;
import de.daldavik.dxf.core.section.tables.entry.DXFLayerTableEntry;
import de.daldavik.dxf.core.section.tables.table.DXFLayerTable;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Shows DXF documents with their layers and external references; a click on the check box of a
 * layer or a reference switches its visibility and tells the
 * {@link DXFDocumentChangeListener}s. The content of a reference is shown once it has been read.
 */
public class DXFDocumentTree extends JTree {

    private static final long serialVersionUID = -2306101574566637906L;

    /**
     * The root carries no document and is hidden, so the documents form the top-level rows.
     */
    private final DXFTreeNode root = new DXFTreeNode(null);

    private final EventListenerList documentChangeListeners = new EventListenerList();

    public DXFDocumentTree() {
        // The second argument makes the model decide leaf status by whether a node allows
        // children, not by whether it currently has any.
        setModel(new DefaultTreeModel(root, true));
        setRootVisible(false);
        setShowsRootHandles(true);
        setCellRenderer(new CheckBoxRenderer());
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // A click that hits no row gives null and is ignored. Rows other than layers and
                // inserts are filtered out inside toggle.
                TreePath path = getPathForLocation(evt.getX(), evt.getY());
                if (Objects.nonNull(path)) {
                    toggle((DXFTreeNode) path.getLastPathComponent());
                }
            }
        });
    }

    private DefaultTreeModel getTreeModel() {
        // The cast holds only while the model set in the constructor is kept. A different model
        // type would make this throw ClassCastException.
        return (DefaultTreeModel) getModel();
    }

    public void addDocumentChangeListener(DXFDocumentChangeListener listener) {
        documentChangeListeners.add(DXFDocumentChangeListener.class, listener);
    }

    public void removeDocumentChangeListener(DXFDocumentChangeListener listener) {
        documentChangeListeners.remove(DXFDocumentChangeListener.class, listener);
    }

    /**
     * Adds a document; a document that is shown already is not added twice.
     */
    public void addDXFDocument(DXFDocument dxfDocument) {
        // indexOf compares by identity and checks only the top level, so a distinct but equal
        // document object still gets its own row.
        if (indexOf(dxfDocument) < 0) {
            DXFTreeNode node = new DXFTreeNode(dxfDocument);
            addChildren(node, dxfDocument);
            // insertNodeInto notifies the model's listeners, so the appended row appears without a
            // reload.
            getTreeModel().insertNodeInto(node, root, root.getChildCount());
        }
    }

    /**
     * Removes a document.
     *
     * @return true if the document was shown
     */
    public boolean removeDXFDocument(DXFDocument dxfDocument) {
        int index = indexOf(dxfDocument);
        if (index >= 0) {
            getTreeModel().removeNodeFromParent((DXFTreeNode) root.getChildAt(index));
            return true;
        }
        return false;
    }

    public void removeAllDocuments() {
        // Removing the children directly on the node fires no events, so reload has to tell the
        // tree that everything changed.
        root.removeAllChildren();
        getTreeModel().reload();
    }

    /**
     * Sorts the documents by the names shown.
     */
    public void sort() {
        List<DXFTreeNode> nodes = new ArrayList<>(root.getChildCount());
        for (int i = 0; i < root.getChildCount(); i++) {
            nodes.add((DXFTreeNode) root.getChildAt(i));
        }
        // List.sort is stable, so documents whose names are equal apart from case keep their
        // previous order.
        nodes.sort(Comparator.comparing(DXFTreeNode::toString, String.CASE_INSENSITIVE_ORDER));
        root.removeAllChildren();
        nodes.forEach(root::add);
        getTreeModel().reload();
    }

    /**
     * Rebuilds the layers and references shown for a document, wherever it appears: as a document
     * or as the drawing of a reference.
     *
     * @param dxfDocument the document, e.g. after its content was read
     * @param expand whether the nodes of the document are expanded afterwards
     */
    public void updateDocument(DXFDocument dxfDocument, boolean expand) {
        // The full list of matches is collected before any node is rebuilt, so clearing and
        // refilling children cannot disturb the search.
        for (DXFTreeNode node : findNodes(root, dxfDocument, new ArrayList<>(2))) {
            // Children are cleared first; otherwise addChildren would append a second set of
            // layers and references.
            node.removeAllChildren();
            addChildren(node, dxfDocument);
            getTreeModel().nodeStructureChanged(node);
            if (expand) {
                // Expands only the rebuilt node itself, not its descendants.
                expandPath(new TreePath(node.getPath()));
            }
        }
    }

    /**
     * Depth-first and pre-order. It also descends into matching nodes, so nested occurrences are
     * found.
     */
    private List<DXFTreeNode> findNodes(DXFTreeNode parent, DXFDocument dxfDocument, List<DXFTreeNode> found) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            DXFTreeNode child = (DXFTreeNode) parent.getChildAt(i);
            if (child.getDXFDocument() == dxfDocument) {
                found.add(child);
            }
            findNodes(child, dxfDocument, found);
        }
        return found;
    }

    private int indexOf(DXFDocument dxfDocument) {
        for (int i = 0; i < root.getChildCount(); i++) {
            // This compares the user object, whereas findNodes compares getDXFDocument.
            if (((DXFTreeNode) root.getChildAt(i)).getUserObject() == dxfDocument) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the layers of the document and its external references.
     */
    private static void addChildren(DXFTreeNode node, DXFDocument dxfDocument) {
        // Layers are added in table order, so a layer's position among these children equals its
        // number in DXFLayerTable's visible-layer string.
        DXFLayerTable layerTable = dxfDocument.getTable(DXFLayerTable.NAME);
        layerTable.getRecords().forEach(layer -> node.add(new DXFTreeNode(layer)));
        // Inserts without a block entry, or whose block is not a document reference, get no row.
        // References follow all layers, in entity order.
        dxfDocument.getDXFEntities().stream()
                .filter(DXFInsertEntity.class::isInstance)
                .map(DXFInsertEntity.class::cast)
                .filter(insert -> Objects.nonNull(insert.getDXFBlockEntry())
                        && insert.getDXFBlockEntry().isDXFDocumentReference())
                .forEach(insert -> node.add(new DXFTreeNode(insert)));
    }

    private void toggle(DXFTreeNode node) {
        Object userObject = node.getUserObject();
        // The new state is the inverse of what the row shows, not a value read back from the layer
        // or insert.
        boolean visible = !node.isChecked();
        if (userObject instanceof DXFLayerTableEntry) {
            ((DXFLayerTableEntry) userObject).setVisible(visible);
        } else if (userObject instanceof DXFInsertEntity) {
            ((DXFInsertEntity) userObject).setVisible(visible);
        } else {
            // Document rows and any other user objects change nothing and fire no event.
            return;
        }
        // The row is redrawn before the listeners are told, and the event carries the old and new
        // values as Booleans.
        getTreeModel().nodeChanged(node);
        fireDocumentChanged(new DXFDocumentChangeEvent(this, (DXFObject) userObject,
                DXFDocumentChangeEvent.PROPERTY_VISIBILITY, !visible, visible, false));
    }

    private void fireDocumentChanged(DXFDocumentChangeEvent evt) {
        // getListeners returns an array, so a listener can deregister while it is being notified
        // without affecting this loop.
        for (DXFDocumentChangeListener listener : documentChangeListeners.getListeners(DXFDocumentChangeListener.class)) {
            listener.documentChanged(evt);
        }
    }

    /**
     * Draws layers and references with a check box for their visibility.
     */
    private static class CheckBoxRenderer extends DefaultTreeCellRenderer {

        private static final long serialVersionUID = 3383420806357745718L;

        /**
         * One check box is reused for every checkable cell; each call sets all of its state before
         * returning it.
         */
        private final JCheckBox checkBox = new JCheckBox();

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {
            // The label is still configured on each call because it is the component returned for
            // nodes that are not checkable, such as documents.
            Component component = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            if (value instanceof DXFTreeNode && ((DXFTreeNode) value).isCheckable()) {
                checkBox.setText(value.toString());
                checkBox.setSelected(((DXFTreeNode) value).isChecked());
                checkBox.setOpaque(false);
                // The tree's font is copied so check box rows line up with label rows.
                checkBox.setFont(tree.getFont());
                return checkBox;
            }
            return component;
        }
    }
}
