/*
 * Singleton option page that combines the snap-point settings. getPane builds one cached panel
 * that stacks the raw and key sections, each with its own label and icon. apply and cancel forward
 * to the raw, key and grid singletons in turn, so the grid settings are saved and reloaded even
 * though no grid section is shown here. setDatabase hands the same database to all three, and they
 * must have it before apply or cancel is used.
 */
package de.daldavik.infocable.geom.app.view.controller.snappoints.options;

import de.daldavik.core.app.config.ConfigOptionPane;
import de.daldavik.core.database.Database;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.pane.TitledPane;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.database.IfcaDatabaseCompound;
import de.daldavik.infocable.geom.app.view.controller.snappoints.res.SnapPointResourceUtil;

import java.awt.BorderLayout;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Sammeloptionen für die Fangpunkte
 */
public class SnapPointOptions implements IfcaDatabaseCompound, ConfigOptionPane {

    private JPanel optionPanel;
    private IfcaDatabase ifcaDatabase;


    private SnapPointOptions() {
    }

    private static class SnapPointOptionsHolder {
        private static final SnapPointOptions INSTANCE = new SnapPointOptions();
    }

    public static SnapPointOptions getInstance() {
        return SnapPointOptionsHolder.INSTANCE;
    }

    public String getName() {
        return SnapPointResourceUtil.getString("207b2166-4f89-4474-acce-18838b8c09f9"); //NOI18N
    }

    public JComponent getPane() {
        // Built only on the first call, so later calls return the same panel together with any
        // edits made in it.
        if (Objects.isNull(optionPanel)) {
            optionPanel = new JPanel(new RiverLayout());
            // In RiverLayout, "hfill" stretches a component across the width and "br" starts a new
            // row, so the key section sits below the raw section.
            optionPanel.add("hfill", createRawOptionsTitledPane());
            optionPanel.add("br hfill", createKeyOptionsTitledPane());
        }
        return optionPanel;
    }


    /**
     * Erzeugt den Titelbereich für die Roh-Objektsuche
     */
    private TitledPane createRawOptionsTitledPane() {
        final JLabel jLabel = new JLabel(RawSnapOptions.getInstance().getName(), RawSnapOptions.getInstance().getIcon(), SwingConstants.LEFT);
        // The label, with its text and icon, serves as the title of the section.
        final TitledPane titledPane = new TitledPane(jLabel, false);
        titledPane.setLayout(new BorderLayout(5, 5));
        // The panel of the raw options is placed in the centre so that it fills the section.
        titledPane.add(BorderLayout.CENTER, RawSnapOptions.getInstance().getPane());
        return titledPane;
    }

    /**
     * Erzeugt den Titelbereich für den Keysnap
     */
    private TitledPane createKeyOptionsTitledPane() {
        final JLabel jLabel = new JLabel(KeySnapOptions.getInstance().getName(), KeySnapOptions.getInstance().getIcon(), SwingConstants.LEFT);
        final TitledPane titledPane = new TitledPane(jLabel, false);
        titledPane.setLayout(new BorderLayout(5, 5));
        titledPane.add(BorderLayout.CENTER, KeySnapOptions.getInstance().getPane());
        return titledPane;
    }

    public boolean isOptionValid() {
        // Checks only the database stored here, not the ones held by the three singletons.
        return Optional.ofNullable(getDatabase()).filter(Database::isConnected).isPresent();
    }

    public void apply() {
        // Each call saves through that singleton's own database, which setDatabase set earlier.
        RawSnapOptions.getInstance().apply();
        KeySnapOptions.getInstance().apply();
        GridSnapOptions.getInstance().apply();
    }

    public void cancel() {
        // Reloads the stored values through the setters, which fires change events that undo any
        // unsaved edits.
        RawSnapOptions.getInstance().cancel();
        KeySnapOptions.getInstance().cancel();
        GridSnapOptions.getInstance().cancel();
    }

    @Override
    public IfcaDatabase getDatabase() {
        return ifcaDatabase;
    }

    @Override
    public void setDatabase(IfcaDatabase newIfcaDatabase) {
        // The IfcaDatabase is passed where the singletons expect a Database.
        ifcaDatabase = newIfcaDatabase;
        RawSnapOptions.getInstance().setDatabase(newIfcaDatabase);
        GridSnapOptions.getInstance().setDatabase(newIfcaDatabase);
        KeySnapOptions.getInstance().setDatabase(newIfcaDatabase);
    }
}
