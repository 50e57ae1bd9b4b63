/*
 * Holds ZoneType objects in a list and returns one instance per zotId. createZoneType looks the id
 * up first and constructs and appends a new type only when there is no match; otherwise its
 * arguments are ignored. Lookups scan the list linearly: the first match wins, and null is
 * returned when there is none.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.infrastructure.zone.ZoneClass;
import de.daldavik.infocable.model.infrastructure.zone.ZoneType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ZoneTypeFactory extends IfcaFactory {

    public ZoneTypeFactory(final IfcaDatabase db) {
        super(db);
    }

    @Override
    protected void clear() {
        this.zoneTypes.clear();
    }

    private final List<ZoneType> zoneTypes = new ArrayList<>(2);

    public ZoneType createZoneType(
            final long zotId, final String zotTypname, final String symbol, final ZoneClass zoneClass, final int zotOrder,
            final long styId) {
        ZoneType zoneType = this.getZoneTypeById(zotId);
        if (Objects.isNull(zoneType)) {
            // The constructor takes its arguments in a different order from this method: styId
            // comes before zoneClass and zotOrder.
            zoneType = new ZoneType(zotId, zotTypname, symbol, styId, zoneClass, zotOrder);
            this.getZoneTypes().add(zoneType);
        }
        return zoneType;
    }

    public ZoneType getZoneTypeById(final long zotId) {
        return this.getZoneTypes().stream()
                .filter(zoneType -> zoneType.getZotId() == zotId)
                .findFirst().orElse(null);
    }

    public List<ZoneType> getZoneTypes() {
        return this.zoneTypes;
    }
}
