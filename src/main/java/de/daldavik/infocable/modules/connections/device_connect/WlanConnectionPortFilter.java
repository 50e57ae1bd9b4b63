/*
 * Swing row filter that keeps a table row when at least one cell holds a PoiPatch whose port
 * carries a port type named exactly "WLan", compared case-sensitively. The single instance comes
 * from a lazily loaded holder class and is shared by all callers.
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
 * Zeigt alle WLAN-Ports.
 *
 */
public class WlanConnectionPortFilter extends RowFilter {

  private WlanConnectionPortFilter() {
  }

  public static WlanConnectionPortFilter getInstance() {
    return WlanConnectionPortFilterHolder.INSTANCE;
  }

  private static class WlanConnectionPortFilterHolder {

    private static final WlanConnectionPortFilter INSTANCE = new WlanConnectionPortFilter();
  }

  @Override
  public boolean include(Entry entry) {
    return IntStream.range(0, entry.getValueCount()).mapToObj(entry::getValue)
            .anyMatch(this::isWlanPort);
  }

  private boolean isWlanPort(final Object value) {
    if (Objects.nonNull(value) && value instanceof PoiPatch) {
      // Null values, non-PoiPatch values and ports without types never match.
      return getPortTypes((PoiPatch) value).stream()
              .anyMatch(pt -> Objects.equals(pt.getName(), "WLan"));
    }
    return false;
  }

  private Collection<PortType> getPortTypes(PoiPatch poiPatch) {
    // A patch whose port is null is treated as having no port types.
    return Optional.ofNullable(poiPatch.getPoi().getPort()).map((Port p) -> p.getPortTypes()).orElseGet(() -> Collections.EMPTY_LIST);
  }

}
