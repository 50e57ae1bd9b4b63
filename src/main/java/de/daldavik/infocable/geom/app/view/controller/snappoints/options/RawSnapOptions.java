/*
 * Singleton holding three tolerances for the raw object search: net, rack and Schacht. It has no
 * fields of its own: each getter and setter reads or writes the matching SnapPointTolerance
 * constant, and each setter fires a property-change event with the old and new value. loadOptions
 * pulls the three values from the profile through the setters, and saveOptions stores them under
 * the same keys. Database errors are logged and swallowed.
 */
package de.daldavik.infocable.geom.app.view.controller.snappoints.options;

import de.daldavik.cafm.geom.app.view.monitor.tools.snappoint.SnapPointTolerance;
import de.daldavik.cafm.geom.app.view.monitor.tools.snappoint.SnapPointType;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.methods.profile.ProfileMethods;
import de.daldavik.infocable.geom.app.options.database.net.NetViewOptions;
import de.daldavik.infocable.geom.app.view.controller.snappoints.res.SnapPointResourceUtil;
import de.daldavik.infocable.geom.app.view.controller.snappoints.ui.RawSnapPointOptionPanel;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Optionsobjekt für die Roh-Objektsuche
 */
public class RawSnapOptions extends AbstractSnapPointDatabaseOptions {
    /**
     * The property names carry a PX suffix, unlike the MM names used for the grid and key
     * tolerances.
     */
    public static final String PROPERTY_NET_TOLERANCE_PX =
            RawSnapOptions.class.getName() + "#NET_TOLERANCE_PX";
    public static final String PROPERTY_RACK_TOLERANCE_PX =
            RawSnapOptions.class.getName() + "#RACK_TOLERANCE_PX";
    public static final String PROPERTY_SCHACHT_TOLERANCE_PX =
            RawSnapOptions.class.getName() + "#SCHACHT_TOLERANCE_PX";


    private RawSnapOptions() {
        super(SnapPointType.Raw);
    }

    /**
     * Created once, on the first getInstance call, because the JVM initializes the holder class
     * lazily.
     */
    private static class RawOptionsHolder {
        private static final RawSnapOptions INSTANCE = new RawSnapOptions();
    }

    /**
     * @return Instanz der Optionen für den RawSnap
     */
    public static RawSnapOptions getInstance() {
        return RawOptionsHolder.INSTANCE;
    }

    @Override
    public Icon getIcon() {
        return SnapPointResourceUtil.ICON_RAWSNAP;
    }

    @Override
    public String getName() {
        // Localized display name, which SnapPointOptions also uses as the label of the raw
        // section.
        return SnapPointResourceUtil.getString("b3e39dd1-1ea1-43c3-b81a-2984a6759fc2"); //NOI18N
    }

    public JComponent getPane() {
        // A new panel for each call; SnapPointOptions calls this only once, because it caches its
        // own panel.
        return new RawSnapPointOptionPanel();
    }


    public void setNetTolerance(double newTolerance) {
        // The old value must be read before setTolerance, or the event would report the new value
        // twice.
        double oldValue = getNetTolerance();
        SnapPointTolerance.Net.setTolerance(newTolerance);
        firePropertyChange(PROPERTY_NET_TOLERANCE_PX, oldValue, newTolerance);
    }

    public double getNetTolerance() {
        return SnapPointTolerance.Net.getTolerance();
    }

    public void setRackTolerance(double newTolerance) {
        double oldValue = getRackTolerance();
        SnapPointTolerance.Rack.setTolerance(newTolerance);
        firePropertyChange(PROPERTY_RACK_TOLERANCE_PX, oldValue, newTolerance);

    }

    public double getRackTolerance() {
        return SnapPointTolerance.Rack.getTolerance();
    }

    public void setSchachtTolerance(double newTolerance) {
        double oldValue = getSchachtTolerance();
        SnapPointTolerance.Schacht.setTolerance(newTolerance);
        firePropertyChange(PROPERTY_SCHACHT_TOLERANCE_PX, oldValue, newTolerance);

    }

    public double getSchachtTolerance() {
        return SnapPointTolerance.Schacht.getTolerance();
    }

    @Override
    public void loadOptions(final Database database,
                            final String applicationName,
                            final String optionKey) {
        try {
            final ProfileMethods profileMethods = ProfileMethods.getInstance(database);
            // The option key is "Raw", so the entries read are "Raw.netol", "Raw.ratol" and
            // "Raw.satol", each falling back to 10.0.
            setNetTolerance(profileMethods.loadDoubleOption(optionKey + ".netol", applicationName, 10.0d));
            setRackTolerance(profileMethods.loadDoubleOption(optionKey + ".ratol", applicationName, 10.0d));
            setSchachtTolerance(profileMethods.loadDoubleOption(optionKey + ".satol", applicationName, 10.0d));
        } catch (SQLException ex) {
            // If the net load fails, the rack and Schacht tolerances are not touched, and the
            // error is only logged.
            Logger.getLogger(NetViewOptions.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

    @Override
    public void saveOptions(final Database database,
                            final String applicationName,
                            final String optionKey) {
        try {
            final ProfileMethods profileMethods = ProfileMethods.getInstance(database);
            // The suffixes must match loadOptions exactly, or saved tolerances would be ignored on
            // the next load.
            profileMethods.saveDoubleOption(optionKey + ".netol", applicationName, getNetTolerance());
            profileMethods.saveDoubleOption(optionKey + ".ratol", applicationName, getRackTolerance());
            profileMethods.saveDoubleOption(optionKey + ".satol", applicationName, getSchachtTolerance());
        } catch (SQLException ex) {
            Logger.getLogger(NetViewOptions.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }
}
