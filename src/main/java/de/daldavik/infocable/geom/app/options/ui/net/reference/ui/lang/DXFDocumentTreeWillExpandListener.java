/*
 * Loads a referenced DXF document into a document tree on demand, just before a node expands. Only
 * nodes holding an insert entity whose block entry is a document reference trigger this: the
 * entity is loaded through the document's reference loader, and then the tree is refreshed with
 * the referenced document. Expansion is never vetoed, and collapsing does nothing.
 */
package de.daldavik.infocable.geom.app.options.ui.net.reference.ui.lang;

import de.daldavik.dxf.core.section.blocks.DXFBlockEntry;
import de.daldavik.dxf.core.section.entities.model.DXFInsertEntity;
import de.daldavik.dxf.viewer.tree.DXFDocumentTree;
import de.daldavik.dxf.viewer.tree.DXFTreeNode;
import de.daldavik.infocable.geom.app.db.net.reference.DXFReferenceLoaderImpl;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;

class DXFDocumentTreeWillExpandListener implements TreeWillExpandListener {

    @Override
    public void treeWillExpand(TreeExpansionEvent evt) throws ExpandVetoException {
        DXFTreeNode dxfTreeNode = (DXFTreeNode) evt.getPath().getLastPathComponent();
        Object userObject = dxfTreeNode.getUserObject();

        if (userObject instanceof DXFInsertEntity) {
            DXFBlockEntry dxfBlockEntry = ((DXFInsertEntity) userObject).getDXFBlockEntry();
            // The reference loader is cast to DXFReferenceLoaderImpl, so a loader of another type
            // throws a ClassCastException here; the tree update runs on every such expansion, even
            // when nothing new was loaded.
            if (dxfBlockEntry.isDXFDocumentReference()) {
                this.loadDxfTreeNode(dxfTreeNode,
                        (DXFReferenceLoaderImpl) dxfBlockEntry.getDXFDocument().getReferenceLoader());
                ((DXFDocumentTree) evt.getSource()).updateDocument(dxfBlockEntry.getDXFDocumentReference(), true);
            }
        }
    }

    private void loadDxfTreeNode(DXFTreeNode dxfTreeNode, DXFReferenceLoaderImpl dxfReferenceLoader) {
        // A node that already has children counts as loaded, so loading is skipped for it.
        if (dxfTreeNode.getChildCount() == 0) {
            Object userObject = dxfTreeNode.getUserObject();

            if (userObject instanceof DXFInsertEntity) {
                DXFInsertEntity dxfInsertEntity = (DXFInsertEntity) userObject;
                if (dxfInsertEntity.getDXFBlockEntry().isDXFDocumentReference()) {
                    dxfReferenceLoader.loadDXFInsertEntity(dxfInsertEntity, true, true);
                }
            }
        }
    }

    @Override
    public void treeWillCollapse(TreeExpansionEvent evt) throws ExpandVetoException {
    }
}
