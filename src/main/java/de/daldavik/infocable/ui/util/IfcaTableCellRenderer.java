/*
 * Renders each table cell as text, tooltip and small icon. All three come from the same cell value
 * through IfcaStringConverter and IfcaIconConverter.
 */
package de.daldavik.infocable.ui.util;

import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.ui.util.icon.IfcaIconConverter;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;

import java.util.Optional;

import javax.swing.Icon;
import javax.swing.table.DefaultTableCellRenderer;

public class IfcaTableCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 4918326272108426177L;

    @Override
    protected void setValue(Object value) {
        // DefaultTableCellRenderer calls this for each cell. Text, tooltip and icon are all reset
        // here, so nothing carries over from the previous cell the shared renderer drew.
        this.setText(this.getObjectText(value));
        this.setToolTipText(this.getObjectToolTipText(value));
        this.setIcon(this.getObjectIcon(value));
    }

    /**
     * For a non-null value the tooltip is the converter's text, so it equals the cell text. A
     * value the converter can't handle gives "". Null falls back to getObjectText(null), which is
     * also "".
     */
    protected String getObjectToolTipText(Object value) {
        return Optional.ofNullable(value)
                .map(object -> IfcaStringConverter.getText(object).orElse(""))
                .orElseGet(() -> this.getObjectText(value));
    }

    protected String getObjectText(Object value) {
        return Optional.ofNullable(value)
                .map(object -> IfcaStringConverter.getText(object).orElse(""))
                .orElseGet(() -> "");
    }

    protected Icon getObjectIcon(Object value) {
        // Returns null when the value is null or has no icon, so the icon of the previously
        // rendered cell is cleared.
        return Optional.ofNullable(value).map(object -> IfcaIconConverter.getIcon(object, ImgSize.SMALL).orElse(null)).orElse(null);
    }

}
