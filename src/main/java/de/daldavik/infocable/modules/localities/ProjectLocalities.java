/*
 * Extends the locality selector with the project's localities, loaded from the database when the
 * component is built. It reloads whenever the database fires the "OprDatabase.Planning" change
 * with a non-null value. When enabled, a synthetic ALL_LOCALATIES entry is inserted at the top
 * after each reload. A selection of that entry survives a reload.
 */
package de.daldavik.infocable.modules.localities;

import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.methods.instance.tkn.TknLocationMethods;
import de.daldavik.infocable.model.infrastructure.Locality;
import de.daldavik.infocable.model.instance.tkn.TknLocation;

import java.awt.Component;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectLocalities extends LocalitySelectable {

    private static final long serialVersionUID = 1537679547434305492L;
    private static final Logger LOG = Logger.getLogger(ProjectLocalities.class.getName());

    static {
        // Every log record of this class is also routed to the shared LoggingHandler.
        LOG.addHandler(LoggingHandler.getInstance());
    }

    /**
     * Sentinel shared with LocalityRenderer. It is compared by identity, and its only method
     * returns 0.
     */
    public static final Locality ALL_LOCALATIES = () -> 0L;

    private final boolean withAllLocalities;

    public ProjectLocalities(Component owner, IfcaDatabase ifcaDatabase, boolean withAllLocalities) {
        super(owner, ifcaDatabase);
        this.withAllLocalities = withAllLocalities;
        // Runs after withAllLocalities is assigned, because the overridden setLocations reads it
        // during this first load.
        projectLocalitiesInit(ifcaDatabase);
    }

    private void projectLocalitiesInit(IfcaDatabase ifcaDatabase) {
        // If the database is not yet connected, the list stays empty until the planning property
        // changes.
        if (ifcaDatabase.isConnected()) {
            setLocations(getProjectTknLocations(ifcaDatabase));
        }
        ifcaDatabase.addPropertyChangeListener("OprDatabase.Planning", evt -> {
            // A change to null is ignored, so the previous list stays in place.
            if (Objects.nonNull(evt.getNewValue())) {
                setLocations(getProjectTknLocations(ifcaDatabase));
            }
        });
    }

    @Override
    public boolean setLocations(Collection<TknLocation> tknLocations) {
        // The current selection must be read before super replaces the model. The model built
        // there holds only database localities, so super cannot restore ALL_LOCALATIES.
        Object previous = withAllLocalities ? getComboBox().getSelectedItem() : null;
        boolean result = super.setLocations(tknLocations);
        if (withAllLocalities) {
            getComboBox().insertItemAt(ALL_LOCALATIES, 0);
            if (previous == ALL_LOCALATIES) {
                getComboBox().setSelectedItem(ALL_LOCALATIES);
            }
        }
        return result;
    }

    private Collection<TknLocation> getProjectTknLocations(IfcaDatabase ifcaDatabase) {
        try {
            TknLocationMethods tknLocationMethods = TknLocationMethods.getInstance(ifcaDatabase);
            return tknLocationMethods.getProjectTknLocations();
        } catch (SQLException ex) {
            LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
        // On an SQL failure the error is logged and the selector is emptied (apart from the ALL
        // entry) rather than left stale.
        return TknLocation.EMPTY_LIST;
    }

}
