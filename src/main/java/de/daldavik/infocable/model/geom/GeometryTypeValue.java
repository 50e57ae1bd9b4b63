/*
 * Immutable pairing of a numeric id with a GeometryType. toString prints the fully qualified class
 * name followed by both values.
 */
package de.daldavik.infocable.model.geom;

public class GeometryTypeValue {

    private final long id;
    private final GeometryType value;

    public GeometryTypeValue(long id, GeometryType value) {
        this.id = id;
        this.value = value;
    }

    public GeometryType getValue() {
        return value;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return getClass().getName() + "[value=" + value + "; id=" + id + "]";
    }
}
