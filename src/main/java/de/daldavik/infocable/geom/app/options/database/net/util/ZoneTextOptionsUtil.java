/*
 * Shows and hides zone text types as one reversible step. Show makes the all-text and minus-text
 * types visible, plus the name type when neither description nor area is visible. It records in a
 * shared list only the types it actually switched on. Hide switches off exactly those recorded
 * types and empties the list. Both then refresh the text symbols in every net scene view. The list
 * is static and unsynchronized, shared by all calls.
 */
package de.daldavik.infocable.geom.app.options.database.net.util;

import de.daldavik.cafm.geom.app.view.JSceneViewPanel;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.cafm.geom.scene.view.SceneViewObserver;
import de.daldavik.infocable.geom.app.options.model.ZoneTextType;
import de.daldavik.infocable.geom.app.options.util.zone.ZoneTextSymbolControl;
import de.daldavik.infocable.geom.j2d.view.J2DIfcaImageView;

import java.util.ArrayList;
import java.util.List;

class ZoneTextOptionsUtil {
    

    /**
     * Holds the types that show turned on and hide has not yet turned off. Types that were already
     * visible are never added, so hide leaves them on. For example, if ZoneTextAll was already
     * visible, only MinusZoneText and possibly ZoneName are recorded and later hidden.
     */
    private static final List<ZoneTextType> VISIBLE_TYPES = new ArrayList<>(2);

    private ZoneTextOptionsUtil() {
    }

    static void visualizeZoneTextOptions(boolean visualize) {
        if (visualize) {
            showZoneText();
        } else {
            hideZoneText();
        }
    }

    private static void showZoneText() {
        showZoneTextType(ZoneTextType.ZoneTextAll);
        showZoneTextType(ZoneTextType.MinusZoneText);
        // The name type is added only as a fallback, so some zone label shows when description and
        // area are both off.
        if (!ZoneTextType.ZoneDesc.isVisible() && !ZoneTextType.ZoneArea.isVisible()) {
            showZoneTextType(ZoneTextType.ZoneName);
        }

        updateZoneTextElementNodes();
    }

    private static void hideZoneText() {
        // Takes entries from the front until the list is empty, hiding each as it is removed. An
        // empty list hides nothing.
        while (VISIBLE_TYPES.size() > 0) {
            VISIBLE_TYPES.remove(0).setVisible(false);
        }

        updateZoneTextElementNodes();
    }

    private static void showZoneTextType(ZoneTextType zoneTextType) {
        if (!zoneTextType.isVisible()) {
            zoneTextType.setVisible(true);
            VISIBLE_TYPES.add(zoneTextType);
        }
    }

    private static void updateZoneTextElementNodes() {
        SceneViewObserver.getInstance()
                .stream(JSceneViewPanel.class, SceneType.Net)
                .forEach((JSceneViewPanel netViewPanel) -> {
                    ZoneTextSymbolControl.getInstance().updateTextSymbols(netViewPanel.getSceneRoot());

                    // Only J2DIfcaImageView panels are revalidated and repainted here; other net
                    // panels only get their text symbols updated.
                    if (netViewPanel instanceof J2DIfcaImageView) {
                        netViewPanel.revalidateRepaint();
                    }
                });
    }
}
