package de.daldavik.cafm.geom.oda.view.options;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

/**
 * A named view option holding one value; a change of the value is reported to the listeners,
 * with the option's name as property name.
 *
 * @param <T> the type of the value
 */
public abstract class AbstractOption<T> {

    /**
     * The option itself is the source of every event.
     */
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private T value;

    /**
     * @param defaultValue the value the option starts with
     */
    protected AbstractOption(T defaultValue) {
        this.value = defaultValue;
    }

    /**
     * @return the name of the option, the key under which its value is stored
     */
    public abstract String getName();

    public T getValue() {
        return value;
    }

    /**
     * Sets the value; listeners hear of it only when the value changes.
     */
    public void setValue(T newValue) {
        T oldValue = this.value;
        // The value is stored before the event fires, so listeners reading getValue see the new
        // value.
        this.value = newValue;
        // Objects.equals also treats null to null as no change, so that fires nothing.
        if (!Objects.equals(oldValue, newValue)) {
            propertyChangeSupport.firePropertyChange(getName(), oldValue, newValue);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public String toString() {
        // Gives "name=value", e.g. "grid=true".
        return getName() + '=' + value;
    }
}
