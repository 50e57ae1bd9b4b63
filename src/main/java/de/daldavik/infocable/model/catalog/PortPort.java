package de.daldavik.infocable.model.catalog;

import java.util.Objects;

/**
 * Pair of ports of one catalog object that are connected through it (transit ports of a
 * {@link PortMatrix}). The pair has no direction.
 */
public class PortPort {

    private final Port port1;
    private final Port port2;

    public PortPort(Port port1, Port port2) {
        this.port1 = port1;
        this.port2 = port2;
    }

    /**
     * Returns the other port of the pair if the given port is one of them, otherwise null.
     */
    public Port getTransitPort(Port port) {
        // A null argument matches a null port of the pair; a pair of one port with itself returns
        // that same port.
        if (Objects.equals(port1, port)) {
            return port2;
        }
        if (Objects.equals(port2, port)) {
            return port1;
        }
        return null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [" + port1 + ", " + port2 + "]";
    }
}
