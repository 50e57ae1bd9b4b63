/*
 * Holds the application-wide plausibility mask and announces each change as a property change
 * under a name the caller chooses, either a PlausiMask name or PROPERTY_PLAUSIMASK_ALL. A valid
 * flag overrides the stored mask: while it is false, reads report every check as on, though accept
 * still stores the value it receives.
 */
package de.daldavik.infocable.modules.connections.options;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

/**
 * {@link PlausiMaskUtil} wird verwendet um nichtkompatible Optionseinstellungen in Bezug auf das Modul des
 * Connection-Assistenten umzusetzen.
 *
 */
public final class PlausiMaskUtil implements BiConsumer<String, Integer>, Predicate<PlausiMask> {

    /**
     * Name der Eigenschaft für alle Eigenschaften (Optionen des Connectionassistenten).
     */
    public static final String PROPERTY_PLAUSIMASK_ALL = PlausiMaskUtil.class + "#PlausiMaskAll";
    /**
     * Stays 0 until the first accept call.
     */
    private int plausi = 0;
    private boolean valid = true;
    private transient PropertyChangeSupport propertyChangeSupport = null;

    private PlausiMaskUtil() {
    }

    /**
     * The holder class creates the single instance on the first call, through ordinary class
     * initialisation.
     */
    public static PlausiMaskUtil getInstance() {
        return PlausiMaskUtilHolder.INSTANCE;
    }

    private static class PlausiMaskUtilHolder {

        private static final PlausiMaskUtil INSTANCE = new PlausiMaskUtil();
    }

    public int getPlausi() {
        if (isValid()) {
            return plausi;
        }
        // While invalid, returns all eight values OR-ed together, 255, regardless of what was
        // stored.
        return Arrays.stream(PlausiMask.values())
                .map(PlausiMask::getValue)
                .reduce((v1, v2) -> v1 | v2).get();
    }

    @Override
    public void accept(String propertyame, Integer ngPlausi) {
        final int oldValue = plausi;
        plausi = ngPlausi;
        // Listeners receive the old and new mask; nothing is sent when both are equal or when no
        // listener was ever added.
        firePropertyChanged(propertyame, oldValue, ngPlausi);
    }

    @Override
    public boolean test(PlausiMask plausiMask) {
        if (isValid()) {
            return plausiMask.test(plausi);
        }
        // While invalid, the stored mask is ignored and any mask passes.
        return true;
    }

    public void setValid(boolean b) {
        this.valid = b;
    }

    public boolean isValid() {
        return valid;
    }

    void firePropertyChanged(String propertyName, Object oldValue, Object newValue) {
        if (propertyChangeSupport != null) {
            propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        // The support object is created on first registration; listeners are only called for the
        // exact name they registered under.
        checkPropertyChangeSupport();
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        if (propertyChangeSupport != null) {
            propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
        }
    }

    private void checkPropertyChangeSupport() {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
    }

}
