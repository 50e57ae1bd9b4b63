package de.daldavik.infocable.modules.signalpath.model;

import de.daldavik.infocable.model.instance.Instance;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * The root of an instance hierarchy (e.g. the rack holding a device) with the locations of its
 * node. Two root instances are equal when they stand for the same instance.
 */
public class RootInstance {

    private final Instance instance;
    private final List<Localization> locations = new ArrayList<>(2);

    public RootInstance(Instance instance) {
        // Null is rejected, because getId, equals, hashCode and toString read the instance.
        this.instance = Objects.requireNonNull(instance);
    }

    public Instance getInstance() {
        return instance;
    }

    /**
     * Equality and the hash rest on this id alone. Two root instances with the same id are equal
     * even when their locations differ.
     */
    public long getId() {
        return instance.getId();
    }

    /**
     * Locations are kept in the order they are added; an equal location is added only once.
     */
    public void addLocation(Localization localization) {
        // Duplicates are decided by Localization's equals; null is ignored.
        if (Objects.nonNull(localization) && !locations.contains(localization)) {
            locations.add(localization);
        }
    }

    public Stream<Localization> streamLocations() {
        // Streams the locations in the order they were added.
        return locations.stream();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RootInstance)) {
            return false;
        }
        return getId() == ((RootInstance) obj).getId();
    }

    @Override
    public int hashCode() {
        return Long.hashCode(getId());
    }

    @Override
    public String toString() {
        return "RootInstance [" + instance.getName() + "]";
    }
}
