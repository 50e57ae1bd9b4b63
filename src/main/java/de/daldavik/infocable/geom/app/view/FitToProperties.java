package de.daldavik.infocable.geom.app.view;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;
import java.util.Optional;

/**
 * Singletone welches alle Properties bezüglich des "FitTo" enthält.
 * Hier werden die Werte eingetragen die z.B. an ein event gekoppelt sind.
 * z.b Wenn selections übernommen werden sollen.
 */
public class FitToProperties {
    /** key der Eigenschaft zum hinzufügen einer selection */
    public static final String FIT_TO_PROPERTY_ADD_TO_SELECTION = "select";

    /** Wenn gesetzte Listeners vorhanden, dann hier */
    private PropertyChangeSupport propertyChangeSupport = null;
    /** Wird bei einem FitTo benötigt um die Elemente der Selection hinzuzufügen */
    private Optional<Boolean> addToSelection = Optional.of(true);


    /** no instances*/
    private FitToProperties() {}

    /** getter for singleton instance
     * @return singleton instance */
    public static FitToProperties getInstance() {
        // Holder idiom: the instance is created on the first call, and the JVM's class-loading
        // rules make that creation thread-safe without locking.
        return FitToPropertiesHolder.INSTANCE;
    }

    /** initialization on demand holder */
    private static class FitToPropertiesHolder {

        /** Singletone Instanz der Klasse */
        private static final FitToProperties INSTANCE = new FitToProperties();
    }

    /**
     * ruft ab, ob selections im viewer hizugefügt werden oder nicht
     * @return true add to selection, false, przw. not present ohne selection
     */
    public Optional<Boolean> getAddToSelection() {
        return addToSelection;
    }

    /**
     * Hinzufügen zur Selection?
     *
     * @param add true - add to selction oder false - nur hinzoomen
     */
    public void addToSelection(Boolean add) {
        // Capture the old value before replacing it so the event carries both. An empty Optional
        // is reported as null.
        Boolean old = this.addToSelection.orElse(null);
        // A null argument is allowed and stored as empty. getAddToSelection then returns empty and
        // isAddSelection returns false.
        this.addToSelection = Optional.ofNullable(add);
        // propagate change
        this.firePropertyChange(FIT_TO_PROPERTY_ADD_TO_SELECTION, old, this.addToSelection.orElse(null));
    }

    /**
     *
     * @return true wenn im viewer Selektierte Element übernommen werden sollen, ansonsten false
     */
    public Boolean isAddSelection() {
        // Both an empty value and an explicit false count as false here.
        return this.addToSelection.orElse(Boolean.FALSE);
    }

    /**
     * Füge neuen PropertyChange Listener hinzu.
     * Delegiert die Messages lediglich an die internen PropertyChangeListeners.
     *
     * @param propertyChangeListener hinzuzufügender PropertyChangeListener
     */
    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        // The support object is created lazily on the first registration. This check-then-create
        // is not synchronised, so listeners should be registered from a single thread.
        if(Objects.isNull(this.propertyChangeSupport)) {
            this.propertyChangeSupport = new PropertyChangeSupport(this);
        }
        this.propertyChangeSupport.addPropertyChangeListener(propertyChangeListener);
    }

    /**
     * Entferne PropertyChangeListener.
     *
     * @param propertyChangeListener zu entfernendder PropertyChangeListener
     */
    public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        //nicht final initializiert,  deshalb opionalist hier nötig
        Optional.ofNullable(this.propertyChangeSupport).ifPresent(pcls -> pcls.removePropertyChangeListener(propertyChangeListener));
    }

    /**
     * Füge einen "gebundenen" PropertyChangeListener hinzu.
     *
     * @param propertyName auf welche Eigenschaften zu reagieren ist
     * @param propertyChangeListener hinzuzufügender PropertyChangeListener
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener propertyChangeListener) {
        // Same lazy creation as the unnamed variant; whichever add method runs first creates the
        // shared support.
        if(Objects.isNull(this.propertyChangeSupport)) {
            this.propertyChangeSupport = new PropertyChangeSupport(this);
        }
        this.propertyChangeSupport.addPropertyChangeListener(propertyName, propertyChangeListener);
    }

    /**
     * entfernt PropertyChangeListener.
     *
     * @param propertyName zu beobachtende Eigenschaft
     * @param propertyChangeListener zu entfernender PropertyChangeListener
     */
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener propertyChangeListener) {
        //nicht final initializiert,  deshalb opionalist hier nötig
        Optional.ofNullable(this.propertyChangeSupport).ifPresent(pcls -> pcls.removePropertyChangeListener(propertyName, propertyChangeListener));
    }

    /**
     * interne Methode um die Klienten mitzuteilen dass was passiert ist.
     * @param propertyName zu beobachtende Eigenschaft
     * @param old alter Wert
     * @param newValue neuer Wert
     */
    public void firePropertyChange(String propertyName, Object old, Object newValue) {
        // Before any listener has been added there is no support object, so the change is silently
        // dropped. PropertyChangeSupport also fires nothing when old and new are equal and
        // non-null.
        Optional.ofNullable(this.propertyChangeSupport).ifPresent(pcls -> pcls.firePropertyChange(propertyName, old, newValue));
    }
}
