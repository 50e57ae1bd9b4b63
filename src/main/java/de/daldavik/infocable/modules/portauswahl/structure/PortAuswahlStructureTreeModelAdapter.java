package de.daldavik.infocable.modules.portauswahl.structure;

import de.daldavik.cafm.ui.treetable.DefaultTreeTableModel;
import de.daldavik.cafm.ui.treetable.TreeTableModelAdapter;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Überbrückt das Modell zwischen {@code DefaultTreeModel} und {@code AbstractTableModel} über
 * {@link DefaultTreeTableModel} resp. {@link TreeTableModelAdapter}.
 */
class PortAuswahlStructureTreeModelAdapter extends TreeTableModelAdapter {

    private static final long serialVersionUID = 6276880466753004138L;

    /**
     * Standardkonstruktor.
     *
     * @param rootNode Wurzelknoten.
     */
    PortAuswahlStructureTreeModelAdapter(DefaultMutableTreeNode rootNode) {
        super(new DefaultTreeTableModel(rootNode));
        portAuswahlStructureTreeModelAdapterInit();
    }

    private void portAuswahlStructureTreeModelAdapterInit() {
        // One column with an empty header, matching the header-less tree table.
        setColumnIdentifiers(new String[]{""});
    }

    /**
     * Liefert das zugrunde liegende {@link DefaultTreeTableModel}.
     *
     * @return Baummodell.
     */
    @Override
    public DefaultTreeTableModel<TreeNode> getTreeTableModel() {
        return (DefaultTreeTableModel) super.getTreeTableModel();
    }

    /**
     * Liefert das Benutzerobjekt eines {@link DefaultMutableTreeNode}, sonst das Objekt selbst.
     */
    public Object getValue(Object object, int index) {
        // The index is ignored; every column shows the node's user object.
        return object instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) object).getUserObject() : object;
    }

    public void setValue(Object object, int index, Object value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
