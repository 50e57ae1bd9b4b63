package de.daldavik.infocable.modules.signalpath.schema.ppv.j2d.view;

import de.daldavik.cafm.geom.oda.view.options.AbstractSceneDatabaseOptions;
import de.daldavik.cafm.geom.scene.entity.SceneType;
import de.daldavik.core.app.Version;
import de.daldavik.core.database.Database;
import de.daldavik.infocable.database.methods.profile.ProfileMethods;
import de.daldavik.infocable.modules.signalpath.schema.options.CableOptions;
import de.daldavik.infocable.modules.signalpath.schema.options.InstanceOptions;
import de.daldavik.infocable.modules.signalpath.schema.options.LocationOptions;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.SQLException;

/**
 * Eigenschaften einer PPVLayoutView.
 */
public class PPVLayoutViewOptions extends AbstractSceneDatabaseOptions {

    /**
     * Events from the root instance and root location options are fired under this name.
     */
    public static final String PROPERTY_ROOT = PPVLayoutViewOptions.class.getName() + "#ROOT";

    public final static String PROPERTY_NODE = PPVLayoutViewOptions.class.getName() + "#NODE";

    public final static String PROPERTY_CABLE = PPVLayoutViewOptions.class.getName() + "#CABLE";

    /**
     * Singleton {@link InstanceOptions} for the Root nodes, we take out the location because they do not have one.
     */
    private final InstanceOptions rootInstOption;
    /**
     * Singleton {@link LocationOptions} for the Root nodes.
     */
    private final LocationOptions rootLocOption;
    /**
     * Singleton {@link InstanceOptions} for the port and site nodes, we take out the location because they do not have
     * one.
     */
    private final InstanceOptions nodeInstOption;
    /**
     * Singleton {@link CableOptions} for the connection between ports and sites.
     */
    private final CableOptions cableOption;
    /**
     * Singleton flag to control the display of SWG.
     */
    private boolean showSwg = false;
    /**
     * Whether the phone function is shown, saved under the key plus "phone".
     */
    private boolean showPhones = false;

    /**
     * Private constructor for singleton.
     */
    private PPVLayoutViewOptions() {
        super(Version.getCurrentVersion().getAppName(), SceneType.Layout);

        // A single listener forwards changes from all sub-options under the matching property
        // name.
        final PPVLayoutViewOptionsPropertyChangeListener changeListener = new PPVLayoutViewOptionsPropertyChangeListener();

        this.rootInstOption = new InstanceOptions();
        this.rootInstOption.addPropertyChangeListener(changeListener);
        this.rootLocOption = new LocationOptions();
        this.rootLocOption.addPropertyChangeListener(changeListener);

        this.nodeInstOption = new InstanceOptions();
        this.nodeInstOption.addPropertyChangeListener(changeListener);

        this.cableOption = new CableOptions();
        this.cableOption.addPropertyChangeListener(changeListener);
    }

    public final static PPVLayoutViewOptions getInstance() {
        return PPVLayoutViewOptionsHolder.INSTANCE;
    }

    private static class PPVLayoutViewOptionsHolder {

        /**
         * The holder class is loaded only on the first getInstance call, which creates the
         * instance lazily and thread-safely.
         */
        private static final PPVLayoutViewOptions INSTANCE = new PPVLayoutViewOptions();
    }

    /**
     * Returns {@link InstanceOptions} for all Root Nodes in the Layout.
     *
     * @return the {@code rootInstOption}
     */
    public InstanceOptions getRootInstOption() {
        return this.rootInstOption;
    }

    /**
     * Returns {@link LocationOptions} for all Root Nodes in the Layout.
     *
     * @return the {@code rootLocOption}
     */
    public LocationOptions getRootLocOption() {
        return this.rootLocOption;
    }

    /**
     * Returns {@link InstanceOptions} for all nodes except the Root Nodes in the Layout.
     *
     * @return the {@code nodeInstOption}
     */
    public InstanceOptions getNodeInstOption() {
        return this.nodeInstOption;
    }

    /**
     * Returns {@link CableOptions} for all Cables in the Layout.
     *
     * @return the {@code cableOption}
     */
    public CableOptions getCableOption() {
        return cableOption;
    }

    /**
     * Returns, ob die Kabelwagennummer angezeigt werden soll.
     *
     * @return {@code true}, wenn die Kabelwagennummer angezeigt werden soll
     */
    public boolean isShowSwg() {
        return showSwg;
    }

    /**
     * Setzt, ob die Kabelwagennummer angezeigt werden soll.
     *
     * @param showSwg
     *            {@code true}, wenn die Kabelwagennummer angezeigt werden soll
     */
    public void setShowSwg(boolean showSwg) {
        boolean old = this.showSwg;
        this.showSwg = showSwg;

        // The swg flag fires under the cable property, so cable listeners redraw; no event fires
        // when the value is unchanged.
        firePropertyChange(PROPERTY_CABLE, old, this.showSwg );
    }

    /**
     * Returns, ob die Telefonfunktion angezeigt werden soll.
     *
     * @return {@code true}, wenn die Telefonfunktion angezeigt werden soll
     */
    public boolean isShowPhones() {
        return showPhones;
    }

    /**
     * Setzt, ob die Telefonfunktion angezeigt werden soll.
     *
     * @param showPhones
     *            {@code true}, wenn die Telefonfunktion angezeigt werden soll
     */
    public void setShowPhones(boolean showPhones) {
        boolean old = this.showPhones;
        this.showPhones = showPhones;

        // The phone flag also fires under the cable property.
        firePropertyChange(PROPERTY_CABLE, old, this.showPhones );
    }

    public void saveOptions(final Database database, final String application, final String key) {
        // Root instance and root location options share the ".root" suffix, so they must keep
        // their stored entries apart.
        this.rootInstOption.saveOptions(database, application, key + ".root");
        this.rootLocOption.saveOptions(database, application, key + ".root");
        this.nodeInstOption.saveOptions(database, application, key + ".node");
        this.cableOption.saveOptions(database, application, key + ".cab");

        try {
            final ProfileMethods pm = ProfileMethods.getInstance(database);

            // These keys are joined without a dot, unlike the sub-option keys above.
            pm.saveBooleanOption(key + "swg", application, this.isShowSwg());
            pm.saveBooleanOption(key + "phone", application, this.isShowPhones());

        } catch (final SQLException | RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }

    public void loadOptions(final Database database, final String application, final String key) {
        this.rootInstOption.loadOptions(database, application, key + ".root");
        this.rootLocOption.loadOptions(database, application, key + ".root");
        this.nodeInstOption.loadOptions(database, application, key + ".node");
        this.cableOption.loadOptions(database, application, key + ".cab");

        try {
            final ProfileMethods pm = ProfileMethods.getInstance(database);

            // Missing entries load as false. The setters fire change events, so listeners see the
            // loaded values.
            this.setShowSwg(pm.loadBooleanOption(key + "swg", application, false));
            this.setShowPhones(pm.loadBooleanOption(key + "phone", application, false));

        } catch (final SQLException | RuntimeException ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }

    /**
     * {@link PropertyChangeListener} for updating the default options per node and globally.
     */
    private final class PPVLayoutViewOptionsPropertyChangeListener implements PropertyChangeListener {

        /** {@inheritDoc} */
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // The event source is compared by identity to route it to the right property name;
            // other sources are ignored.
            if (evt.getSource() == PPVLayoutViewOptions.this.rootInstOption
                    || evt.getSource() == PPVLayoutViewOptions.this.rootLocOption) {
                firePropertyChange(PROPERTY_ROOT, evt.getOldValue(), evt.getNewValue());
            } else if (evt.getSource() == PPVLayoutViewOptions.this.nodeInstOption) {
                firePropertyChange(PROPERTY_NODE, evt.getOldValue(), evt.getNewValue());
            } else if (evt.getSource() == PPVLayoutViewOptions.this.cableOption) {
                firePropertyChange(PROPERTY_CABLE, evt.getOldValue(), evt.getNewValue());
            }
        }
    }


}
