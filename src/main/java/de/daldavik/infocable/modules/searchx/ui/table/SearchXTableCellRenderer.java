/*
 * Draws every cell of the search result table. Each cell value is expected to be an XResult, and
 * the column's displayed name chooses which field is shown. The KTI_NAME column shows the name
 * with the instance icon, ST_LABEL shows the label, and any other column shows the short
 * description. Any value that is not an XResult is drawn with no text.
 */
package de.daldavik.infocable.modules.searchx.ui.table;

import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.modules.searchx.database.XResult;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.awt.Component;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * <p>
 * Title: SearchXTableCellRenderer
 * </p>
 * <p>
 * Description: Helper class implements the CellRender of the SearchX result.
 * </p>
 */
class SearchXTableCellRenderer extends DefaultTableCellRenderer {

    // PRIVATE MEMBERS
    private static final long       serialVersionUID = 3703780576273396434L;

    /**
     * The icon is loaded once and shared by every cell.
     */
    private static final Icon       INSTANCE_ICON    = IfcaImg.getIcon(Instance.class, ImgSize.SMALL);

    // OVERRIDDEN METHODS

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // The superclass applies the selection colours and returns this component, so the text and
        // icon set below replace its toString text.
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Columns are matched by their displayed label rather than by index, so the field choice
        // still holds when the user reorders columns.
        String columnName = table.getColumnName(column);
        setText(getText(columnName, value));
        setIcon(getIcon(columnName));
        return component;
    }

    // PRIVATE HELPER
    private String getText(String columnName, Object value) {

        // instanceof is false for null, so empty cells fall through to a null text.
        if (value instanceof XResult) {

            if (Objects.equals(columnName, SearchXTableColumn.KTI_NAME.getLabel())) {
                return ((XResult) value).getKtiName();
            }

            if (Objects.equals(columnName, SearchXTableColumn.ST_LABEL.getLabel())) {
                return ((XResult) value).getStLabel();
            }

            // This fallback covers KT_KURZBEZ and any column that matches no label above.
            return ((XResult) value).getKtKurzbez();
        }

        return null;
    }

    /**
     * A null icon is returned for other columns because the renderer component is reused and would
     * otherwise keep the icon from the last name cell.
     */
    private Icon getIcon(String columnName) {
        if (Objects.equals(columnName, SearchXTableColumn.KTI_NAME.getLabel())) {
            return INSTANCE_ICON;
        }
        return null;
    }
}
