/*
 * Lets subclasses report setting changes through one PropertyChangeSupport whose event source is
 * this object. Listeners can be registered for every property or for one name, and subclass
 * setters pass old and new values to firePropertyChange.
 */
package de.daldavik.core.options;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A group of settings whose changes are told to listeners as property changes; a change to an
 * equal value tells nothing.
 */
public class Options
{
  private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    this.propertyChangeSupport.addPropertyChangeListener(listener);
  }

  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
  {
    // Such a listener only gets events with exactly this property name, and it must be removed
    // under the same name.
    this.propertyChangeSupport.addPropertyChangeListener(propertyName,listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    this.propertyChangeSupport.removePropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
  {
    this.propertyChangeSupport.removePropertyChangeListener(propertyName,listener);
  }

  protected void firePropertyChange(String propertyName, Object oldValue, Object newValue)
  {
    // Old and new values that are both null still fire an event; only equal non-null values are
    // skipped.
    this.propertyChangeSupport.firePropertyChange(propertyName,oldValue,newValue);
  }
}
