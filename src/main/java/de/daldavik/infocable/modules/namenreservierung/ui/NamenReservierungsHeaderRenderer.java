/*
 * Renders table header cells and matches each column by its display name. The placed-cable column
 * is centered and every other column is left-aligned. The name column shows the cable icon, the
 * logon column the database icon, and the rest no icon.
 */
package de.daldavik.infocable.modules.namenreservierung.ui;

import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.model.LogonRenderer;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Component;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class NamenReservierungsHeaderRenderer extends DefaultTableCellRenderer {
    
    private static final long serialVersionUID = 8613542431495844274L;
    
    private static final Icon KKABEL_ICON = IfcaImg.getIcon(IconName.KKABEL, ImgSize.SMALL);

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The same renderer component serves every header cell, so alignment and icon are set on
        // each call, clearing whatever the previous column left behind.
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        final String columnName = table.getColumnName(column);
        setHorizontalAlignment(getHorizontalAlignment(columnName));
        setIcon(getIcon(columnName));
        return component;
    }
    
    private int getHorizontalAlignment(String columnName) {
        if (Objects.equals(columnName, NamenReservierungsTableModel.COLUMN_CABLE_PLATZIERT)) {
            return SwingConstants.CENTER;
        }
        return SwingConstants.LEFT;
    }
    
    private Icon getIcon(String columnName) {
        if (Objects.equals(columnName, NamenReservierungsTableModel.COLUMN_NRE_NAME)) {
            return KKABEL_ICON;
        }
        if (Objects.equals(columnName, NamenReservierungsTableModel.COLUMN_LOGON)) {
            return LogonRenderer.DATABASE_ICON;
        }
        // Null removes any icon set for an earlier column.
        return null;
    }
    
}
