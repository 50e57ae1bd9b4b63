/*
 * Builds a Swing tree of catalog structures from the INFOCABLE STRUKTUR and LABEL tables, starting
 * at a given structure and recursing through its active children in RFOLGE order.
 * getStructureNodeHierarchy and getChildren call each other. A structure with kept children
 * becomes a branch. A structure without them becomes a leaf, shown either through the values of
 * its UNTERART attribute or through its catalog objects. A leaf with catalog data gets one
 * BePatient child, while a leaf without data comes back as null and is dropped by its parent.
 * Labels are read from the column named after the default locale's language.
 */
package de.daldavik.infocable.database.methods.catalog;

import de.daldavik.core.database.Database;
import de.daldavik.core.ui.pane.BePatient;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseMethods;
import de.daldavik.infocable.model.catalog.Attribute;
import de.daldavik.infocable.model.catalog.AttributeValue;
import de.daldavik.infocable.model.catalog.Structure;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.tree.DefaultMutableTreeNode;

public class StructureHierarchyMethods extends IfcaDatabaseMethods {

    /**
     * Matches any single-line text that contains unbekannt in any letter case, since (?i) switches
     * off case sensitivity and .* allows text on both sides.
     */
    public static final String REGEX_UNKNOWN = "(?i).*unbekannt.*";

    private StructureHierarchyMethods(Database db) {
        super(db);
    }

    /**
     * Reuses the instance already registered on db for this class and creates and registers one
     * only when none exists, so repeated calls with the same db return the same object.
     */
    public static StructureHierarchyMethods getInstance(Database db) {
        StructureHierarchyMethods structureHierarchyMethods = db.getDatabaseMethods(StructureHierarchyMethods.class);
        if (Objects.isNull(structureHierarchyMethods)) {
            structureHierarchyMethods = new StructureHierarchyMethods(db);
            db.addDatabaseMethods(structureHierarchyMethods);
        }
        return structureHierarchyMethods;
    }
    
    /**
     * ermittelt eine Struktur auf Grund ihres Namens
     * @throws SQLException 
     */
    public Structure getStructureByName(String structureName) throws SQLException {
        // Stays null when no active row carries the name; with several such rows only the first is
        // used, and the result has no parent, order, state or storable value set.
        Structure structure = null;
        IfcaDatabase db = getDatabase();
        // The language code picks the label column, e.g. de reads lb.de, and the statement name is
        // suffixed with the same code to match the SQL text.
        String language = Locale.getDefault().getLanguage();
        String sql = String.format("select ST_ID, CHILD, lb.LABEL_ID, lb.%s from INFOCABLE.LABEL lb, INFOCABLE.STRUKTUR s where CHILD=? and AKTIV=1 and s.LABEL_ID=lb.LABEL_ID", language);
        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName()+".getStructureFromName."+language, sql);
        synchronized (ps){
            ps.setString(1, structureName);
            try(ResultSet rs = ps.executeQuery()){
                if (rs.next()){
                    structure = new  Structure(rs.getLong(1), rs.getString(2), null);
                    structure.setLblId(rs.getLong(3));
                    structure.setLabel(rs.getString(4));
                }
            }
        }
        return structure;
    }
    
    /**
     * Children accepted by the predicate become subtrees first, and only when none remain is the
     * structure a leaf. The predicate is tested on child names only, never on structure itself,
     * and a child is kept when it returns true. The result is null for a leaf that has neither
     * UNTERART values with catalog entries nor catalog objects.
     */
    public DefaultMutableTreeNode getStructureNodeHierarchy(Structure structure, Predicate<String> exceptedStructures) throws SQLException {
        Collection<DefaultMutableTreeNode> children = this.getChildren(structure, exceptedStructures);
        if (children.isEmpty()){
            return createLeafNode(structure);
        }
        return createBranchNode(structure, children);
    }
    
    /**
     * bestimmt die Kinder der angegebenen Struktur; das sind widerum wieder Strukturen. Die Baumstrukur wird rekursiv aufgebaut
     * @param parentStructure angegebene Struktur
     * @return Baumknoten für Kinder
     * @throws SQLException 
     */
    private Collection<DefaultMutableTreeNode> getChildren(Structure parentStructure, Predicate<String> exceptedStructures) throws SQLException {
        Collection<Structure> childStructures = new ArrayList<>(2);
        Collection<DefaultMutableTreeNode> childTreeNodes = new ArrayList<>(2);
        IfcaDatabase db = getDatabase();
        String language = Locale.getDefault().getLanguage();
        // The parent is matched by its name against PARENT, not by its id, and RFOLGE sets the
        // sibling order in the tree.
        String sql = String.format("select ST_ID, CHILD, lb.LABEL_ID, lb.%s from INFOCABLE.LABEL lb, INFOCABLE.STRUKTUR s where PARENT=? and AKTIV=1 and s.LABEL_ID=lb.LABEL_ID order by RFOLGE", language, parentStructure.getName());
        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName()+".getChildren."+language, sql);
        // Children are collected first and recursed into only after the result set is closed,
        // because the recursive calls execute this same named statement again, and re-executing a
        // statement closes the result set still being read.
        synchronized (ps){
            ps.setString(1, parentStructure.getName());
            try(ResultSet rs = ps.executeQuery()){
                while (rs.next()){
                    if (exceptedStructures.test(rs.getString(2))) {
                        Structure childStructure = new Structure(rs.getLong(1), rs.getString(2), parentStructure);
                        childStructure.setLblId(rs.getLong(3));
                        childStructure.setLabel(rs.getString(4));
                        childStructures.add(childStructure);
                    }
                }
            }
        }
        for (Structure childStructure : childStructures) {
            // A null subtree (a leaf without catalog data) is left out, so such children vanish
            // from the tree.
            Optional.ofNullable(this.getStructureNodeHierarchy(childStructure, exceptedStructures)).ifPresent(childTreeNodes::add);
        }
        return childTreeNodes;
    }
    
    /**
     * erzeugt einen Zweig für die Struktur und deren Kinder
     * @param structure Struktur, die zum Zweig gehört
     * @param children Kinder der Struktur
     * @return Zweig
     */
    private DefaultMutableTreeNode createBranchNode(Structure structure, Collection<DefaultMutableTreeNode> children) {
        DefaultMutableTreeNode branch = new DefaultMutableTreeNode(structure, true);
        children.forEach(child -> {
            ((Structure)child.getUserObject()).setParent(structure);
            branch.add(child);
        });
        return branch;
    }
    
    /**
     * erstellt einen neuen Knoten auf Grund des Typs der Struktur
     * @param structure Struktur
     * @return Knoten
     * @throws SQLException 
     */
    private DefaultMutableTreeNode createLeafNode(Structure structure) throws SQLException {
        // A structure with an UNTERART attribute is shown through its values, any other leaf
        // through its catalog objects; both paths can yield null.
        Attribute attribute = this.getAttribute(structure);
        if (Objects.nonNull(attribute)){
            return createAttributeNode(structure, attribute);
        }
        return createCatalogObjectsNode(structure);
    }
    
    /**
     * ermittelt das Attribut der Struktur UNTERART
     * @param structure Struktur
     * @return Attribut UNTERART
     * @throws SQLException 
     */
    private Attribute getAttribute(Structure structure) throws SQLException {
        IfcaDatabase db = getDatabase();
        AttributeMethods attributeMethods = AttributeMethods.getInstance(db);
        return attributeMethods.
                getAttributes(structure).
                stream().
                filter(a -> Objects.equals(a.getName(),"UNTERART")).
                findFirst().
                orElse(null);
    }
    
    /**
     * erzeugt einen Knoten für das Attribut UNTERART
     * @param structure Struktur
     * @param attribute Attribut
     * @return Knoten für UNTERART
     * @throws SQLException 
     */
    private DefaultMutableTreeNode createAttributeNode(Structure structure, Attribute attribute) throws SQLException {
        DefaultMutableTreeNode attributeNode = null;
        // Values are visited by ascending order number, e.g. orders 3, 1, 2 become children in the
        // order 1, 2, 3.
        for (AttributeValue attributeValue : attribute.getValues().
                stream().
                sorted((v1,v2) -> Integer.compare(v1.getOrder(), v2.getOrder())).
                collect(Collectors.toList())) {
            DefaultMutableTreeNode attributeValueNode = createAttributeValueNode(attributeValue);
            if (Objects.nonNull(attributeValueNode)){
                // The node is created at the first value that has catalog entries, so when no
                // value has any the method returns null instead of an empty node.
                if (Objects.isNull(attributeNode)) {
                    attributeNode = new DefaultMutableTreeNode(structure,true);
                }
                attributeNode.add(attributeValueNode);
            }
        }
        return attributeNode;
    }
    
    /**
     * erstellt einen Knoten für den angegebenen Wert der UNTERART
     * @param attributeValue UNTERART
     * @return Knoten für den Wert
     * @throws SQLException 
     */
    private DefaultMutableTreeNode createAttributeValueNode(AttributeValue attributeValue) throws SQLException {
        IfcaDatabase db = getDatabase();
        // rownum < 2 limits the Oracle query to one row, as only the existence of a catalog entry
        // for the value matters.
        String sql = "select KT_ID from INFOCABLE.KTWERT where WERT_ID=? and rownum < 2";
        PreparedStatement ps= db.getPreparedStatement(this.getClass().getSimpleName()+".createAttributeValueNode", sql);
        synchronized (ps){
            ps.setLong(1, attributeValue.getId());
            try(ResultSet rs = ps.executeQuery()){
                if (rs.next()){
                    DefaultMutableTreeNode treeNode  = new DefaultMutableTreeNode(attributeValue);
                    // The single BePatient child makes the node a non-leaf in the tree model, so
                    // it can be expanded although its real children are not loaded here.
                    treeNode.add(new DefaultMutableTreeNode(BePatient.BE_PATIENT));
                    return treeNode;
                }
            }
        }
        return null;
    }
    
    /**
     * erstellt einen Knoten für Kabelkatalogobjekte
     * @param structure Strukturobjekt
     * @return Kabelkatalogobjekte
     * @throws SQLException SQLException
     */
    private DefaultMutableTreeNode createCatalogObjectsNode(Structure structure) throws SQLException {
        IfcaDatabase db = getDatabase();
        // Same check as for attribute values, but against catalog objects linked to the structure
        // id in KT_ST; without any link the structure yields null.
        String sql = "select KT_ID from INFOCABLE.KT_ST where ST_ID=? and rownum < 2";
        PreparedStatement ps = db.getPreparedStatement(this.getClass().getSimpleName()+".createCatalogObjectsNode", sql);
        synchronized (ps){
            ps.setLong(1, structure.getId());
            try(ResultSet rs = ps.executeQuery()){
                if (rs.next()){
                    DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(structure,true);
                    treeNode.add(new DefaultMutableTreeNode(BePatient.BE_PATIENT));
                    return treeNode;
                }
            }
        }
        return null;
    }
    
}
