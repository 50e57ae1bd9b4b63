/*
 * Supplies the text and icon for selectable Radiocell entries. A radio cell shows its name and the
 * small WIRELESS icon, while any other value shows its toString, or an empty string for null, with
 * no icon. Tooltips are always null.
 */
package de.daldavik.infocable.modules.connections.patch.view.SelectableRenderers;

import de.daldavik.core.util.ImgSize;
import de.daldavik.ifca.core.ui.selectable.AbstractSelectableRenderer;
import de.daldavik.infocable.model.catalog.Radiocell;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.util.Optional;

import javax.swing.Icon;

public class SelectableRadiocellRenderer extends AbstractSelectableRenderer<Radiocell> {

    private static final Icon WIRELESS_ICON = IfcaImg.getIcon(IconName.WIRELESS, ImgSize.SMALL);

    @Override
    public String getText(Object value) {
        if (value instanceof Radiocell) {
            return ((Radiocell) value).getName();
        }
        // The Optional chain turns null into an empty string, so a null entry renders as a blank
        // row.
        return Optional.ofNullable(value).map(Object::toString).orElse("");
    }
    
    @Override
    public Icon getIcon(Object value) {
        if (value instanceof Radiocell) {
            return WIRELESS_ICON;
        }
        return null;
    }

    @Override
    public String getToolTipText(Object value) {
        return null;
    }
}
