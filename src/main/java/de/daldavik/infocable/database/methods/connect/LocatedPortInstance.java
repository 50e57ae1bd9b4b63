/*
 * Holds a port instance together with the instance passed in as its root, plus an optional port
 * type that starts empty and, when set, limits which of the port's installations are used to place
 * it.
 */
package de.daldavik.infocable.database.methods.connect;

import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.util.Optional;

public class LocatedPortInstance {
    private final PortInstance portInstance;
    private final Instance rootInstance;
    private Optional<PortType> portType = Optional.empty();

    public LocatedPortInstance(PortInstance poi, Instance portRootInstance) {
        this.portInstance = poi;
        this.rootInstance = portRootInstance;
    }

    public PortInstance getPortInstance() {
        return portInstance;
    }

    public Instance getRootInstance() {
        return rootInstance;
    }

    public Optional<PortType> getPortType() {
        return portType;
    }

    /**
     * A null argument resets the type to empty rather than storing null.
     */
    public void setPortType(PortType type) {
        portType = Optional.ofNullable(type);
    }
}
