/*
 * Provides the property-change support that TextSymbolControl requires: a Swing-aware support
 * object for each instance, keyed by a name built from the runtime class, so each subclass fires
 * under its own name.
 */
package de.daldavik.infocable.geom.app.options.util;

import java.beans.PropertyChangeSupport;

import javax.swing.event.SwingPropertyChangeSupport;

public class TextSymbolControlAdapter implements TextSymbolControl {

    /**
     * SwingPropertyChangeSupport delivers events on the event dispatch thread.
     */
    private final PropertyChangeSupport propertyChangeSupport
            = new SwingPropertyChangeSupport(this);

    private final String propertyName = getClass()
            + "#StructureVisibilityPropertyName";

    @Override
    public PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

    @Override
    public String getStructureVisibilityPropertyName() {
        return propertyName;
    }

}
