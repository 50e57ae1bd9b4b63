package de.daldavik.dxf.viewer.tree;

import de.daldavik.dxf.core.DXFDocument;
import de.daldavik.dxf.core.section.blocks.DXFBlockEntry;
import de.daldavik.dxf.core.section.entities.model.DXFInsertEntity;
import de.daldavik.dxf.core.section.tables.entry.DXFLayerTableEntry;

import java.util.Objects;
import java.util.Optional;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of a {@link DXFDocumentTree}; its user object is a {@link DXFDocument}, a
 * {@link DXFLayerTableEntry} or the {@link DXFInsertEntity} of an external reference.
 */
public class DXFTreeNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = -5406007839493640245L;

    public DXFTreeNode(Object userObject) {
        super(userObject);
    }

    /**
     * @return the document whose layers and references are the children of this node: the
     *         document itself or the one an insert refers to; {@code null} for a layer
     */
    public DXFDocument getDXFDocument() {
        Object userObject = getUserObject();
        if (userObject instanceof DXFDocument) {
            return (DXFDocument) userObject;
        }
        if (userObject instanceof DXFInsertEntity) {
            // A reference whose block or referenced document is missing gives null: it becomes a
            // leaf and matches no document.
            return Optional.ofNullable(((DXFInsertEntity) userObject).getDXFBlockEntry())
                    .map(DXFBlockEntry::getDXFDocumentReference).orElse(null);
        }
        return null;
    }

    /**
     * @return true if the node shows a check box for its visibility
     */
    public boolean isCheckable() {
        return getUserObject() instanceof DXFLayerTableEntry || getUserObject() instanceof DXFInsertEntity;
    }

    /**
     * @return the visibility of the layer or the reference
     */
    public boolean isChecked() {
        Object userObject = getUserObject();
        if (userObject instanceof DXFLayerTableEntry) {
            return ((DXFLayerTableEntry) userObject).isVisible();
        }
        // Any other node counts as unchecked.
        return userObject instanceof DXFInsertEntity && ((DXFInsertEntity) userObject).isVisible();
    }

    /**
     * Documents and references can be expanded even before their content is loaded.
     */
    @Override
    public boolean isLeaf() {
        // Document and reference rows show an expand handle even while they have no children yet;
        // layer rows are leaves.
        return Objects.isNull(getDXFDocument());
    }

    @Override
    public String toString() {
        Object userObject = getUserObject();
        if (userObject instanceof DXFInsertEntity) {
            // A reference is labeled with its referenced document, or left empty while that
            // document is unknown.
            return Optional.ofNullable(getDXFDocument()).map(DXFDocument::toString).orElse("");
        }
        // A layer shows its name; the root, whose user object is null, shows "".
        return Objects.toString(userObject, "");
    }
}
