package de.daldavik.infocable.model.text;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Common base of the label rules ({@link TextRegel}) and the label rule sets
 * ({@link TextRegelSet}): id, name and description, and the change events the subclasses fire
 * from their setters.
 */
public abstract class Regel {

    private long id;
    private String name;
    private String description;

    /**
     * The rule itself is the event source, so listeners can tell which rule changed.
     */
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    protected Regel(long id, String name) {
        this(id, name, null);
    }

    protected Regel(long id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public long getId() {
        return id;
    }

    /**
     * None of these setters fires an event; only the subclasses' calls to firePropertyChange reach
     * listeners.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * A listener registered under one property name gets only the events fired under that exact
     * name.
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Tells the listeners of the property; nothing is fired when old and new value are equal and
     * not null.
     */
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Equal int values fire nothing, e.g. 3 to 3.
     */
    protected void firePropertyChange(String propertyName, int oldValue, int newValue) {
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Equal boolean values fire nothing, so setting true on true stays silent.
     */
    protected void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    @Override
    public String toString() {
        // The bare name, which is null when none was given.
        return name;
    }
}
