/*
 * Builds the HTML tooltip of a path way: name, start and end node, length in metres, catalogue
 * object with structure, description, status and debug info. The connection and length lines drop
 * out when their data is missing or not positive, while the catalogue object must be present. Any
 * runtime error is logged and gives an empty tooltip.
 */
package de.daldavik.infocable.geom.app.view.tooltip;

import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.util.Objects;
import java.util.function.Supplier;

/**
 * Tooltip für Trassen: Name, Start- und Endknoten, Länge, Katalogobjekt und Status.
 */
class PathWayTooltip extends AbstractTooltip<PathWay> {

    PathWayTooltip(Supplier<IfcaDatabase> supplier) {
        super(supplier);
    }

    @Override
    public String getTooltipText(PathWay pathWay) {
        try {
            return HTML_START
                    + pathWay.getName() + LINE_BREAK
                    + getConnection(pathWay)
                    + getLengthMeter(pathWay)
                    + pathWay.getCatalogObject().getName() + LINE_BREAK
                    + getStructureText(pathWay.getCatalogObject().getStructure()) + LINE_BREAK
                    + InstanceTooltip.getDescription(pathWay)
                    + getStatusText(pathWay)
                    + InstanceTooltip.getDebugInfo(pathWay, debug)
                    + HTML_END;
        } catch (RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
        return "";
    }

    private String getConnection(PathWay pathWay) {
        final Tkn startTkn = pathWay.getStartTkn();
        final Tkn endTkn = pathWay.getEndTkn();
        if (Objects.isNull(startTkn) || Objects.isNull(endTkn)) {
            return "";
        }
        // Start and end are joined in that order with a double arrow. Each node shows its
        // converted text, or its name when the converter has none.
        return String.format("%s&nbsp;&harr;&nbsp;%s",
                IfcaStringConverter.getText(startTkn).orElseGet(startTkn::getName),
                IfcaStringConverter.getText(endTkn).orElseGet(endTkn::getName)) + LINE_BREAK;
    }

    /**
     * The length of the loaded sections in metres, e.g. "12.50m"; "" while it is 0.
     */
    private String getLengthMeter(PathWay pathWay) {
        // Millimetres are scaled by the view constant, and a result of 0 or less hides the line.
        // %.2f rounds to two decimals in the default locale, so the separator may be a comma.
        final double lengthMeter = pathWay.getLengthMM() * SceneViewConstants.SCALE_MILLI_TO_METER;
        return lengthMeter > 0 ? String.format("%.2fm", lengthMeter) + LINE_BREAK : "";
    }
}
