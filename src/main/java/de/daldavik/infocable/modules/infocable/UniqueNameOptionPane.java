/*
 * Builds the page where the user chooses, for each UniqueNameType, whether names must be unique,
 * using one checkbox per type bound both ways to a UniqueNameOptions instance. The cable and
 * prefabricated cable types sit in a group under a combined checkbox that selects and locks both,
 * and is itself selected only when both are. Options are fetched and loaded on first use; apply
 * saves them and cancel reloads them, both doing nothing before that. Checkboxes are enabled only
 * with an open planning and WRITE right, and each planning change reloads the options.
 */
package de.daldavik.infocable.modules.infocable;

import de.daldavik.core.app.config.ConfigOptionPane;
import de.daldavik.core.ui.layout.RiverLayout;
import de.daldavik.core.ui.pane.TitledPane;
import de.daldavik.core.util.FileUtil;
import de.daldavik.core.util.function.Update;
import de.daldavik.infocable.database.IfcaDatabase;
import de.daldavik.infocable.model.ProjectRight;
import de.daldavik.infocable.model.profile.UniqueNameOptions;
import de.daldavik.infocable.model.profile.UniqueNameType;
import de.daldavik.oda.core.exception.OdErrorLogger;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class UniqueNameOptionPane implements ConfigOptionPane {

    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(FileUtil.getPackagePath(UniqueNameOptionPane.class.getName()) + "/options");

    private final IfcaDatabase database;
    /**
     * Stays null until getOptions first runs, which is what apply and cancel test.
     */
    private UniqueNameOptions uniqueNameOptions;
    private JPanel optionPane;

    public UniqueNameOptionPane(IfcaDatabase database) {
        this.database = database;
    }

    @Override
    public String getName() {
        return RESOURCE.getString("6295377e-2b73-4fd3-920a-a46867b651e6");
    }

    @Override
    public JComponent getPane() {
        if (Objects.isNull(optionPane)) {
            optionPane = new JPanel(new RiverLayout());
            optionPane.add("hfill", createTitledPane());
        }
        return optionPane;
    }

    private TitledPane createTitledPane() {
        final String title = RESOURCE.getString("08ba7e59-c994-4967-a533-a243fc810d2f");
        TitledPane titledPane = new TitledPane(createTitleComponent(title), false);
        titledPane.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        titledPane.add(createOptionPanel());
        return titledPane;
    }

    private JComponent createTitleComponent(String text) {
        return new JLabel(text);
    }

    private JPanel createOptionPanel() {
        final JPanel panel = new JPanel(new RiverLayout(5, 2));
        // getOptions is called for every checkbox but fetches and loads only the first time.
        panel.add("br hfill", createCableNamesTitledPane(getOptions()));
        // The two cable types are left out here because the combined group above already holds
        // them; every other type gets one checkbox, in enum order.
        Arrays.stream(UniqueNameType.values())
                .filter(uniqueNameType -> (uniqueNameType != UniqueNameType.CABLE && uniqueNameType != UniqueNameType.PREFABRICATED_CABLE))
                .forEachOrdered(type -> panel.add("br hfill", createUniqueNameOptionCheckBox(type, getOptions())));
        // enablePane sets the state of the panel's direct children only: the cable group pane and
        // the per-type checkboxes.
        enablePane(panel);
        database.addPropertyChangeListener("OprDatabase.Planning", (PropertyChangeEvent evt) -> {
            enablePane(panel);
        });
        return panel;
    }

    public static TitledPane createCableNamesTitledPane(UniqueNameOptions uniqueNameOptions) {
        final JCheckBox uniqueCableNameCheckBox = createUniqueCableNameCheckBox();
        final JCheckBox cableCheckBox = createUniqueNameOptionCheckBox(UniqueNameType.CABLE, uniqueNameOptions);
        final JCheckBox patchCableCheckBox = createUniqueNameOptionCheckBox(UniqueNameType.PREFABRICATED_CABLE, uniqueNameOptions);
        // Example: cable selected and prefabricated cable not selected leaves the combined box
        // unselected.
        final Update updateUniqueCableName = () -> uniqueCableNameCheckBox.setSelected(cableCheckBox.isSelected() && patchCableCheckBox.isSelected());
        final ItemListener cableItemListener = (ItemEvent evt) -> {
            updateUniqueCableName.update();
        };
        // Either single box changing recomputes the combined box.
        Stream.of(cableCheckBox, patchCableCheckBox).forEach(checkBox -> checkBox.addItemListener(cableItemListener));

        // the single checkboxes are detached while set, so they do not feed back into the combined one
        final ItemListener uniqueCableNameItemListener = (ItemEvent evt) -> {
            // Selecting the combined box selects and locks both single boxes; deselecting clears
            // and unlocks both. Their own listeners from createUniqueNameOptionCheckBox stay
            // attached, so the options still follow.
            boolean selected = evt.getStateChange() == ItemEvent.SELECTED;
            Stream.of(cableCheckBox, patchCableCheckBox).forEach(checkBox -> {
                checkBox.removeItemListener(cableItemListener);
                checkBox.setSelected(selected);
                checkBox.setEnabled(!selected);
                checkBox.addItemListener(cableItemListener);
            });
        };
        uniqueCableNameCheckBox.addItemListener(uniqueCableNameItemListener);
        // Must come after the listener is added: if both types are already selected, this selects
        // the combined box and its listener locks the two single boxes.
        updateUniqueCableName.update();
        return createTitledPane(uniqueCableNameCheckBox, cableCheckBox, patchCableCheckBox);
    }

    private static JCheckBox createUniqueCableNameCheckBox() {
        JCheckBox uniqueNameCheckBox = new JCheckBox(RESOURCE.getString("7f286bb4-b5b1-42ed-9fb0-0b583d0b79a9"));
        uniqueNameCheckBox.setToolTipText(RESOURCE.getString("07f5be0a-0ddb-4932-8736-10640aa213e6"));
        return uniqueNameCheckBox;
    }

    /**
     * Each content component starts a new row that fills the width.
     */
    private static TitledPane createTitledPane(JComponent titleComponent, JComponent... content) {
        TitledPane titledPane = new TitledPane(titleComponent);
        titledPane.setLayout(new RiverLayout(5, 2));
        Arrays.stream(content).forEach((jComponent) -> {
            titledPane.add("br hfill", jComponent);
        });

        return titledPane;
    }

    private void enablePane(JComponent pane) {
        // Same rule as the allowance page; getProject is reached only while a planning is open.
        boolean enabled = database.getPlanning() != null && database.getProject().getProjectRight() == ProjectRight.WRITE;
        IntStream.range(0, pane.getComponentCount())
                .mapToObj(pane::getComponent)
                .filter(Component.class::isInstance)
                .map(Component.class::cast)
                .forEach(c -> c.setEnabled(enabled));
        // Unlike the enabled state, the reload runs whenever a planning is open, even without
        // write right.
        if (database.getPlanning() != null) {
            // By this point getOptions has already run, so cancel does reload.
            cancel();
        }
    }

    @Override
    public boolean isOptionValid() {
        // Calling this before the pane is built fetches and loads the options through getOptions.
        return getOptions().isValid();
    }

    @Override
    public void apply() {
        // Nothing is saved if the options were never fetched.
        if (Objects.nonNull(uniqueNameOptions)) {
            try {
                uniqueNameOptions.saveOptions(database);
            } catch (SQLException ex) {

                OdErrorLogger.logThrowable(ex);
            }
        }
    }

    @Override
    public void cancel() {
        if (Objects.nonNull(uniqueNameOptions)) {
            loadUniqueNameOptions();
        }
    }

    public static JCheckBox createUniqueNameOptionCheckBox(UniqueNameType uniqueNameType, UniqueNameOptions uniqueNameOptions) {
        JCheckBox checkBox = new JCheckBox(RESOURCE.getString(uniqueNameType.getNameKey()));
        checkBox.setSelected(uniqueNameOptions.isCheckUniqueName(uniqueNameType));
        // User toggles go straight into the options; the property listener below writes changes
        // back, and setSelected with an unchanged state fires no item event, so no loop arises.
        checkBox.addItemListener(evt -> uniqueNameOptions.setCheckUniqueName(uniqueNameType, (evt.getStateChange() == ItemEvent.SELECTED)));
        uniqueNameOptions.addPropertyChangeListener(uniqueNameOptions.getPropertyName(uniqueNameType),
                evt -> checkBox.setSelected(uniqueNameOptions.isCheckUniqueName(uniqueNameType)));
        return checkBox;
    }

    private UniqueNameOptions getOptions() {
        if (Objects.isNull(uniqueNameOptions)) {
            // The shared instance is loaded from this pane's database.
            uniqueNameOptions = UniqueNameOptions.getInstance();
            loadUniqueNameOptions();
        }
        return uniqueNameOptions;
    }

    private void loadUniqueNameOptions() {
        try {
            uniqueNameOptions.loadOptions(database);
        } catch (SQLException ex) {
            OdErrorLogger.logThrowable(ex);
        }
    }
}
