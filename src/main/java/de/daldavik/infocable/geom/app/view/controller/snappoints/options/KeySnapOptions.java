/*
 * Lazily created singleton for key snap settings: a tolerance kept in SnapPointTolerance.Key, a
 * divide count and a flag for including references. Each setter fires a property-change event with
 * the old and new value. loadOptions reads all three from the profile through the setters, and
 * saveOptions writes them back under the same keys. An SQLException stops the remaining steps and
 * is only logged, so a partial load keeps the values already set.
 */
package de.daldavik.infocable.geom.app.view.controller.snappoints.options;

import de.daldavik.cafm.geom.app.view.monitor.tools.snappoint.SnapPointTolerance;
import de.daldavik.cafm.geom.app.view.monitor.tools.snappoint.SnapPointType;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.methods.profile.ProfileMethods;
import de.daldavik.infocable.geom.app.options.database.net.NetViewOptions;
import de.daldavik.infocable.geom.app.view.controller.snappoints.res.SnapPointResourceUtil;
import de.daldavik.infocable.geom.app.view.controller.snappoints.ui.KeySnapPointOptionPanel;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Optionen für den Keysnap
 */
public class KeySnapOptions extends AbstractSnapPointDatabaseOptions {
    public static final String PROPERTY_KEY_TOLERANCE_MM =
            KeySnapOptions.class.getName() + "#TOLERANCE_MM";
    /**
     * Named after the property, while the profile stores this value under the shorter suffix
     * ".dev".
     */
    public static final String PROPERTY_KEY_DIVIDE =
            KeySnapOptions.class.getName() + "#DIVIDE";
    public static final String PROPERTY_KEY_INCLUDE_REFERENCES =
            KeySnapOptions.class.getName() + "#INCLUDE_REFERENCES";

    /**
     * Starts at 0 until loadOptions runs, and then falls back to 2 if no value is stored.
     */
    private int divide;

    /**
     * Starts false, which matches the fallback used by loadOptions.
     */
    private boolean includeReferences;


    private KeySnapOptions() {
        super(SnapPointType.Key);
    }

    /**
     * Holder-class idiom: the instance is created once, on the first getInstance call.
     */
    private static class KeyOptionsHolder {
        private static final KeySnapOptions INSTANCE = new KeySnapOptions();
    }

    public static KeySnapOptions getInstance() {
        return KeyOptionsHolder.INSTANCE;
    }

    @Override
    public Icon getIcon() {
        return SnapPointResourceUtil.ICON_KEYSNAP;
    }

    @Override
    public String getName() {
        // Localized display name that replaces the option key returned by the base getName.
        return SnapPointResourceUtil.getString("84c354c5-9ddb-44d0-be32-98558ae9c1f9"); //NOI18N
    }

    public JComponent getPane() {
        return new KeySnapPointOptionPanel();
    }


    public void setTolerance(double newTolerance) {
        // The old value comes from SnapPointTolerance.Key before it is overwritten, so listeners
        // see the change.
        double oldValue = getTolerance();
        SnapPointTolerance.Key.setTolerance(newTolerance);
        // The event uses the "TOLERANCE_MM" property name even though the accessor is called
        // getTolerance.
        firePropertyChange(PROPERTY_KEY_TOLERANCE_MM, oldValue, newTolerance);
    }

    public double getTolerance() {
        return SnapPointTolerance.Key.getTolerance();
    }

    /**
     * Getter for property 'divide'.
     *
     * @return Value for property 'divide'.
     */
    public int getDivide() {
        return divide;
    }


    /**
     * Setter for property 'divide'.
     *
     * @param newValue Value to set for property 'divide'.
     */
    public void setDivide(int newValue) {
        int oldValue = divide;
        divide = newValue;
        // Fires even when the value is unchanged, unless the inherited firePropertyChange
        // suppresses equal values.
        firePropertyChange(PROPERTY_KEY_DIVIDE, oldValue, newValue);
    }


    /**
     * Getter for property 'includeReferences'.
     *
     * @return Value for property 'includeReferences'.
     */
    public boolean isIncludeReferences() {
        return includeReferences;
    }


    /**
     * Setter for property 'includeReferences'.
     *
     * @param newValue Value to set for property 'includeReferences'.
     */
    public void setIncludeReferences(boolean newValue) {
        boolean oldValue = includeReferences;
        includeReferences = newValue;
        firePropertyChange(PROPERTY_KEY_INCLUDE_REFERENCES, oldValue, includeReferences);
    }

    @Override
    public void loadOptions(final Database database,
                            final String applicationName,
                            final String optionKey) {
        try {
            final ProfileMethods profileMethods = ProfileMethods.getInstance(database);
            // With option key "Key", the entries are "Key.tol" (fallback 10.0), "Key.dev"
            // (fallback 2) and "Key.inref" (fallback false).
            setTolerance(profileMethods.loadDoubleOption(optionKey + ".tol", applicationName, 10.0d));
            setDivide(profileMethods.loadIntOption(optionKey + ".dev", applicationName, 2));
            setIncludeReferences(profileMethods.loadBooleanOption(optionKey + ".inref", applicationName, false));
        } catch (SQLException ex) {
            // Logged rather than thrown, so the caller continues with whatever values were in
            // place.
            Logger.getLogger(NetViewOptions.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

    @Override
    public void saveOptions(final Database database,
                            final String applicationName,
                            final String optionKey) {
        try {
            final ProfileMethods profileMethods = ProfileMethods.getInstance(database);
            // Writes in the same order and under the same suffixes as loadOptions reads them.
            profileMethods.saveDoubleOption(optionKey + ".tol", applicationName, getTolerance());
            profileMethods.saveIntOption(optionKey + ".dev", applicationName, getDivide());
            profileMethods.saveBooleanOption(optionKey + ".inref", applicationName, isIncludeReferences());
        } catch (SQLException ex) {
            Logger.getLogger(NetViewOptions.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

}
