/*
 * Holds the net scene's view settings: fit-to-view, four symbol scales, two attachment-document
 * flags, and a text-options object. The scales and attachment flags are stored in separate
 * singleton objects, and this class reads and writes them through wrapper methods. Setters fire
 * property changes so views can react. loadOptions and saveOptions run the same three steps in the
 * same order: doubles, then booleans, then the text options. Each step moves values to or from the
 * database profile through ProfileMethods under keys built from one shared prefix.
 */
package de.daldavik.infocable.geom.app.options.database.net;

import de.daldavik.cafm.geom.oda.view.options.AbstractSceneDatabaseOptions;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.app.Version;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.methods.profile.ProfileMethods;
import de.daldavik.infocable.geom.app.options.database.net.attachment.NetAttachmentShowCatalogOption;
import de.daldavik.infocable.geom.app.options.database.net.attachment.NetAttachmentShowInstanceOption;
import de.daldavik.infocable.geom.app.options.database.text.NetTextOptions;
import de.daldavik.infocable.geom.app.options.model.AreaComponentSymbolScale;
import de.daldavik.infocable.geom.app.options.model.AreaTknSymbolScale;
import de.daldavik.infocable.geom.app.options.model.FloorComponentSymbolScale;
import de.daldavik.infocable.geom.app.options.model.FloorTknSymbolScale;

import java.awt.Color;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings({"PMD.UnnecessaryConstructor", "PMD.UseVarargs"})
public class NetViewOptions extends AbstractSceneDatabaseOptions {

    // Property names fired by the setters below; listeners match on these strings.
    public static final String PROPERTY_FIT_VIEW = NetViewOptions.class.getName() + "#useFitViewThread";
    public static final String PROPERTY_FIT_VIEW_INTERVAL = NetViewOptions.class.getName() + "#FIT_VIEW_INTERVAL";

    public static final String PROPERTY_AREA_COMPONENT_SCALE = NetViewOptions.class.getName() + "#AREA_SCALE";

    public static final String PROPERTY_AREA_TKN_SCALE = NetViewOptions.class.getName() + "#AREA_TKN_SCALE";

    public static final String PROPERTY_FLOOR_COMPONENT_SCALE = NetViewOptions.class.getName() + "#FLOOR_SCALE";

    public static final String PROPERTY_FLOOR_TKN_SCALE = NetViewOptions.class.getName() + "#FLOOR_TKN_SCALE";

    // The three opening colours are fixed per instance: they have getters only and are neither
    // loaded nor saved.
    private final Color openingColorUndefined = Color.WHITE;
    private final Color openingColorOpen = Color.RED;
    private final Color openingColorClosed = Color.GREEN;

    private boolean fitView = true;

    // Created in a field initializer, which runs after the super constructor, so it receives the
    // current app name and SceneType.Net.
    private final NetTextOptions netTextOptions
            = new NetTextOptions(getApplicationName(), getSceneType());

    private NetViewOptions() {
        super(Version.getCurrentVersion().getAppName(), SceneType.Net);
    }

    public static NetViewOptions getInstance() {
        return NetViewOptionsHolder.INSTANCE;
    }

    // Holder class: the JVM builds INSTANCE once, on the first getInstance() call.
    private static class NetViewOptionsHolder {

        private static final NetViewOptions INSTANCE = new NetViewOptions();
    }

    public NetTextOptions getNetTextOptions() {
        return netTextOptions;
    }

    public boolean fitView() {
        return true;
    }

    public void setFitView(final boolean newValue) {
        final boolean oldValue = fitView;
        this.fitView = newValue;
        firePropertyChange(PROPERTY_FIT_VIEW, oldValue, newValue);
    }

    public Color getOpeningColorUndefined() {
        return openingColorUndefined;
    }

    public Color getOpeningColorOpen() {
        return openingColorOpen;
    }

    public Color getOpeningColorClosed() {
        return openingColorClosed;
    }

    // The scale lives in the shared AreaComponentSymbolScale singleton, not in this object, so the
    // old value is read from it before the write to give listeners a correct old/new pair; the
    // three setters below follow the same pattern.
    public void setAreaComponentScale(final double newValue) {
        final double oldValue = AreaComponentSymbolScale.getInstance().getScale();
        AreaComponentSymbolScale.getInstance().setScale(newValue);
        firePropertyChange(PROPERTY_AREA_COMPONENT_SCALE, oldValue, newValue);
    }

    public void setAreaTknScale(final double newValue) {
        final double oldValue = AreaTknSymbolScale.getInstance().getScale();
        AreaTknSymbolScale.getInstance().setScale(newValue);
        firePropertyChange(PROPERTY_AREA_TKN_SCALE, oldValue, newValue);
    }

    public void setFloorComponentScale(final double newValue) {
        final double oldValue = FloorComponentSymbolScale.getInstance().getScale();
        FloorComponentSymbolScale.getInstance().setScale(newValue);
        firePropertyChange(PROPERTY_FLOOR_COMPONENT_SCALE, oldValue, newValue);
    }

    public void setFloorTknScale(final double newValue) {
        final double oldValue = FloorTknSymbolScale.getInstance().getScale();
        FloorTknSymbolScale.getInstance().setScale(newValue);
        firePropertyChange(PROPERTY_FLOOR_TKN_SCALE, oldValue, newValue);
    }

    // These flags delegate directly to their singletons, and this class fires no property change
    // for them.
    public boolean isAttachmentShowInstancesOption() {
        return NetAttachmentShowInstanceOption.getInstance().getValue();
    }

    public void setAttachmentShowInstancesOption(final boolean newValue) {
        NetAttachmentShowInstanceOption.getInstance().setValue(newValue);
    }

    public boolean isAttachmentShowCatalogOption() {
        return NetAttachmentShowCatalogOption.getInstance().getValue();
    }

    public void setAttachmentShowCatalogOption(final boolean newValue) {
        NetAttachmentShowCatalogOption.getInstance().setValue(newValue);
    }

    // Each step catches its own SQLException, so a failed scale load still lets the booleans and
    // text options load.
    public void loadOptions(final Database database, final String applicationName, final String optionKey) {
        loadDoubleOptions(database, applicationName, optionKey);
        loadBooleanOptions(database, applicationName, optionKey);
        netTextOptions.loadOptions(database, applicationName, optionKey);
    }

    private void loadDoubleOptions(final Database database, final String applicationName, final String optionKey) {
        try {
            ProfileMethods profileMethods = ProfileMethods.getInstance(database);
            // Keys are the prefix plus a fixed suffix, e.g. prefix "net" reads "net.areaScale",
            // defaulting to 30.0; area TKN defaults to 15.0, and both floor scales default to 1.0.
            setAreaComponentScale(profileMethods.loadDoubleOption(optionKey + ".areaScale", applicationName, 30.0));
            setAreaTknScale(profileMethods.loadDoubleOption(optionKey + ".areaTknScale", applicationName, 15.0));
            setFloorComponentScale(profileMethods.loadDoubleOption(optionKey + ".floorScale", applicationName, 1.0));
            setFloorTknScale(profileMethods.loadDoubleOption(optionKey + ".floorTknScale", applicationName, 1.0));
        } catch (SQLException ex) {
            Logger.getLogger(NetViewOptions.class.getName())
                    .log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

    private void loadBooleanOptions(final Database database, final String applicationName, final String optionKey) {
        try {
            ProfileMethods profileMethods = ProfileMethods.getInstance(database);
            // Fit-view defaults to true and both attachment-document flags default to false, using
            // the same suffixes that saveBooleanOptions writes.
            setFitView(profileMethods.loadBooleanOption(optionKey + ".fitView",
                    applicationName, true));
            setAttachmentShowInstancesOption(
                    profileMethods.loadBooleanOption(optionKey + ".showInstDoc",
                            applicationName, false));
            setAttachmentShowCatalogOption(
                    profileMethods.loadBooleanOption(optionKey + ".showCatDoc",
                            applicationName, false));
        } catch (SQLException ex) {
            Logger.getLogger(NetViewOptions.class.getName())
                    .log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

    // Uses the same order and key prefix as loadOptions, so each value saved under a suffix is
    // read back from that suffix.
    public void saveOptions(final Database database, final String applicationName, final String optionKey) {
        saveDoubleOptions(database, applicationName, optionKey);
        saveBooleanOptions(database, applicationName, optionKey);
        netTextOptions.saveOptions(database, applicationName, optionKey);
    }

    private void saveDoubleOptions(final Database database, final String applicationName, final String optionKey) {
        try {
            ProfileMethods profileMethods = ProfileMethods.getInstance(database);
            // Values are read straight from the singletons, so a scale changed elsewhere without
            // these setters is still saved.
            profileMethods.saveDoubleOption(optionKey + ".areaScale", applicationName,
                    AreaComponentSymbolScale.getInstance().getScale());
            profileMethods.saveDoubleOption(optionKey + ".areaTknScale", applicationName,
                    AreaTknSymbolScale.getInstance().getScale());
            profileMethods.saveDoubleOption(optionKey + ".floorScale", applicationName,
                    FloorComponentSymbolScale.getInstance().getScale());
            profileMethods.saveDoubleOption(optionKey + ".floorTknScale", applicationName,
                    FloorTknSymbolScale.getInstance().getScale());
        } catch (SQLException ex) {
            Logger.getLogger(NetViewOptions.class.getName())
                    .log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

    private void saveBooleanOptions(final Database database, final String applicationName, final String optionKey) {
        try {
            ProfileMethods profileMethods = ProfileMethods.getInstance(database);
            profileMethods.saveBooleanOption(optionKey + ".fitView",
                    applicationName, fitView());
            profileMethods.saveBooleanOption(optionKey + ".showInstDoc",
                    applicationName, isAttachmentShowInstancesOption());
            profileMethods.saveBooleanOption(optionKey + ".showCatDoc",
                    applicationName, isAttachmentShowCatalogOption());
        } catch (SQLException ex) {
            Logger.getLogger(NetViewOptions.class.getName())
                    .log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

}
