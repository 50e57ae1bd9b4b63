/*
 * Keeps one flag, whether phones are shown, and persists it as a profile option in a database
 * through ProfileMethods. The superclass receives the current application name and the Layout
 * scene type. Save and load log any SQL or runtime failure instead of throwing, so a failed load
 * leaves the flag at its previous value.
 */
package de.daldavik.infocable.modules.signalpath.schema.options;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.app.Version;
import de.daldavik.core.database.Database;
import de.daldavik.core.options.database.AbstractDatabaseOptions;
import de.daldavik.infocable.database.methods.profile.ProfileMethods;
import de.daldavik.infocable.modules.signalpath.schema.single.j2d.view.LayoutViewOptions;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.sql.SQLException;

public class SwgHeaderOptions extends AbstractDatabaseOptions {
    /**
     * The event name is built from LayoutViewOptions' class name, not from this class.
     */
    public final static String PROPERTY_PHONES = LayoutViewOptions.class.getName() + "#PHONES";

    private boolean showPhones = false;

    public SwgHeaderOptions() {
        super(Version.getCurrentVersion().getAppName(), SceneType.Layout.name());
    }

    public boolean isShowPhones() {
        return showPhones;
    }

    public void setShowPhones(boolean showPhones) {
        var old = this.showPhones;
        this.showPhones = showPhones;
        firePropertyChange(PROPERTY_PHONES, old, this.showPhones);
    }

    @Override
    public void saveOptions(Database database, String application, String key) {
        try {
            ProfileMethods profileMethods = ProfileMethods.getInstance(database);

            // The key is the given key with "phone" appended and no separator, for example
            // "header" becomes "headerphone".
            profileMethods.saveBooleanOption(key + "phone", application, this.showPhones);
        } catch (SQLException | RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }

    @Override
    public void loadOptions(Database database, String application, String key) {
        try {
            ProfileMethods profileMethods = ProfileMethods.getInstance(database);

            // Assigns the field directly, not through setShowPhones, so loading fires no property
            // change. The value falls back to false when nothing is stored.
            this.showPhones = profileMethods.loadBooleanOption(key + "phone", application, false);
        } catch (SQLException | RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }
}
