/*
 * Renders tree-table cells. DefaultMutableTreeNode values are unwrapped to their user object, then
 * text, tooltip and small icon come from IfcaStringConverter and IfcaIconConverter.
 */
package de.daldavik.infocable.ui.util;

import de.daldavik.cafm.ui.treetable.DefaultTreeTableCellRenderer;
import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.ui.util.icon.IfcaIconConverter;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;

import java.awt.Component;
import java.util.Optional;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;

public class IfcaTreeTableCellRenderer extends DefaultTreeTableCellRenderer {

    private static final long serialVersionUID = 2998603996702865172L;

    @Override
    public Component getTableCellRendererComponent(
            final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {
        // The superclass runs first, then setValue overwrites its text, tooltip and icon. This
        // renderer itself is returned, not the superclass's result.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setValue(value);
        return this;
    }
    
    protected void setValue(Object value) {
        // Only DefaultMutableTreeNode is unwrapped; any other value is converted as it is.
        if (value instanceof DefaultMutableTreeNode) {
            value = ((DefaultMutableTreeNode) value).getUserObject();
        }
        this.setText(this.getObjectText(value));
        this.setToolTipText(this.getObjectToolTipText(value));
        this.setIcon(this.getObjectIcon(value));
    }

    protected String getObjectText(Object value) {
        return Optional.ofNullable(value)
                .map(object -> IfcaStringConverter.getText(object).orElse(""))
                .orElseGet(() -> "");
    }

    protected String getObjectToolTipText(Object value) {
        // Uses the converter's separate tooltip text, not the display text as
        // IfcaTableCellRenderer does; null or no tooltip gives "".
        return Optional.ofNullable(value)
                .map(object -> IfcaStringConverter.getToolTipText(object).orElse(""))
                .orElseGet(() -> "");
    }

    protected Icon getObjectIcon(Object value) {
        // A null icon clears the one left from the previous cell.
        return Optional.ofNullable(value)
                .map(object -> IfcaIconConverter.getIcon(object, ImgSize.SMALL).orElse(null))
                .orElse(null);
    }

}
