/*
 * Presents a `CatalogObject` as a `Sensor`: the id is read from the wrapped object, while
 * quantities live in this adapter's own list.
 */
package de.daldavik.infocable.model.catalog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class SensorAdapter implements Sensor {

    private final CatalogObject catalogObject;
    private final List<SensorQuantity> sensorQuantities;

    public SensorAdapter(CatalogObject catalogObject) {
        this.sensorQuantities = new ArrayList<>(2);
        this.catalogObject = Objects.requireNonNull(catalogObject);
    }

    @Override
    public long getId() {
        return catalogObject.getId();
    }

    @Override
    public void addSensorQuantity(SensorQuantity sensorQuantity) {
        // Locking on the list makes the contains-then-add check atomic between concurrent callers,
        // so two threads cannot both add the same quantity (equal by id).
        synchronized (sensorQuantities) {
            if (!sensorQuantities.contains(sensorQuantity)) {
                sensorQuantities.add(sensorQuantity);
            }
        }
    }

    @Override
    public Collection<SensorQuantity> getSensorQuantities() {
        // Returns the list itself, not a copy, so callers see later additions.
        return sensorQuantities;
    }

}
