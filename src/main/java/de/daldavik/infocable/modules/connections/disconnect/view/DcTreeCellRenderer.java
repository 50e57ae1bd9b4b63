/*
 * Draws each DcNode in the tree column with the node's own text and icon, using the table's
 * UIManager colours so the column matches the rest of the table.
 */
package de.daldavik.infocable.modules.connections.disconnect.view;

import de.daldavik.infocable.modules.connections.disconnect.model.DcNode;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer für die DcNode-Knoten des Baums.
 *
 */

public class DcTreeCellRenderer extends DefaultTreeCellRenderer {
    
    private static final long serialVersionUID = -6660221552587929464L;

    DcTreeCellRenderer() {
        updateUI();
    }
    
    @Override
    public Component getTreeCellRendererComponent(
                JTree tree, 
                Object obj, 
                boolean sel,
                boolean expanded,
                boolean leaf, 
                int row, 
                boolean focus) {
        String text = "";
        Icon icon = null;
        // The default renderer gets null so it sets up selection and focus state without text,
        // then text and icon come from the node; any value that is not a DcNode shows empty text
        // and no icon.
        super.getTreeCellRendererComponent(tree, null, sel,
                                            expanded, leaf,
                                            row, focus);
        if (obj != null && (obj instanceof DcNode)) {
           text = obj.toString();
           icon = ((DcNode)obj).getIcon();
        }
        setText(text);
        setIcon(icon);
        return this;
    }
    
     /**
    * Setzt das UI für den Renderer.
    */
    @Override
    public void updateUI() {
        super.updateUI();  
        // Each run re-reads the table colours from UIManager, so they follow the current look and
        // feel.
        setBackground(UIManager.getColor("Table.textBackground"));  
        setTextSelectionColor(UIManager.getColor("Table.selectionForeground"));
        setTextNonSelectionColor(UIManager.getColor("Table.textForeground"));
        setBackgroundSelectionColor(UIManager.getColor("Table.selectionBackground"));
        setBackgroundNonSelectionColor(UIManager.getColor("Table.textBackground"));
        setBorderSelectionColor(UIManager.getColor("Table.selectionBackground"));
    }
    
}
