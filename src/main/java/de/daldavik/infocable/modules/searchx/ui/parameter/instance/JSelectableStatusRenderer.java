/*
 * Display rules for status entries. The NO_STATUS placeholder shows the module's "all" text and
 * icon with no tooltip. Other statuses show their text followed by their tooltip in brackets.
 */
package de.daldavik.infocable.modules.searchx.ui.parameter.instance;

import de.daldavik.core.util.ImgSize;
import de.daldavik.ifca.core.ui.selectable.AbstractSelectableRenderer;
import de.daldavik.infocable.model.status.Status;
import de.daldavik.infocable.modules.searchx.ui.res.SearchXResourceUtil;
import de.daldavik.infocable.ui.util.icon.IfcaIconConverter;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;

import java.util.Objects;

import javax.swing.Icon;

class JSelectableStatusRenderer extends AbstractSelectableRenderer<Status> {

    @Override
    public String getText(Object value) {
        if (Objects.equals(value, JSelectableStatus.NO_STATUS)) {
            return SearchXResourceUtil.TXT_ALL;
        }

        // The label joins both converter results; for example, text Open with tooltip Not started
        // renders as "Open [Not started]".
        return String.format("%s [%s]",
                IfcaStringConverter.getText(value).orElse(null),
                getToolTipText(value)
        );
    }

    @Override
    public String getToolTipText(Object value) {
        if (Objects.equals(value, JSelectableStatus.NO_STATUS)) {
            return null;
        }

        return IfcaStringConverter.getToolTipText(value).orElse(null);
    }

    @Override
    public Icon getIcon(Object value) {
        // The arguments here are in the reverse order of the other checks, which makes no
        // difference for Objects.equals.
        if (Objects.equals(JSelectableStatus.NO_STATUS, value)) {
            return SearchXResourceUtil.ICON_ALL;
        }

        return IfcaIconConverter.getIcon(value, ImgSize.SMALL).orElse(null);
    }

}
