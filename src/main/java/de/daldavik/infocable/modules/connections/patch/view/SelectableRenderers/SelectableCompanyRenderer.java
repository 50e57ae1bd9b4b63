/*
 * Supplies the text and icon for selectable Company entries. The icon is fixed for each renderer
 * by the FiArt passed to the constructor, not by the value shown. A company shows its name; other
 * values show their toString, or an empty string for null. Tooltips are always null.
 */
package de.daldavik.infocable.modules.connections.patch.view.SelectableRenderers;

import de.daldavik.core.util.ImgSize;
import de.daldavik.ifca.core.ui.selectable.AbstractSelectableRenderer;
import de.daldavik.infocable.model.organisation.Company;
import de.daldavik.infocable.model.records.FiArt;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.util.Optional;

import javax.swing.Icon;

public class SelectableCompanyRenderer extends AbstractSelectableRenderer<Company> {

    private static final Icon MANUFACTURER_ICON = IfcaImg.getIcon(IconName.MANUFACTURER, ImgSize.SMALL);
    private static final Icon SUPPLIER_ICON = IfcaImg.getIcon(IconName.SUPPLIER, ImgSize.SMALL);

    /**
     * Set once at construction and decides for every row whether the manufacturer icon, the
     * supplier icon or none is shown.
     */
    private final FiArt fiArt;

    public SelectableCompanyRenderer(FiArt fiArt) {
        this.fiArt = fiArt;
    }

    @Override
    public String getText(Object value) {
        if (value instanceof Company) {
            return ((Company) value).getName();
        }
        return Optional.ofNullable(value).map(Object::toString).orElse("");
    }

    @Override
    public Icon getIcon(Object value) {
        // The value is not inspected here, so null or a non-Company value also gets the configured
        // icon. Any FiArt other than Manufacturer or Supplier yields no icon.
        if (fiArt == FiArt.Manufacturer) {
            return MANUFACTURER_ICON;
        } else if (fiArt == FiArt.Supplier) {
            return SUPPLIER_ICON;
        }

        return null;
    }

    @Override
    public String getToolTipText(Object value) {
        return null;
    }
}
