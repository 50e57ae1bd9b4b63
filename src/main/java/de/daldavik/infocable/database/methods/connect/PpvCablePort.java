/*
 * Collects, for one cable port instance, the Ppv connections it takes part in, storing for each
 * Ppv its port number and a pair of port type and protocol. Entries can only be added from within
 * the package. Lookups for an unknown Ppv return an empty Optional or null.
 */
package de.daldavik.infocable.database.methods.connect;

import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.model.catalog.Protocol;
import de.daldavik.infocable.model.connect.Ppv;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class PpvCablePort {
    private final PortInstance cablePortInstance;
    private final Map<Ppv, Map.Entry<PortType, Protocol>> ppvMap = new HashMap<>(2);
    private final Map<Ppv, PpvPortNumber> portNumberMap = new HashMap<>(2);

    PpvCablePort(PortInstance cablePort) {
        this.cablePortInstance = cablePort;
    }

    /**
     * Adding the same Ppv again replaces its earlier number, type and protocol.
     */
    void add(Ppv ppv, PpvPortNumber portNumber, PortType pt, Protocol pr) {
        ppvMap.put(ppv, new AbstractMap.SimpleEntry<>(pt, pr));
        portNumberMap.put(ppv, portNumber);
    }

    public PortInstance getCablePortInstance() {
        return cablePortInstance;
    }

    public Collection<Ppv> getPpvs() {
        return ppvMap.keySet();
    }

    public PpvPortNumber getPpvPortNumber(Ppv ppv) {
        return portNumberMap.get(ppv);
    }

    /**
     * Empty both for an unknown Ppv and for one stored with a null type.
     */
    public Optional<PortType> getPortType(Ppv ppv) {
        return Optional.ofNullable(ppvMap.get(ppv)).map(Map.Entry::getKey);
    }

    public Collection<PortType> getPpvPortTypes() {
        return getTs(Map.Entry::getKey);
    }

    public Optional<Protocol> getProtocol(Ppv ppv) {
        return Optional.ofNullable(ppvMap.get(ppv)).map(Map.Entry::getValue);
    }

    public Collection<Protocol> getPpvProtocols() {
        return getTs(Map.Entry::getValue);
    }

    /**
     * Drops null values and merges duplicates; the order follows the HashMap and so is not fixed.
     */
    private <T> Collection<T> getTs(Function<Map.Entry<PortType, Protocol>, T> getT) {
        return ppvMap.values().stream().map(getT::apply).filter(Objects::nonNull).distinct().collect(Collectors.toList());
    }
}
