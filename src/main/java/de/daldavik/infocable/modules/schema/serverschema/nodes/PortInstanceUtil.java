package de.daldavik.infocable.modules.schema.serverschema.nodes;

import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.model.records.PortOccupy;

import java.util.Objects;

/**
 * Occupancy of port instances as the schemes show it.
 */
public class PortInstanceUtil {

    private PortInstanceUtil() {
    }

    /**
     * A port without occupancy or with FREE_FREE is free. A FRONT port still counts as free when
     * only its back side is connected (FREE_CONN), a BACK port when only its front side is
     * (CONN_FREE); every other occupancy occupies the port.
     */
    public static boolean isOccupied(PortInstance portInstance) {
        // The port instance must not be null; its occupancy may be.
        PortOccupy portOccupy = portInstance.getPortOccupy();
        if (Objects.isNull(portOccupy) || portOccupy == PortOccupy.FREE_FREE) {
            return false;
        }
        // Without a location the side cannot be told, so any occupancy except FREE_FREE counts.
        if (Objects.isNull(portInstance.getLocation())) {
            return true;
        }
        switch (portInstance.getLocation()) {
            case FRONT:
                return portOccupy != PortOccupy.FREE_CONN;
            case BACK:
                return portOccupy != PortOccupy.CONN_FREE;
            // Locations other than FRONT and BACK get no half-free exception.
            default:
                return true;
        }
    }
}
