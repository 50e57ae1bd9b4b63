/*
 * Builds each header cell from two renderers placed side by side in one panel. This renderer only
 * carries the icon chosen by the favorites flag, and the header's former default renderer draws
 * the column title. The same lazily created panel is returned for every column.
 */
package de.daldavik.infocable.modules.favorites.ui;

import de.daldavik.infocable.modules.favorites.res.FavoritesResourceUtil;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.Objects;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Headerrenderer für beide Tabellen. Nutzt den Standard-Headerrenderer der
 * Tabelle und stellt ihm in einem Panel das Headersymbol voran.
 */
class CommandInterpreterTableHeaderRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 8778631078554677977L;

    private final DefaultTableCellRenderer delegate;
    private JPanel jPanel;

    CommandInterpreterTableHeaderRenderer(JTable jTable, boolean favorites) {
        // Must run before the table installs this renderer as its header default, or the delegate
        // would be this object; the cast requires the look and feel's renderer to be a
        // DefaultTableCellRenderer.
        delegate = (DefaultTableCellRenderer) jTable.getTableHeader().getDefaultRenderer();
        if (favorites) {
            setIcon(FavoritesResourceUtil.FAVORITES_SMALL_ICON);
        } else {
            setIcon(FavoritesResourceUtil.PREFERENCES_SMALL_ICON);
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The delegate's returned component is not used; the panel already contains the delegate,
        // so configuring it is enough.
        delegate.getTableCellRendererComponent(jTable, value, isSelected, hasFocus, row, column);
        return getJPanel(jTable);
    }

    public JPanel getJPanel(JTable jTable) {
        if (Objects.isNull(jPanel)) {
            // Centered, with a 5 pixel gap between icon and title and no vertical gap.
            jPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
            jPanel.add(this);
            jPanel.add(delegate);
            jPanel.setOpaque(false); // Hintergrund kommt vom Delegate
        }
        return jPanel;
    }
}
