/*
 * Supplies the text and icon for selectable CatalogObjectPk entries. A catalog object shows its
 * name and the small KKABEL icon. Any other value shows its toString, or an empty string for null,
 * and has no icon. Tooltips are always null.
 */
package de.daldavik.infocable.modules.connections.patch.view.SelectableRenderers;

import de.daldavik.core.util.ImgSize;
import de.daldavik.ifca.core.ui.selectable.AbstractSelectableRenderer;
import de.daldavik.infocable.modules.connections.patch.model.CatalogObjectPk;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.util.Optional;

import javax.swing.Icon;

public class SelectableCatalogObjectRenderer extends AbstractSelectableRenderer<CatalogObjectPk> {

    /**
     * Loaded once at class initialisation and shared by every renderer instance and every cell.
     */
    private static final Icon CATALOG_OBJECT_ICON = IfcaImg.getIcon(IconName.KKABEL, ImgSize.SMALL);

    @Override
    public String getText(Object value) {
        if (value instanceof CatalogObjectPk) {
            return ((CatalogObjectPk) value).getName();
        }
        return Optional.ofNullable(value).map(Object::toString).orElse("");
    }

    @Override
    public Icon getIcon(Object value) {
        if (value instanceof CatalogObjectPk) {
            return CATALOG_OBJECT_ICON;
        }
        return null;
    }

    @Override
    public String getToolTipText(Object value) {
        return null;
    }
}
