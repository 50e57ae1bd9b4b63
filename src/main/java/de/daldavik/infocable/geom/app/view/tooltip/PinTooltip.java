package de.daldavik.infocable.geom.app.view.tooltip;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.catalog.Pin;
import de.daldavik.infocable.model.catalog.PinType;
import de.daldavik.infocable.ui.util.text.IfcaModelSupport;

import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Tooltip für Pins: Name, Seite, Katalogobjekt und die Pintypen.
 */
class PinTooltip extends AbstractTooltip<Pin> {

    PinTooltip(Supplier<IfcaDatabase> supplier) {
        super(supplier);
    }

    @Override
    public String getTooltipText(Pin pin) {
        // Nothing here is caught. Apart from the location, an exception reaches the caller.
        return HTML_START
                + pin.getName() + LINE_BREAK
                + getLocation(pin)
                + (Objects.nonNull(pin.getParent()) ? pin.getParent().getName() + LINE_BREAK : "")
                + getPinTypes(pin)
                + InstanceTooltip.getDebugInfo(pin, debug)
                + HTML_END;
    }

    private String getLocation(Pin pin) {
        if (Objects.isNull(pin.getLocation())) {
            return "";
        }
        try {
            return IfcaModelSupport.getLocation(pin.getLocation()) + LINE_BREAK;
        } catch (IllegalArgumentException ex) {
            // only front and back have a text
            return "";
        }
    }

    /**
     * The names of the pin types of a loaded pin, separated by commas; "" while none are loaded.
     */
    private String getPinTypes(Pin pin) {
        // isPinTypesAdded is checked first, so the list is read only once types were added. Null
        // names are skipped; if all of them are null, only the line break remains.
        if (!pin.isPinTypesAdded() || pin.getPinTypes().isEmpty()) {
            return "";
        }
        return pin.getPinTypes().stream().map(PinType::getName).filter(Objects::nonNull)
                .collect(Collectors.joining(", ")) + LINE_BREAK;
    }
}
