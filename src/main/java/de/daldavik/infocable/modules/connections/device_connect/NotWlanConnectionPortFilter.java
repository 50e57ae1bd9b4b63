/*
 * Swing row filter that keeps a table row when at least one of its cells holds a PoiPatch whose
 * port has no port type named "WLan"; rows without any PoiPatch cell are dropped. One shared
 * instance is created lazily through a holder class.
 */
package de.daldavik.infocable.modules.connections.device_connect;

import de.daldavik.infocable.model.catalog.Port;
import de.daldavik.infocable.model.catalog.PortType;
import de.daldavik.infocable.modules.connections.patch.model.PoiPatch;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;

import javax.swing.RowFilter;

/**
 * Zeigt alle Ports, die nicht als Wlan-Port gekennzeichnet sind.
 * 
 */
public class NotWlanConnectionPortFilter extends RowFilter {
    
    private NotWlanConnectionPortFilter() {
    }
    
    public static NotWlanConnectionPortFilter getInstance() {
        return WlanConnectionPortFilterHolder.INSTANCE;
    }
    
    private static class WlanConnectionPortFilterHolder {
        
        private static final NotWlanConnectionPortFilter INSTANCE = new NotWlanConnectionPortFilter();
    }
    
    @Override
    public boolean include(Entry entry) {
        // Example: a row with a String cell and a PoiPatch whose port types are only copper
        // passes; if every PoiPatch in the row carries "WLan", the row is hidden.
        return IntStream.range(0, entry.getValueCount()).mapToObj(entry::getValue)
                .anyMatch(this::isWlanPort);
    }
    
    private boolean isWlanPort(final Object value) {
        // Despite the method name, this returns true for patches without the WLan type; null and
        // non-PoiPatch values give false.
        if (Objects.nonNull(value) && value instanceof PoiPatch) {
            final boolean isWlanPort = getPortTypes((PoiPatch) value).stream()
                    .anyMatch(pt -> Objects.equals(pt.getName(), "WLan"));
            return !isWlanPort;
        }
        return false;
    }
    
    private Collection<PortType> getPortTypes(PoiPatch poiPatch) {
        // A null port yields an empty collection, which counts as having no WLan type.
        return Optional.ofNullable(poiPatch.getPoi().getPort()).map((Port p) -> p.getPortTypes()).orElseGet(() -> Collections.EMPTY_LIST);
    }
    
}
