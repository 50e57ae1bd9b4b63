/*
 * Supplies the label, tooltip and icon for each entry of a locality selector. The shared
 * ALL_LOCALATIES marker gets a resource label, a fixed tooltip and the ALL icon. Every other value
 * is handed to the application's string and icon converters.
 */
package de.daldavik.infocable.modules.localities;

import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.ImgSize;
import de.daldavik.ifca.core.ui.selectable.AbstractSelectableRenderer;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.modules.IfcaApplication;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaIconConverter;
import de.daldavik.infocable.ui.util.icon.IfcaImg;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;

import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.Icon;

class LocalityRenderer extends AbstractSelectableRenderer<Locality> {

    /**
     * The bundle is resolved from IfcaApplication's package path, not this package, so the key
     * below must exist in that "res" bundle or getString throws MissingResourceException.
     */
    protected static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(IfcaApplication.class.getName()) + "/res");

    @Override
    public String getText(Object value) {
        // ALL_LOCALATIES is a lambda, and lambdas keep Object's identity equals, so only that
        // exact instance matches here.
        if (Objects.equals(value, ProjectLocalities.ALL_LOCALATIES)) {
            return RESOURCE.getString("fcc8f32a-c7bf-49a1-b6ff-e6ede4d6223b");
        }
        // A value the converter cannot render shows as an empty string rather than null.
        return IfcaStringConverter.getText(value).orElse("");
    }

    @Override
    public String getToolTipText(Object value) {
        if (Objects.equals(value, ProjectLocalities.ALL_LOCALATIES)) {
            return "alle";
        }
        return IfcaStringConverter.getToolTipText(value).orElse("");
    }

    @Override
    public Icon getIcon(Object value) {
        if (Objects.equals(value, ProjectLocalities.ALL_LOCALATIES)) {
            return IfcaImg.getIcon(IconName.ALL, ImgSize.SMALL);
        }
        // Returns null, meaning no icon, when the converter has none for the value.
        return IfcaIconConverter.getIcon(value, ImgSize.SMALL).orElse(null);
    }

}
