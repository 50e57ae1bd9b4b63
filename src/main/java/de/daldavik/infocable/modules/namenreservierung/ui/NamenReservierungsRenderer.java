/*
 * Renders body cells of the reservation table, where every cell value is the whole
 * NamenReservierung and the column name decides what is shown. The name column shows the
 * reservation name with a cable icon. The logon column shows the logon's text, tooltip and
 * database icon through LogonRenderer's default methods. The placed column shows a centered check
 * mark when the cable is placed. Text, tooltip, icon and alignment are reset on every call because
 * one component paints all cells, and values of any other type get no text, tooltip or icon.
 */
package de.daldavik.infocable.modules.namenreservierung.ui;

import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.model.LogonRenderer;
import de.daldavik.infocable.model.naming.NamenReservierung;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Component;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class NamenReservierungsRenderer extends DefaultTableCellRenderer implements LogonRenderer {

    private static final long serialVersionUID = 2868531758310871546L;

    private static final Icon KKABEL_ICON = IfcaImg.getIcon(IconName.KKABEL, ImgSize.SMALL);
    
    /**
     * The html wrapper makes the label interpret the numeric character reference instead of
     * showing it literally.
     */
    private static final String CHECK = "<html>&#10004;</html>";

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        final String columnName = table.getColumnName(column);
        if (Objects.equals(columnName, NamenReservierungsTableModel.COLUMN_CABLE_PLATZIERT)) {
            setHorizontalAlignment(SwingConstants.CENTER);
        } else {
            setHorizontalAlignment(SwingConstants.LEFT);
        }
        // Replaces the toString text that the superclass call set from the value.
        setText(getText(columnName, value));
        setToolTipText(getTooltipText(columnName, value));
        setIcon(getIcon(columnName, value));
        return component;
    }

    private String getText(final String columnName, final Object value) {
        if (value instanceof NamenReservierung) {
            if (columnName.equals(NamenReservierungsTableModel.COLUMN_NRE_NAME)) {
                return ((NamenReservierung) value).getNreName();
            }
            if (columnName.equals(NamenReservierungsTableModel.COLUMN_LOGON)) {
                // Calls the interface's default getText on the logon, not this class's private
                // getText.
                return LogonRenderer.super.getText(((NamenReservierung) value).getLogon());
            }
            if (columnName.equals(NamenReservierungsTableModel.COLUMN_CABLE_PLATZIERT)) { 
                if (((NamenReservierung) value).isKabelPlatziert()) {
                    return CHECK;
                }
            }
        }
        // An unplaced cable, or any unmatched column, falls through to null and shows an empty
        // cell.
        return null;
    }

    private String getTooltipText(final String columnName, final Object value) {
        if (value instanceof NamenReservierung) {
            if (columnName.equals(NamenReservierungsTableModel.COLUMN_LOGON) 
                    && columnName.equals(NamenReservierungsTableModel.COLUMN_LOGON)) {
                return LogonRenderer.super.getToolTipText(((NamenReservierung) value).getLogon());
            }
        }
        return null;
    }

    private Icon getIcon(final String columnName, final Object value) {
        if (value instanceof NamenReservierung) {
            if (columnName.equals(NamenReservierungsTableModel.COLUMN_NRE_NAME)) {
                return KKABEL_ICON;
            } 
            if (columnName.equals(NamenReservierungsTableModel.COLUMN_LOGON)) {
                return LogonRenderer.DATABASE_ICON;
            }
        }
        return null;
    }

}
