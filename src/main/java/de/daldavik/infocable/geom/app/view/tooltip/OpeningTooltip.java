/*
 * Builds the HTML tooltip of an opening line by line: name, the two connected nodes, the dimension
 * in millimetres, the catalogue object and its structure, description, status and debug info. The
 * connection, dimension and description parts collapse to "" when their data is missing, so no
 * empty line is left. The catalogue object is read without a null check, so it must be present.
 * The description and debug parts reuse the static helpers of InstanceTooltip.
 */
package de.daldavik.infocable.geom.app.view.tooltip;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.instance.opening.Opening;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.ui.util.text.IfcaStringConverter;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.awt.geom.Dimension2D;
import java.util.Objects;
import java.util.function.Supplier;

/**
 * Tooltip für Öffnungen: Name, die verbundenen Knoten, Abmessung, Katalogobjekt und Status.
 */
class OpeningTooltip extends AbstractTooltip<Opening> {

    OpeningTooltip(Supplier<IfcaDatabase> supplier) {
        super(supplier);
    }

    @Override
    public String getTooltipText(Opening opening) {
        try {
            return HTML_START
                    + opening.getName() + LINE_BREAK
                    + getConnection(opening)
                    + getDimension(opening.getDimensionMM())
                    + opening.getCatalogObject().getName() + LINE_BREAK
                    + getStructureText(opening.getCatalogObject().getStructure()) + LINE_BREAK
                    + InstanceTooltip.getDescription(opening)
                    + getStatusText(opening)
                    + InstanceTooltip.getDebugInfo(opening, debug)
                    + HTML_END;
        } catch (RuntimeException ex) {
            // A runtime error while reading the opening is logged, and the tooltip falls back to
            // the empty string below. The view never gets a half-built HTML text.
            OdErrorLogger.logThrowable(ex);
        }
        return "";
    }

    /**
     * Both nodes joined by a double arrow; "" while one of them is missing.
     */
    private String getConnection(Opening opening) {
        final Tkn tkn1 = opening.getTkn1();
        final Tkn tkn2 = opening.getTkn2();
        if (Objects.isNull(tkn1) || Objects.isNull(tkn2)) {
            return "";
        }
        // Example: nodes with the texts "K1" and "K2" give "K1&nbsp;&harr;&nbsp;K2" followed by a
        // line break.
        return String.format("%s&nbsp;&harr;&nbsp;%s", getTknText(tkn1), getTknText(tkn2)) + LINE_BREAK;
    }

    private String getTknText(Tkn tkn) {
        return IfcaStringConverter.getText(tkn).orElseGet(tkn::getName);
    }

    /**
     * Width by height in millimetres, e.g. "800 x 2000 mm"; "" without dimension.
     */
    private String getDimension(Dimension2D dimensionMM) {
        if (Objects.isNull(dimensionMM)) {
            return "";
        }
        // %.0f rounds each side to whole millimetres, e.g. 800.4 by 1999.6 gives
        // "800&nbsp;x&nbsp;2000&nbsp;mm".
        return String.format("%.0f&nbsp;x&nbsp;%.0f&nbsp;mm", dimensionMM.getWidth(), dimensionMM.getHeight()) + LINE_BREAK;
    }
}
