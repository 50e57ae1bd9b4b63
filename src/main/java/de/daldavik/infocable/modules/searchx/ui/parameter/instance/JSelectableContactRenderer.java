/*
 * Display rules for contact entries. The NO_CONTACT placeholder shows the module's "all" text and
 * icon with no tooltip. Every other contact shows its converted text and tooltip beside one fixed
 * contact icon.
 */
package de.daldavik.infocable.modules.searchx.ui.parameter.instance;

import de.daldavik.core.util.ImgSize;
import de.daldavik.ifca.core.ui.selectable.AbstractSelectableRenderer;
import de.daldavik.infocable.model.organisation.Contact;
import de.daldavik.infocable.modules.searchx.ui.res.SearchXResourceUtil;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaImg;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;

import java.util.Objects;

import javax.swing.Icon;

/**
 * Renderer for the list of contacts.
 *
 */
class JSelectableContactRenderer extends AbstractSelectableRenderer<Contact> {

    /**
     * The icon is loaded once per class and reused for every contact row.
     */
    private static final Icon CONTACT_ICON = IfcaImg.getIcon(IconName.CONTACT, ImgSize.SMALL);

    @Override
    public String getText(Object value) {
        if (Objects.equals(value, JSelectableContact.NO_CONTACT)) {
            return SearchXResourceUtil.TXT_ALL;
        }
        // A single space stands in when the converter yields no text.
        return IfcaStringConverter.getText(value).orElse(" ");
    }

    @Override
    public String getToolTipText(Object value) {
        if (Objects.equals(value, JSelectableContact.NO_CONTACT)) {
            // The placeholder shows no tooltip.
            return null;
        }

        return IfcaStringConverter.getToolTipText(value).orElse(null);
    }

    @Override
    public Icon getIcon(Object value) {
        // The placeholder is never null, so a null value never matches it and falls through to the
        // contact icon.
        if (Objects.equals(value, JSelectableContact.NO_CONTACT)) {
            return SearchXResourceUtil.ICON_ALL;
        }

        return CONTACT_ICON;
    }

}
