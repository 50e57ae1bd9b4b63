/*
 * Collects port-to-port pairs for one catalog object and answers which ports a given port transits
 * to. It does so by asking each pair for its transit port and dropping pairs that yield null.
 */
package de.daldavik.infocable.model.catalog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.stream.Collectors;

public class PortMatrix {
    private final CatalogObject catalogObject; // parent element

    private Collection<PortPort> portPorts;

    
    public PortMatrix(CatalogObject catalogObject) {
        this.catalogObject = catalogObject;
    }


    public CatalogObject getCatalogObject() {
        return catalogObject;
    }


    public void addPortPort(Port port1, Port port2) {
        addPortPort(new PortPort(port1, port2));
    }
    
    
    public void addPortPort(PortPort portPort) {
        if (Objects.isNull(portPorts)) {
            portPorts = new ArrayList<>(2);
        }
        // Pairs are appended without a duplicate check, so a pair added twice is listed twice and
        // can make getTransitPorts report its port twice.
        portPorts.add(portPort);
    }
    
    
    public boolean isPortPortsAdded() {
        return Objects.nonNull(portPorts);
    }


    public Collection<PortPort> getPortPorts() {
        if (!isPortPortsAdded()) {
            return Collections.emptyList();
        }
        
        // Returns a new ArrayList copy that callers may change without affecting the matrix; the
        // empty case returns an immutable list instead.
        return portPorts.stream().collect(Collectors.toCollection(ArrayList::new));
    }
    
    
    public Collection<Port> getTransitPorts(Port port) {
        return getPortPorts().stream()
                .map((pp)->pp.getTransitPort(port))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }
    
    
    
}
