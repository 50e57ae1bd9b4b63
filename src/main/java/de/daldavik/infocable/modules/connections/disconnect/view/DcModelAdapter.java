/*
 * Wraps a DcNode tree in a one-column tree-table model. getValue returns the node itself, so the
 * renderer gets the DcNode to draw, and setValue discards edits, which leaves the model read-only.
 */
package de.daldavik.infocable.modules.connections.disconnect.view;

import de.daldavik.cafm.ui.treetable.DefaultTreeTableModel;
import de.daldavik.cafm.ui.treetable.TreeTableModelAdapter;
import de.daldavik.infocable.modules.connections.disconnect.model.DcNode;

/**
 * Adapter für das Modell des Abstecken-Dialogs.
 */

public class DcModelAdapter extends TreeTableModelAdapter {
    
    private static final long serialVersionUID = 1L;

    public DcModelAdapter(DcNode root) {
        super(new DefaultTreeTableModel(root));
        setColumnIdentifiers( new String[] { "DcTreeTable.DcModelAdapter" } );
    }
    
    public Object getValue(Object object, int index) {
        return object;
    }
    
    public void setValue(Object object, int index, Object value) {
    }
    
}
