/*
 * Holds three flags choosing which instance labels to show (instance name, catalogue type and
 * catalogue name) and persists them as boolean profile options through ProfileMethods, under keys
 * formed from a prefix the caller supplies. Loading goes through the setters, so each loaded value
 * fires a property change; CableOptions relies on this to forward the events under its own name.
 * Database or runtime failures are logged and swallowed.
 */
package de.daldavik.infocable.modules.signalpath.schema.options;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.app.Version;
import de.daldavik.core.database.Database;
import de.daldavik.core.options.database.AbstractDatabaseOptions;
import de.daldavik.infocable.database.methods.profile.ProfileMethods;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.sql.SQLException;

public class InstanceOptions extends AbstractDatabaseOptions {

    /**
     * Each property name is the class name plus a '#' suffix, so it cannot clash with the names
     * used in other option classes.
     */
    public static final String PROPERTY_INSTANCENAME = InstanceOptions.class.getName()+"#NAME";
    public static final String PROPERTY_CATALOGUETYPE = InstanceOptions.class.getName()+"#CTYPE";
    public static final String PROPERTY_CATALOGUENAME = InstanceOptions.class.getName()+"#CNAME";

    /**
     * These initial values match the load defaults for absent options: true, false, false.
     */
    private boolean instanceName = true;
    private boolean catalogueType = false;
    private boolean catalogueName = false;

    public InstanceOptions() {
        super(Version.getCurrentVersion().getAppName(), SceneType.Layout.name());
    }

    public boolean isInstanceName() {
        return instanceName;
    }

    public void setInstanceName(boolean instanceName) {
        boolean oldValue = this.instanceName;
        this.instanceName = instanceName;
        firePropertyChange(PROPERTY_INSTANCENAME, oldValue, this.instanceName);
    }

    public boolean isCatalogueType() {
        return catalogueType;
    }

    public void setCatalogueType(boolean catalogueType) {
        boolean oldValue = this.catalogueType;
        this.catalogueType = catalogueType;
        firePropertyChange(PROPERTY_CATALOGUETYPE, oldValue, this.catalogueType);
    }

    public boolean isCatalogueName() {
        return catalogueName;
    }

    public void setCatalogueName(boolean catalogueName) {
        boolean oldValue = this.catalogueName;
        this.catalogueName = catalogueName;
        firePropertyChange(PROPERTY_CATALOGUENAME, oldValue, this.catalogueName);
    }

    @Override
    public void loadOptions(Database database, String application, String key) {
        try {
            ProfileMethods profileMethods = ProfileMethods.getInstance(database);
            // For example, the prefix "X" reads "XName", "XCat" into catalogueName and "XCatT"
            // into catalogueType. If a read throws, the flags after it keep their previous values.
            setInstanceName(
                    profileMethods.loadBooleanOption(key+"Name", application, true));
            setCatalogueName(
                    profileMethods.loadBooleanOption(key+"Cat", application, false));
            setCatalogueType(
                    profileMethods.loadBooleanOption(key+"CatT", application, false));
        } catch (SQLException | RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }

    @Override
    public void saveOptions(Database database, String application, String key) {
        try {
            ProfileMethods profileMethods = ProfileMethods.getInstance(database);
            // The suffix-to-field pairs must match loadOptions exactly, because "Cat" is catalogue
            // name and "CatT" is catalogue type.
            profileMethods.saveBooleanOption(key+"Name", application, isInstanceName());
            profileMethods.saveBooleanOption(key+"Cat", application, isCatalogueName());
            profileMethods.saveBooleanOption(key+"CatT", application, isCatalogueType());
        } catch (SQLException | RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }
}
