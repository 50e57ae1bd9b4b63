/*
 * Base class for one snap-point type's options stored in the database profile. The constructor
 * passes the application name and the type's enum name to the superclass, and these become the
 * application name and option key. apply then saves the options and cancel reloads them, both
 * through the subclass's saveOptions and loadOptions and both against the database last given to
 * setDatabase.
 */
package de.daldavik.infocable.geom.app.view.controller.snappoints.options;

import de.daldavik.cafm.geom.app.view.monitor.tools.snappoint.SnapPointType;
import de.daldavik.core.app.Version;
import de.daldavik.core.app.config.ConfigOptionPane;
import de.daldavik.core.database.Database;
import de.daldavik.core.options.database.AbstractDatabaseOptions;

import java.util.Optional;

import javax.swing.Icon;

 abstract class AbstractSnapPointDatabaseOptions extends AbstractDatabaseOptions implements ConfigOptionPane {
    private Database database;

    AbstractSnapPointDatabaseOptions(final SnapPointType snapPointType) {
        super(Version.getCurrentVersion().getAppName(), snapPointType.name());
    }

    public abstract Icon getIcon();

    public String getName() {
        return getOptionKey();
    }

    @Override
    public void setDatabase(Database database) {
        // Kept here as well as in the superclass so that getDatabase, apply, cancel and
        // isOptionValid read it without depending on the superclass.
        this.database = database;
        super.setDatabase(database);
    }

    public Database getDatabase() {
        return database;
    }


    public boolean isOptionValid() {
        // False when no database was set or it is not connected.
        return Optional.ofNullable(getDatabase()).filter(Database::isConnected).isPresent();
    }

    public void apply() {
        saveOptions(getDatabase(), getApplicationName(), getOptionKey());
    }

    public void cancel() {
        loadOptions(getDatabase(), getApplicationName(), getOptionKey());
    }

}
