/*
 * Display rules for craft entries. The NO_CRAFT placeholder gets the module's "all" text and icon
 * and no tooltip. Other crafts use the shared text, tooltip and small-icon converters.
 */
package de.daldavik.infocable.modules.searchx.ui.parameter.instance;

import de.daldavik.core.util.ImgSize;
import de.daldavik.ifca.core.ui.selectable.AbstractSelectableRenderer;
import de.daldavik.infocable.model.craft.Craft;
import de.daldavik.infocable.modules.searchx.ui.res.SearchXResourceUtil;
import de.daldavik.infocable.ui.util.icon.IfcaIconConverter;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;

import java.util.Objects;

import javax.swing.Icon;

class JSelectableCraftRenderer extends AbstractSelectableRenderer<Craft> {

    @Override
    public String getText(Object value) {
        if (Objects.equals(value, JSelectableCraft.NO_CRAFT)) {
            return SearchXResourceUtil.TXT_ALL;
        }
        // Falls back to a single space when the converter has no text.
        return IfcaStringConverter.getText(value).orElse(" ");
    }

    @Override
    public String getToolTipText(Object value) {
        if (Objects.equals(value, JSelectableCraft.NO_CRAFT)) {
            // The placeholder shows no tooltip.
            return null;
        }

        return IfcaStringConverter.getToolTipText(value).orElse(null);
    }

    @Override
    public Icon getIcon(Object value) {
        if (Objects.equals(value, JSelectableCraft.NO_CRAFT)) {
            return SearchXResourceUtil.ICON_ALL;
        }

        // A craft with no converted icon leaves the row without an icon.
        return IfcaIconConverter.getIcon(value, ImgSize.SMALL).orElse(null);
    }

}
