package de.daldavik.infocable.modules.connections.disconnect.view;

import de.daldavik.cafm.ui.treetable.DefaultTreeTableCellRenderer;
import de.daldavik.infocable.modules.connections.disconnect.model.DcNode;
import de.daldavik.infocable.modules.connections.disconnect.util.DcTreeTableUtil;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;

/**
 * Renderer für die Baumspalte der {@link DcTreeTable}: Text und Icon des DcNode-Knotens wie im
 * {@link DcTreeCellRenderer}; gesperrte Zeilen werden deaktiviert dargestellt und nennen ihren
 * Status im Tooltip.
 */
class DcTreeTableCellRenderer extends DefaultTreeTableCellRenderer {

    private static final long serialVersionUID = 6186237793591546154L;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // The superclass call comes first, so the text and icon set below replace its own, and
        // getBorder() further down returns the border it has just set.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        String text = "";
        Icon icon = null;
        // Values that are not a DcNode render empty with no icon.
        if (value instanceof DcNode) {
            text = value.toString();
            icon = ((DcNode) value).getIcon();
        }
        setText(text);
        setIcon(icon);
        // Only rows of a DcTreeTable can be locked; other tables and a negative row keep the cell
        // as rendered here, without tooltip or disabling.
        if (table instanceof DcTreeTable && row >= 0) {
            // The indentation border of the tree column is kept for disabled rows as well.
            DcTreeTableUtil.setRendererTooltipAndEnabled(this, this, icon, getBorder(), (DcTreeTable) table, row);
        }
        return this;
    }
}
