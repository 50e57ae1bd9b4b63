/*
 * Keeps geometry dimension values keyed by GeometryProperty in a private map, along with a
 * geometry type that can be changed. setProperty writes to the map and then notifies the listeners
 * registered under that property's enum name. Notification goes through a PropertyChangeSupport
 * that the subclass's factory method creates on first use. toString picks which dimensions to
 * print from the geometry type.
 */
package de.daldavik.infocable.model.geom;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Abtrakte Implementierung für ein GeometryObject
 *
 */
public abstract class AbstractGeometryObject<T extends Number> implements GeometryObject<T> {

    /**
     * The constructor copies the caller's map, so later changes to that map do not reach this
     * object. getGeometryProperties hands out this map itself, so writes through it fire no change
     * events.
     */
    private final Map<GeometryProperty, T> geometryProperties;
    private GeometryType geometryType;
    /**
     * Stays null until getPropertyChangeSupport first needs it.
     */
    private PropertyChangeSupport propertyChangeSupport;

    /**
     * Konstruktor.
     */
    public AbstractGeometryObject() {
        // Leaves the type null. getGeometryType then returns null rather than the interface
        // default.
        this(null, new HashMap<>(2));
    }

    /**
     * Konstruktor.
     *
     * @param geometryType Typ der Geometrie.
     * @param geometryProperties Properties der Geometrie.
     */
    public AbstractGeometryObject(GeometryType geometryType, Map<GeometryProperty, T> geometryProperties) {
        this.geometryType = geometryType;
        this.geometryProperties = new HashMap<>(geometryProperties);
    }

    @Override
    public GeometryType getGeometryType() {
        return geometryType;
    }

    @Override
    public void setGeometryType(GeometryType geometryType) {
        this.geometryType = geometryType;
    }

    @Override
    public T getProperty(final GeometryProperty geometryProperty) {
        return geometryProperties.get(geometryProperty);
    }

    @Override
    public T setProperty(final GeometryProperty geometryProperty, final T newValue) {
        // put returns null when the key had no value. PropertyChangeSupport skips the event when
        // the old and new values are equal and non-null, so setting 5.0 over 5.0 notifies no one,
        // while null over null does fire.
        T oldValue = geometryProperties.put(geometryProperty, newValue);
        getPropertyChangeSupport().firePropertyChange(geometryProperty.name(), oldValue, newValue);
        return oldValue;
    }

    @Override
    public Map<GeometryProperty, T> getGeometryProperties() {
        return geometryProperties;
    }

    @Override
    public void addPropertyChangeListener(GeometryProperty geometryProperty, PropertyChangeListener propertyChangeListener) {
        // A listener that is equal to one already registered for this property is not added again,
        // so it gets one event per change.
        if (Arrays.stream(getPropertyChangeSupport().getPropertyChangeListeners(geometryProperty.name()))
                .noneMatch(listener -> Objects.equals(listener, propertyChangeListener))) {
            getPropertyChangeSupport().addPropertyChangeListener(geometryProperty.name(), propertyChangeListener);
        }
    }

    @Override
    public void removePropertyChangeListener(GeometryProperty geometryProperty, PropertyChangeListener propertyChangeListener) {
        getPropertyChangeSupport().removePropertyChangeListener(geometryProperty.name(), propertyChangeListener);
    }

    private PropertyChangeSupport getPropertyChangeSupport() {
        if (Objects.isNull(propertyChangeSupport)) {
            propertyChangeSupport = createPropertyChangeSupport();
        }
        return propertyChangeSupport;
    }

    protected abstract PropertyChangeSupport createPropertyChangeSupport();

    @Override
    public String toString() {
        // A null type is shown as GEOMETRY_VARIABEL, which also keeps the switch from failing on
        // null.
        var geomType = Optional.ofNullable(getGeometryType()).orElse(GeometryType.GEOMETRY_VARIABEL);
        String className = getClass().getSimpleName() + " [geometryType=" + geomType;
        // A cuboid prints width, height and depth, and a cylinder prints diameter in place of
        // width. Other types print only the type. Through the fallbacks, a geometry with only
        // Diameter set shows that value as its diameter and its depth.
        switch (geomType) {
            case GEOMETRY_QUADER:
                return className
                        + ", width=" + getWidth()
                        + ", height=" + getHeight()
                        + ", depth=" + getDepth()
                        + "]";
            case GEOMETRY_ZYLINDER:
                return className
                        + ", diameter=" + getDiameter()
                        + ", height=" + getHeight()
                        + ", depth=" + getDepth()
                        + "]";
            default:
                return className + "]";
        }
    }

}
