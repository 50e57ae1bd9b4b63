/*
 * Adds a port switch to the shared structure visibility. Text of a PortInstance is shown only
 * while the structure itself is visible and showPorts is set, and every other object falls back to
 * the base rule. Changes to showPorts go to listeners registered under a property name that each
 * subclass supplies. Setting the flag and adding or removing listeners all lock the same
 * PropertyChangeSupport, so a change and a registration cannot interleave.
 */
package de.daldavik.infocable.geom.app.options.model.structure.front;

import de.daldavik.infocable.geom.app.options.model.structure.AbstractStructureVisibility;
import de.daldavik.infocable.model.core.NetObject;
import de.daldavik.infocable.model.instance.port.PortInstance;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Objects;

public abstract class AbstractFrontStructureVisibility extends AbstractStructureVisibility
{
    /**
     * Doubles as the lock for setShowPorts and both listener methods.
     */
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    private boolean showPorts;

    protected AbstractFrontStructureVisibility()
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
        synchronized (this.propertyChangeSupport)
        {
            final boolean oldValue = this.showPorts;
            this.showPorts = newValue;
            // PropertyChangeSupport sends nothing when old and new are equal, so calling
            // setShowPorts(true) twice notifies only once.
            this.propertyChangeSupport.firePropertyChange(this.getShowPortPropertyName(), oldValue, newValue);
        }
    }

    public void addPropertyChangeListener(final PropertyChangeListener propertyChangeListener)
    {
        synchronized (this.propertyChangeSupport)
        {
            final PropertyChangeListener[] listeners = this.propertyChangeSupport.getPropertyChangeListeners(this.getShowPortPropertyName());

            // PropertyChangeSupport would register the same listener twice and then deliver each
            // event twice, so adding an equal listener again is ignored.
            if (Arrays.stream(listeners).noneMatch(listener -> Objects.equals(listener, propertyChangeListener)))
            {
                this.propertyChangeSupport.addPropertyChangeListener(this.getShowPortPropertyName(), propertyChangeListener);
            }
        }
    }

    public void removePropertyChangeListener(final PropertyChangeListener propertyChangeListener)
    {
        synchronized (this.propertyChangeSupport)
        {
            this.propertyChangeSupport.removePropertyChangeListener(this.getShowPortPropertyName(), propertyChangeListener);
        }
    }

    /**
     * Must return the same name on every call, since adding, removing and firing are matched by
     * this name.
     */
    protected abstract String getShowPortPropertyName();
}
