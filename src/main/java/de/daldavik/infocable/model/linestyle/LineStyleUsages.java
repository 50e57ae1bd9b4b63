/*
 * Pairs a LineStyle with a type string and collects the catalog objects and zone types that use
 * it. Both usage collections start as null and are only created by their getters, as small
 * ArrayLists, on first access, so callers add entries through the returned collection rather than
 * through setters.
 */
package de.daldavik.infocable.model.linestyle;

import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.model.catalog.CatalogObject;
import de.daldavik.infocable.model.infrastructure.zone.ZoneType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

public class LineStyleUsages {

    private final LineStyle lineStyle;
    private final String lineStyleType;
    private Collection<CatalogObject> pathwayUsage;
    private Collection<ZoneType> zoneTypeUsage;

    public LineStyleUsages(LineStyle lineStyle, String type) {
        this.lineStyle = lineStyle;
        this.lineStyleType = type;
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    public String getLineStyleType() {
        return lineStyleType;
    }
    
    /**
     * Returns the same mutable list on every later call; if no caller ever asks, the field stays
     * null.
     */
    public Collection<CatalogObject> getPathwayUsage() {
        if (Objects.isNull(pathwayUsage)) {
            pathwayUsage = new ArrayList<>(2);
        }
        return pathwayUsage;
    }

    public Collection<ZoneType> getZoneTypeUsage() {
        if (Objects.isNull(zoneTypeUsage)) {
            zoneTypeUsage = new ArrayList<>(2);
        }
        return zoneTypeUsage;
    }
    
}
