/*
 * Holds three location flags (area or building, floor and zone) and persists them as boolean
 * profile options through ProfileMethods, under keys made of a prefix the caller supplies plus a
 * fixed suffix. Each setter fires a property change, including while loading. Database or runtime
 * failures are logged and swallowed.
 */
package de.daldavik.infocable.modules.signalpath.schema.options;

import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.app.Version;
import de.daldavik.core.database.Database;
import de.daldavik.core.options.database.AbstractDatabaseOptions;
import de.daldavik.infocable.database.methods.profile.ProfileMethods;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.sql.SQLException;

public class LocationOptions extends AbstractDatabaseOptions {

    public static final String PROPRERTY_AREABUILD = LocationOptions.class.getName()+"#AREABUILD";
    public static final String PROPERTY_FLOOR = LocationOptions.class.getName()+"#FLOOR";
    public static final String PROPERTY_ZONE = LocationOptions.class.getName()+"#ZONE";

    /**
     * These fields start as false, but loading defaults each absent option to true, so a new
     * instance reports false only until loadOptions runs.
     */
    private boolean areaBuilding;
    private boolean floor;
    private boolean zone;

    public LocationOptions() {
        super(Version.getCurrentVersion().getAppName(), SceneType.Layout.name());
    }

    public boolean isAreaBuilding() {
        return areaBuilding;
    }

    public void setAreaBuilding(boolean areaBuilding) {
        boolean oldValue = this.areaBuilding;
        this.areaBuilding = areaBuilding;
        firePropertyChange(PROPRERTY_AREABUILD, oldValue, this.areaBuilding);
    }

    public boolean isFloor() {
        return floor;
    }

    public void setFloor(boolean floor) {
        boolean oldValue = this.floor;
        this.floor = floor;
        firePropertyChange(PROPERTY_FLOOR, oldValue, this.floor);
    }

    public boolean isZone() {
        return zone;
    }

    public void setZone(boolean zone) {
        boolean oldValue = this.zone;
        this.zone = zone;
        firePropertyChange(PROPERTY_ZONE, oldValue, this.zone);
    }

    @Override
    public void loadOptions(Database database, String application, String key) {
        try {
            ProfileMethods pm = ProfileMethods.getInstance(database);
            // For example, the prefix "X" reads "XBuil", "XFloo" and "XZone", each defaulting to
            // true. Because the setters are used, listeners hear every loaded value. If one read
            // throws, the later flags stay unchanged.
            setAreaBuilding(pm.loadBooleanOption(key+"Buil",application,true));
            setFloor(pm.loadBooleanOption(key+"Floo", application, true));
            setZone(pm.loadBooleanOption(key+"Zone", application, true));
        } catch (SQLException | RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }

    @Override
    public void saveOptions(Database database, String application, String key) {
        try {
            ProfileMethods pm = ProfileMethods.getInstance(database);
            // The suffixes must stay identical to those in loadOptions, or saved values would not
            // be read back.
            pm.saveBooleanOption(key+"Buil",application,this.isAreaBuilding());
            pm.saveBooleanOption(key+"Floo",application,this.isFloor());
            pm.saveBooleanOption(key+"Zone",application,this.isZone());
        } catch (SQLException | RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }
}
