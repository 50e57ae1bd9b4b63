/*
 * Adds a port switch to the shared structure visibility for rack views. PortInstance text is shown
 * only while the structure is visible and showPorts is set, and other objects use the base rule.
 * Listeners are registered and notified under a property name that each subclass supplies. The
 * flag methods and the listener methods work with no locking.
 */
package de.daldavik.infocable.geom.app.options.model.structure.rack;

import de.daldavik.infocable.geom.app.options.model.structure.AbstractStructureVisibility;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Objects;

public abstract class AbstractRackStructureVisibility extends AbstractStructureVisibility
{
    /**
     * Holds only listeners registered under the subclass's show-port name.
     */
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    private boolean showPorts;

    protected AbstractRackStructureVisibility()
    {
        super();
    }

    @Override
    public boolean isTextVisible(final NetObject netObject)
    {
        if (netObject instanceof PortInstance)
        {
            return this.isVisible() && this.isShowPorts();
        }
        else
        {
            return super.isTextVisible(netObject);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public boolean isShowPorts()
    {
        return this.showPorts;
    }

    public void setShowPorts(final boolean newValue)
    {
        final boolean oldValue = this.showPorts;
        this.showPorts = newValue;
        // No event is sent when the value is unchanged, for example false to false.
        this.propertyChangeSupport.firePropertyChange(this.getShowPortPropertyName(), oldValue, newValue);
    }

    public void addPropertyChangeListener(final PropertyChangeListener propertyChangeListener)
    {
        final PropertyChangeListener[] listeners = this.propertyChangeSupport.getPropertyChangeListeners(this.getShowPortPropertyName());

        // Skips a listener equal to one already registered, so no event is delivered twice.
        if (Arrays.stream(listeners).noneMatch(listener -> Objects.equals(listener, propertyChangeListener)))
        {
            this.propertyChangeSupport.addPropertyChangeListener(this.getShowPortPropertyName(), propertyChangeListener);
        }
    }

    public void removePropertyChangeListener(final PropertyChangeListener propertyChangeListener)
    {
        this.propertyChangeSupport.removePropertyChangeListener(this.getShowPortPropertyName(), propertyChangeListener);
    }

    /**
     * Must stay constant per instance, because add, remove and fire are matched by this name.
     */
    protected abstract String getShowPortPropertyName();
}
