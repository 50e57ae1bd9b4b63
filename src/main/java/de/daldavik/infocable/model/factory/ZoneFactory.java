/*
 * Caches Zone objects by id, together with the line styles used to draw them. A zone is created on
 * either an Area or a Floor: createZone picks the variant from the runtime type of the locality,
 * and both variants are get-or-create, setting the line style only on a newly built zone. Line
 * styles are held in two maps, one keyed by style id and a deprecated one keyed by symbol text.
 * Each map is created lazily through its getter, so reads never see a null map, and clear empties
 * whichever maps exist.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.cafm.geom.scene.properties.LineStyle;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.infrastructure.Area;
import de.daldavik.infocable.model.infrastructure.Floor;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.infrastructure.zone.Raumnutzungsart;
import de.daldavik.infocable.model.infrastructure.zone.Zone;
import de.daldavik.infocable.model.infrastructure.zone.ZoneType;
import de.daldavik.infocable.model.instance.tkn.Tkn;
import de.daldavik.infocable.model.records.ZonAttr;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

public class ZoneFactory extends IfcaFactory {

    public ZoneFactory(final IfcaDatabase db) {
        super(db);
    }

    @Override
    protected void clear() {
        super.clear();
        // Map<Long, Zone>
        // Map<Long, LineStyle>
        // @Deprecated -> Map<String, LineStyle>
        Stream.of(this.zones, this.zoneLineStyleIds, this.zoneLineStyles)
                .filter(Objects::nonNull)
                .forEach(Map::clear);
    }


    public Zone createZone(final long id, final Locality locality,
                           final String name, final String description, final String externalKey,
                           final ZonAttr zonAttr, final ZoneType zoneType, final Raumnutzungsart rna,
                           final LineStyle lineStyle) {
        // Area is tested before Floor; any other locality type, or null, falls through to the null
        // return without creating anything.
        if (locality instanceof Area) {
            return createAreaZone(id, (Area) locality, name, description,
                    externalKey, zonAttr, zoneType, rna, lineStyle);
        }
        if (locality instanceof Floor) {
            return createFloorZone(id, (Floor) locality, name, description,
                    externalKey, zonAttr, zoneType, rna, lineStyle);
        }
        return null;
    }

    public Zone createFloorZone(final long id, final Floor floor,
                                final String name, final String description, final String externalKey,
                                final ZonAttr zonAttr, final ZoneType zoneType, final Raumnutzungsart raumnutzungsart,
                                final LineStyle lineStyle) {
        Zone zone = this.getZone(id);
        // An existing zone is returned as is; its locality, attributes and line style are not
        // updated.
        if (zone == null) {
            zone = new Zone(id, floor, name, description, externalKey,
                    zonAttr, zoneType, raumnutzungsart);
            zone.setLineStyle(lineStyle);
            this.addZone(zone);
        }
        return zone;
    }

    public Zone createAreaZone(final long id, final Area area,
                               final String name, final String description, final String externalKey,
                               final ZonAttr zonAttr, final ZoneType zoneType, final Raumnutzungsart raumnutzungsart,
                               final LineStyle lineStyle) {
        Zone zone = this.getZone(id);
        // Same get-or-create as createFloorZone on the shared id map, so an id already used by a
        // floor zone returns that floor zone.
        if (zone == null) {
            zone = new Zone(id, area, name, description, externalKey,
                    zonAttr, zoneType, raumnutzungsart);
            zone.setLineStyle(lineStyle);
            this.addZone(zone);
        }
        return zone;
    }

    public Zone getZone(final long id) {
        return this.getZones().get(id);
    }

    public void addZone(final Zone zone) {
        this.getZones().put(zone.getId(), zone);
    }

    public Zone removeZone(final long id) {
        return this.getZones().remove(id);
    }

    public Zone getZoneByTkn(final Tkn tkn) {
        // Linear scan over the map values, returning null when none matches. HashMap iteration
        // order is unspecified, so when several zones contain the Tkn, which one is returned is
        // not fixed.
        return this.getZones().values().stream()
                .filter(zone -> zone.contains(tkn))
                .findFirst().orElse(null);
    }

    private Map<Long, Zone> zones;

    public Map<Long, Zone> getZones() {
        // Lazy creation means getZone, addZone and removeZone never see a null map; the returned
        // map is the live cache.
        if (Objects.isNull(this.zones)) {
            this.zones = new HashMap<>(2);
        }
        return this.zones;
    }

    public LineStyle getZoneLineStyle(final long styId) {
        return this.getZoneLineStyleIds().get(styId);
    }

    /**
     * @deprecated STY_ID wird stattdessen gelesen
     */
    @Deprecated
    public LineStyle getZoneLineStyleNoStyId(final String symbol) {
        LineStyle zoneLineStyle = this.getZoneLineStylesNoStyId().get(symbol);
        // When nothing is stored under the symbol and the symbol lacks the ".dg" suffix, the
        // lookup retries with the suffix appended. Example: "wall" misses, then "wall.dg" is
        // tried, while "wall.dg" is looked up only once.
        if ((zoneLineStyle == null) && !symbol.endsWith(".dg")) {
            zoneLineStyle = this.getZoneLineStylesNoStyId().get(symbol + ".dg");
        }
        return zoneLineStyle;
    }

    public void putZoneLineStyle(final LineStyle zoneLineStyle) {
        final long sty_id = zoneLineStyle.getId();
        final String symbol = zoneLineStyle.getSymbol();
        // Styles without a symbol are not stored even though the key is the numeric id, so
        // getZoneLineStyle cannot find such a style.
        if (symbol != null && symbol.length() > 0) {
            this.getZoneLineStyleIds().put(sty_id, zoneLineStyle);
        }
    }

    /**
     * @deprecated STY_ID wird stattdessen gelesen
     */
    @Deprecated
    public void putZoneLineStyleNoStyId(final LineStyle zoneLineStyle) {
        final String symbol = zoneLineStyle.getSymbol();
        // Same symbol guard as putZoneLineStyle; here the symbol is also the key.
        if (symbol != null && symbol.length() > 0) {
            this.getZoneLineStylesNoStyId().put(zoneLineStyle.getSymbol(), zoneLineStyle);
        }
    }

    public LineStyle removeZoneLineStyle(final long styId) {
        return this.getZoneLineStyleIds().remove(styId);
    }

    /**
     * @deprecated STY_ID wird stattdessen gelesen
     */
    @Deprecated
    public LineStyle removeZoneLineStyleNoStyId(final String symbol) {
        return this.getZoneLineStylesNoStyId().remove(symbol);
    }

    /**
     * Keyed by LineStyle id and filled only by putZoneLineStyle.
     */
    private Map<Long, LineStyle> zoneLineStyleIds;

    private Map<Long, LineStyle> getZoneLineStyleIds() {
        if (Objects.isNull(this.zoneLineStyleIds)) {
            this.zoneLineStyleIds = new HashMap<>(2);
        }
        return this.zoneLineStyleIds;
    }

    /**
     * @deprecated STY_ID wird stattdessen gelesen
     */
    @Deprecated
    private Map<String, LineStyle> zoneLineStyles;

    @Deprecated
    private Map<String, LineStyle> getZoneLineStylesNoStyId() {
        if (Objects.isNull(this.zoneLineStyles)) {
            this.zoneLineStyles = new HashMap<>(2);
        }
        return this.zoneLineStyles;
    }

}
