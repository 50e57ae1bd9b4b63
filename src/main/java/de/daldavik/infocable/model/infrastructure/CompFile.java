package de.daldavik.infocable.model.infrastructure;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Optional;

import javax.vecmath.Tuple2d;

/**
 * Drawing file (table COMPFILE) of a site or a building with its units of resolution (CPF_UOR.UOR).
 * A CompFile is its own locality; its id is the CPF id. Identity and hash rest on the id alone.
 */
public class CompFile implements Locality {

    /**
     * Property fired when the write protection changes.
     */
    private static final String PROPERTY_WRITE_PROTECTED = "WriteProtected";

    private final long id;
    private final String name;
    private final double uor;
    /**
     * True if the file is the drawing of a building (CPF_GEB = 'Y').
     */
    private boolean cpfGeb = false;
    private boolean writeProtected = false;
    private Tuple2d virtualNull = null;

    /**
     * Events fired from here name this CompFile as their source.
     */
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public CompFile(long id, String name, double uor) {
        this.id = id;
        this.name = name;
        this.uor = uor;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Units of resolution per metre of the drawing.
     */
    public double getUor() {
        return uor;
    }

    public void setCpfGeb(boolean cpfGeb) {
        this.cpfGeb = cpfGeb;
    }

    public boolean isWriteProtected() {
        return writeProtected;
    }

    public void setWriteProtected(boolean newWriteProtected) {
        boolean oldWriteProtected = writeProtected;
        // The field changes before the event, so listeners that read isWriteProtected see the new
        // value.
        writeProtected = newWriteProtected;
        // PropertyChangeSupport fires only when old and new differ, so setting the current value
        // again notifies no one.
        propertyChangeSupport.firePropertyChange(PROPERTY_WRITE_PROTECTED, oldWriteProtected, newWriteProtected);
    }

    @Override
    public void setOdaVirtualNull(Tuple2d newVirtualNull) {
        virtualNull = newVirtualNull;
    }

    @Override
    public Optional<Tuple2d> getOdaVirtualNull() {
        return Optional.ofNullable(virtualNull);
    }

    /**
     * A listener already registered for the property is not added twice.
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        // The lock makes check and add one step; without it two threads could both find the
        // listener missing and add it twice.
        synchronized (propertyChangeSupport) {
            // Identity comparison: an equal but distinct listener is still added. Only listeners
            // of this named property are checked, not those registered for all properties.
            if (Arrays.stream(propertyChangeSupport.getPropertyChangeListeners(propertyName)).noneMatch(l -> l == listener)) {
                propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
            }
        }
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        // Takes the same lock as adding, so a removal cannot fall between another thread's check
        // and add.
        synchronized (propertyChangeSupport) {
            propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Equal by id alone; name, uor and flags are not compared.
        return obj instanceof CompFile && ((CompFile) obj).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return "CompFile [id=" + id + ", " + (name != null ? "name=" + name + ", " : "") + "uor=" + uor + "]";
    }
}
