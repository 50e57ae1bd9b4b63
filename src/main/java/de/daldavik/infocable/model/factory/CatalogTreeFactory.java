/*
 * Builds Swing tree nodes for the catalog. getCatalogHierarchy and getHierarchy load a structure
 * hierarchy from the database. addChildren later replaces a node's BePatient placeholder child
 * with leaf nodes for the catalog objects that belong to the node's Structure or AttributeValue,
 * and expandAll applies addChildren recursively to a whole subtree, so callers can load children
 * node by node or all at once. Database errors are logged and become a null hierarchy or an empty
 * child list rather than being thrown. getText supplies display text for nodes and their user
 * objects.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.core.ui.pane.BePatient;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.catalog.CatalogObjectMethods;
import de.daldavik.infocable.database.methods.catalog.StructureHierarchyMethods;
import de.daldavik.infocable.model.catalog.AttributeValue;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.catalog.Structure;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Factory zur Erzeugung von Baumknoten aus Instanzen der Strukturknoten, der
 * Merkmalswerte und der Katalogobjekte.
 */
public final class CatalogTreeFactory extends IfcaFactory {

    public CatalogTreeFactory(IfcaDatabase database) {
        super(database);
    }
    
    /**
     * Unwraps a tree node to its user object and recurses once, so a node holding a Structure
     * yields the structure's label; any other value is handed to IfcaStringConverter.
     */
    public static Optional<String> getText(Object value) {
        if (value instanceof DefaultMutableTreeNode) {
            return getText(((DefaultMutableTreeNode) value).getUserObject());
        } else if (value instanceof Structure) {
            return Optional.of(((Structure) value).getLabel());
        } else {
            return IfcaStringConverter.getText(value);
        }
    }
    
    public TreeNode[] getParentNodes(DefaultMutableTreeNode defaultMutableTreeNode) {        
        TreeNode[] pathToRoot = defaultMutableTreeNode.getPath();
        // The last element of the path is the node itself, so it is dropped: for the path root, A,
        // B the result is root, A, and for a root node the result is an empty array.
        TreeNode[] parents = new TreeNode[pathToRoot.length - 1];
        System.arraycopy(pathToRoot, 0, parents, 0, pathToRoot.length - 1);

        return parents;
    }
    
    public void expandAll(DefaultMutableTreeNode defaultMutableTreeNode) {
        
        // Children must be loaded before the allows-children check and the loop, because the
        // placeholder is replaced only here; catalog object nodes are created without allowing
        // children, which ends the recursion at them.
        addChildren(defaultMutableTreeNode);

        if (defaultMutableTreeNode.getAllowsChildren()) {

            IntStream.range(0, defaultMutableTreeNode.getChildCount())
                .mapToObj(childIndex -> (DefaultMutableTreeNode) defaultMutableTreeNode.getChildAt(childIndex))
                .forEach(this::expandAll);
        }
    }

    public DefaultMutableTreeNode getCatalogHierarchy() {
        try {
            StructureHierarchyMethods hierarchyMethods = StructureHierarchyMethods.getInstance(getDatabase());
            // The hierarchy starts at the structure found by the fixed name KATALOGOBJEKT; on
            // SQLException the error is logged and null is returned.
            Structure structure = hierarchyMethods.getStructureByName("KATALOGOBJEKT");
            return getHierarchy(structure);

        } catch (SQLException ex) {
            Logger.getLogger(CatalogTreeFactory.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
        return null;
    }

    public DefaultMutableTreeNode getHierarchy(Structure structure) {
        try {
            StructureHierarchyMethods hierarchyMethods = StructureHierarchyMethods.getInstance(getDatabase());
            // The filter passes every child not equal to the string SONDERSYMB, so those entries
            // are left out of the returned hierarchy.
            return hierarchyMethods.getStructureNodeHierarchy(structure, child -> !Objects.equals(child, "SONDERSYMB"));
        } catch (SQLException ex) {
            Logger.getLogger(CatalogTreeFactory.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Enthält der Knoten noch den Platzhalter als ersten Unterknoten, wird
     * dieser entfernt und durch Knoten für die zugehörigen Katalogobjekte
     * ersetzt.
     */
    public void addChildren(DefaultMutableTreeNode defaultMutableTreeNode) {
        // Checking for the placeholder first makes repeated calls harmless: once it has been
        // removed the node is not queried again, even if the query returned nothing or failed.
        if (hasPlaceHolder(defaultMutableTreeNode)) {
            removePlaceHolder(defaultMutableTreeNode);
            selectChildren(defaultMutableTreeNode)
                .forEach(defaultMutableTreeNode::add);
        }
    }
    
    private boolean hasPlaceHolder(DefaultMutableTreeNode node) {
        // Only the first child is examined; a node without children has no placeholder.
        if (node.getChildCount() > 0)
            return Objects.equals(BePatient.BE_PATIENT, ((DefaultMutableTreeNode) node.getFirstChild()).getUserObject());
        return false;
    }
    
    private void removePlaceHolder(DefaultMutableTreeNode node) {
        if (hasPlaceHolder(node)) {
            DefaultMutableTreeNode firstChild = (DefaultMutableTreeNode) node.getFirstChild();
            node.remove(firstChild);
        }
    }
       
    
    private Iterable<DefaultMutableTreeNode> selectChildren(DefaultMutableTreeNode defaultMutableTreeNode) {

        return getCatalogObjectsFromUserObject(defaultMutableTreeNode).stream()
                .map(kt -> new DefaultMutableTreeNode(kt, false))
                .collect(Collectors.toList());

    }

    private Collection<CatalogObject> getCatalogObjectsFromUserObject(DefaultMutableTreeNode defaultMutableTreeNode) {
        try {
            Object userObject = defaultMutableTreeNode.getUserObject();
            CatalogObjectMethods catalogObjectMethods = CatalogObjectMethods.getInstance(getDatabase());
            // Only Structure and AttributeValue user objects are looked up; any other user object,
            // or an SQLException, yields an empty list.
            if (userObject instanceof Structure) {
                return catalogObjectMethods.getCatalogObjectsFromStructure((Structure) userObject);
            } else if (userObject instanceof AttributeValue) {
                return catalogObjectMethods.getCatalogObjectsFromAttributeValue((AttributeValue) userObject);

            }
        } catch (SQLException ex) {
            Logger.getLogger(CatalogTreeFactory.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
        return Collections.emptyList();
    }
}
