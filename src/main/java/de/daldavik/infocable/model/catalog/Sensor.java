/*
 * Defines a sensor as a database object that keeps a collection of measured quantities.
 * Implementers supply `getSensorQuantities` and `addSensorQuantity`. The default methods derive
 * emptiness, count and filtered views from `getSensorQuantities`, and each of them treats a null
 * collection as empty.
 */
package de.daldavik.infocable.model.catalog;

import de.daldavik.infocable.model.core.IfcaDatabaseObject;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public interface Sensor extends IfcaDatabaseObject {
    
    public default boolean isSensorQuantitiesAdded() {
        return Optional.ofNullable(getSensorQuantities())
                .filter(sensorQuantities -> !sensorQuantities.isEmpty())
                .isPresent();
    }
    
    public void addSensorQuantity(SensorQuantity sensorQuantity);
    
    public default int getSensorQuantityCount() {
        return Optional.ofNullable(getSensorQuantities())
                .map(Collection::size)
                .orElse(0);
    }
    
    /**
     * Streams into a new list, so changing the result never changes the sensor's own collection; a
     * null collection gives an empty list.
     */
    default public Collection<SensorQuantity> filterSensorQuantities(Predicate<SensorQuantity> predicate) {
        return Optional.ofNullable(getSensorQuantities())
                .map(sensorQuantities -> sensorQuantities.stream().filter(predicate).collect(Collectors.toList()))
                .orElseGet(() -> Collections.emptyList());
    }
    public Collection<SensorQuantity> getSensorQuantities();
}
