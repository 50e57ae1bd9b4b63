/*
 * Holds the manhole (SceneType.Schacht) scene's view flags: fit-to-view, showHtrTr and its hover
 * variant. Each setter fires a property change so listeners can react. A text-options object
 * shares the same application name and scene type. loadOptions and saveOptions move the three
 * flags to and from the database profile through ProfileMethods, then hand the same database,
 * application and key to the text options, so both parts are stored under one key prefix.
 */
package de.daldavik.infocable.geom.app.options.database.manhole;

import de.daldavik.cafm.geom.oda.view.options.AbstractSceneDatabaseOptions;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.app.Version;
import de.daldavik.core.database.Database;
import de.daldavik.core.util.debug.LoggingHandler;
import de.daldavik.infocable.database.methods.profile.ProfileMethods;
import de.daldavik.infocable.geom.app.options.database.text.FrontTextOptions;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings({"PMD.UnnecessaryConstructor", "PMD.UselessParentheses"})
public class ManholeViewOptions extends AbstractSceneDatabaseOptions {

    // Failures while loading or saving are logged at SEVERE, and the static block below also
    // routes this logger's output to the shared LoggingHandler.
    private static final Logger LOG = Logger.getLogger(ManholeViewOptions.class.getName());

    static {
        LOG.addHandler(LoggingHandler.getInstance());
    }

    // Each setter fires its name with the old and new value only after the field has been
    // assigned, so a listener that reads the getter sees the new state.
    public static final String PROPERTY_FITVIEW = ManholeViewOptions.class + "#FITVIEW";
    public static final String PROPERTY_SHOW_HTR_TR
            = ManholeViewOptions.class + "#PROPERTY_SHOW_HTR_TR";
    public static final String PROPERTY_SHOW_HTR_TR_HOVER
            = ManholeViewOptions.class + "#PROPERTY_SHOW_HTR_TR_HOVER";

    // The field defaults match the load defaults below: fit-view on, both showHtrTr flags off.
    private boolean fitView = true;
    private boolean showHtrTr;
    private boolean schowHtrTrHover;

    // Field initializers run after the super constructor, so getApplicationName() and
    // getSceneType() already return the current app name and SceneType.Schacht here.
    private final FrontTextOptions frontTextOptions
            = new FrontTextOptions(getApplicationName(), getSceneType());

    private ManholeViewOptions() {
        super(Version.getCurrentVersion().getAppName(), SceneType.Schacht);
    }

    public static ManholeViewOptions getInstance() {
        return ManholeViewOptionsHolder.INSTANCE;
    }

    // Holder class: the JVM creates INSTANCE once, on the first getInstance() call, when it
    // initializes this nested class.
    private static class ManholeViewOptionsHolder {

        private static final ManholeViewOptions INSTANCE = new ManholeViewOptions();
    }

    public FrontTextOptions getFrontTextOptions() {
        return frontTextOptions;
    }

    public boolean fitView() {
        return fitView;
    }

    public void fitView(final boolean newValue) {
        final boolean oldValue = fitView;
        this.fitView = newValue;
        firePropertyChange(PROPERTY_FITVIEW, oldValue, newValue);
    }

    public boolean showHtrTr() {
        return showHtrTr;
    }

    public void setShowHtrTr(final boolean newValue) {
        final boolean oldValue = showHtrTr;
        this.showHtrTr = newValue;
        firePropertyChange(PROPERTY_SHOW_HTR_TR, oldValue, newValue);
    }

    public boolean schowHtrTrHover() {
        return schowHtrTrHover;
    }

    public void setSchowHtrTrHover(final boolean newValue) {
        final boolean oldValue = schowHtrTrHover;
        this.schowHtrTrHover = newValue;
        firePropertyChange(PROPERTY_SHOW_HTR_TR_HOVER, oldValue, newValue);
    }

    // The text options are loaded even when the flag load fails, because loadBooleanOptions
    // catches and logs its own exceptions.
    public void loadOptions(Database database, String application, String key) {
        loadBooleanOptions(database, application, key);
        frontTextOptions.loadOptions(database, application, key);
    }

    private void loadBooleanOptions(Database database, String applicationName, String optionKey) {
        try {
            ProfileMethods profileMethods = ProfileMethods.getInstance(database);
            // Keys are the prefix plus a suffix, e.g. key "manhole" reads "manhole.fitView" with
            // default true; going through the setters notifies listeners of each loaded value.
            fitView(profileMethods.loadBooleanOption(optionKey + ".fitView",
                    applicationName, true));
            setShowHtrTr(profileMethods.loadBooleanOption(optionKey + ".showHtrTr",
                    applicationName, false));
            // The stored suffix is ".showHtrTrH", not the property name; saveBooleanOptions must
            // use the same suffix or saved values would not load back.
            setSchowHtrTrHover(profileMethods.loadBooleanOption(optionKey + ".showHtrTrH",
                    applicationName, false));
        } catch (SQLException | RuntimeException ex) {
            LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

    // Mirrors loadOptions: the flags are written first, then the text options under the same key.
    public void saveOptions(Database database, String application, String key) {
        saveBooleanOptions(database, application, key);
        frontTextOptions.saveOptions(database, application, key);
    }

    private void saveBooleanOptions(Database database, String applicationName, String optionKey) {
        try {
            ProfileMethods profileMethods = ProfileMethods.getInstance(database);
            profileMethods.saveBooleanOption(optionKey + ".fitView",
                    applicationName, fitView());
            profileMethods.saveBooleanOption(optionKey + ".showHtrTr",
                    applicationName, showHtrTr());
            profileMethods.saveBooleanOption(optionKey + ".showHtrTrH",
                    applicationName, schowHtrTrHover());
        } catch (SQLException | RuntimeException ex) {
            LOG.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }

}
