/*
 * Builds the HTML tooltip of a path node: its converted text or name, the property point name when
 * not blank, one line per location, status and debug info. Each location is resolved through
 * InfraStructureMethods on the supplied database, which may throw SQLException. SQL and runtime
 * errors alike are logged and give an empty tooltip.
 */
package de.daldavik.infocable.geom.app.view.tooltip;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.infrastructure.InfraStructureMethods;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.instance.tkn.TknLocation;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * Tooltip für Trassenknoten: Name mit Knotenart, Name des Eigenschaftspunkts, die Standorte des
 * Knotens (Etage oder Liegenschaft) und der Status.
 */
class TknTooltip extends AbstractTooltip<Tkn> {

    TknTooltip(Supplier<IfcaDatabase> supplier) {
        super(supplier);
    }

    @Override
    public String getTooltipText(Tkn tkn) {
        try {
            return HTML_START
                    + IfcaStringConverter.getText(tkn).orElseGet(tkn::getName) + LINE_BREAK
                    + Optional.ofNullable(tkn.getPropertyPointName()).filter(name -> !name.isBlank())
                            .map(name -> name + LINE_BREAK).orElse("")
                    + getLocations(tkn)
                    + getStatusText(tkn)
                    + InstanceTooltip.getDebugInfo(tkn, debug)
                    + HTML_END;
        } catch (SQLException | RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
        return "";
    }

    /**
     * One line per location with a known name; the floor wins over the area, as in the
     * warehouse lists.
     */
    private String getLocations(Tkn tkn) throws SQLException {
        final StringBuilder locations = new StringBuilder();
        // Locations whose text cannot be resolved are skipped, so no empty lines appear.
        for (TknLocation tknLocation : tkn.getTknLocations()) {
            final String text = getLocationText(tknLocation);
            if (Objects.nonNull(text)) {
                locations.append(text).append(LINE_BREAK);
            }
        }
        return locations.toString();
    }

    private String getLocationText(TknLocation tknLocation) throws SQLException {
        // The supplier is read on each call, so the database it currently returns is used.
        final InfraStructureMethods infraStructureMethods = InfraStructureMethods.getInstance(databaseSupplier.get());
        // Only positive ids are looked up, and when both are positive the floor id wins. E.g.
        // etgId 5 with cpfId 2 queries only floor 5.
        if (tknLocation.getEtgId() > 0) {
            return Optional.ofNullable(infraStructureMethods.getFloor(tknLocation.getEtgId()))
                    .flatMap(IfcaStringConverter::getText).orElse(null);
        } else if (tknLocation.getCpfId() > 0) {
            return Optional.ofNullable(infraStructureMethods.getArea(tknLocation.getCpfId()))
                    .flatMap(IfcaStringConverter::getText).orElse(null);
        }
        // When neither id is positive, the location adds no line.
        return null;
    }
}
