/*
 * Keeps one shared set of cable length allowances (a patch value, an absolute value and a
 * whole-number percentage), loads them from and saves them to the "DEFAULT" profile through
 * ProfileMethods, and reports each change to listeners. The single instance is created by the
 * holder class on the first getInstance call. Each setter records the old value, stores the new
 * one and fires a property change. No event fires until a listener has been added, because the
 * PropertyChangeSupport is created lazily.
 */
package de.daldavik.infocable.model.profile;

import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.profile.ProfileMethods;
import de.daldavik.infocable.model.ProjectRight;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.sql.SQLException;

/**
 * Cable length allowances (patch, absolute and relative) stored in the
 * database profile table.
 */
public class AllowanceOptions {

    /**
     * The name starts with Class.toString, so it reads "class
     * de.daldavik.infocable.model.profile.AllowanceOptions.patch"; listeners should use these
     * constants rather than rebuild the text.
     */
    public static final String PROPERTY_PATCH_MM = AllowanceOptions.class + ".patch";
    public static final String PROPERTY_ABSOLUTE_M = AllowanceOptions.class + ".absolute";
    public static final String PROPERTY_RELATIVE_PCT = AllowanceOptions.class + ".relative";

    private double patchMM = 0;
    private double absoluteM = 0;
    private int relativePCT = 0;

    private transient PropertyChangeSupport propertyChangeSupport = null;

    private AllowanceOptions() {
    };

    public static AllowanceOptions getInstance() {
        return AllowanceOptionsHolder.INSTANCE;
    }

    private static class AllowanceOptionsHolder {
        private static final AllowanceOptions INSTANCE = new AllowanceOptions();
    }

    /**
     * Always true, so only the project check in saveOptions decides whether anything is written.
     */
    public boolean isValid() {
        return true;
    }

    public double getPatchMM() {
        return patchMM;
    }

    public double getAbsoluteM() {
        return absoluteM;
    }

    public int getRelativePCT() {
        return relativePCT;
    }

    public void setPatchMM(double patchMM) {
        final double oldValue = this.patchMM;
        this.patchMM = patchMM;
        firePropertyChanged(PROPERTY_PATCH_MM, oldValue, patchMM);
    }

    public void setAbsoluteM(double absoluteM) {
        final double oldValue = this.absoluteM;
        this.absoluteM = absoluteM;
        firePropertyChanged(PROPERTY_ABSOLUTE_M, oldValue, absoluteM);
    }

    public void setRelativePCT(int relativePCT) {
        final int oldValue = this.relativePCT;
        this.relativePCT = relativePCT;
        firePropertyChanged(PROPERTY_RELATIVE_PCT, oldValue, relativePCT);
    }

    /**
     * Each value goes through its setter, so listeners hear about every load. The percentage is
     * read as a double and truncated by the cast, so 12.7 becomes 12.
     */
    public void loadOptions(IfcaDatabase db) throws SQLException {
        ProfileMethods methods = de.daldavik.infocable.database.methods.profile.ProfileMethods.getInstance(db);
        setPatchMM(methods.loadDoubleOption("ng->kkAufschlag", "DEFAULT", 0d));
        setAbsoluteM(methods.loadDoubleOption("ng->KabAufschlagAbs", "DEFAULT", 0d));
        setRelativePCT((int) methods.loadDoubleOption("ng->KabAufschlagRel", "DEFAULT", 0d));
    }

    public void saveOptions(IfcaDatabase db) throws SQLException {
        // Writes only when a planning is present and the project grants write rights; otherwise
        // the call quietly does nothing.
        boolean enabled = db.getPlanning() != null && db.getProject().getProjectRight() == ProjectRight.WRITE;
        if (enabled && isValid()) {
            ProfileMethods methods = de.daldavik.infocable.database.methods.profile.ProfileMethods.getInstance(db);
            methods.saveDoubleOption("ng->kkAufschlag", "DEFAULT", patchMM);
            methods.saveDoubleOption("ng->KabAufschlagAbs", "DEFAULT", absoluteM);
            methods.saveIntOption("ng->KabAufschlagRel", "DEFAULT", relativePCT);
        }
    }

    /**
     * PropertyChangeSupport fires nothing when the old and new values are equal and non-null, so
     * setting the same value again is silent.
     */
    protected void firePropertyChanged(final String propertyName, final Object oldValue, final Object newValue) {
        if (propertyChangeSupport != null) {
            propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        checkPropertyChangeSupport();
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        checkPropertyChangeSupport();
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        if (propertyChangeSupport != null) {
            propertyChangeSupport.removePropertyChangeListener(listener);
        }
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        if (propertyChangeSupport != null) {
            propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
        }
    }

    /**
     * Creates the support when the first listener registers; the removal methods never create it.
     */
    private void checkPropertyChangeSupport() {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
    }

}
