/*
 * Static helpers that force zone display on and later put it back. Turning zones on remembers the
 * earlier zone-visualization and zone-node states once, then forces both on. Turning them off
 * restores those states and forgets them. Zone text is handled by ZoneTextOptionsUtil. Calls are
 * meant to come in on/off pairs; repeated on calls keep the state seen at the first one.
 */
package de.daldavik.infocable.geom.app.options.database.net.util;

import de.daldavik.infocable.geom.app.options.database.net.VisualizeNetOptions;
import de.daldavik.infocable.model.records.TknArt;

import java.util.Objects;
import java.util.Optional;

public class ZoneOptionsUtil {

    /**
     * Null means no state is saved. Non-null holds the selection seen at the first on call since
     * the last off call.
     */
    private static Boolean visualizeZones;
    private static Boolean visualizeZoneNodes;
    

    private ZoneOptionsUtil() {
    }

    public static void visualizeAllZoneOptions(boolean visualize) {
        visualizeZones(visualize);
        visualizeZoneNodes(visualize);
        visualizeZoneTextOptions(visualize);
    }

    public static void visualizeZones(boolean visualize) {
        if (visualize) {
            if (Objects.isNull(visualizeZones)) {
                visualizeZones = VisualizeNetOptions.Zones.isSelected();
            }
            VisualizeNetOptions.Zones.setSelected(true);
        } else {
            // With nothing saved, off leaves zones selected (TRUE), whereas zone nodes default to
            // hidden below.
            VisualizeNetOptions.Zones.setSelected(Optional.ofNullable(visualizeZones).orElse(Boolean.TRUE));
            visualizeZones =  null;
        }
    }

    public static void visualizeZoneNodes(boolean visualize) {
        if (visualize) {
            if (Objects.isNull(visualizeZoneNodes)) {
                visualizeZoneNodes = TknArt.ZONE.isVisible();
            }
            TknArt.ZONE.setVisible(true);
        } else {
            // With nothing saved, off hides zone nodes (FALSE default); the saved value is then
            // cleared for the next on/off pair.
            TknArt.ZONE.setVisible(Optional.ofNullable(visualizeZoneNodes).orElse(Boolean.FALSE));
            visualizeZoneNodes = null;
        }
    }

    public static void visualizeZoneTextOptions(boolean visualize) {
        ZoneTextOptionsUtil.visualizeZoneTextOptions(visualize);
    }
}
