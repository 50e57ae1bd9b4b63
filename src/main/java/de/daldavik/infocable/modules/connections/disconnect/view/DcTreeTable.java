/*
 * Builds and shows a tree of the cables and wires attached to a set of network objects, so that
 * they can be selected and disconnected. initModel sends each object to a scan method. Port
 * instances and objects in a rack or chassis become INSTANCE, PORTLAGE, POI and cable/wire levels.
 * Other instances and path ways become cable or wire entries under KKHEAD or KHEAD heading nodes.
 * Scans add nodes straight into the DcNode tree without model events, and expandPois then reports
 * the root's children to the model, expands them and may select a single cable. filterWithPattern
 * hides rows with no matching node at or below them, then expands and selects the first match in
 * comparator order.
 */
package de.daldavik.infocable.modules.connections.disconnect.view;

import de.daldavik.cafm.ui.treetable.DefaultTreeTableModel;
import de.daldavik.cafm.ui.treetable.TreeTable;
import de.daldavik.cafm.ui.treetable.TreeTableModel;
import de.daldavik.cafm.ui.treetable.TreeTableModelAdapter;
import de.daldavik.core.app.data.DataSupport;
import de.daldavik.core.filter.ObservableFilter;
import de.daldavik.core.ui.message.MessageType;
import de.daldavik.core.ui.message.TmpMessage;
import de.daldavik.core.ui.message.TmpMessageConfig;
import de.daldavik.core.ui.message.TmpMessageDuration;
import de.daldavik.core.ui.message.TmpMessageLocation;
import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.app.data.IfcaData;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.InstanceHierarchyMethods;
import de.daldavik.infocable.database.methods.instance.InstanceMethods;
import de.daldavik.infocable.database.methods.instance.cable.WireInstanceMethods;
import de.daldavik.infocable.database.methods.instance.port.PortInstanceMethods;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Chassis;
import de.daldavik.infocable.model.catalog.Rack;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.Wire;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.Location;
import de.daldavik.infocable.modules.connections.ConnectionModule;
import de.daldavik.infocable.modules.connections.disconnect.Disconnect;
import de.daldavik.infocable.modules.connections.disconnect.db.DisconnectMethods;
import de.daldavik.infocable.modules.connections.disconnect.model.DcNode;
import de.daldavik.infocable.modules.connections.disconnect.model.DcNode.DcNodeType;
import de.daldavik.infocable.modules.connections.disconnect.model.NetData;
import de.daldavik.infocable.modules.connections.disconnect.model.RackData;
import de.daldavik.infocable.modules.connections.disconnect.util.DcTreeTableUtil;
import de.daldavik.infocable.modules.connections.patch.db.PatchMethods;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

public class DcTreeTable extends TreeTable {

    private static final long serialVersionUID = -3392974148487980995L;

    /**
     * Bundle named "disconnect" in the package path of Disconnect; every message key used below is
     * looked up here.
     */
    protected static final ResourceBundle RESOURCE
            = ResourceBundle.getBundle(FileUtil.getPackagePath(Disconnect.class.getName()) + "/disconnect");

    private final Disconnect disconnect;
    /**
     * Used both as the sorter's comparator for column 0 and to order children in expandAndSelect,
     * so the search visits nodes in the same order they are displayed.
     */
    private final DcComparator comparator;

    public DcTreeTable(Disconnect disconnect) {
        // Every top-level node (INSTANCE, KKHEAD, KHEAD) is attached to this ROOT node, which is
        // never removed.
        super(new DcModelAdapter(new DcNode("root", DcNodeType.ROOT)));
        this.disconnect = disconnect;
        comparator = new DcComparator();
        init();
    }

    private void init() {
        setDefaultRenderer(TreeModel.class, new DcTreeTableCellRenderer());
        setFillsViewportHeight(true);
        setShowGrid(false);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        getRowSorter().setComparator(0, comparator);
        // Toggling the sort order once puts column 0 into sorted order, so rows follow
        // DcComparator from the first display.
        getRowSorter().toggleSortOrder(0);
    }

    /**
     * Empties the tree but keeps the root. Removal goes through the model, so listeners are
     * notified of each removed top-level branch.
     */
    public void clearData() {
        getSelectionModel().clearSelection();
        DefaultTreeTableModel<TreeNode> model = (DefaultTreeTableModel<TreeNode>) getModel().getTreeTableModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        // Iterates backwards because each removal shifts the indices of later children; a forward
        // loop would skip every second child.
        for (int i = root.getChildCount()-1; i >= 0; i--) {
            MutableTreeNode tn = (MutableTreeNode) root.getChildAt(i);
            model.removeNodeFromParent(tn);
        }
    }

    /**
     * A row counts as selected only if it is both selected in the selection model and enabled
     * according to DcTreeTableUtil, so callers of this method treat disabled rows as unselected.
     */
    @Override
    public boolean isRowSelected(int row) {
        boolean rowSelected = super.isRowSelected(row);
        return rowSelected && DcTreeTableUtil.isRowEnabled(this, row);
    }

    /**
     * Left empty so JTable does not install its header into an enclosing scroll pane.
     */
    @Override
    protected void configureEnclosingScrollPane() {
    }

    /**
     * Empty counterpart of configureEnclosingScrollPane, so there is nothing to undo.
     */
    @Override
    protected void unconfigureEnclosingScrollPane() {
    }

    /**
     * Depth-first search that stops at the first node passing the filter. Ancestors of that node
     * are expanded, and its row is selected and scrolled into view. Children are sorted with the
     * table comparator and checked with anyMatch, so only the first match in display order is
     * selected. Example: the root fails, child A and its subtree fail, and a child of B passes; B
     * is expanded and that child becomes the only selection.
     */
    private boolean expandAndSelect(final Object object, ObservableFilter<Object> filter) {
        boolean accept = filter.test(object);
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) object;
        if (accept) {
            Arrays.stream(treeNode.getPath())
                    // expand only the collapsed ancestors, not the accepted node itself
                    .filter(pathNode -> !pathNode.equals(treeNode) && !isExpanded(pathNode))
                    .forEach(pathNode -> {
                        try {
                            expand(pathNode);
                        } catch (ExpandVetoException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    });
            // The row index is looked up only after expansion, because a node has a row only when
            // all its ancestors are expanded. If it still has none, nothing is selected but the
            // search still counts as a success.
            int row = getModel().indexOf(treeNode);
            if (row >= 0) {
                Rectangle rectangle = getCellRect(row, 0, false);
                getSelectionModel().setSelectionInterval(row, row);
                scrollRectToVisible(rectangle);
            }
        }
        else if (treeNode.getAllowsChildren()) {
            // Use a sorted stream and find the first child satisfying the expandAndSelect criterion.
            accept = IntStream.range(0, treeNode.getChildCount())
                    .mapToObj(treeNode::getChildAt)
                    .map(t -> (DefaultMutableTreeNode)t)
                    .sorted(comparator)
                    .anyMatch(n -> expandAndSelect(n, filter));
        }
        return accept;
    }

    /**
     * Applies the pattern as a row filter and then selects a visible match. If no rows remain, a
     * short information message is shown over the view.
     */
    public void filterWithPattern(Pattern filterPattern) {
        ObservableFilter<Object> filter = new DcTreeTableObjectFilter(filterPattern);

        TreeTableRowFilter rowFilter = new TreeTableRowFilter(filter);
        // The selected object is remembered before the filter changes the rows. If it still passes
        // the new filter, it is selected again instead of the first match.
        int row = getSelectedRow();
        Object selected = null;
        if (row >= 0) {
            selected = getValueAt(row);
            clearSelection();
        }
        // After this call, getRowCount reports only the rows the filter keeps.
        getRowSorter().setRowFilter(rowFilter);

        String message;
        if (getRowCount() > 0) {
            TreeTableModelAdapter adapter = getModel();
            TreeTableModel treeTableModel = adapter.getTreeTableModel();
            if (selected != null && filter.test(selected)) {
                // The search filter is narrowed to the previously selected object, so
                // expandAndSelect finds that object rather than the first matching node.
                filter = new DcTreeTableObjectFilter(selected);
            }
            // The search starts at the model root, which is tested against the filter like any
            // other node.
            expandAndSelect(((TreeModel) treeTableModel).getRoot(), filter);
        }
        else {

            // No visible rows remain, so a temporary message tells the user the filter matched
            // nothing.
            message = RESOURCE.getString("4037dbe6-efa9-456a-9301-08e98f2eb788");
            TmpMessageConfig msgConfig = new TmpMessageConfig(MessageType.INFOMATION, TmpMessageDuration.SHORT, TmpMessageLocation.ABOVE);
            TmpMessage tmpMessage = new TmpMessage(null, message, msgConfig);

            Dimension size = tmpMessage.getSize();
            JScrollPane scroll = getScrollPane(this);
            // The message is placed over the viewport when the table sits in a scroll pane,
            // otherwise over the table's own bounds.
            Rectangle rect = scroll == null ? getBounds() : scroll.getViewport().getBounds();

            // Centres the message horizontally and places its top one message height below the
            // vertical centre. Example: rect (0,0,400,300) and size 200x40 give the point
            // (100,190) before conversion to screen coordinates.
            Point point = new Point((int)rect.getCenterX() - size.width/2, (int)rect.getCenterY() + size.height);
            SwingUtilities.convertPointToScreen(point, this);
            tmpMessage.setLocation(point);
            tmpMessage.setVisible(true);
        }
    }

    /**
     * Walks up the parent chain until it reaches a JScrollPane. Returns null when there is no
     * scroll pane above the component.
     */
    private JScrollPane getScrollPane(Component comp) {
        if (comp != null && !(comp instanceof JScrollPane)) {
            return getScrollPane(comp.getParent());
        }
        return (JScrollPane) comp;
    }


    /**
     * The cast holds because the constructor installs a DcNode as the root.
     */
    public DcNode getRoot() {
        DefaultTreeTableModel<TreeNode> model = (DefaultTreeTableModel<TreeNode>) getModel().getTreeTableModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        return (DcNode) root;
    }

    /**
     * Returns the selected tree nodes in the order of the selected view rows. When nothing is
     * selected or the table has no rows, the result is an empty array, never null.
     */
    public DefaultMutableTreeNode[] getTableSelection() {
        int[] rows = getSelectedRows();
        int count = getRowCount();
        DefaultMutableTreeNode[] nodes = new DefaultMutableTreeNode[0];
        if (count > 0 && rows.length > 0) {
            nodes = new DefaultMutableTreeNode[rows.length];
            DcModelAdapter model = (DcModelAdapter)getModel();
            for (int row=0; row<rows.length; row++) {
                // View rows are converted to model rows because sorting and filtering reorder
                // them. Column 0 of the model holds the tree node itself.
                nodes[row] = (DefaultMutableTreeNode) model.getValueAt(convertRowIndexToModel(rows[row]), 0);
            }
        }
        return nodes;
    }

    /**
     * Nodes are removed with treeOnly set, which fires no per-node model events. A single deferred
     * fireTableDataChanged then refreshes the whole table after the current event finishes.
     */
    public void removeSelection() {
        DefaultMutableTreeNode[] nodes = getTableSelection();
        Arrays.stream(nodes).forEach(n -> removeNode(n, true));
        SwingUtilities.invokeLater(() -> getModel().fireTableDataChanged());
    }

    public void removeNode(DefaultMutableTreeNode node) {
        removeNode(node, false);
    }

    /**
     * Removes a node and then prunes each ancestor that is left without children, stopping at the
     * root. Example: removing the only wire under a POI also removes the POI, then its position
     * node if that is now empty, then the instance if that is now empty. With treeOnly the nodes
     * are detached without model events; otherwise the model's removal fires them.
     */
    public void removeNode(DefaultMutableTreeNode node, boolean treeOnly) {
        DefaultTreeTableModel<TreeNode> model = (DefaultTreeTableModel<TreeNode>) getModel().getTreeTableModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
        if (node != null && !node.equals(root)) {
            // The parent is read before removal, because afterwards the node is detached and has
            // no parent.
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
            // Removal goes ahead only when the model returns a non-empty path for the node.
            Object[] path = model.getPathToRoot(node);
            if (path != null && path.length > 0) {
                if (treeOnly) {
                    node.removeFromParent();
                }
                else {
                    model.removeNodeFromParent(node);
                }
                if (parent != null && parent.getPath() != null && parent.getChildCount() == 0) {
                    removeNode(parent, treeOnly);
                }
            }
        }
    }

    /**
     * Adds the data for each non-null object to the existing tree; nothing is cleared first. Each
     * scan may return one single-cable node. Distinct ones, compared with DcNode.equals, are
     * collected so that a single candidate can be selected. Example: two objects that both lead to
     * the same cable yield one entry, and that cable becomes the selection candidate.
     */
    public void initModel(Collection<NetObject> list) {
        List<DcNode> cables = new ArrayList<>(2);

        DcNode root = getRoot();
        list.stream().filter(obj -> obj != null)
                .map(obj -> {
                    DcNode cable;
                    // Port instances are handled first. Their scan can unpatch a lone cable at
                    // once and clear the tree.
                    if (obj instanceof PortInstance) {
                        cable = scanPortInstance(root, obj);
                    }
                    else if (isSchrankObject(obj)) {
                        cable = scanRackInstance(root, (Instance) obj);
                    }
                    else {
                        cable = scanNetObject(root, obj);
                    }
                    return cable;
                })
                .filter(cable -> cable != null && !cables.contains(cable)).forEachOrdered(cable -> {
                    cables.add(cable);
                });

        // Checks the input size rather than the result, so expandPois also runs when nothing was
        // found and can set the empty-result status.
        if (list.size() > 0) {
            // A node to select is passed only when exactly one distinct single cable was collected
            // across all objects; zero or several pass null.
            expandPois(cables.size() == 1 ? cables.get(0) : null);
            // Re-sorts so the newly added rows follow the comparator.
            getRowSorter().sort();
        }
    }

    /**
     * Iterates the tree with its 3 levels POIROOT::INSTANCE::PORTLAGE and looks for POI-children and expands them, if any.
     */
    private void expandPois(DcNode node2Select) {
        DcNode root = getRoot();
        if (root.getChildCount() == 0) {
            // Nothing was found, so the status shows the empty-result message; otherwise any
            // earlier status is cleared.
            disconnect.setStatus(RESOURCE.getString("3211e572-7ecb-46ee-baba-7e2a07b76775"));
        }
        else {
            disconnect.setStatus(null);
            try {
                DefaultTreeTableModel<TreeNode> model = (DefaultTreeTableModel<TreeNode>) getModel().getTreeTableModel();
                // The scans added nodes without model events, so the model is told here that every
                // root child was inserted at indices 0..n-1.
                int[] childIndices = new int[root.getChildCount()];
                for (int i=0;i<childIndices.length;i++) childIndices[i] = i;
                model.nodesWereInserted(root, childIndices);
                Enumeration<TreeNode> parents = root.children();
                while (parents.hasMoreElements()) {
                    DcNode parent = (DcNode) parents.nextElement();
                    expand(parent);
                    // KKHEAD and KHEAD nodes also sit at the root, so their cable nodes are walked
                    // as the second level and their wires as the third.
                    Enumeration<TreeNode> lagen = parent.children();
                    while (lagen.hasMoreElements()) {
                        DcNode lage = (DcNode) lagen.nextElement();
                        expand(lage);
                        Enumeration<TreeNode> pois = lage.children();
                        while (pois.hasMoreElements()) {
                            DcNode poi = (DcNode) pois.nextElement();
                            // Third-level nodes are expanded only when they have more than one
                            // child; a lone child stays folded.
                            if (poi.getChildCount() > 1) {
                                expand(poi);
                            }
                            // When a second-level node has exactly one child, the selection
                            // candidate moves from the cable to that child. Example: instance,
                            // FRONT, one POI, one cable: the POI becomes the node to select. With
                            // several such nodes, the last one visited wins.
                            if (node2Select != null && lage.getChildCount() == 1) {
                                node2Select = poi;
                            }
                        }
                    }
                }
                // getSiblingCount counts the node itself, so 1 means it is the only child of its
                // parent; only then is it selected and scrolled into view.
                if (node2Select != null && node2Select.getSiblingCount() == 1) {
                    int row = getModel().indexOf(node2Select);
                    if (row >= 0) {
                        Rectangle rectangle = getCellRect(row, 0, false);
                        getSelectionModel().setSelectionInterval(row, row);
                        scrollRectToVisible(rectangle);
                    }
                }
            } catch (ExpandVetoException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Searches only direct children, using DcNode.equals. It returns the existing node, so callers
     * reuse it instead of adding a duplicate, or null when none matches.
     */
    private DcNode getChildNode(DcNode parent, DcNode child) {
        return IntStream.range(0, parent.getChildCount())
                .mapToObj(parent::getChildAt)
                .map(t -> (DcNode)t)
                .filter(n -> n.equals(child))
                .findFirst()
                .orElse(null);
    }

    /**
     * Pre-order depth-first search below parent, not testing parent itself. The loop stops as soon
     * as a match is found, so the first equal node in child order is returned, or null.
     */
    public DcNode findNode(DcNode parent, DcNode child) {
        DcNode node = null;
        for (int i = 0; node == null && i < parent.getChildCount(); i++) {
            DcNode n = (DcNode) parent.getChildAt(i);
            if (n.equals(child)) {
                node = n;
            }
            else {
                node = findNode(n, child);
            }
        }
        return node;
    }

    /**
     * Looks up the first direct child of {@code parent} with the given {@code type}.
     * @param parent
     * @param type
     *
     * @return the matching child or {@code null}
     */
    private DcNode findParent(DcNode parent, DcNodeType type) {
        return IntStream.range(0, parent.getChildCount())
                .mapToObj(parent::getChildAt)
                .map(t -> (DcNode)t)
                .filter(n -> n.getType().equals(type))
                .findFirst()
                .orElse(null);
    }

    /**
     * Matches children of the given type against the port. An INSTANCE node matches when its net
     * object equals the port's parent instance. A PORTLAGE node matches when its location equals
     * the port's location. Any other type never matches, which yields null.
     */
    private DcNode findParent(DcNode parent, PortInstance pi, DcNodeType type) {
        return IntStream.range(0, parent.getChildCount())
                .mapToObj(parent::getChildAt)
                .map(t -> (DcNode)t)
                .filter(n -> n.getType().equals(type))
                .filter(n -> {
                    boolean b = false;
                    switch (type) {
                        case INSTANCE:
                            b = pi.getParentInstance().equals(n.getNetObject());
                            break;
                        case PORTLAGE:
                            b = pi.getLocation().equals(n.getLocation());
                            break;
                    }
                    return b;
                })
                .findFirst()
                .orElse(null);
    }

    // Has obj a parent Instance belonging to an instance of a Rack or Chassis?
    private boolean isSchrankObject(NetObject obj) {
        // Starts at true, so null, objects that are neither port instances nor Instances, and a
        // failed hierarchy lookup all count as rack objects. Only a PathWay or a root catalog
        // object that is neither Rack nor Chassis gives false.
        boolean bRet = true;
        if (obj != null) {
            Instance inst = null;
            if (obj instanceof PortInstance) {
                inst = ((PortInstance)obj).getParentInstance();
            }
            else if (obj instanceof Instance) {
                if (obj instanceof PathWay) {
                    bRet = false;
                }
                else {
                    inst = (Instance)obj;
                }
            }
            if (inst != null) {
                IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
                InstanceHierarchyMethods ihm = InstanceHierarchyMethods.getInstance(db);
                try {
                    // The decision rests on the top of the instance hierarchy, not on the instance
                    // itself.
                    Instance root = ihm.getRootInstance(inst);
                    CatalogObject co = root.getCatalogObject();
                    bRet = (co instanceof Rack || co instanceof Chassis);
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        return bRet;
    }

    /**
     * Turns rack rows into INSTANCE, PORTLAGE, POI and cable/wire nodes, reusing nodes that
     * already exist at each level. countCable counts every row that produces a cable or wire node,
     * so the result is non-null only for exactly one such row. Example: rows [cable A, wire B]
     * give a count of 2 and the result null. A SQLException stops the loop, but nodes added so far
     * stay in the tree.
     */
    private DcNode fetchRackData(DcNode root, List<RackData> data) {
        DcNode singleCable = null;

        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        DisconnectMethods dm = DisconnectMethods.getInstance(db);

        PortInstanceMethods pim = PortInstanceMethods.getInstance(db);
        WireInstanceMethods wim = WireInstanceMethods.getInstance(db);
        InstanceMethods im = InstanceMethods.getInstance(db);
        PatchMethods.getInstance(db);
        try {
            int countCable = 0;
            for (RackData rd : data) {
                PortInstance pi = pim.getPortInstance(rd.getPoi_id());
                    // The port's own disconnect status is combined with &= below, so a cable or
                    // wire node is enabled only if both it and its port are.
                    boolean enabled = DcTreeTableUtil.checkDisconnectStatus(pi);
                    DcNode poi = new DcNode(pi, pi.getName(), DcNodeType.POI, enabled);
                    DcNode parent = findParent(root, pi, DcNodeType.INSTANCE);
                    if (parent == null) {
                        parent = new DcNode(pi.getParentInstance(), pi.getParentInstance().getName(), DcNodeType.INSTANCE);
                        // Always add to DcRoot
                        root.add(parent);
                    }
                    /*
                    We determine within the Node DcNodeType.PORTLAGE the actual lage of the PortInstance Object
                    passed in findParent(parent, pi, DcNodeType.PORTLAGE)
                    */
                    DcNode lage = findParent(parent, pi, DcNodeType.PORTLAGE);
                    if (lage == null) {
                        // Only FRONT gets the first label; every other location gets the second
                        // one.
                        String label = pi.getLocation().equals(Location.FRONT)
                                ? RESOURCE.getString("a6a3513a-e06e-4f08-a5f8-5e54d34d6742")
                                : RESOURCE.getString("1cdc4c52-85d5-40f1-84b0-81872e04a358");
                        lage = new DcNode(label, DcNodeType.PORTLAGE);
                        lage.setLocation(pi.getLocation());
                        parent.add(lage);
                    }
                    // An equal POI node already present is reused, so several rows for the same
                    // port gather their cables under one node.
                    DcNode sameNode = getChildNode(lage, poi);
                    if (Objects.isNull(sameNode)) {
                        lage.add(poi);
                    }
                    else {
                        poi = sameNode;
                    }
                    DcNode kw = null;
                    switch(rd.getType()) {
                        case Cable:
                            Instance inst = im.getInstanceById(rd.getId());
                            enabled &= DcTreeTableUtil.checkDisconnectStatus(inst);
                            kw = new DcNode(inst, inst.getName(), DcNodeType.KKABEL, enabled);
                            break;
                        case Wire:
                            Wire wire = wim.getWireFromId(rd.getId());
                            enabled &= DcTreeTableUtil.checkDisconnectStatus(wire);
                            inst = dm.getWireInstance(wire);
                            kw = new DcNode(wire, wire.getName()+" / "+inst.getName(), DcNodeType.WIRE, enabled);
                            break;
                    }
                    if (kw != null) {
                        // The first counted row sets the candidate, and every later row resets it
                        // to null for good.
                        if (++countCable == 1) {
                            singleCable = kw;
                        }
                        else {
                            singleCable = null;
                        }
                        DcNode k0 = getChildNode(poi, kw);
                        if (Objects.isNull(k0)) {
                            poi.add(kw);
                            // The POI's enabled flag is overwritten with that of the added or
                            // already present cable. Example: a port that can be disconnected but
                            // whose cable cannot ends up disabled.
                            poi.setEnabled(kw.isEnabled());
                        }
                        else {
                            poi.setEnabled(k0.isEnabled());
                        }
                    }
            }
        } catch(SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return singleCable;
    }

    /**
     * The rack data is written into the list passed in; an empty result adds nothing and returns
     * null.
     */
    private DcNode scanRackInstance(DcNode root, Instance obj) {
        DcNode singleCable = null;
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        DisconnectMethods dm = DisconnectMethods.getInstance(db);
        List<RackData> data = new ArrayList<>(2);
        dm.getRackInstanceData(obj, data);
        if (data.size() > 0) {
            singleCable = fetchRackData(root, data);
        }
        return singleCable;
    }

    private DcNode scanPortInstance(DcNode root, NetObject poi) {
        boolean plusTransit = true;
        DcNode singleCable = null;
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        DisconnectMethods dm = DisconnectMethods.getInstance(db);
        // The true flag makes the query include transit connections.
        List<RackData> data = dm.getPortInstanceData(poi, plusTransit);
        if (data.size() > 0) {
            singleCable = fetchRackData(root, data);
        }
        /*
        The above query delivers the connected cables of the passed port instance, including transit ones.
        If exactly one cable was found and the unpatch tree is not requested, it is unpatched directly.
        */
        if (singleCable != null && !disconnect.getPachOptions().isUnpatchTree()) {
            Collection<IfcaData> changes = new ArrayList<>(2);
            // Changes are collected by entpatcheKabel and passed to DataSupport only if the call
            // succeeds, changes were recorded and a DataSupport exists.
            if (disconnect.entpatcheKabel(singleCable, changes, false, true)) {
                if (changes.size() > 0) {
                    DataSupport dataSupport = ConnectionModule.getInstance().getConnectionSupport().getDataSupport();
                    if (dataSupport != null) {
                        IfcaData[] connectionEdits = changes.toArray( new IfcaData[changes.size()] );
                        dataSupport.inform(connectionEdits);
                    }
                }
            }
            // The whole tree is cleared and null returned whether or not unpatching succeeded.
            // This also removes nodes added earlier for other objects, and initModel gets no
            // selection candidate from this port.
            clearData();
            singleCable = null;
        }
        return singleCable;
    }

    /**
     * Turns net rows into KKHEAD then KKABEL nodes, and KHEAD then KABEL then WIRE nodes, creating
     * each heading node on first use. Cable rows are counted once per change of cable and wire
     * rows once each. The result is the single cable or wire when the count is exactly 1.
     */
    private DcNode fetchNetData(DcNode root, List<NetData> data) {
        DcNode singleCable = null;

        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        DisconnectMethods dm = DisconnectMethods.getInstance(db);
        WireInstanceMethods wim = WireInstanceMethods.getInstance(db);
        InstanceMethods im = InstanceMethods.getInstance(db);
        try {
            DcNode kw;
            int countCable = 0;
            Instance cable_save = null;
            for (NetData nd : data) {
                switch(nd.getType()) {
                    case Cable:
                        Instance inst = im.getInstanceById(nd.getId());
                        boolean enabled = DcTreeTableUtil.checkDisconnectStatus(inst);
                        // Only consecutive rows for the same cable are merged here. Example: rows
                        // [A, A, B] count A once and B once, so the result is null, while [A, A]
                        // returns A. Non-consecutive repeats are caught by getChildNode before
                        // being added.
                        if (!inst.equals(cable_save)) {
                            cable_save = inst;
                            kw = new DcNode(inst, inst.getName(), DcNodeType.KKABEL, enabled);
                            DcNode kkhead = findParent(root, DcNodeType.KKHEAD);
                            if (kkhead == null) {
                                String label = RESOURCE.getString("16cbae5c-235d-49dd-a543-d542779554f2");
                                kkhead = new DcNode(label, DcNodeType.KKHEAD);
                                // Always add to DcRoot
                                root.add(kkhead);
                            }
                            if (++countCable == 1) {
                                singleCable = kw;
                            }
                            else {
                                singleCable = null;
                            }
                            if (Objects.isNull(getChildNode(kkhead, kw))) {
                                kkhead.add(kw);
                            }
                        }
                        break;
                    case Wire:
                        Wire wire = wim.getWireFromId(nd.getId());
                        enabled = DcTreeTableUtil.checkDisconnectStatus(wire);
                        kw = new DcNode(wire, wire.getName(), DcNodeType.WIRE, enabled);
                        DcNode whead = findParent(root, DcNodeType.KHEAD);
                        if (whead == null) {
                            String label = RESOURCE.getString("569873b9-856e-4d19-bb16-96047325aba0");
                            whead = new DcNode(label, DcNodeType.KHEAD);
                            // Always add to DcRoot
                            root.add(whead);
                        }
                        // The KABEL node stands for the instance owning the wire and takes this
                        // wire's status. If an equal node already exists under KHEAD, that node is
                        // kept with its earlier status.
                        DcNode cable = new DcNode(dm.getWireInstance(wire), DcNodeType.KABEL, enabled);
                        DcNode parent = getChildNode(whead, cable);
                        if (parent == null) {
                            parent = cable;
                            whead.add(parent);
                        }
                        if (++countCable == 1) {
                            singleCable = kw;
                        }
                        else {
                            singleCable = null;
                        }
                        // The wire goes under the new or reused cable node unless an equal wire is
                        // already there.
                        if (Objects.isNull(getChildNode(parent, kw))) {
                            parent.add(kw);
                        }
                        break;
                }
            }
        } catch(SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return singleCable;
    }

    /**
     * Loads the cable and wire rows of a path way and adds them to the net-data branches.
     */
    private DcNode scanLine(DcNode root, NetObject obj) {
        DcNode singleCable = null;
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        DisconnectMethods dm = DisconnectMethods.getInstance(db);
        List<NetData> data = dm.getPathWayData(obj);
        if (data.size() > 0) {
            singleCable = fetchNetData(root, data);
        }
        return singleCable;
    }

    /**
     * Loads the rows for a KKABEL instance and adds them to the net-data branches.
     */
    private DcNode scanKKabel(DcNode root, Instance obj) {
        DcNode singleCable = null;
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        DisconnectMethods dm = DisconnectMethods.getInstance(db);
        List<NetData> data = dm.getKKabelData(obj);
        if (data.size() > 0) {
            singleCable = fetchNetData(root, data);
        }
        return singleCable;
    }

    /**
     * Loads the rows for a KABEL instance and adds them to the net-data branches.
     */
    private DcNode scanKabel(DcNode root, Instance obj) {
        DcNode singleCable = null;
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        DisconnectMethods dm = DisconnectMethods.getInstance(db);
        List<NetData> data = dm.getKabelData(obj);
        if (data.size() > 0) {
            singleCable = fetchNetData(root, data);
        }
        return singleCable;
    }

    /**
     * Instances of any other structure type; rows are written into the list passed in.
     */
    private DcNode scanInstance(DcNode root, Instance obj) {
        DcNode singleCable = null;
        IfcaDatabase db = ConnectionModule.getInstance().getConnectionSupport().getDatabase();
        DisconnectMethods dm = DisconnectMethods.getInstance(db);
        List<NetData> data = new ArrayList<>(2);
        dm.getInstanceData(obj, data);
        if (data.size() > 0) {
            singleCable = fetchNetData(root, data);
        }
        return singleCable;
    }

    /**
     * PathWay is tested first because it is also an Instance and would otherwise be sent to the
     * structure-type branches. Any other object returns null.
     */
    private DcNode scanNetObject(DcNode root, NetObject obj) {
        DcNode singleCable = null;
        if (obj instanceof PathWay) {
            singleCable = scanLine(root, obj);
        }
        else if (obj instanceof Instance) {
            Structure st = ((Instance) obj).getCatalogObject().getStructure();
            if (st.isType("KKABEL")) {
                singleCable = scanKKabel(root, (Instance) obj);
            }
            else if (st.isType("KABEL")) {
                singleCable = scanKabel(root, (Instance) obj);
            }
            else {
                singleCable = scanInstance(root, (Instance)obj);
            }
        }
        return singleCable;
    }

    /*
        Inner class TreeTableRowFilter
    */

    private static class TreeTableRowFilter extends RowFilter<TreeTableModelAdapter, Object> {

        /**
         * Predicate applied to tree nodes; the row filter uses it to decide which rows stay
         * visible.
         */
        private final ObservableFilter<Object> filter;

        private TreeTableRowFilter(ObservableFilter<Object> filter) {
            this.filter = filter;
        }

        /**
         * A node is kept when it passes the filter or any descendant does, so the ancestors of
         * every match stay visible. The recursion stops at the first matching child.
         */
        private boolean include(DefaultMutableTreeNode treeNode) {
            boolean include = filter.test(treeNode);
            if (!include && treeNode.getAllowsChildren()) {
                include = Collections.list(treeNode.children()).stream()
                        .filter(s -> include((DefaultMutableTreeNode) s))
                        .findFirst().isPresent();
            }
            return include;
        }

        @Override
        public boolean include(Entry<? extends TreeTableModelAdapter, ? extends Object> entry) {
            // Column 0 of each model row holds the tree node, which is the value tested.
            return include((DefaultMutableTreeNode)entry.getValue(0));
        }
    }
}
