/*
 * Lazily created singleton holding the grid snap settings. The tolerance is not kept in this
 * object but in SnapPointTolerance.Grid, while the tentative flag is an instance field. Both
 * setters fire property-change events carrying the old and new values. loadOptions reads both
 * values from the profile and routes them through the setters, so loading fires the same events as
 * user edits, and saveOptions writes them back. SQL errors are logged and swallowed, so if loading
 * fails partway, the values read before the error stay applied.
 */
package de.daldavik.infocable.geom.app.view.controller.snappoints.options;

import de.daldavik.cafm.geom.app.view.monitor.tools.snappoint.SnapPointTolerance;
import de.daldavik.cafm.geom.app.view.monitor.tools.snappoint.SnapPointType;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.methods.profile.ProfileMethods;
import de.daldavik.infocable.geom.app.options.database.net.NetViewOptions;
import de.daldavik.infocable.geom.app.view.controller.snappoints.res.SnapPointResourceUtil;
import de.daldavik.infocable.geom.app.view.controller.snappoints.ui.GridSnapPointOptionPanel;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Optionen für den Gridsnap
 */
public class GridSnapOptions extends AbstractSnapPointDatabaseOptions {
    /**
     * Prefixed with the class name so these property names cannot collide with those of the other
     * snap option classes.
     */
    public static final String PROPERTY_GRID_TOLERANCE_MM =
            GridSnapOptions.class.getName() + "#TOLERANCE_MM";
    public static final String PROPERTY_GRID_USE_TENTATIV =
            GridSnapOptions.class.getName() + "#USE_TENTATIV";

    private boolean useTentativ;


    private GridSnapOptions() {
        super(SnapPointType.Grid);
    }

    /**
     * The JVM initializes the holder class only on the first getInstance call, so exactly one
     * instance is created without explicit locking.
     */
    private static class GridOptionsHolder {
        private static final GridSnapOptions INSTANCE = new GridSnapOptions();
    }

    public static GridSnapOptions getInstance() {
        return GridOptionsHolder.INSTANCE;
    }

    @Override
    public Icon getIcon() {
        return SnapPointResourceUtil.ICON_GRIDSNAP;
    }

    @Override
    public String getName() {
        // Overrides the base getName, which would return the option key, with a localized display
        // name.
        return SnapPointResourceUtil.getString("1c142c7d-1f4b-497c-9fdf-e721f6c5826e"); //NOI18N
    }

    /**
     * Builds a new panel on every call rather than caching one.
     */
    public JComponent getPane() {
        return new GridSnapPointOptionPanel();
    }


    public void setToleranceMM(double newToleranceMM) {
        // Read before the write so that the event carries the previous tolerance.
        double oldValue = getToleranceMM();
        SnapPointTolerance.Grid.setTolerance(newToleranceMM);
        firePropertyChange(PROPERTY_GRID_TOLERANCE_MM, oldValue, newToleranceMM);
    }


    /**
     * Getter for property 'toleranceMM'.
     *
     * @return Value for property 'toleranceMM'.
     */
    public double getToleranceMM() {
        return SnapPointTolerance.Grid.getTolerance();
    }


    /**
     * Getter for property 'useTentativ'.
     *
     * @return Value for property 'useTentativ'.
     */
    public boolean isUseTentativ() {
        return useTentativ;
    }


    /**
     * Setter for property 'useTentativ'.
     *
     * @param newValue Value to set for property 'useTentativ'.
     */
    public void setUseTentativ(boolean newValue) {
        boolean oldValue = useTentativ;
        useTentativ = newValue;
        firePropertyChange(PROPERTY_GRID_USE_TENTATIV, oldValue, useTentativ);
    }


    @Override
    public void loadOptions(final Database database,
                                     final String applicationName,
                                     final String optionKey) {
        try {
            final ProfileMethods profileMethods = ProfileMethods.getInstance(database);
            // The option key is the enum name "Grid", so the entries are "Grid.tol" and
            // "Grid.tnt", with fallbacks of 40.0 and true when nothing is stored yet.
            setToleranceMM(profileMethods.loadDoubleOption(optionKey + ".tol", applicationName, 40.0d));
            setUseTentativ(profileMethods.loadBooleanOption(optionKey + ".tnt", applicationName, true));
        } catch (SQLException ex) {
            // Errors are logged under the NetViewOptions logger name and not rethrown, so callers
            // cannot tell that loading failed.
            Logger.getLogger(NetViewOptions.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

    @Override
    public void saveOptions(final Database database,
                                     final String applicationName,
                                     final String optionKey) {
        try {
            final ProfileMethods profileMethods = ProfileMethods.getInstance(database);
            // Uses the same key suffixes as loadOptions so that saved values come back on the next
            // load.
            profileMethods.saveDoubleOption(optionKey + ".tol", applicationName, getToleranceMM());
            profileMethods.saveBooleanOption(optionKey + ".tnt", applicationName, isUseTentativ());
        } catch (SQLException ex) {
            Logger.getLogger(NetViewOptions.class.getName()).log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }
}
