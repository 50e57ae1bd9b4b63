/*
 * Builds the HTML tooltip for an HtrTr: its name, the two cable entries it joins, the path way
 * length when known, then catalog name, structure text, status block and debug info. The length is
 * the summed section length of the root path way, fetched through the supplier. Errors while
 * fetching it are logged and only drop the length line.
 */
package de.daldavik.infocable.geom.app.view.tooltip;

import de.daldavik.cafm.geom.scene.view.SceneViewConstants;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.pathway.PathWayMethods;
import de.daldavik.infocable.database.methods.instance.pathway.PathWaySectionMethods;
import de.daldavik.infocable.model.instance.pathway.HtrTr;
import de.daldavik.infocable.model.instance.pathway.PathWay;
import de.daldavik.infocable.model.instance.pathway.PathWaySection;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.function.Supplier;

/** Tooltip für HtrTr-Instanzen mit Verbindung und Länge des Leitungswegs.
 */
class HtrTrTooltip extends AbstractTooltip<HtrTr> {

    HtrTrTooltip(Supplier<IfcaDatabase> supplier) {
        super(supplier);
    }

    @Override
    public String getTooltipText(HtrTr htrTr) {
        return "<html>"
                + htrTr.getName() + "<br>"
                + getConnection(htrTr) + "<br>"
                + getHtrTrLengthMeter(htrTr)
                + htrTr.getCatalogObject().getName() + LINE_BREAK
                + getStructureText(htrTr.getCatalogObject().getStructure()) + LINE_BREAK
                + getStatusText(htrTr)
                + InstanceTooltip.getDebugInfo(htrTr, debug)
                + "</html>";
    }

    private String getConnection(HtrTr htrTr) {
        // Example: entries A and B give "A&nbsp;&harr;&nbsp;B", the two names around a double
        // arrow.
        return String.format("%s&nbsp;&harr;&nbsp;%s",
                htrTr.getCableEntry1().getName(),
                htrTr.getCableEntry2().getName());

    }

    private String getHtrTrLengthMeter(HtrTr htrTr) {
        try {
            final double pathWayLengthMeter = getPathWayLengthMeter(htrTr);
            // A total of zero, as when no root path way exists, hides the line. A positive one
            // carries its own break, e.g. 4.0 gives "4.00m<br>".
            return pathWayLengthMeter > 0 ? String.format("%.2fm", pathWayLengthMeter) + "<br>" : "";
        } catch (SQLException | RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
        return "";
    }

    private double getPathWayLengthMeter(HtrTr htrTr) throws SQLException {
        return getPathWaySections(htrTr).stream()
                .mapToDouble(PathWaySection::getLengthMM)
                .sum() * SceneViewConstants.SCALE_MILLI_TO_METER;
    }

    private Collection<PathWaySection> getPathWaySections(HtrTr htrTr) throws SQLException {
        final PathWay rootPathWay = getRootPathWay(htrTr);
        // Without a root path way there are no sections, so the summed length is zero.
        if (Objects.nonNull(rootPathWay)) {
            final PathWaySectionMethods pathWaySectionMethods
                    = PathWaySectionMethods.getInstance(databaseSupplier.get());
            return pathWaySectionMethods.getPathWaySections(rootPathWay);
        }
        return Collections.emptyList();
    }

    private PathWay getRootPathWay(HtrTr htrTr) throws SQLException {
        final PathWayMethods pathWayMethods = PathWayMethods.getInstance(databaseSupplier.get());
        return pathWayMethods.getRootPathWay(htrTr);
    }

}
