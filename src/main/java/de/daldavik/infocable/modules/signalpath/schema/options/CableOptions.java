/*
 * Groups three cable display flags (LTI, length display and edge ports) with a nested
 * InstanceOptions and persists them as boolean profile options through ProfileMethods, under keys
 * built from a prefix the caller supplies. Property changes on the nested options are fired again
 * from this object under PROPERTY_INSTANCE, so one listener on CableOptions hears both its own
 * flags and the nested ones. Load and save first delegate to the nested options and then handle
 * the three local flags. Any SQLException or RuntimeException is logged and swallowed, so values
 * not yet read or written stay as they were.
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

public class CableOptions extends AbstractDatabaseOptions {

    /**
     * PROPERTY_INSTANCE is built from this class's name, while the other three names are built
     * from LayoutViewOptions' class name. Listeners must compare against these exact strings.
     */
    public static final String PROPERTY_INSTANCE = CableOptions.class.getName()+"#CABLEINST";
    public static final String PROPERTY_CABLELTI = LayoutViewOptions.class.getName()+"#CABLELTI";
    public static final String PROPERTY_SWGLAENGE = LayoutViewOptions.class.getName()+"#SWGLAENGE";
    public static final String PROPERTY_EDGEPORTS = LayoutViewOptions.class.getName()+"#EDGEPORTS";
    // Properties
    private final InstanceOptions instanceOptions;
    /**
     * The field defaults match the load defaults for absent options: lti true, length false, ports
     * false.
     */
    private boolean cableLti = true;
    private boolean showLength = false;
    private boolean edgePortsOpt = false;

    public CableOptions() {
        super(Version.getCurrentVersion().getAppName(), SceneType.Layout.name());
        instanceOptions = new InstanceOptions();

        // Every nested change is forwarded with its old and new values but under one shared name,
        // so a listener cannot tell from the name alone which nested flag changed.
        instanceOptions.addPropertyChangeListener(evt -> firePropertyChange(
                PROPERTY_INSTANCE,
                evt.getOldValue(),
                evt.getNewValue()
        ));
    }

    public boolean isShowSwgLength() {
        return showLength;
    }

    public void setShowSwgLength(boolean showLength){
        boolean old = this.showLength;
        this.showLength = showLength;
        firePropertyChange(PROPERTY_SWGLAENGE, old, showLength);
    }

    public boolean isCableLti() {
        return cableLti;
    }

    public void setCableLti(boolean cableLti){
        boolean old = this.cableLti;
        this.cableLti = cableLti;
        firePropertyChange(PROPERTY_CABLELTI, old, cableLti);
    }

    public boolean isEdgePortsOpt( ){
        return edgePortsOpt;
    }

    public void setEdgePortOption(boolean edgePortsOpt) {
        boolean old = this.edgePortsOpt;
        this.edgePortsOpt = edgePortsOpt;
        firePropertyChange(PROPERTY_EDGEPORTS, old, edgePortsOpt);
    }

    public InstanceOptions getInstanceOptions() {
        return instanceOptions;
    }

    @Override
    public void loadOptions(Database database, String application, String key) {
        try {
            // The nested options keep their own try/catch, so a failure there is logged inside
            // InstanceOptions and the local flags are still read.
            ProfileMethods profileMethods = ProfileMethods.getInstance(database);
            instanceOptions.loadOptions(database, application, key);
            // Unlike the setters, loading assigns the fields directly, so the three local flags
            // fire no property change. For example, the prefix "X" reads "Xlti", "Xlen" and
            // "Xport". If one read throws, the flags after it keep their previous values.
            this.cableLti = profileMethods.loadBooleanOption(key+"lti", application, true);
            this.showLength = profileMethods.loadBooleanOption(key+"len", application, false);
            this.edgePortsOpt = profileMethods.loadBooleanOption(key+"port", application, false);
        } catch (SQLException | RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }

    @Override
    public void saveOptions(Database database, String application, String key) {
        try {
            ProfileMethods profileMethods = ProfileMethods.getInstance(database);
            instanceOptions.saveOptions(database, application, key);
            // The suffixes must stay identical to the ones in loadOptions, or saved values are not
            // found again.
            profileMethods.saveBooleanOption(key+"lti", application, this.cableLti);
            profileMethods.saveBooleanOption(key+"len", application, this.showLength);
            profileMethods.saveBooleanOption(key+"port", application, this.edgePortsOpt);
        } catch (SQLException | RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }
}
