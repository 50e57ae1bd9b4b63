/*
 * Builds the HTML tooltip of a port instance: name, the parent device with its catalogue object,
 * the catalogue port with its side, the logical and physical address rows, the symbol name in
 * italics, status and debug info. Each optional part returns "" when its data is null, blank or
 * has no text, so only present lines appear. A runtime error anywhere is logged and the tooltip
 * becomes "". The symbol name is fixed per tooltip object when it is constructed.
 */
package de.daldavik.infocable.geom.app.view.tooltip;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.instance.Instance;
import de.daldavik.infocable.model.instance.port.PortInstance;
import de.daldavik.infocable.ui.util.text.IfcaModelSupport;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Tooltip für Portinstanzen: Name, Gerät, Port, Seite, logische und physische Adresse, Symbol und
 * Status.
 */
class PortInstanceTooltip extends AbstractTooltip<PortInstance> {

    /**
     * Symbol shown for this port instance; null or blank suppresses the italic line.
     */
    private final String symbolName;

    PortInstanceTooltip(Supplier<IfcaDatabase> supplier, String symbolName) {
        super(supplier);
        this.symbolName = symbolName;
    }

    @Override
    public String getTooltipText(PortInstance portInstance) {
        try {
            return HTML_START
                    + portInstance.getName() + LINE_BREAK
                    + getParentText(portInstance.getParentInstance())
                    + getPortText(portInstance)
                    + getRow(IfcaModelSupport.PoiLogAd, portInstance.getLogicalAddress())
                    + getRow(IfcaModelSupport.PoiPhysAd, portInstance.getPhysicalAddress())
                    + Optional.ofNullable(symbolName).filter(name -> !name.isBlank())
                            .map(name -> "<i>" + name + "</i>" + LINE_BREAK).orElse("")
                    + getStatusText(portInstance)
                    + InstanceTooltip.getDebugInfo(portInstance, debug)
                    + HTML_END;
        } catch (RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
        return "";
    }

    private String getParentText(Instance parent) {
        if (Objects.isNull(parent)) {
            return "";
        }
        // E.g. parent "SW-01" with catalogue object "X" gives "SW-01 (X)". Without a catalogue
        // object only the name is shown.
        return parent.getName()
                + Optional.ofNullable(parent.getCatalogObject()).map(co -> " (" + co.getName() + ")").orElse("")
                + LINE_BREAK;
    }

    /**
     * The port of the catalogue and the side it is on, e.g. "RJ45 (front)".
     */
    private String getPortText(PortInstance portInstance) {
        final String portName = Optional.ofNullable(portInstance.getPort()).map(port -> port.getName()).orElse(null);
        String location = null;
        if (Objects.nonNull(portInstance.getLocation())) {
            try {
                // Locations without a text throw IllegalArgumentException. The catch leaves
                // location null, so the port name is shown alone.
                location = IfcaModelSupport.getLocation(portInstance.getLocation());
            } catch (IllegalArgumentException ex) {
                // only front and back have a text
            }
        }
        if (Objects.isNull(portName) && Objects.isNull(location)) {
            return "";
        }
        // The cases in order: neither value gives "", only a side gives the side alone, and a port
        // name gets the side in parentheses when it is known.
        if (Objects.isNull(portName)) {
            return location + LINE_BREAK;
        }
        return portName + (Objects.nonNull(location) ? " (" + location + ")" : "") + LINE_BREAK;
    }

    /**
     * A labelled row; "" when the value is empty.
     */
    private String getRow(IfcaModelSupport label, String value) {
        // The value is trimmed before the empty test, so an address of only whitespace shows no
        // row. The label is printed through its toString.
        return Optional.ofNullable(value).map(String::trim).filter(v -> !v.isEmpty())
                .map(v -> label + ":&nbsp;<b>" + v + "</b>" + LINE_BREAK).orElse("");
    }
}
