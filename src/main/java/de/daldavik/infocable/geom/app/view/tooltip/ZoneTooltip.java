/*
 * Builds the HTML tooltip text for a zone by joining its parts in a fixed order: name with alias,
 * zone type, area, locality, description, status and debug info. Each optional part brings its own
 * trailing line break, so a missing part leaves no empty line. Any runtime failure while reading
 * the zone is logged, and an empty text is returned.
 */
package de.daldavik.infocable.geom.app.view.tooltip;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Tooltip für Zonen: Name und Kurzname, Zonentyp, Fläche, Standort, Beschreibung und Status.
 */
class ZoneTooltip extends AbstractTooltip<Zone> {

    ZoneTooltip(Supplier<IfcaDatabase> supplier) {
        super(supplier);
    }

    @Override
    public String getTooltipText(Zone zone) {
        try {
            // The alias is appended only when it is not blank. For example, name "Z1" with alias
            // "Lab" gives "Z1&nbsp;(Lab)". The locality uses its converted text and falls back to
            // its name.
            return HTML_START
                    + zone.getName()
                    + Optional.ofNullable(zone.getAlias()).filter(alias -> !alias.isBlank())
                            .map(alias -> "&nbsp;(" + alias + ")").orElse("")
                    + LINE_BREAK
                    + Optional.ofNullable(zone.getZoneType()).flatMap(IfcaStringConverter::getText)
                            .map(type -> type + LINE_BREAK).orElse("")
                    + getArea(zone)
                    + (Objects.nonNull(zone.getLocality())
                            ? IfcaStringConverter.getText(zone.getLocality()).orElseGet(zone.getLocality()::getName) + LINE_BREAK
                            : "")
                    + getDescription(zone.getDescription())
                    + getStatusText(zone)
                    + InstanceTooltip.getDebugInfo(zone, debug)
                    + HTML_END;
        } catch (RuntimeException ex) {
            // The method then falls through to the empty text, so a partly built tooltip is never
            // shown.
            OdErrorLogger.logThrowable(ex);
        }
        return "";
    }

    /**
     * The area of the outline in square metres, negative for a minus zone, e.g. "24.50 m²";
     * "" without outline.
     */
    private String getArea(Zone zone) {
        final double areaM2 = zone.getZoneAreaM2();
        // Zero or a negative area gives no line. An area of 24.5 becomes "24.50&nbsp;m&sup2;", or
        // "-24.50&nbsp;m&sup2;" for a minus zone. The decimal separator follows the default locale
        // of String.format.
        if (areaM2 <= 0) {
            return "";
        }
        return String.format("%.2f&nbsp;m&sup2;", zone.isMinusZone() ? -areaM2 : areaM2) + LINE_BREAK;
    }

    private String getDescription(String description) {
        // A null or whitespace-only description gives "". A trimmed text longer than
        // MAX_DESCRIPTION keeps its first MAX_DESCRIPTION characters plus an ellipsis entity.
        return Optional.ofNullable(description)
                .map(String::trim)
                .filter(text -> !text.isEmpty())
                .map(text -> text.length() > MAX_DESCRIPTION ? text.substring(0, MAX_DESCRIPTION) + "&hellip;" : text)
                .map(text -> text + LINE_BREAK)
                .orElse("");
    }
}
