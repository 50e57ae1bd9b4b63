package de.daldavik.infocable.modules.connections.connect.model.alpha;

import de.daldavik.core.util.ImgSize;
import de.daldavik.infocable.ui.util.icon.IconName;
import de.daldavik.infocable.ui.util.icon.IfcaIconType;
import de.daldavik.infocable.ui.util.icon.IfcaImg;

import java.util.HashMap;

import javax.swing.Icon;

/**
 * Enumeration für mögliche Aktionen bei der Verkabelung eines Ports, bei dem keine direkte Verkabelung
 * möglich ist, sondern je nach Fall einige Vorarbeiten zu erledigen sind
 *
 *
 */
public enum SwgAction {
    // Diese 4 Zustände sind für reines Verkabeln und auch Maskieren des Teils T1n (freier Port der Kassette) nötig
    SWG_DoNothing,
    /**
     * The first four constants belong to plain cabling and to masking T1n; the last two belong
     * only to masked cabling of T2n.
     */
    SWG_Vereinigen,
    SWG_Loeschen,
    SWG_Fortsetzen,
    // Neu und FortsetzenLoeschen ist nur für die maskierte Verkabelung des Teils T2n (belegter Port der Kassette) nötig
    SWG_Neu,
    SWG_FortsetzenLoeschen;

    /**
     * Per-constant cache of icons by size. It is shared by every user of the constant, because
     * enum constants are singletons.
     */
    private HashMap<ImgSize, Icon> icons = new HashMap<>();

    public Icon getIcon(ImgSize size) {
        // A miss is retried on every call when no icon exists (SWG_DoNothing); only non-null
        // results are cached.
        Icon icon = icons.get(size);
        if (icon == null) {
            switch (this) {
                // These four actions share the "new" icon; only SWG_Loeschen gets the delete icon.
                case SWG_Vereinigen:
                case SWG_FortsetzenLoeschen:
                case SWG_Fortsetzen:
                case SWG_Neu:
                    icon = IfcaImg.getIcon(IconName.NEW, size);
                    break;
                case SWG_Loeschen:
                    icon = IfcaImg.getIcon(IfcaIconType.DELETE, size);
                    break;
                default:
                    break;
            }
            if (icon != null) {
                icons.put(size, icon);
            }
        }
        return icon;
    }
}
