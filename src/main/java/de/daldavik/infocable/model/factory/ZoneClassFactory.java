/*
 * Keeps ZoneClass objects in a list, plus one flag for showing all zone classes. createZoneClass
 * returns the class already stored for zkId, and otherwise creates one with the given name and
 * visibility and appends it. For an existing id the name and visibility arguments are ignored.
 * clear empties the list but leaves the flag as it is.
 */
package de.daldavik.infocable.model.factory;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.infrastructure.zone.ZoneClass;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ZoneClassFactory extends IfcaFactory {

    private final List<ZoneClass> zoneClasses = new ArrayList<>(2);

    public ZoneClassFactory(final IfcaDatabase db) {
        super(db);
    }

    @Override
    protected void clear() {
        this.zoneClasses.clear();
    }

    private boolean visAllZoneClasses;

    public boolean isVisAllZoneClasses() {
        return this.visAllZoneClasses;
    }

    public void setVisAllZoneClasses(final boolean visAllZoneClasses) {
        // Assigns only when the value changes; the result is the same as a plain assignment.
        if (this.visAllZoneClasses != visAllZoneClasses) {
            this.visAllZoneClasses = visAllZoneClasses;
        }
    }

    public ZoneClass createZoneClass(final long zkId, final String zkName, final boolean isVisible) {
        ZoneClass zoneClass = this.getZoneClassById(zkId);
        if (Objects.isNull(zoneClass)) {
            zoneClass = new ZoneClass(zkId, zkName);
            zoneClass.setVisible(isVisible);
            this.zoneClasses.add(zoneClass);
        }
        return zoneClass;
    }

    public ZoneClass getZoneClassById(final long zkId) {
        // Linear scan by id: the first match is returned, or null when there is none.
        return this.getZoneClasses().stream()
                .filter(zoneClass -> zoneClass.getId() == zkId)
                .findFirst().orElse(null);
    }

    public List<ZoneClass> getZoneClasses() {
        return this.zoneClasses;
    }

}
