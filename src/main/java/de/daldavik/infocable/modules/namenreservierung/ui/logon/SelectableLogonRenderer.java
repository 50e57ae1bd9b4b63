/*
 * Draws entries of the logon chooser. The LogonAll placeholder gets its own text and icon, and
 * every other entry uses the defaults of LogonRenderer. The resource text and the icon are loaded
 * once, when the class is first used.
 */
package de.daldavik.infocable.modules.namenreservierung.ui.logon;

import de.daldavik.core.util.ImgSize;
import de.daldavik.ifca.core.ui.selectable.AbstractSelectableRenderer;
import de.daldavik.infocable.model.Logon;
import de.daldavik.infocable.model.LogonRenderer;
import de.daldavik.infocable.modules.namenreservierung.res.NamenReservierungsModulResourceUtil;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.util.Objects;

import javax.swing.Icon;

/**
 * Klasse für den Renderer der Logon Auswahl Komponente
 */
class SelectableLogonRenderer extends AbstractSelectableRenderer<Logon> implements LogonRenderer {

    public static final String TXT_ALL = NamenReservierungsModulResourceUtil.getString("be49dfbe-08c2-48b3-903e-ae96eabc3fe5");
    
    private static final Icon ICON_ALL = IfcaImg.getIcon(IfcaIconType.ALL, ImgSize.SMALL);

    @Override
    public String getText(Object value) {
        if (value instanceof Logon) {
            // The placeholder is found with equals against the singleton, so only that instance
            // gets the shared "all" text.
            if (Objects.equals(value, LogonAll.getInstance())) {
                return  TXT_ALL;
            } else {
                return LogonRenderer.super.getText((Logon)value);
            }
        }
        return null;
    }

    @Override
    public Icon getIcon(Object value) {
        // Unlike getText there is no type check, so any value that is not the placeholder gets the
        // database icon, even null.
        if (Objects.equals(value, LogonAll.getInstance())) {
            return ICON_ALL;
        }  else {
            return LogonRenderer.DATABASE_ICON;
        }
    }

    @Override
    public String getToolTipText(Object value) {
        // The placeholder is a Logon too, so its tooltip also comes from the LogonRenderer
        // default.
        if (value instanceof Logon) {
            return LogonRenderer.super.getToolTipText((Logon)value);
        }
        return null;
    }
}
